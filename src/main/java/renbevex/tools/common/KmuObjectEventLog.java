package renbevex.tools.common;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The adapter's event log as the tool shows and purges it.
 */
public class KmuObjectEventLog {
    private final KmuSession session;
    private final EventLog log;

    public KmuObjectEventLog(KmuObjectManager objectManager, KmuSession session, EventLog log) {
        this.session = session;
        this.log = log;
    }

    public void viewObject() {
        JTable table = new JTable(log.getEntries().toArray(new Object[0][]),
                new String[] { "Time", "Operation", "Outcome" });
        table.setEnabled(false);
        JOptionPane.showMessageDialog(null, new JScrollPane(table), "Event Log", JOptionPane.PLAIN_MESSAGE);
    }

    /** Asks, then empties the adapter's log. */
    public void deleteObject() throws SessionException {
        if (JOptionPane.showConfirmDialog(null, KmuResourceBundle.getString("kmu.delete"),
                KmuResourceBundle.getString("kmu.delete.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            KmuAdapter.call(session, handle -> session.getToken().getSlot().purgeEventLog(handle));
    }
}
