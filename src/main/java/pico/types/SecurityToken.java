/*
 * Represents an access token as a raw BigInteger id of at most 64 bits, plus an encoder chosen by
 * token kind. The encoder converts between the raw id and its decimal text. The constructor picks
 * the encoder through createFormatter, and setTokenId, validate, toString and getTokenLength all
 * go through it. The fixed encoders cap the id at a per-kind maximum, while the personal code
 * encoder reads its digit count from the shared SecurityTokenSettings on each call. A raw id of
 * zero means no token: toString then returns an empty string, and setting empty text clears the id
 * back to zero.
 */
package pico.types;

import java.math.BigInteger;

import pico.utils.BitHelper;
import pico.utils.StringHelper;
import pico.utils.TokenUtils;

public class SecurityToken implements Cloneable
{

  public static final int SECURITY_TOKEN_BIT_SIZE = 64;
  public static final int SECURITY_TOKEN_BYTE_SIZE = 8;
  /**
   * Raw token value; zero is the empty state.
   */
  private BigInteger id;

  private SecurityTokenType tokenType;

  private SecurityTokenSettings securityTokenSettings;

  private SecurityTokenEncoder formatter;

  private boolean isPreSelected;

  /**
   * These codes match the enum ordinals, so getSecurityTokenType maps them to CodeKey,
   * PersonalCode, Rf and Mifare.
   */
  public static final short TOKEN_CODEKEY = 0;
  public static final short TOKEN_PCODE = 1;
  public static final short TOKEN_RF = 2;
  public static final short TOKEN_MIFARE = 3;

  public static enum SecurityTokenType
  {
    CodeKey, PersonalCode, Rf, Mifare, Unknown
  };

  // ---------------------------------------------------------------------------
  public static SecurityTokenType getSecurityTokenType(int tokentype)
  {
    SecurityTokenType t;

    try
    {
      // Maps by ordinal: 3 gives Mifare, while a negative value or anything above 4 lands in the
      // catch and gives Unknown. 4 also gives Unknown, since that is its ordinal.
      t = SecurityTokenType.values()[tokentype];

    }
    catch (IndexOutOfBoundsException ex)
    {
      t = SecurityTokenType.Unknown;
    }
    return t;
  }

  public boolean isPreSelected()
  {
    return isPreSelected;
  }

  public void setPreSelected()
  {
    this.isPreSelected = true;
  }

  /**
   * Selectable token encodings, kept as parallel id and text arrays holding a single entry with id
   * 0.
   */
  public static class Encoding extends IdObject
  {

    public static final int ENCODING_DEFAULT = 0;
    public static final String STR_ENCODING_DEFAULT = "Examplecorp 64-bit";
    private static final int[] ids = new int[]
    {
      ENCODING_DEFAULT
    };
    private static final String[] texts = new String[]
    {
      STR_ENCODING_DEFAULT
    };

    public Encoding()
    {
    }

    public Encoding(int id)
    {
      super(id);
    }

    @Override
    public IdObject[] getObjects()
    {
      return getObjects(ids, texts);
    }

    @Override
    public String getText(int id)
    {
      return lookupText(id, ids, texts);
    }

  }

  // ===========================================================================
  private static class DefaultTokenEncoder implements SecurityTokenEncoder
  {

    /**
     * Serves both as the largest accepted value and as the mask applied when encoding. Every value
     * passed in by createFormatter is an all-ones bit pattern.
     */
    private final long MAX_VALUE;

    DefaultTokenEncoder(long max)
    {
      MAX_VALUE = max;
    }

    @Override
    public BigInteger decodeToken(String tokenid)
    {
      // Rejected text yields null, which setTokenId turns into an IllegalArgumentException.
      if (!validateToken(tokenid))
      {
        return null;
      }

      return new BigInteger(tokenid);
    }

    @Override
    public String encodeToken(BigInteger tokenid)
    {
      BigInteger mask = BigInteger.valueOf(MAX_VALUE);
      // Bits above the mask are dropped, then the text is padded to the width
      // BitHelper.numberOfDigits gives for the limit. For Rf the limit 0xffffffff is 4294967295,
      // ten decimal digits.
      return StringHelper.leadingZeroStr(tokenid.and(mask).toString(), BitHelper.numberOfDigits(MAX_VALUE));
    }

    @Override
    public int getEncodedTokenLength()
    {
      return BitHelper.numberOfDigits(MAX_VALUE);
    }

    @Override
    public boolean validateToken(String tokenid)
    {
      // The format check runs first, so the BigInteger parse below only sees text TokenUtils
      // accepted. A value of the right width but above MAX_VALUE still fails.
      if (!TokenUtils.validateCode(tokenid, BitHelper.numberOfDigits(MAX_VALUE), false, false))
      {
        return false;
      }

      BigInteger value = new BigInteger(tokenid);
      if (value.compareTo(BigInteger.valueOf(MAX_VALUE)) > 0)
      {
        return false;
      }
      
      return true;
    }

  }

  // ===========================================================================
  private class PersonalCodeTokenEncoder implements SecurityTokenEncoder
  {

    
    @Override
    public BigInteger decodeToken(String tokenid)
    {
      if (!validateToken(tokenid))
      {
        return null;
      }
      
      return new BigInteger(tokenid);
    }

    @Override
    public String encodeToken(BigInteger tokenid)
    {
      // The mask covers every bit of the largest value with that many digits. For length 4, 9999
      // needs 14 bits, so the mask is 16383; what it leaves above 9999 is cut to its last 4 digits.
      BigInteger maxValue = BigInteger.valueOf(BitHelper.maxValueOfDigits(securityTokenSettings.getPersonalCodeLength()));
      BigInteger mask = BigInteger.valueOf(((long)Math.pow(2, maxValue.bitLength()))-1);
  
      // With length 4 the mask is 16383 and the modulus 10000, so 12345 passes the mask unchanged
      // and encodes as 2345.
      return StringHelper.leadingZeroStr(tokenid.and(mask).mod(maxValue.add(BigInteger.ONE)).toString(), securityTokenSettings.getPersonalCodeLength());
    }

    @Override
    public int getEncodedTokenLength()
    {      
      // The length is read from the enclosing token's settings on each call. A later change to the
      // shared settings therefore alters width, validation and encoding together.
      return securityTokenSettings.getPersonalCodeLength();
    }

    @Override
    public boolean validateToken(String tokenid)
    {
      // Only format and length are checked; unlike the fixed encoders, there is no upper value
      // bound.
      return TokenUtils.validateCode(tokenid, securityTokenSettings.getPersonalCodeLength(), false, false);
    }

  }

  // ---------------------------------------------------------------------------
  public SecurityToken(SecurityTokenType t, SecurityTokenSettings securityTokenSettings)
  {
    this(t, BigInteger.valueOf(0L), securityTokenSettings);
  }

  // ---------------------------------------------------------------------------
  public SecurityToken(SecurityTokenType t, BigInteger rawtokenid, SecurityTokenSettings s)
  {
    // Ids wider than 64 bits could not fit the eight-byte form that tokenAsByteArray produces.
    if (rawtokenid.bitLength() > 64)
    {
      throw new IllegalArgumentException();
    }

    securityTokenSettings = s;
    tokenType = t;
    id = rawtokenid;
    formatter = createFormatter(t);

  }

  // ---------------------------------------------------------------------------
  public SecurityToken(SecurityTokenType t, String encodedtokenid, SecurityTokenSettings s)
  {
    // The field is still null at this point, so s is always stored. It must be in place before
    // setTokenId, whose validation may read the personal code length.
    if (securityTokenSettings == null)
    {
      securityTokenSettings = s;
    }

    tokenType = t;
    formatter = createFormatter(t);
    setTokenId(encodedtokenid);
  }

  // ---------------------------------------------------------------------------
  private SecurityTokenEncoder createFormatter(SecurityTokenType t)
  {
    // The limits are 32 bits for Rf, 56 bits for Mifare, and 44 bits for CodeKey and Unknown.
    switch (t)
    {
      case PersonalCode:
        return new PersonalCodeTokenEncoder();

      case Rf:
        return new DefaultTokenEncoder(0xffffffffL);

      case Mifare:
        return new DefaultTokenEncoder(0xffffffffffffffL);

      default:
        return new DefaultTokenEncoder(0xfffffffffffL);
    }
  }

  // ---------------------------------------------------------------------------
  public SecurityTokenEncoder getFormatter()
  {
    return formatter;
  }

  // ---------------------------------------------------------------------------
  public BigInteger getRawTokenId()
  {
    return id;
  }

  // ---------------------------------------------------------------------------
  public int getTokenLength()
  {
    return formatter.getEncodedTokenLength();
  }

  // ---------------------------------------------------------------------------
  public int getTokenLength(SecurityTokenType t)
  {
    // Builds a temporary encoder for t; for PersonalCode its length still comes from this token's
    // settings.
    return createFormatter(t).getEncodedTokenLength();
  }

  // ---------------------------------------------------------------------------
  public SecurityTokenType getTokenType()
  {
    return tokenType;
  }

  // ---------------------------------------------------------------------------
  public void setTokenType(SecurityTokenType value)
  {
    // Only the type changes; the encoder keeps the kind given at construction, so encoding,
    // validation and length do not follow the new type.
    tokenType = value;
  }

  // ---------------------------------------------------------------------------
  public final void setTokenId(String value)
  {
    if ((value == null) || (value.isEmpty()))
    {
      clear();
    }
    else
    {
      BigInteger temp = formatter.decodeToken(value);

      if (temp == null)
      {
        throw new IllegalArgumentException();
      }

      id = temp;
    }
  }

  // ---------------------------------------------------------------------------
  public void clear()
  {
    id = BigInteger.valueOf(0L);
  }

  // ---------------------------------------------------------------------------
  @Override
  public Object clone()
  {
    try
    {
      // Shallow copy: the clone shares the settings object and the encoder instance with the
      // original, while the BigInteger id is immutable.
      return (SecurityToken) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  // ---------------------------------------------------------------------------
  public static IdObject[] getSupportedEncodings()
  {
    return new Encoding().getObjects();
  }

  // ---------------------------------------------------------------------------
  public boolean isCodeKey()
  {
    // Rf and Mifare tokens count as code keys too; of the three, hasPin leaves out Rf.
    return ((tokenType == SecurityToken.SecurityTokenType.CodeKey) 
            || (tokenType == SecurityToken.SecurityTokenType.Rf)
            || (tokenType == SecurityToken.SecurityTokenType.Mifare));
  }

  public boolean hasPin()
  {
     return ((tokenType == SecurityToken.SecurityTokenType.CodeKey) 
            || (tokenType == SecurityToken.SecurityTokenType.Mifare));
  }

  // ---------------------------------------------------------------------------
  public boolean isNull()
  {
    // Looks only at the low 64 bits, which covers every id the raw constructor accepts.
    return id.longValue() == 0;
  }

  // ---------------------------------------------------------------------------
  public boolean isPersonalCode()
  {
    return tokenType == SecurityToken.SecurityTokenType.PersonalCode;
  }

  // ---------------------------------------------------------------------------
  public byte[] tokenAsByteArray()
  {
    byte[] result = new byte[SECURITY_TOKEN_BYTE_SIZE];

    byte[] temp = id.toByteArray();

    // A 64-bit id with the top bit set gets an extra leading zero sign byte, which is skipped.
    int skip = ((temp.length == SECURITY_TOKEN_BYTE_SIZE + 1) && (temp[0] == 0)) ? 1 : 0;

    if (temp.length - skip > SECURITY_TOKEN_BYTE_SIZE)
    {
      throw new IndexOutOfBoundsException();
    }

    // Right-aligns the big-endian bytes and leaves the leading bytes zero, so id 0x1234 gives 00
    // 00 00 00 00 00 12 34.
    System.arraycopy(temp, skip, result, result.length - temp.length + skip, temp.length - skip);

    return result;
  }

  // ---------------------------------------------------------------------------
  public boolean validate(String id)
  {
    return formatter.validateToken(id);
  }

  // ---------------------------------------------------------------------------
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof SecurityToken))
    {
      return false;
    }

    SecurityToken t = (SecurityToken) obj;

    if (t.getTokenType() != getTokenType())
    {
      return false;
    }

    // Compares encoded text, so ids that differ only in bits the encoder masks off are equal. For
    // example, an Rf id of 2^32 + 1 and one of 1 both encode to the same ten digits.
    return (this.toString()).equals(t.toString());
  }

  // ---------------------------------------------------------------------------
  @Override
  public int hashCode()
  {
    int hash = 5;
    // Hashes the encoded text rather than the raw id, which keeps hashCode consistent with equals.
    hash = 83 * hash + (id != null ? toString().hashCode() : 0);
    hash = 83 * hash + (tokenType != null ? tokenType.hashCode() : 0);
    return hash;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String toString()
  {
    if (isNull())
    {
      return "";
    }

    return formatter.encodeToken(id);
  }

}
