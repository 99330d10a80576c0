/*
 * Checks the admin tool's start with the -d and -l options on a fresh adapter, then its usage
 * text, a logout, a Security Officer login and a failed login. The class setup deletes the old
 * log, registers the dialog answers that startup will meet and captures what startup prints. The
 * tests run in name order because they share the frame and the adapter's login state: a_ expects
 * the user logged in, d_ leaves the Security Officer logged in, and e_ ends with nobody logged in.
 */
package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renbevex.cryptoki.Cryptoki;
import renbevex.tools.common.Debug;
import renbevex.tools.common.KmuAdapter;

/** Start with -d -l on a new adapter, login, logout and the usage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static CtAdminFrame frame;
    /**
     * Everything startup printed to System.out, kept for b_.
     */
    private static String output;

    /**
     * Swaps System.out for an auto-flushing buffer while run runs and returns the captured text;
     * the finally block restores the real stream even if run throws, so later output is not
     * swallowed.
     */
    private static String print(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @BeforeClass
    public static void startOnANewAdapter() throws Exception {
        // Without this, b_ could pass on a log line left by an earlier run.
        Files.deleteIfExists(Paths.get(Debug.LOG_FILE));
        // The first attempt gives SO PINs 9999 and 2222 against 1111, the second gives user PINs
        // 2222 and 3333; each mismatch is acknowledged before the next attempt.
        Gui.answer("Initialise Token", "OK", "1111", "9999", "2222", "2222");
        Gui.answer("SO Pins don't match", "OK");
        Gui.answer("Initialise Token", "OK", "1111", "1111", "2222", "3333");
        Gui.answer("User Pins don't match", "OK");
        // The frame is assigned inside the lambda, so it is captured along with the output.
        output = print(() -> frame = Gui.start("-d", "-l"));
    }

    @Test
    public void a_setsUpTheAdminTokenAndShowsTheAdapter() {
        KmuAdapter adapter = CtAdmin.getAdapter();
        // User type 1 is the normal user; d_ expects 0 once the Security Officer logs in.
        assertEquals(1, adapter.getUserType());
        assertEquals("00041000", frame.adapterPanel.serialNumber.getText());
        assertEquals("2", frame.adapterPanel.nSlots.getText());
        assertEquals("User", frame.adapterPanel.loginStatus.getText());
        assertEquals("2.00", frame.adapterPanel.adapterFWVersion.getText());
        assertEquals("Clock not set", frame.adapterPanel.adapterClock.getText());
        assertTrue(frame.create_slots.isEnabled() && frame.clock.isEnabled());
        assertFalse(frame.loginMnu.isEnabled());
    }

    @Test
    public void b_debugMessagesArePrintedAndLogged() throws Exception {
        // With -d the debug line goes to the console, and with -l the same line goes to
        // Debug.LOG_FILE.
        assertTrue(output.contains("Number of adapters found : 1"));
        assertTrue(new String(Files.readAllBytes(Paths.get(Debug.LOG_FILE))).contains("Number of adapters found : 1"));
    }

    @Test
    public void c_helpAndUnknownOptionsPrintTheUsage() {
        // An unknown option prints the same usage as -h; the usage is passed as the assertion
        // message, so a failure shows it.
        for (String option : new String[] { "-h", "-x" }) {
            String usage = print(() -> CtAdmin.main(new String[] { option }));
            assertTrue(usage, usage.startsWith("Usage: CtAdmin [-h] [-d] [-l]") && usage.contains("-l  write"));
        }
    }

    @Test
    public void d_logoutThenLoginAsSecurityOfficer() throws Exception {
        Gui.run(frame::actionPerformed_logout);
        assertFalse(CtAdmin.getAdapter().isLoggedIn());
        assertTrue(frame.loginMnu.isEnabled() && !frame.logoutMnu.isEnabled() && !frame.tokens.isEnabled());
        // Logging out clears the adapter panel.
        assertEquals("", frame.adapterPanel.serialNumber.getText());

        Gui.login("Security Officer", Gui.SO_PIN);
        Gui.run(frame::actionPerformed_login);
        Gui.done();
        assertEquals(0, CtAdmin.getAdapter().getUserType());
        assertTrue(frame.tokens.isEnabled() && !frame.create_slots.isEnabled());
    }

    @Test
    public void e_aWrongPinLeavesNobodyLoggedIn() throws Exception {
        Gui.login("User", "9999");
        Gui.answer("Login failed: CKR_PIN_INCORRECT", "OK");
        Gui.run(frame::actionPerformed_login);
        Gui.done();
        // After a wrong PIN the tool holds no adapter, and a fresh KmuAdapter on slot 0 confirms
        // that the token is not left logged in.
        assertNull(CtAdmin.getAdapter());
        assertFalse(new KmuAdapter(Cryptoki.getSlot(0)).isLoggedIn());
    }
}
