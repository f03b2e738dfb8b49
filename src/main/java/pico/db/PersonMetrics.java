/*
 * Size limits for person records. Most are fixed constants, but MAX_ACCESS_GROUPS depends on the
 * system type and clevel of the SystemContext.
 */
package pico.db;

import pico.comm.SystemContext;

public class PersonMetrics extends DBOMetrics {

  public static final int MAX_FREE_NUMBER_FIELD_LEN = 12;
  public static final int MAX_FREE_FIELD1_LEN = 16;
  public static final int MAX_FREE_FIELD2_LEN = 48;
  public static final int MAX_EXTENDED_FREE_FIELD_LEN = 512;
  public static final int MAX_EMAIL_LEN = 48;

  public static final int MAX_ACCESS_GROUPS_PRE_30 = 3;
  public final int MAX_ACCESS_GROUPS;

  public static final long DEFAULT_APB_TIMEOUT_TIME = 0L;
  public static final int DEFAULT_APB_TIMEOUT_TYPE = 0;

  /**
   * System 2 below clevel 30 gets 3 access groups, and system 2 at 30 or above gets 5. System 3
   * always gets 5. Any other system throws IllegalStateException.
   */
  public PersonMetrics(final SystemContext c) {
    super(c);
    switch (c.getSystem()) {
      case 2:
        if (c.getClevel() < 30) {
          this.MAX_ACCESS_GROUPS = MAX_ACCESS_GROUPS_PRE_30;
        } else {
          this.MAX_ACCESS_GROUPS = 5;
        }
        break;

      case 3:
        this.MAX_ACCESS_GROUPS = 5;
        break;

      default:
        throw new IllegalStateException();
    }
  }

  /**
   * Looks up the instance registered for this context through getByContext and casts it to
   * PersonMetrics.
   */
  public static PersonMetrics getMetrics(SystemContext c) {
    return (PersonMetrics) getByContext(c, PersonMetrics.class);
  }
}
