package renbevex.tools.common;

/**
 * Sets up the PINs of the tokens.
 */
public class TokenManager {

    public TokenManager(KmuObjectManager objectManager) {
    }

    /**
     * Sets the user PIN of a token through its open session, logged in as SO with soPin; the
     * session's previous login is restored afterwards.
     */
    public void setUserPin(KmuToken token, char[] soPin, char[] userPin) {
        KmuSession session = token.getSession();
        int userType = session.getCurrentUserType();
        char[] pin = session.getCurrentPin();
        session.logout();
        try {
            session.login(0, soPin);
            session.initPin(userPin);
        } finally {
            session.logout();
            if (userType != -1)
                session.login(userType, pin);
        }
    }
}
