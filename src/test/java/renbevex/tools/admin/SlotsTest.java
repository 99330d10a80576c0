package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renbevex.cryptoki.Cryptoki;
import renbevex.cryptoki.Slot;
import renbevex.tools.common.KmuSlot;

/** Create Slots and Delete Slots, on an adapter with three labelled user slots. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlotsTest {
    private static CtAdminFrame frame;

    static {
        System.setProperty("hsm.slots", "3");
    }

    @BeforeClass
    public static void start() {
        frame = Gui.start();
        String[] labels = { "one", "two", "three" };
        for (int i = 0; i < 3; i++)
            Cryptoki.getSlot(i + 1).initToken("3333".toCharArray(), labels[i]);
    }

    private static String labels() {
        StringBuilder labels = new StringBuilder();
        for (Slot slot : CtAdmin.getAdapter().getSlots())
            labels.append(new KmuSlot(slot).getToken().getLabel()).append(',');
        return labels.toString();
    }

    @Test
    public void a_deleteTheSecondOfThreeUserSlots() throws Exception {
        Gui.on("Delete Slots", dialog -> {
            List<JList> lists = new ArrayList<JList>();
            Gui.collect(dialog, JList.class, lists);
            assertEquals(3, lists.get(0).getModel().getSize());
            lists.get(0).setSelectedIndex(1);
            Gui.press(dialog, "Delete");
        });
        Gui.restart();
        Gui.run(() -> frame.delete_slots.actionPerformed(null));
        Gui.done();
        frame = CtAdminFrame.ctRef;
        assertEquals("one,three,Adapter 00041000,", labels());
        assertEquals("2", frame.adapterPanel.nSlots.getText());
    }

    @Test
    public void b_createTwoSlots() throws Exception {
        Gui.answer("number of slots to create", "OK", "2");
        Gui.restart();
        Gui.run(() -> frame.create_slots.actionPerformed(null));
        Gui.done();
        frame = CtAdminFrame.ctRef;
        assertEquals("4", frame.adapterPanel.nSlots.getText());
        Gui.on("Manage Tokens", dialog -> {
            assertEquals(5, ((TokenDialog) dialog).slots.getItemCount());
            Gui.press(dialog, "Done");
        });
        Gui.run(() -> frame.tokens.actionPerformed(null));
        Gui.done();
    }

    @Test
    public void c_badCountsAndCancelChangeNothing() throws Exception {
        Gui.answer("number of slots to create", "OK", "0");
        Gui.answer("Number of slots must be greater than 0, 0 is not valid", "OK");
        Gui.answer("number of slots to create", "OK", "abc");
        Gui.answer("'For input string: \"abc\"' is an invalid number", "OK");
        Gui.answer("number of slots to create", "Cancel");
        for (int i = 0; i < 3; i++)
            Gui.run(() -> frame.create_slots.actionPerformed(null));
        Gui.done();
        assertEquals(5, CtAdmin.getAdapter().getNumberSlots());
    }

    @Test
    public void d_theDeviceRefusesTheSecurityOfficer() throws Exception {
        Gui.run(frame::actionPerformed_logout);
        Gui.login("Security Officer", Gui.SO_PIN);
        Gui.run(frame::actionPerformed_login);
        Gui.answer("number of slots to create", "OK", "2");
        Gui.answer("CKR_USER_NOT_LOGGED_IN", "OK");
        Gui.run(() -> frame.create_slots.actionPerformed(null));
        Gui.on("Delete Slots", dialog -> {
            List<JList> lists = new ArrayList<JList>();
            Gui.collect(dialog, JList.class, lists);
            lists.get(0).setSelectedIndex(0);
            Gui.press(dialog, "Delete");
        });
        Gui.answer("CKR_USER_NOT_LOGGED_IN", "OK");
        Gui.run(() -> frame.delete_slots.actionPerformed(null));
        Gui.done();
        assertEquals(5, CtAdmin.getAdapter().getNumberSlots());
    }
}
