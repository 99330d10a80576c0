package renbevex.tools.common;

/**
 * Thrown when a firmware image cannot be read or the adapter refuses it.
 */
public class UpgradeException extends Exception {
    private static final long serialVersionUID = 1L;

    public UpgradeException(String message) {
        super(message);
    }
}
