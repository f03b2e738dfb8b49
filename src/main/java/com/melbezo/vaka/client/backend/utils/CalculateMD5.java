/*
 * Computes the MD5 digest of a whole buffer; if the platform lacks MD5, the exception is logged at
 * FATAL level and null is returned.
 */
package com.melbezo.vaka.client.backend.utils;

import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.backend.logger.VakaLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CalculateMD5 {

    private CalculateMD5() {
    }

    public static byte[] calculateMD5Checksum(byte[] buffer, VakaLogger logger) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //calculate md5 signature
            return md5.digest(buffer);

        } catch (NoSuchAlgorithmException ex) {
            logger.log(ex.toString(), LoggingConstants.LogLevel.FATAL);
        }
        // A null result means no digest was made, so callers must check for it.
        return null;
    }
}
