package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import renbevex.cryptoki.Cryptoki;
import renbevex.cryptoki.CryptokiException;
import renbevex.cryptoki.Slot;
import renbevex.cryptoki.TokenInfo;

/** The PKCS#11 rules of the device stand-in that the token jobs rest on, through the binding. */
public class DeviceRulesTest {
    private static void refused(String code, Runnable call) {
        try {
            call.run();
            fail("not refused: " + code);
        } catch (CryptokiException e) {
            assertEquals(code, e.getMessage());
        }
    }

    private static char[] pin(String pin) {
        return pin.toCharArray();
    }

    @Test
    public void loginRules() {
        Slot slot = Cryptoki.getSlot(1);
        int session = slot.openSession(2);
        refused("CKR_TOKEN_NOT_RECOGNIZED", () -> slot.login(session, 0, pin("1111")));
        slot.closeSession(session);
        slot.initToken(pin("1111"), "token");

        int first = slot.openSession(2), second = slot.openSession(2);
        refused("CKR_USER_PIN_NOT_INITIALIZED", () -> slot.login(first, 1, pin("2222")));
        refused("CKR_PIN_INCORRECT", () -> slot.login(first, 0, pin("9999")));
        slot.login(first, 0, pin("1111"));
        refused("CKR_USER_ALREADY_LOGGED_IN", () -> slot.login(second, 0, pin("1111")));
        slot.initPin(first, pin("2222"));
        slot.logout(second);
        slot.login(first, 1, pin("2222"));
        assertEquals(1, slot.getUserType(second)); // the login is the token's
        slot.closeSession(first);
        assertEquals(1, slot.getUserType(second));
        slot.closeSession(second); // the last session closed logs out
        int third = slot.openSession(2);
        assertEquals(-1, slot.getUserType(third));
        slot.closeSession(third);
    }

    @Test
    public void initialiseRules() {
        Slot slot = Cryptoki.getSlot(2);
        refused("CKR_PIN_LEN_RANGE", () -> slot.initToken(pin("111"), "short"));
        slot.initToken(pin("3333"), "first");
        int session = slot.openSession(2);
        refused("CKR_SESSION_EXISTS", () -> slot.initToken(pin("3333"), "again"));
        slot.login(session, 0, pin("3333"));
        slot.initPin(session, pin("4444"));
        slot.closeSession(session);
        refused("CKR_PIN_INCORRECT", () -> slot.initToken(pin("9999"), "again"));
        slot.initToken(pin("3333"), "again");
        TokenInfo info = slot.getTokenInfo();
        assertEquals("again", info.getLabel());
        assertEquals(TokenInfo.CKF_TOKEN_INITIALIZED, info.getFlags() & (TokenInfo.CKF_TOKEN_INITIALIZED | TokenInfo.CKF_USER_PIN_INITIALIZED));
    }
}
