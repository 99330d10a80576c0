package renbevex.tools.common;

/**
 * Thrown when a login to a token is refused.
 */
public class LoginException extends Exception {
    private static final long serialVersionUID = 1L;

    public LoginException(String message) {
        super(message);
    }
}
