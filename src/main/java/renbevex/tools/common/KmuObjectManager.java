package renbevex.tools.common;

/**
 * Keeps the session that the tool works through: the admin token's, once logged in.
 */
public class KmuObjectManager {
    private KmuSession currentSession = null;

    public KmuSession getCurrentSession() {
        return currentSession;
    }

    void setCurrentSession(KmuSession session) {
        currentSession = session;
    }
}
