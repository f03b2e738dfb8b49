package pico.types;

import java.math.BigInteger;

// ===========================================================================
public interface SecurityTokenEncoder
{

    /**
     * Fixed length of the encoded text; the shown encoders zero-pad their output to it.
     */
    int getEncodedTokenLength();

    /**
     * Validates if a encoded token is considered valid in the context of this
     * token encoder.
     *
     * @param tokenid Encoded token.
     * @return true if valid, otherwise false.
     */
    boolean validateToken(String tokenid);

    /**
     * Decode token id.
     *
     * @param tokenid Encoded token id
     * @return Raw token.
     */
    BigInteger decodeToken(String tokenid);

    /**
     * Encode token id.
     *
     * @param tokenid Raw token.
     * @return Encoded token Id.
     */
    String encodeToken(BigInteger tokenid);
}
