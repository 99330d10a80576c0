package renbevex.tools.common;

/**
 * Thrown when the adapter refuses an operation made through its session.
 */
public class SessionException extends Exception {
    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }
}
