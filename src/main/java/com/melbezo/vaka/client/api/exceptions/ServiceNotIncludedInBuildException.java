package com.melbezo.vaka.client.api.exceptions;

/**
*An exception that is thrown if a service API is requested but that
*service wasn't included in the build.
*/
public class ServiceNotIncludedInBuildException extends NoSuchServiceException {
    /**
	 * used by java.io.Serializable
	 */
	private static final long serialVersionUID = -2553369120092998352L;

	/**
	 * Still a NoSuchServiceException, so handlers for that type also catch this. The name is
	 * embedded at the start of the longer message.
	 */
	public ServiceNotIncludedInBuildException(String serviceName) {
		super(
				new StringBuilder()
				.append(serviceName)
				.append(" not included in build, if you need")
				.append(" to access this service use a less restrictive VakaAPI buld")
				.toString()
				);
    }
}
