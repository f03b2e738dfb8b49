/*
 * Lists relay function choices as IdObjects for a selector, adding Reservation only on request.
 * Reservation's id is 4, which is not its place in texts, so labels are looked up by position in
 * the built list rather than by id.
 */
package pico.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class RelayFunction
{
  public static final int NO_FUNCTION = 0;
  public static final int RESERVATION = 4;
  public static final int ELEVATOR_CONTROL = 2;
  public static final int GENERIC = 1;

  private final static String[] texts = new String[] {
          I18NStrings.STR_NO_FUNCTION.toString(),
          I18NStrings.STR_GENERIC.toString(),
          I18NStrings.STR_ELEVATOR_CONTROL.toString(),
          I18NStrings.STR_RESERVATION.toString()
  };

  private static enum I18NStrings implements TranslationEnum
  {
    STR_NO_FUNCTION("Not Used"),
    STR_GENERIC("Generic"),
    STR_ELEVATOR_CONTROL("Elevator Control"),
    STR_RESERVATION("Reservation");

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

  public static List<IdObject> getObjects(boolean inclreserv)
  {
    ArrayList<Integer> tmp = new ArrayList<>(Arrays.asList(0, 1, 2));
    if (inclreserv) {
      tmp.add(RESERVATION);
    }
    // With inclreserv true the list is 0, 1, 2, 4, and id 4 sits at position 3, which picks the
    // Reservation label. This relies on the ids in tmp following the order of texts.
    return tmp.stream().map((i) -> new IdObject(i, texts[tmp.indexOf(i)])).collect(Collectors.toList());
  }
}
