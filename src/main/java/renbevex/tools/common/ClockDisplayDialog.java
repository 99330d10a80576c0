package renbevex.tools.common;

import java.text.ParseException;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import renbevex.tools.awt.OptionDialog;

/**
 * Shows a date and time, to edit when editable. Its result: 0 Set, 1 Reset (show it again on the
 * time it was given), anything else cancel.
 */
public class ClockDisplayDialog extends OptionDialog {
    private static final long serialVersionUID = 1L;

    private final JSpinner time = new JSpinner(new SpinnerDateModel());

    public ClockDisplayDialog(JFrame owner, String title, boolean modal, boolean editable) {
        super(owner, title, modal, "Set", "Reset", "Cancel");
        time.setEditor(new JSpinner.DateEditor(time, "yyyy-MM-dd HH:mm:ss"));
        time.setEnabled(editable);
        setContent(time);
        // Placed now; showDialog places it again relative to its parent.
        setLocationRelativeTo(owner);
    }

    /** Shows the date, and readies the dialog to be shown again. */
    public void setTime(Date date) {
        time.setValue(date);
        // Clearing here keeps a result from the previous showing from being read as this one's.
        clearResult();
    }

    /** @return the time shown, as typed when the typing is a valid time */
    public Date getTime() {
        try {
            // Commits the typed text first; text not yet committed would otherwise be ignored.
            time.commitEdit();
        } catch (ParseException e) {
            // the last valid time stays
        }
        // SpinnerDateModel holds a Date, so the cast holds.
        return (Date) time.getValue();
    }
}
