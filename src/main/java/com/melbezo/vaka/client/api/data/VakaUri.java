package com.melbezo.vaka.client.api.data;

/**
 * The representation of a VakaUri object.
 *
 */
public interface VakaUri {
	
	public enum UriType {

		Unknown(0x0),
		Tenants(0x1),
		Http(0x2),
		Clock(0x4),
		/**
		 * The codes are not contiguous: 0x3 and 0x5 to 0x9 have no constant.
		 */
		Pdf(0x0A);
		private final int value;

		/**
		 * Unlike the other create methods here, this never throws. Unlisted codes, e.g. 3, map to
		 * Unknown, whose getValue is 0, so the original code is lost.
		 */
		public static UriType create(int uriType) {
			UriType ret;
			switch (uriType) {
				case 0x0:
					ret = UriType.Unknown;
					break;
				case 0x1:
					ret = UriType.Tenants;
					break;
				case 0x2:
					ret = UriType.Http;
					break;
				case 0x4:
					ret = UriType.Clock;
					break;
				case 0x0A:
					ret = UriType.Pdf;
					break;
				default:
					ret = UriType.Unknown;
					break;
			}
			return ret;
		}

		UriType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	
	/**
	 * Gets the object ID of this VakaUri. 
	 */
	public int getId();

	/**
	 * Gets the user defined displayname for this VakaUri.
	 */
	public String getDisplayName();
	
	/**
	 * Sets the user defined displayname for this VakaUri.
	 *
	 * @param displayName
	 */
        public VakaUri setDisplayName(String displayName);
	
	/**
	 * Gets the content source of this VakaUri.
	 */
	public String getSource();

	/**
	 * Gets the type of source for this VakaUri.
	 */
	public UriType getUriDataType();

	/**
	 * Returns <code>true</code> if this VakaUri can be accessed from
         * the web, otherwise <code>false</code>.
	 */
	public boolean getWebAccess();
}
