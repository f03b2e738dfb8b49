package pico.comm.services;

import java.nio.charset.StandardCharsets;

import pico.comm.Connection;
import pico.comm.dap.messages.LoginChallengeMessage;
import pico.comm.dap.messages.LoginCredentialsMessage;
import pico.comm.dap.messages.LoginDeniedMessage;
import pico.comm.dap.messages.LoginGrantedMessage;
import pico.comm.dap.messages.LoginRequestMessage;
import pico.comm.dap.messages.LogoutMessage;
import pico.comm.dap.messages.ResultMessage;
import pico.utils.MD5Hash;

/**
 * Logs in with a challenge: the controller sends a 16-byte seed, and the answer is
 * MD5(seed, name, password), the strings taken as ISO-8859-1 bytes.
 */
public class LoginService extends RemoteService {

    public LoginService(Connection c) {
        super(c);
    }

    /** True when the controller grants the login, false when it denies it. */
    public boolean login(String name, String password) throws RemoteServiceException {
        LoginChallengeMessage challenge = (LoginChallengeMessage) requestResponse(
                new LoginRequestMessage(), LoginChallengeMessage.class);
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        byte[] p = password.getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[challenge.seed.length + n.length + p.length];
        System.arraycopy(challenge.seed, 0, all, 0, challenge.seed.length);
        System.arraycopy(n, 0, all, challenge.seed.length, n.length);
        System.arraycopy(p, 0, all, challenge.seed.length + n.length, p.length);
        LoginCredentialsMessage credentials = new LoginCredentialsMessage();
        credentials.credentialsMd5 = MD5Hash.calculateMd5(all);
        return requestResponse(credentials, LoginGrantedMessage.class, LoginDeniedMessage.class)
                instanceof LoginGrantedMessage;
    }

    public void logoff() throws RemoteServiceException {
        requestResponse(new LogoutMessage(), ResultMessage.class);
    }
}
