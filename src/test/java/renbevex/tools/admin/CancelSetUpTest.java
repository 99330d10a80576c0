package renbevex.tools.admin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import renbevex.cryptoki.Cryptoki;
import renbevex.tools.common.KmuSlot;

/** Cancelling the first set-up leaves the admin token new, and the tool goes on. */
public class CancelSetUpTest {

    @Test
    public void cancelLeavesTheTokenAsItWas() {
        Gui.answer("Initialise Token", "Cancel");
        Gui.login("User", Gui.USER_PIN);
        Gui.answer("Login failed: CKR_TOKEN_NOT_RECOGNIZED", "OK");
        CtAdmin.main(new String[0]);
        Gui.done();
        assertNull(CtAdmin.getAdapter());
        assertFalse(new KmuSlot(Cryptoki.getSlot(0)).getToken().isInitialised());
        assertTrue(CtAdminFrame.ctRef.isShowing() && CtAdminFrame.ctRef.select_adapter.isEnabled());
    }
}
