package renbevex.tools.common;

/**
 * A session on a token. The login is the token's, shared by all its sessions.
 */
public class KmuSession {
    private final KmuToken token;
    private final int handle;
    private char[] currentPin = null;

    KmuSession(KmuToken token, int handle) {
        this.token = token;
        this.handle = handle;
    }

    KmuToken getToken() {
        return token;
    }

    int getHandle() {
        return handle;
    }

    public void login(int userType, char[] pin) {
        token.getSlot().login(handle, userType, pin);
        currentPin = pin;
    }

    /** Logs the token out; nothing to do when nobody is logged in. */
    public void logout() {
        if (getCurrentUserType() != -1)
            token.getSlot().logout(handle);
    }

    public void close() {
        token.getSlot().closeSession(handle);
        token.sessionClosed(this);
    }

    /** Changes the PIN of the user logged in. */
    public void setPin(char[] oldPin, char[] newPin) {
        token.getSlot().setPin(handle, oldPin, newPin);
        currentPin = newPin;
    }

    void initPin(char[] pin) {
        token.getSlot().initPin(handle, pin);
    }

    /** @return 0 SO, 1 user, -1 nobody logged in */
    public int getCurrentUserType() {
        return token.getSlot().getUserType(handle);
    }

    /** @return the PIN of the current login */
    public char[] getCurrentPin() {
        return currentPin;
    }
}
