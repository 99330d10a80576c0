package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The adapter clock, and the event log's view and purge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClockEventLogTest {
    private static CtAdminFrame frame;

    @BeforeClass
    public static void start() {
        frame = Gui.start();
    }

    private static <T> T one(java.awt.Container dialog, Class<T> type) {
        List<T> found = new ArrayList<T>();
        Gui.collect(dialog, type, found);
        return found.get(0);
    }

    /** The operations the event log shows, oldest first. */
    private static String viewLog() throws Exception {
        StringBuilder operations = new StringBuilder();
        Gui.on("Event Log", dialog -> {
            JTable table = one(dialog, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++)
                operations.append(table.getValueAt(row, 1)).append(' ').append(table.getValueAt(row, 2)).append('\n');
            Gui.press(dialog, "OK");
        });
        Gui.run(() -> frame.event_log.actionPerformed(null));
        Gui.done();
        return operations.toString();
    }

    @Test
    public void a_aClockNotSetOffersThePcTime() throws Exception {
        Gui.answer("The adapter clock is not set", "No");
        Gui.run(() -> frame.clock.actionPerformed(null));
        Gui.done();
        assertEquals("Clock not set", CtAdmin.getAdapter().getDate());
    }

    @Test
    public void b_setTheClock() throws Exception {
        Gui.answer("The adapter clock is not set", "Yes");
        Gui.answer("Adapter Clock", "Set", "2027-12-12 10:00:00");
        Gui.run(() -> frame.clock.actionPerformed(null));
        Gui.done();
        Thread.sleep(2500);
        String shown = frame.adapterPanel.adapterClock.getText();
        assertTrue(shown, shown.startsWith("2027-12-12 10:00:0") && !shown.equals("2027-12-12 10:00:00"));
    }

    @Test
    public void c_resetShowsTheTimeAgainAndCancelWritesNothing() throws Exception {
        Gui.on("Adapter Clock", dialog -> {
            one(dialog, JSpinner.class).setValue(new java.util.Date(0));
            Gui.press(dialog, "Reset");
        });
        Gui.on("Adapter Clock", dialog -> {
            String shown = ((JSpinner.DateEditor) one(dialog, JSpinner.class).getEditor()).getTextField().getText();
            assertTrue(shown, shown.startsWith("2027-12-12 10:00"));
            Gui.press(dialog, "Cancel");
        });
        Gui.run(() -> frame.clock.actionPerformed(null));
        Gui.done();
        assertTrue(CtAdmin.getAdapter().getDate().startsWith("2027-12-12 10:0"));
    }

    @Test
    public void d_viewTheEventLog() throws Exception {
        assertEquals("Initialise token, slot 0 OK\nSO login, slot 0 OK\nInitialise user PIN, slot 0 OK\n"
                + "User login, slot 0 OK\nSet clock OK\n", viewLog());
    }

    @Test
    public void e_purgeTheEventLog() throws Exception {
        Gui.answer("Delete the selected object(s)?", "No");
        Gui.run(() -> frame.event_log_purge.actionPerformed(null));
        Gui.done();
        assertTrue(viewLog().endsWith("Set clock OK\n"));

        Gui.answer("Delete the selected object(s)?", "Yes");
        Gui.run(() -> frame.event_log_purge.actionPerformed(null));
        Gui.done();
        assertEquals("", viewLog());
        CtAdmin.getAdapter().setTransportMode(1);
        assertEquals("Set transport mode 1 OK\n", viewLog());
    }

    @Test
    public void f_theDeviceRefusesTheSecurityOfficer() throws Exception {
        Gui.run(frame::actionPerformed_logout);
        Gui.login("Security Officer", Gui.SO_PIN);
        Gui.run(frame::actionPerformed_login);
        Gui.answer("CKR_USER_NOT_LOGGED_IN", "OK");
        Gui.run(() -> frame.event_log.actionPerformed(null));
        Gui.done();
    }
}
