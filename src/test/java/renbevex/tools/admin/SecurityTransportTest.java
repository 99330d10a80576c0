package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renbevex.tools.common.KmuAdapter;
import renbevex.tools.common.Utils;

/** Security Mode and Transport Mode, and the security flag mapping they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityTransportTest {
    private static CtAdminFrame frame;

    @BeforeClass
    public static void start() {
        frame = Gui.start();
    }

    /** The next Security Mode dialog gets these clicks. */
    private static void security(String... clicks) {
        Gui.on("Security Mode", dialog -> {
            for (String click : clicks)
                Gui.press(dialog, click);
        });
    }

    private static void runSecurityMode() throws Exception {
        Gui.run(() -> frame.security_mode.actionPerformed(null));
        Gui.done();
        frame = CtAdminFrame.ctRef;
    }

    @Test
    public void a_eachOptionSetsItsOwnBit() throws Exception {
        Class<?>[] types = new Class<?>[14];
        Arrays.fill(types, boolean.class);
        Method options = Utils.class.getMethod("getFlagsFromSecurityOptions", types);
        for (int bit = 0; bit < 14; bit++) {
            Object[] values = new Object[14];
            Arrays.fill(values, false);
            values[bit] = true;
            assertEquals(1 << bit, options.invoke(null, values));
        }
        assertEquals(0, Utils.getFlagsFromSecurityOptions(0, false, false, true, 1.99));
        assertEquals(1 << 13, Utils.getFlagsFromSecurityOptions(0, false, false, true, 2.0));
    }

    @Test
    public void b_aPresetModeIsWrittenAndReadBack() throws Exception {
        security("Authentication and Event Logging", "Tamper on Upgrade", "OK");
        Gui.restart();
        runSecurityMode();
        KmuAdapter adapter = CtAdmin.getAdapter();
        assertEquals(Utils.getFlagsFromSecurityOptions(2, true, false, false, 2.0), adapter.getSecurityFlags());
        assertEquals(2, CtAdmin.getSelectedButtonIndex(frame.adapterPanel.securityModePanel.securityMode));
        assertTrue(frame.adapterPanel.securityModePanel.tamper.isSelected());
    }

    @Test
    public void c_customOptionsAreWrittenAndShownAgain() throws Exception {
        security("Custom", "Tamper on Upgrade", "OK"); // the custom options start from mode 2's
        Gui.on("Custom Security Options", dialog -> {
            Gui.press(dialog, "Read requires authentication");
            Gui.press(dialog, "OK");
        });
        Gui.restart();
        runSecurityMode();
        assertEquals(4, CtAdmin.getAdapter().getSecurityMode());
        assertEquals(Utils.getFlagsFromSecurityOptions(true, false, true, true, true, false, true, true, true,
                false, false, true, true, false), CtAdmin.getAdapter().getSecurityFlags());

        Gui.on("Security Mode", dialog -> {
            List<AbstractButton> buttons = new ArrayList<AbstractButton>();
            Gui.collect(dialog, AbstractButton.class, buttons);
            assertTrue(buttons.stream().anyMatch(b -> b.getText().equals("Custom") && b.isSelected()));
            Gui.press(dialog, "OK");
        });
        Gui.on("Custom Security Options", dialog -> {
            List<JCheckBox> boxes = new ArrayList<JCheckBox>();
            Gui.collect(dialog, JCheckBox.class, boxes);
            assertEquals("[true, false, true, true, true, true, false, true, true, true, true]",
                    boxes.stream().map(JCheckBox::isSelected).toList().toString());
            Gui.press(dialog, "Cancel");
        });
        runSecurityMode();
        assertEquals(4, CtAdmin.getAdapter().getSecurityMode());
    }

    @Test
    public void d_aLockedModeIsRefused() throws Exception {
        security("No Restrictions", "Mode Locked", "OK");
        Gui.restart();
        runSecurityMode();
        security("All Restrictions", "OK");
        Gui.answer("CKR_MODE_LOCKED", "OK");
        runSecurityMode();
        assertEquals(Utils.getFlagsFromSecurityOptions(0, false, true, false, 2.0), CtAdmin.getAdapter().getSecurityFlags());
        assertEquals(0, CtAdmin.getSelectedButtonIndex(frame.adapterPanel.securityModePanel.securityMode));
        assertTrue(frame.adapterPanel.securityModePanel.modeLocked.isSelected());
    }

    @Test
    public void e_transportMode() throws Exception {
        for (String button : new String[] { "Cancel", "OK" }) {
            Gui.on("Transport Mode", dialog -> {
                Gui.press(dialog, "Continuous");
                Gui.press(dialog, button);
            });
            Gui.run(() -> frame.transport_mode.actionPerformed(null));
            Gui.done();
            assertEquals(button.equals("OK") ? 2 : 0, CtAdmin.getAdapter().getTransportMode());
        }
        assertEquals(2, CtAdmin.getSelectedButtonIndex(frame.adapterPanel.transportModePanel.transportMode));
    }
}
