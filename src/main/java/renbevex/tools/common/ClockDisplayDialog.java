package renbevex.tools.common;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Shows a date and time, to edit when editable. Its result: 0 Set, 1 Reset (show it again on the
 * time it was given), anything else cancel.
 */
public class ClockDisplayDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final String[] OPTIONS = { "Set", "Reset", "Cancel" };

    private final JSpinner time = new JSpinner(new SpinnerDateModel());
    private final JOptionPane pane;

    public ClockDisplayDialog(JFrame owner, String title, boolean modal, boolean editable) {
        super(owner, title, modal);
        time.setEditor(new JSpinner.DateEditor(time, "yyyy-MM-dd HH:mm:ss"));
        time.setEnabled(editable);
        pane = new JOptionPane(time, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, OPTIONS);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> setVisible(false));
        setContentPane(pane);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the date, and readies the dialog to be shown again. */
    public void setTime(Date date) {
        time.setValue(date);
        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }

    /** @return the time shown, as typed when the typing is a valid time */
    public Date getTime() {
        try {
            time.commitEdit();
        } catch (ParseException e) {
            // the last valid time stays
        }
        return (Date) time.getValue();
    }

    public int getResult() {
        return Arrays.asList(OPTIONS).indexOf(pane.getValue());
    }
}
