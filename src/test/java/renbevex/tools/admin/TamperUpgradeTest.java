/*
 * Exercises firmware upgrade and tamper through the frame's menu actions. The tests run in name
 * order because each one starts from the adapter state the last one left: firmware 2.00, then
 * 2.10, then a tampered adapter, then 2.20 with tamper-on-upgrade. Dialog answers are registered
 * before the action that raises them. After an action that can restart the tool, frame is re-read
 * from CtAdminFrame.ctRef, because a restart brings up a different frame.
 */
package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renbevex.cryptoki.Cryptoki;
import renbevex.tools.common.KmuSlot;
import renbevex.tools.common.Utils;

/** Tamper and Upgrade Firmware. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TamperUpgradeTest {
    private static CtAdminFrame frame;

    @BeforeClass
    public static void start() {
        frame = Gui.start();
    }

    /**
     * Writes content to a temporary file that is deleted when the JVM exits, for example
     * "HSM-FIRMWARE 2.10\n".
     */
    private static Path image(String content) throws Exception {
        Path file = Files.createTempFile("firmware", ".img");
        file.toFile().deleteOnExit();
        return Files.write(file, content.getBytes());
    }

    /** Upgrade Firmware with this file chosen; the answers to what follows come first. */
    private static void upgrade(Path file, Runnable answers) throws Exception {
        // Selects the file in the first JFileChooser found in the dialog and approves it, as a
        // user would.
        Gui.on("Load file for Upgrade of Firmware", dialog -> {
            List<JFileChooser> choosers = new ArrayList<JFileChooser>();
            Gui.collect(dialog, JFileChooser.class, choosers);
            choosers.get(0).setSelectedFile(file.toFile());
            choosers.get(0).approveSelection();
        });
        // The answers are registered after the file-chooser handler and before the action runs.
        answers.run();
        Gui.run(() -> frame.upgrade_firmware.actionPerformed(null));
        Gui.done();
        frame = CtAdminFrame.ctRef;
    }

    /** After a tamper the restart sets up the admin token again. */
    private static void restartOnATamperedAdapter() {
        // Tamper erases the admin token's PINs, so after the restart notice the token is
        // initialised again and the user logs back in.
        Gui.answer("About to restart CtAdmin", "OK");
        Gui.answer("Initialise Token", "OK", Gui.SO_PIN, Gui.SO_PIN, Gui.USER_PIN, Gui.USER_PIN);
        Gui.login("User", Gui.USER_PIN);
    }

    @Test
    public void a_aMalformedOrUnreadableImageIsRefused() throws Exception {
        // "HSM-FIRMWARE 3" has no two-digit minor part, so the adapter refuses it with
        // CKR_DATA_INVALID.
        upgrade(image("HSM-FIRMWARE 3"), () -> Gui.answer("Firmware upgrade refused: CKR_DATA_INVALID", "OK"));
        // A sibling of a fresh temporary file, a path that does not exist, so the tool fails to
        // read the file before any upgrade call is made.
        upgrade(image("").resolveSibling("missing.img"), () -> Gui.answer("Cannot read the firmware file", "OK"));
        // Neither failure changes the firmware version.
        assertEquals("2.00", CtAdmin.getAdapter().getSlotFWVersion());
    }

    @Test
    public void b_upgradeTheFirmware() throws Exception {
        // The trailing newline is accepted; the panel shows 2.10 only after the login that
        // follows.
        upgrade(image("HSM-FIRMWARE 2.10\n"), () -> Gui.answer("please reset the device", "OK"));
        assertEquals("2.10", CtAdmin.getAdapter().getSlotFWVersion());
        Gui.login("User", Gui.USER_PIN);
        Gui.run(frame::actionPerformed_login);
        Gui.done();
        assertEquals("2.10", frame.adapterPanel.adapterFWVersion.getText());
    }

    @Test
    public void c_tamperErasesTokensAndSettings() throws Exception {
        // Slot 1 is initialised and transport mode set to 2 first, so the effect of the tamper can
        // be seen afterwards.
        Cryptoki.getSlot(1).initToken("3333".toCharArray(), "one");
        CtAdmin.getAdapter().setTransportMode(2);
        // With Cancel the tamper does not happen and slot 1 keeps its token.
        Gui.answer("Warning, tampering the adapter", "Cancel");
        Gui.run(() -> frame.tamper_adapter.actionPerformed(null));
        Gui.done();
        assertTrue(new KmuSlot(Cryptoki.getSlot(1)).getToken().isInitialised());

        // With OK, the restart answers must already be waiting when the action runs.
        Gui.answer("Warning, tampering the adapter", "OK");
        restartOnATamperedAdapter();
        Gui.run(() -> frame.tamper_adapter.actionPerformed(null));
        Gui.done();
        frame = CtAdminFrame.ctRef;
        assertFalse(new KmuSlot(Cryptoki.getSlot(1)).getToken().isInitialised());
        // Tamper resets the settings to 0 and unsets the adapter clock.
        assertEquals(0, CtAdmin.getAdapter().getTransportMode());
        assertEquals("Clock not set", frame.adapterPanel.adapterClock.getText());
    }

    @Test
    public void d_tamperOnUpgradeRestartsTheTool() throws Exception {
        // These flags must make the upgrade tamper the adapter, as the zero flags and erased slot
        // 1 afterwards show.
        CtAdmin.getAdapter().setSecurityFlags(Utils.getFlagsFromSecurityOptions(1, true, false, false, 2.1));
        Cryptoki.getSlot(1).initToken("3333".toCharArray(), "one");
        // The upgrade tampers the adapter, so the restart answers and the restart notice go into
        // the answers run before the action.
        upgrade(image("HSM-FIRMWARE 2.20"), () -> {
            restartOnATamperedAdapter();
            Gui.answer("Application restarted.", "OK");
        });
        assertEquals("2.20", frame.adapterPanel.adapterFWVersion.getText());
        assertEquals(0, CtAdmin.getAdapter().getSecurityFlags());
        assertFalse(new KmuSlot(Cryptoki.getSlot(1)).getToken().isInitialised());
    }
}
