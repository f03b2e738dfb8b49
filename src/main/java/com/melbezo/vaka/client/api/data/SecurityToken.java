package com.melbezo.vaka.client.api.data;

/**
 * The <code>SecurityToken</code> interface defines the base class for all 
 * derived security tokens. All handling of <code>SecurityToken</code>s 
 * in other VAKA APIs is done by using <code>SecurityToken</code> objects.
 * 
 */
public interface SecurityToken extends NameAndId {
	
	/**
	 * Defines the values for the Reason for the security token to be disabled.
     * Defaults to NotDisabled. 
	 * 
	 */
	public enum DisableStateReasons {
            /**
             * This token has not been disabled.
             */
		NotDisabled(0),
                /**
                 * This token has been disabled by an Administrator.
                 */
		ByAdmin(1),
                /**
                 * This token has become outdated.
                 */
		Outdated(2),
                /**
                 * The card has been blacklisted.
                 */
		Blacklisted(3),
                /**
                 * The card is not set to be valid in current time.
                 */
		OutsideValidTime(4);

		/**
		 * Codes run from 0 to 4. There is no create method, so turning a code back into a constant
		 * means searching values() for a matching getValue.
		 */
		private final int value;
		DisableStateReasons(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Defines the integer values for the supported types of security tokens, 
     * to be used where type information is required instead of reflections. 
	 * 
	 */
	public enum TokenType {
            /**
             * This token is represented by a personal code.
             */
		PersonalCode(0),
                /**
                 * This token is represented by a proximity tag.
                 */
		ProximityTag(1),
                /**
                 * This token is represented by a RF card.
                 */
		Rf(2),
                /**
                 * This token is represented by a Mifare card.
                 */
		Mifare(3),;

		/**
		 * Codes run from 0 to 3, and as with DisableStateReasons there is no reverse lookup from
		 * code to constant.
		 */
		private final int value;
		TokenType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Disables a security token. This state is represented as a negative
	 * 'id' in VAKA, which means that the actually ID of the token does not 
	 * change.
	 */
	public void disable();
	/**
	 * Enables a Disabled security token. This state is represented as a 
	 * negative 'id' in VAKA, which means that the actually ID of the token 
	 * does not change.
	 */
	public void enable();
	/**
	 * Returns the reason for this token to be disabled as defined by VAKA. 
	 * Default value is DisableStateReasons.NotDisabled.
    */
	public DisableStateReasons getDisableReason();
	/**
	 * Returns the key to this security token. Has the format XX where XX
	 * is the encoding for the specific security token in hexadecimal 
	 * format.
	 */
	public String getKey();
	
	/**
	 * Redeclared to give the token its own documentation. The contract is otherwise that of
	 * NameAndId.getName.
	 */
	@Override
	/**
	 * Returns the name of this security token.
	 */
	public String getName();
        
	/**
	 * Redeclared for the same reason as getName. It still returns void, as in NameAndId.
	 */
	@Override
	/**
	 * Sets the name of this security token.
	 */
	public void setName(String name);
	
	/**
	 * Returns the type of the token as defined by the 
	 * enumeration {@link TokenType}.
	 */
	public TokenType getType();
	/**
	 * Returns the current disable-state of this security token. 
	 */
	public boolean isDisabled();
	/**
	 * Returns whether this security token is used today. For all other
	 * security tokens than <code>ProximityTag</code>, this always returns 
	 * <code>false</code>.
	 */
	public boolean isUsedToday();
}
