/*
 * Drives the Manage Tokens dialog through initialising a token, resetting it, and changing its
 * user PIN and SO PIN, then checks the PINs directly on the token. The tokens helper queues a
 * handler for the next time the dialog is shown. As the dialog reopens after each action, the
 * handlers are consumed in order, and openTokens queues Done and opens the dialog, which ends the
 * chain. The tests run in name order on shared state: slot 1's SO PIN goes from 3333 to 5555 and
 * its user PIN from 4444 to 6666 to 7777.
 */
package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renbevex.cryptoki.Cryptoki;
import renbevex.cryptoki.CryptokiException;
import renbevex.tools.common.KmuSlot;
import renbevex.tools.common.KmuToken;

/** Manage Tokens: initialise, reset, user PIN and SO PIN, through TokenDialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TokenDialogTest {
    private static CtAdminFrame frame;

    @BeforeClass
    public static void start() {
        frame = Gui.start();
    }

    /** The next Manage Tokens dialog gets the action. */
    private static void tokens(Consumer<TokenDialog> action) {
        Gui.on("Manage Tokens", dialog -> action.accept((TokenDialog) dialog));
    }

    private static void press(String button) {
        tokens(dialog -> Gui.press(dialog, button));
    }

    /**
     * Done is queued first, so the last handler in the chain closes the dialog.
     */
    private static void openTokens() throws Exception {
        press("Done");
        Gui.run(() -> frame.tokens.actionPerformed(null));
        Gui.done();
    }

    /** The token answers to these PINs, and not to the other SO PIN. */
    private static void assertPins(int slotId, String so, String user, String otherSo) {
        // The wrong SO PIN is tried first: after a successful login on the token, another login
        // would fail with an already-logged-in code rather than CKR_PIN_INCORRECT.
        KmuToken token = new KmuSlot(Cryptoki.getSlot(slotId)).getToken();
        token.openSession(2);
        try {
            token.getSession().login(0, otherSo.toCharArray());
            fail("old SO PIN still works");
        } catch (CryptokiException e) {
            assertEquals("CKR_PIN_INCORRECT", e.getMessage());
        }
        token.getSession().login(0, so.toCharArray());
        token.getSession().logout();
        token.getSession().login(1, user.toCharArray());
        token.closeSession();
    }

    /** The tool holds no session on the token. */
    private static void assertNoSession(int slotId) {
        // A count of 0 shows the tool closed every session it opened, including after failed
        // operations.
        assertEquals(0, Cryptoki.getSlot(slotId).getTokenInfo().getSessionCount());
    }

    @Test
    public void a_initialiseANewUserSlot() throws Exception {
        tokens(dialog -> {
            // User slots come before the admin slot, so index 0 is slot 1, index 1 is slot 2 and
            // index 2 is the admin slot 0.
            assertEquals("<Slot 1>:(uninitialised token)", dialog.slots.getItemAt(0));
            assertEquals("<Slot 0>:Adapter 00041000", dialog.slots.getItemAt(2));
            Gui.press(dialog, "Initialize");
        });
        // The answers are the label, the SO PIN twice and the user PIN twice.
        Gui.answer("Initialise Token", "OK", "alpha", "3333", "3333", "4444", "4444");
        tokens(dialog -> {
            assertEquals("<Slot 1>:alpha", dialog.slots.getItemAt(0));
            assertTrue(dialog.tokenInitialised.isSelected() && dialog.userPinInitialised.isSelected());
        });
        openTokens();
    }

    @Test
    public void b_resetAsksTheCurrentSoPinFirst() throws Exception {
        press("Reset");
        // With the wrong current SO PIN the reset stops at CKR_PIN_INCORRECT and leaves no session
        // open.
        Gui.answer("Enter this token's current SO PIN", "OK", "9999");
        Gui.answer("CKR_PIN_INCORRECT", "OK");
        tokens(dialog -> assertNoSession(1));
        press("Reset");
        Gui.answer("Enter this token's current SO PIN", "OK", "3333");
        Gui.answer("Initialise Token", "OK", "beta", "5555", "5555", "6666", "6666");
        tokens(dialog -> assertEquals("<Slot 1>:beta", dialog.slots.getItemAt(0)));
        openTokens();
        // Slot 1 now takes SO PIN 5555 and user PIN 6666, and the old SO PIN 3333 is rejected.
        assertPins(1, "5555", "6666", "3333");
    }

    @Test
    public void c_changeTheUserPin() throws Exception {
        press("User PIN");
        Gui.answer("Change User Pin for", "OK", "0000", "7777", "7777");
        Gui.answer("Failed to change PIN.CKR_PIN_INCORRECT", "OK");
        press("User PIN");
        // A new PIN that does not match its confirmation gives a verify error, then the prompt
        // reappears and is cancelled.
        Gui.answer("Change User Pin for", "OK", "6666", "7777", "8888");
        Gui.answer("Could not verify Password", "OK");
        Gui.answer("Change User Pin for", "Cancel");
        tokens(dialog -> assertNoSession(1));
        press("User PIN");
        Gui.answer("Change User Pin for", "OK", "6666", "7777", "7777");
        openTokens();
        assertNoSession(1);
        assertPins(1, "5555", "7777", "3333");
    }

    @Test
    public void d_setTheUserPinOfATokenWithoutOne() throws Exception {
        tokens(dialog -> {
            // Index 1 is slot 2, which still has no token.
            dialog.slots.setSelectedIndex(1);
            Gui.press(dialog, "Initialize");
        });
        // The user PIN "12" is below the minimum length, so the token is left initialised as gamma
        // with SO PIN 3333 but no user PIN, and the User PIN button offers Set User PIN.
        Gui.answer("Initialise Token", "OK", "gamma", "3333", "3333", "12", "12");
        Gui.answer("CKR_PIN_LEN_RANGE", "OK");
        press("User PIN");
        // Setting the user PIN needs the correct SO PIN; 0000 fails.
        Gui.answer("Set User PIN: gamma", "OK", "0000", "8888", "8888");
        Gui.answer("Exception setting user pin.", "OK");
        press("User PIN");
        Gui.answer("Set User PIN: gamma", "OK", "3333", "8888", "8888");
        openTokens();
        // the adapter panel's clock is updated again after the failed initialisation
        Gui.run(() -> AdapterPanel.adapterPanelRef.adapterClock.setText(""));
        // Gives the panel 1.5 seconds to write the clock again after it was cleared.
        Thread.sleep(1500);
        assertFalse(AdapterPanel.adapterPanelRef.adapterClock.getText().isEmpty());
        assertPins(2, "3333", "8888", "0000");
    }

    @Test
    public void e_changeTheAdminSoPinAsSecurityOfficer() throws Exception {
        // The admin token's SO PIN can only be changed by the Security Officer, so the test logs
        // in as one first.
        Gui.run(frame::actionPerformed_logout);
        Gui.login("Security Officer", Gui.SO_PIN);
        Gui.run(frame::actionPerformed_login);
        Gui.done();
        tokens(dialog -> {
            dialog.slots.setSelectedIndex(2);
            // The admin token cannot be reinitialised from this dialog.
            assertFalse(dialog.initButton.isEnabled());
            Gui.press(dialog, "SO PIN");
        });
        Gui.answer("Change SO Pin for", "OK", "0000", "9999", "9999");
        Gui.answer("CKR_PIN_INCORRECT", "OK");
        // A failed change leaves the Security Officer logged in.
        tokens(dialog -> assertEquals(0, CtAdmin.getAdapter().getUserType()));
        press("SO PIN");
        Gui.answer("Change SO Pin for", "OK", Gui.SO_PIN, "9999", "9999");
        openTokens();
        assertEquals(0, CtAdmin.getAdapter().getUserType());
        // After the change, the tool's session holds 9999 as its current PIN.
        assertEquals("9999", new String(CtAdmin.getAdapter().getSession().getCurrentPin()));
    }
}
