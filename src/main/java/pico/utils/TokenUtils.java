package pico.utils;

import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TokenUtils
{
    /**
     * Generate random key
     * @param size key
     * @return generated key
     */
    public static String generateKey(int size)
    {
        // Size must be in the range 0 to 2048. Size 0 yields an empty string.
        if (size < 0 || size > 2048)
            throw new IllegalArgumentException();

        StringBuilder key = new StringBuilder();
        Random r = new SecureRandom();
        for (int i=0; i<size; i++)
        {
            char value = 0;
            do
            {
                // nextInt(127) yields 0 to 126, and only letters and digits pass. The key
                // therefore uses the 62 ASCII letters and digits.
                value=(char)r.nextInt(127);
            } while (!Character.isLetterOrDigit(value));
            key.append(value);
        }
        return key.toString();
    }
   
    /**
     * Generate random non-zero identifier code
     * @param codesize code size
     * @return code
     */
    public static String generateCode(int codesize)
    {
        if (codesize <= 0)
            throw new IllegalArgumentException();
        
        Random r = new SecureRandom();
        int code = 0;
        int maxvalue = BitHelper.maxValueOfDigits(codesize);
        // Zero is redrawn, so the code lies between 1 and maxvalue - 1. It is then left-padded
        // with zeros to codesize.
        while (code == 0)
            code = r.nextInt(maxvalue);
        return StringHelper.leadingZeroStr(Integer.toString(code), codesize);
    }

    /**
     * Validate code (ID)
     * @param code String code or ID to check
     * @param codesize code size
     * @param allownull if true, zero code allowed
     * @param fixedsize exact size of code
     * @return true if code is valid
     */
    public static boolean validateCode(String code, int codesize, boolean allownull, boolean fixedsize)
    {
        // A null code is rejected before anything is logged.
        if (code == null)
            throw new NullPointerException();            
        if (codesize <= 0)
        {
            Logger.getLogger(TokenUtils.class.getName()).log(Level.SEVERE, "codesize is <=0, code = " + code + ", codesize = " + codesize);
            throw new IllegalArgumentException();
        }
        // With fixedsize, only the length is compared. The numeric and non-zero checks apply only
        // when fixedsize is false.
        if (fixedsize ? (code.length() == codesize) : 
                    (code.length() <= codesize && 
                    StringHelper.isNumeric(code) && 
                    (allownull || (!allownull && Long.parseLong(code) != 0))))
            return true;
        Logger.getLogger(TokenUtils.class.getName()).log(Level.WARNING, "code validation failed: code = {0}, codesize = {1}, allownull = {2}, fixedsize = {3}", new Object[]{code, codesize, allownull, fixedsize});
        return false;
    }
}
