package renbevex.tools.awt;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A dialog of one panel above a row of buttons; its result is the index of the button pressed,
 * -1 when the dialog was closed without one.
 */
public class OptionDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JOptionPane pane;
    private final String[] options;

    public OptionDialog(Frame owner, String title, boolean modal, String... options) {
        super(owner, title, modal);
        this.options = options;
        // The buttons are the options strings, so after a press the pane's value is the pressed
        // string.
        pane = new JOptionPane(null, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);
        // Any value change hides the dialog, and for a modal dialog that ends setVisible(true) in
        // showDialog. clearResult fires it too, which hides a dialog not yet shown.
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> setVisible(false));
        setContentPane(pane);
    }

    /** Puts the content above the buttons. */
    protected void setContent(Object content) {
        pane.setMessage(content);
        // Packed after the content is set, so the dialog is sized to it.
        pack();
    }

    /** Forgets the last result, before the dialog is shown again. */
    protected void clearResult() {
        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }

    public int showDialog() {
        clearResult();
        setLocationRelativeTo(getParent());
        setVisible(true);
        return getResult();
    }

    public int getResult() {
        // indexOf compares with equals. After clearResult, a dialog closed without a button keeps
        // UNINITIALIZED_VALUE, which gives -1. Equal option strings both give the first index.
        return Arrays.asList(options).indexOf(pane.getValue());
    }
}
