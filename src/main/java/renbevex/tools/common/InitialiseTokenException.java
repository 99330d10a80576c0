package renbevex.tools.common;

/**
 * Thrown when a token cannot be initialised or set up.
 */
public class InitialiseTokenException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Device errors reach it only as message text, never as its cause.
     */
    public InitialiseTokenException(String message) {
        super(message);
    }
}
