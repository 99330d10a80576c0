package renbevex.tools.common;

import renbevex.cryptoki.Slot;
import renbevex.cryptoki.TokenInfo;

/**
 * The token in a slot, and the session the tool holds on it. Its state is read from the device
 * on each call.
 */
public class KmuToken {
    private final Slot slot;
    private KmuSession session = null;

    KmuToken(Slot slot) {
        this.slot = slot;
    }

    private boolean hasFlag(int flag) {
        return (slot.getTokenInfo().getFlags() & flag) != 0;
    }

    public String getLabel() {
        return slot.getTokenInfo().getLabel();
    }

    public boolean isInitialised() {
        return hasFlag(TokenInfo.CKF_TOKEN_INITIALIZED);
    }

    public boolean isUserPinInitialised() {
        return hasFlag(TokenInfo.CKF_USER_PIN_INITIALIZED);
    }

    public boolean isAdminToken() {
        return hasFlag(TokenInfo.CKF_ADMIN_TOKEN);
    }

    public Slot getSlot() {
        return slot;
    }

    /** @return the session the tool holds on this token, or null */
    public KmuSession getSession() {
        return session;
    }

    public void openSession(int flags) {
        session = new KmuSession(this, slot.openSession(flags));
    }

    public void closeSession() {
        if (session != null)
            session.close();
    }

    void sessionClosed(KmuSession closed) {
        if (session == closed)
            session = null;
    }
}
