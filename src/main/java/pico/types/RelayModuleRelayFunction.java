/*
 * Gives each relay function id a localized display text and passes two parallel static arrays to
 * the getObjects and lookupText helpers to list the choices or label a single id.
 */
package pico.types;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class RelayModuleRelayFunction extends IdObject
{
   public static final int NO_FUNCTION = 0;
   public static final int RESERVATION = 4;
   public static final int ELEVATOR_CONTROL = 2;
   public static final int GENERIC = 1;

   /**
    * Position i in texts labels ids[i], so both arrays must keep the same order, which differs
    * from the order the enum declares its constants.
    */
   private static final int[] ids = {NO_FUNCTION, GENERIC, ELEVATOR_CONTROL, RESERVATION};
   /**
    * Each text is translated once, when the class is initialized, and is then kept as a fixed
    * string.
    */
   private static final String[] texts =
   {
        I18NStrings.STR_NO_FUNCTION.toString(),
        I18NStrings.STR_GENERIC.toString(),
        I18NStrings.STR_ELEVATOR_CONTROL.toString(),
        I18NStrings.STR_RESERVATION.toString()
   };
   
   
   private static enum I18NStrings implements TranslationEnum
   {
      STR_NO_FUNCTION("Not Used"),
      STR_ELEVATOR_CONTROL("Elevator Control"),
      STR_GENERIC("Generic"),
      STR_RESERVATION("Reservation");
      
      private final String value;

      I18NStrings(String value)
      {
         this.value = value;
      }

      public String toString()
      {
         // The constant's name, such as STR_GENERIC, is passed to the localizer together with the
         // constant itself.
         return Localizer.translate(name(), this);
      }

      public String getNative()
      {
        return value; 
      }
   }
           
   
   public RelayModuleRelayFunction()
   {
   }

   public RelayModuleRelayFunction(int id)
   {
      super(id);
   }    
   
   public IdObject[] getObjects() 
   {
      return getObjects(ids, texts);
   }
   
   public String getText(int id)
   {
      return lookupText(id, ids, texts);
   }
}
