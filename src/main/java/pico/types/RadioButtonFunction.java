/*
 * Builds the radio button function choices, each an IdObject pairing an integer id with a
 * localized label. getObjects uses each id directly as an index into texts, so the constants and
 * the array order must stay aligned.
 */
package pico.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class RadioButtonFunction {

  public static final int NO_FUNCTION = 0;
  public static final int UNLOCK = 1;
  public static final int OPEN_DOOR_WITH_OPENER = 2;
  public static final int OPEN_GATE = 3;
  public static final int LOCK = 4;
  public static final int BISTABLE = 5;

  private static enum I18NStrings implements TranslationEnum
  {
    STR_NO_FUNCTION("Not Used"),
    STR_UNLOCK("Unlock"),
    STR_OPEN_WITH_DOOR_OPENER("Open (with door opener)"),
    STR_OPEN_GATE("Open gate"),
    STR_LOCK_DOOR("Lock door"),
    STR_BISTABLE_UNLOCK_DOOR("Bistable unlock door");

    private final String value;

    private I18NStrings(String value)
    {
      this.value = value;
    }

    @Override
    public String toString() { return Localizer.translate(name(), this); }

    @Override
    public String getNative() { return value; }
  }
  /**
   * Labels are resolved through Localizer once, when the class initializes, and every later call
   * reuses those strings.
   */
  private final static String[] texts = new String[]{I18NStrings.STR_NO_FUNCTION.toString(), I18NStrings.STR_UNLOCK.toString(), I18NStrings.STR_OPEN_WITH_DOOR_OPENER.toString(), I18NStrings.STR_OPEN_GATE.toString(), I18NStrings.STR_LOCK_DOOR.toString(), I18NStrings.STR_BISTABLE_UNLOCK_DOOR.toString()};

  public static List<IdObject> getObjects(boolean inclopener, boolean inclgate)
  {
    // Not Used and Unlock are always present. For example, inclopener false and inclgate true give
    // the ids 0, 1, 3, 4, 5 in that order.
    ArrayList<Integer> tmp = new ArrayList<>(Arrays.asList(0, 1));
    if (inclopener) {
      tmp.add(OPEN_DOOR_WITH_OPENER);
    }
    if (inclgate) {
      tmp.add(OPEN_GATE);
    }
    tmp.add(LOCK);
    tmp.add(BISTABLE);
    return tmp.stream().map((i) -> new IdObject(i, texts[i])).collect(Collectors.toList());
  }

}
