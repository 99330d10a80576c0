/*
 * Checks that with two adapters, Select an Adapter lists both admin tokens by serial number and
 * that the tool sets up and logs in to the one chosen.
 */
package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.Test;

/** With two adapters the tool starts on the one chosen in Select Adapter. */
public class TwoAdaptersTest {
    static {
        // Set when the class loads, before main runs, because the adapter count is read only once.
        System.setProperty("hsm.adapters", "2");
    }

    @Test
    public void selectAdapterListsBothAdminTokensAndSetsUpTheChosenOne() {
        Gui.on("Select an Adapter", dialog -> {
            List<JList> lists = new ArrayList<JList>();
            Gui.collect(dialog, JList.class, lists);
            JList<?> list = lists.get(0);
            assertEquals("Adapter 00041000", list.getModel().getElementAt(0));
            assertEquals("Adapter 00041001", list.getModel().getElementAt(1));
            // Chooses the second adapter, whose admin token is new and therefore needs the
            // Initialise Token answers that follow.
            list.setSelectedIndex(1);
            Gui.press(dialog, "OK");
        });
        Gui.answer("Initialise Token", "OK", Gui.SO_PIN, Gui.SO_PIN, Gui.USER_PIN, Gui.USER_PIN);
        Gui.login("User", Gui.USER_PIN);
        CtAdmin.main(new String[0]);
        Gui.done();
        assertEquals("00041001", CtAdminFrame.adapterPanel.serialNumber.getText());
        assertEquals(1, CtAdmin.getAdapter().getUserType());
    }
}
