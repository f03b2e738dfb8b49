/*
 * Holds a four-digit numeric security code, either a group code or a PIN, as an int plus its kind.
 * Each kind has its own undefined value, 65535 for group codes and 0 for PINs. clear restores that
 * value, isUndefined tests for it, and toString turns it into an empty string. Text and int inputs
 * both pass through setCode(String), where TokenUtils checks the format before the value is
 * parsed. The static validate reuses that path by building a throwaway instance.
 */
package pico.types;

import pico.utils.StringHelper;
import pico.utils.TokenUtils;

public class SecurityCode implements Cloneable
{

  public static enum SecurityCodeType
  {
    GroupCode, PIN
  };

  /**
   * Final and set at construction, so an instance's undefined value and code length stay fixed.
   */
  private final SecurityCodeType codeType;
  private int mCode;
  public static final int UNDEFINED_PIN = 0;
  public static final int UNDEFINED_GROUPCODE = 65535;
  public static final int MAX_GROUPCODE_LEN = 4;
  public static final int MAX_PIN_LEN = 4;

  // ---------------------------------------------------------------------------
  public SecurityCode(SecurityCodeType t)
  {
    codeType = t;
    clear();
  }

  // ---------------------------------------------------------------------------
  public SecurityCode(SecurityCodeType t, int code)
  {
    codeType = t;

    // 65535 has five digits, more than the four-digit code length, so the group code's undefined
    // value is stored directly instead of going through setCode.
    if ((codeType == SecurityCodeType.GroupCode) && (code == 65535))
    {
      mCode = 65535;
    }
    else
    {
      setCode(code);
    }
  }

  // ---------------------------------------------------------------------------
  public SecurityCode(SecurityCodeType t, String code)
  {
    codeType = t;
    setCode(code);
  }

  // ---------------------------------------------------------------------------
  public final void clear()
  {
    switch (codeType)
    {
      case GroupCode:
        mCode = 65535;
        break;
      case PIN:
        mCode = 0;
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  // ---------------------------------------------------------------------------
  @Override
  public Object clone()
  {
    try
    {
      // The class implements Cloneable, so super.clone does not throw here. The copy is
      // independent because its fields are an enum and a primitive.
      return (SecurityCode) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  // ---------------------------------------------------------------------------
  @Override
  public boolean equals(Object obj)
  {
    // Codes of different kinds are never equal, even when their numbers match.
    return (obj instanceof SecurityCode)
    && (codeType == ((SecurityCode) obj).codeType)
    && (mCode == ((SecurityCode) obj).mCode);
  }

  // ---------------------------------------------------------------------------
  public int getCode()
  {
    return mCode;
  }

  // ---------------------------------------------------------------------------
  public int getCodeLength()
  {
    return getCodeLength(codeType);
  }

  // ---------------------------------------------------------------------------
  public boolean isEmpty() {return isUndefined(); }

  // ---------------------------------------------------------------------------
  public static int getCodeLength(SecurityCodeType t)
  {
    switch (t)
    {
      case GroupCode:
        return 4;
      case PIN:
        return 4;
      default:
        throw new IllegalArgumentException();
    }
  }

  // ---------------------------------------------------------------------------
  public SecurityCodeType getCodeType()
  {
    return codeType;
  }

  // ---------------------------------------------------------------------------
  @Override
  public int hashCode()
  {
    int hash = 7;
    hash = 83 * hash + (codeType != null ? codeType.hashCode() : 0);
    hash = 83 * hash + (mCode ^ (mCode >>> 32));
    return hash;
  }

  // ---------------------------------------------------------------------------
  public boolean isUndefined()
  {
    switch (codeType)
    {
      case GroupCode:
        return mCode == 65535;
      case PIN:
        return mCode == 0;
      default:
        throw new UnsupportedOperationException();
    }
  }

  // ---------------------------------------------------------------------------
  public SecurityCode randomize()
  {
    mCode = Integer.parseInt(TokenUtils.generateCode(getCodeLength(codeType)));
    return this;
  }

  // ---------------------------------------------------------------------------
  public final void setCode(int value)
  {
    // The number becomes decimal text and is passed through StringHelper.leadingZeroStr with the
    // code length. It is then validated as a string like any other input.
    setCode(StringHelper.leadingZeroStr(Integer.toString(value), getCodeLength()));
  }

  // -------------------------------------------------------------------------
  public final void setCode(String value)
  {
    // Null or empty text resets the code to its kind's undefined value instead of failing.
    if ((value == null) || (value.isEmpty()))
    {
      clear();
    }
    else
    {
      // Text that TokenUtils rejects for the code length throws, and the previous code is kept.
      if (!TokenUtils.validateCode(value, getCodeLength(codeType), true, true))
      {
        throw new IllegalArgumentException();
      }

      mCode = Integer.parseInt(value);
    }
  }

  // -------------------------------------------------------------------------
  @Override
  public String toString() {
    return toString(false);
  }

  // -------------------------------------------------------------------------
  public String toString(boolean emptyInDigits)
  {
    // With emptyInDigits true an undefined code is still rendered, so an undefined group code
    // becomes text built from 65535 rather than an empty string.
    if (!emptyInDigits && isUndefined())
    {
      return "";
    }

    String result = Integer.toString(mCode);
    return StringHelper.leadingZeroStr(result, getCodeLength(codeType));
  }

  // -------------------------------------------------------------------------
  public boolean validate(String code)
  {
    return validate(getCodeType(), code);
  }

  // ---------------------------------------------------------------------------
  public static boolean validate(SecurityCodeType t, String code)
  {
    try
    {
      // Null or empty text yields an undefined code and so returns false, as does text that parses
      // to the undefined value, such as 0 for a PIN. A format failure throws and is caught as
      // false.
      SecurityCode c = new SecurityCode(t, code);
      return !c.isUndefined();
    }
    catch (IllegalArgumentException ex)
    {
      return false;
    }
  }
}
