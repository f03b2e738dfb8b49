package com.melbezo.vaka.client.api.exceptions;

import java.io.IOException;

/**
 * This exception is thrown if an invalid user, password or password combination is attempted.
 * It could also be thrown if there was no way to establish some form of connection to the main
 * site or access point of the server in question.
 */
public class LoginFailedException extends IOException {
    /**
	 * used by java.io.Serializable
	 */
	private static final long serialVersionUID = 4747039380650701738L;

    public LoginFailedException(String msg) {
        // A checked IOException, so bad credentials and an unreachable server both reach callers
        // through the same I/O handling path.
        super(msg);
    }
}
