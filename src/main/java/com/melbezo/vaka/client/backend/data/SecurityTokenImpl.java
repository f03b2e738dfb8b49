/*
 * Models an access token (personal code, proximity tag, Mifare or Rf) with a numeric key, a name,
 * a record id, a disable reason and a used-today flag. The constructors either take the type and
 * key directly or translate a backend token, and some then fill the state from a packed flags word
 * or from the owning person's record. Renaming can be tied to a person through setPersonPointer,
 * so a name that fails the person's validation is rolled back. Equality and hashing treat the key
 * as a number and skip the record id when it is -1.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.SecurityToken;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.math.BigInteger;

import pico.db.DbPerson;
import pico.services.Session;
import pico.utils.FlagsHelper;

public class SecurityTokenImpl extends ACObject implements SecurityToken {
	/**
	 * Null until setPersonPointer is called; while it is null, setName changes the name with no
	 * check.
	 */
	private PersonImpl personPointer; // Used to validate name changes.
	private String key;
	private DisableStateReasons disableStateReason;
	private TokenType tokenType;
	private boolean usedToday;

	public SecurityTokenImpl(SecurityToken.TokenType type, String key, Session s) {
		this(type, key, null, -1, s); // -1 = Unknown
	}

	/**
	 * Starts enabled and not used today; a recordId of -1 marks an id that is not yet known, which
	 * equalsIgnoreName then leaves out of the comparison.
	 */
	public SecurityTokenImpl(TokenType tokenType, String key, String name, int recordId, Session s) {
		super(recordId, 32, s);
		this.tokenType = tokenType;
		this.key = key;
		super.setName(name);
		disableStateReason = DisableStateReasons.NotDisabled;
		usedToday = false;
	}

	public SecurityTokenImpl(pico.types.SecurityToken backendToken, Session s) {
		this(backendToken, null, -1, s); // -1 = Unknown
	}

	public SecurityTokenImpl(pico.types.SecurityToken backendToken, String name, int recordId, Session s) {
		super(recordId, 32, s);
		// The personal-code test runs before the backend type checks, so a token flagged as a
		// personal code maps to PersonalCode whatever its type value is.
		if (backendToken.isPersonalCode()) {
			tokenType = TokenType.PersonalCode;
		} else if (backendToken.getTokenType() == pico.types.SecurityToken.SecurityTokenType.CodeKey) {
			tokenType = TokenType.ProximityTag;
		} else if (backendToken.getTokenType() == pico.types.SecurityToken.SecurityTokenType.Mifare) {
			tokenType = TokenType.Mifare;
		} else if (backendToken.getTokenType() == pico.types.SecurityToken.SecurityTokenType.Rf) {
			tokenType = TokenType.Rf;
		}
		disableStateReason = DisableStateReasons.NotDisabled;
		// The key is the decimal text of the raw token id, which keeps it parseable by the
		// BigInteger comparisons in equalsIgnoreName and hashCode.
		key = backendToken.getRawTokenId().toString();
		super.setName(name);
	}

	public SecurityTokenImpl(pico.types.SecurityToken backendToken, int flags, String name, int recordId, Session s) {
		this(backendToken, name,  recordId, s);
		// Runs after the delegated constructor, so the type check in readFlags compares against
		// the type already mapped from the backend token.
		readFlags(flags);
	}


	public SecurityTokenImpl(pico.types.SecurityToken backendToken, DbPerson personBackend, String name, int recordId, Session s) {
		this(backendToken, name,  recordId, s);
		usedToday = personBackend.getTokenUsedToday();

		// The checks run in this order, so a token that is both disabled and blacklisted reports
		// ByAdmin.
		if (personBackend.getTokenDisabled()) {
			disableStateReason = SecurityToken.DisableStateReasons.ByAdmin;
		} else if (personBackend.getTokenInactive()) {
			disableStateReason = SecurityToken.DisableStateReasons.Outdated;
		} else if (personBackend.getTokenBlackListed()) {
			disableStateReason = SecurityToken.DisableStateReasons.Blacklisted;
		} else {
			disableStateReason = SecurityToken.DisableStateReasons.NotDisabled;
		}
}

	/**
	 * Decodes a packed flags word: flag 16 marks use today, the two bits above the low byte carry
	 * the token type, and flags 64, 8, 4 and 1 select the disable reason.
	 */
	private void readFlags(int flags) {
		if (FlagsHelper.isFlagSet(flags, 16)) {
			// Only ever sets the flag; without flag 16 it keeps the false value left by the
			// constructor.
			usedToday = true;
		}

		// Shifting right by 8 and masking with 0x3 keeps two bits, so flags 0x210 yields 2.
		final int tokentype = (flags >> 8) & 0x3;
		final pico.types.SecurityToken.SecurityTokenType t = pico.types.SecurityToken.getSecurityTokenType(tokentype);
		boolean success = true;
		if (tokenType == TokenType.Mifare && t != pico.types.SecurityToken.SecurityTokenType.Mifare) {
			success = false;
		}
		if (tokenType == TokenType.PersonalCode && t != pico.types.SecurityToken.SecurityTokenType.PersonalCode) {
			success = false;
		}
		if (tokenType == TokenType.ProximityTag && t != pico.types.SecurityToken.SecurityTokenType.CodeKey) {
			success = false;
		}
		if (tokenType == TokenType.Rf && t != pico.types.SecurityToken.SecurityTokenType.Rf) {
			success = false;
		}
		// A type in the flags that disagrees with the backend token's type throws a
		// RuntimeException before any disable reason is read.
		if (!success) {
			throw new RuntimeException("Bug in VakaAPI, SecurityToken.type not the same as defined in the flags.");
		}

		// The first set flag wins, in the order 64, 8, 4, 1; when none is set, the reason stays
		// NotDisabled from the constructor.
		if (FlagsHelper.isFlagSet(flags, 64)) {
			disableStateReason = SecurityToken.DisableStateReasons.OutsideValidTime;
		} else if (FlagsHelper.isFlagSet(flags, 8)) {
			disableStateReason = SecurityToken.DisableStateReasons.Outdated;
		} else if (FlagsHelper.isFlagSet(flags, 4)) {
			disableStateReason = SecurityToken.DisableStateReasons.ByAdmin;
		} else if (FlagsHelper.isFlagSet(flags, 1)) {
			disableStateReason = SecurityToken.DisableStateReasons.Blacklisted;
		}
	}

	@Override
	public void disable() {
		disableStateReason = SecurityToken.DisableStateReasons.ByAdmin;
	}

	@Override
	public void enable() {
		disableStateReason = SecurityToken.DisableStateReasons.NotDisabled;
	}

	@Override
	public DisableStateReasons getDisableReason() {
		return disableStateReason;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public TokenType getType() {
		return tokenType;
	}

	/**
	 * Every reason other than NotDisabled counts as disabled, including Outdated and
	 * OutsideValidTime, not only ByAdmin.
	 */
	@Override
	public boolean isDisabled() {
		return disableStateReason != DisableStateReasons.NotDisabled;
	}

	@Override
	public boolean isUsedToday() {
		return usedToday;
	}

	public void setPersonPointer(PersonImpl personPointer) {
		this.personPointer = personPointer;
	}

	/**
	 * The new name is written before validation so the person's validator sees it; if validation
	 * fails, the previous name is restored and the error is rethrown as IllegalArgumentException,
	 * leaving the token unchanged.
	 */
	@Override
	public void setName(String name) {
		final String rollbackName = super.getName();
		super.setName(name);
		if (personPointer != null) {
			try {
				personPointer.validate();
			} catch (ValidationException e) {
				super.setName(rollbackName);
				throw new IllegalArgumentException(e.toString());
			}
		}
	}

	/**
	 * After every other field matches, two null names are equal, a null and a non-null name
	 * differ, and otherwise the names are compared with String.equals.
	 */
	@Override
	public boolean equals(Object reference) {
		if (!(reference instanceof SecurityTokenImpl)) return false;
		final SecurityTokenImpl sT = (SecurityTokenImpl)reference;
		if (!equalsIgnoreName(sT)) return false;
		if (getName() != null || sT.getName() != null)
			if ((getName()==null)!=(sT.getName()==null)) {
				return false;
			} else if (!getName().equals(sT.getName())) {
				return false;
			}
		return true;
	}

	/**
	 * Record ids are compared only when both are known (not -1), so a new token can equal a stored
	 * one with the same state and key. Keys are compared as integers, so "007" equals "7"; a key
	 * that is not a decimal integer makes BigInteger throw NumberFormatException.
	 */
	public boolean equalsIgnoreName(SecurityTokenImpl sT) {
		if (getId() != -1 && sT.getId() != -1) {
			if (getId() != sT.getId()) {
				return false;
			}
		}

		if (!disableStateReason.equals(sT.getDisableReason())) {return false;}
		if (!tokenType.equals(sT.getType())) {return false;}
		if (usedToday != sT.isUsedToday()) {return false;}
		if (!new BigInteger(getKey()).equals(new BigInteger(sT.getKey()))) {return false;}
		return true;
	}

	/**
	 * Mixes the used-today flag, type value, reason value, key and name, but leaves out the record
	 * id, so tokens that match across an unknown id still hash alike. For example, with used
	 * today, a type value of 1 and a reason value of 0, the sum is 1 + 12 + 500 = 513 before it is
	 * multiplied by the key and name hashes.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		if (usedToday) {hash++;}
		hash += (2*tokenType.getValue()+10);
		hash += (6*disableStateReason.getValue()+500);
		// Hashing the BigInteger rather than the string gives "007" and "7" the same hash,
		// matching equalsIgnoreName.
		hash *= new BigInteger(key).hashCode();
		if (getName() != null) {
			hash *= getName().hashCode();
		} else {
			hash *= "null".hashCode();
		}
		return hash;
	}

	/**
	 * Lists only the name, record id and key, each followed by ", ", so the type and disable state
	 * are not shown.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name :");
		sb.append(getName());
		sb.append(", ");
		sb.append("recordNumber :");
		sb.append(getId());
		sb.append(", ");
		sb.append("key :");
		sb.append(getKey());
		sb.append(", ");
		return sb.toString();
	}
}
