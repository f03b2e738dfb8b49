/*
 * Maps each security level to its integer code and back: getValue gives a level's code, and create
 * turns a code into its level. Codes run from 0x00 to 0x10, and 0x02 has no level.
 */
package com.melbezo.vaka.client.api.data;

public enum SecurityLevel {

	SECURITYLEVEL_UNDEFINED(0x00),
	SECURITYLEVEL_UNLOCKED(0x01),
	SECURITYLEVEL_GROUPCODE(0x03),
	SECURITYLEVEL_GROUPCODE_BISTABLE(0x04),
	SECURITYLEVEL_CARD(0x05),
	SECURITYLEVEL_CARD_BISTABLE(0x06),
	SECURITYLEVEL_CARD_ELEVATED_PIN(0x07),
	SECURITYLEVEL_CARD_ELEVATED_PIN_BISTABLE(0x08),
	SECURITYLEVEL_PERSONAL_CODE(0x09),
	SECURITYLEVEL_PERSONAL_CODE_BISTABLE(0x0a),
	SECURITYLEVEL_CARD_AND_PIN(0x0b),
	SECURITYLEVEL_CARD_AND_PIN_BISTABLE(0x0c),
	SECURITYLEVEL_4_EYES_CARD(0x0d),
	SECURITYLEVEL_4_EYES_CARD_AND_PIN(0x0e),
	SECURITYLEVEL_LOCKED(0x0f),
	SECURITYLEVEL_DISABLED(0x10);
	/**
	 * Each constant's code is distinct, so create(level.getValue()) always returns the same level.
	 */
	private final int value;

	SecurityLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Looks up the constant by its code; for example, create(0x0b) returns
	 * SECURITYLEVEL_CARD_AND_PIN.
	 */
	public static SecurityLevel create(int level) {
		SecurityLevel ret;
		switch (level) {
			case 0x00:
				ret = SecurityLevel.SECURITYLEVEL_UNDEFINED;
				break;
			case 0x01:
				ret = SecurityLevel.SECURITYLEVEL_UNLOCKED;
				break;
			case 0x03:
				ret = SecurityLevel.SECURITYLEVEL_GROUPCODE;
				break;
			case 0x04:
				ret = SecurityLevel.SECURITYLEVEL_GROUPCODE_BISTABLE;
				break;
			case 0x05:
				ret = SecurityLevel.SECURITYLEVEL_CARD;
				break;
			case 0x06:
				ret = SecurityLevel.SECURITYLEVEL_CARD_BISTABLE;
				break;
			case 0x07:
				ret = SecurityLevel.SECURITYLEVEL_CARD_ELEVATED_PIN;
				break;
			case 0x08:
				ret = SecurityLevel.SECURITYLEVEL_CARD_ELEVATED_PIN_BISTABLE;
				break;
			case 0x09:
				ret = SecurityLevel.SECURITYLEVEL_PERSONAL_CODE;
				break;
			case 0x0a:
				ret = SecurityLevel.SECURITYLEVEL_PERSONAL_CODE_BISTABLE;
				break;
			case 0x0b:
				ret = SecurityLevel.SECURITYLEVEL_CARD_AND_PIN;
				break;
			case 0x0c:
				ret = SecurityLevel.SECURITYLEVEL_CARD_AND_PIN_BISTABLE;
				break;
			case 0x0d:
				ret = SecurityLevel.SECURITYLEVEL_4_EYES_CARD;
				break;
			case 0x0e:
				ret = SecurityLevel.SECURITYLEVEL_4_EYES_CARD_AND_PIN;
				break;
			case 0x0f:
				ret = SecurityLevel.SECURITYLEVEL_LOCKED;
				break;
			case 0x10:
				ret = SecurityLevel.SECURITYLEVEL_DISABLED;
				break;
			// A code with no constant, such as 0x02 or any negative number, throws
			// IllegalArgumentException instead of mapping to SECURITYLEVEL_UNDEFINED.
			default:
				throw new IllegalArgumentException("Parameter is not a legal SecurityLevel");
		}
		return ret;
	}
}
