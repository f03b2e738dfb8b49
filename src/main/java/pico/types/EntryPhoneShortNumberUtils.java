package pico.types;

/**
 * This class provides utility methods for converting an entry phone short 
 * number to a text value suitable for displaying in the application.
 * 
 */
public class EntryPhoneShortNumberUtils
{   
   public static String PREFIX_BUTTON = "B";
   public static String PREFIX_DIGIT = "0";
   
   /**
    * Pads with leading zeros up to size but never truncates, so asString(7, 3, true) gives "B 00
    * 007".
    */
   public static String asString(int shortnbr, int size, boolean acceptareacodes)
   {
      String nbr = Integer.toString(shortnbr);
      
      while(nbr.length() < size)
         nbr = PREFIX_DIGIT.concat(nbr);
      
      return getPrefix(acceptareacodes).concat(" ").concat(nbr);
   }
   
   /**
    * Gives "B 0", or "B 00" when area codes are accepted.
    */
   public static String getPrefix(boolean acceptareacodes)
   {
      String prefix = PREFIX_BUTTON.concat(" ").concat(PREFIX_DIGIT);
      
      if (acceptareacodes)
         prefix = prefix.concat(PREFIX_DIGIT);
      
      return prefix;
   }
}
