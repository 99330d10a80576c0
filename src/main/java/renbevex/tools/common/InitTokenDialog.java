package renbevex.tools.common;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renbevex.tools.admin.NewPinPanel;
import renbevex.tools.awt.OptionDialog;

/**
 * Asks for a token's label, its SO PIN and its user PIN, each PIN twice. showDialog returns 0 for
 * OK.
 */
public class InitTokenDialog extends OptionDialog {
    private static final long serialVersionUID = 1L;

    private final JTextField label = new JTextField(15);
    private final NewPinPanel soPin = new NewPinPanel("Security Officer PIN");
    private final NewPinPanel userPin = new NewPinPanel("User PIN");

    public InitTokenDialog(JFrame owner, boolean askLabel) {
        // With no label given and none asked, getLabel returns an empty string.
        this(owner, "", askLabel);
    }

    /** Sets the user PIN of the token labelled label: its SO PIN is asked once. */
    public InitTokenDialog(JFrame owner, String label) {
        // The label is not asked; it only titles the dialog.
        this(owner, label, false);
        // Replaces the title set by the chained constructor.
        setTitle("Set User PIN: " + label);
        // The SO PIN takes one entry here; the user PIN still takes two.
        soPin.setVerify(false);
    }

    public InitTokenDialog(JFrame owner, String label, boolean askLabel) {
        super(owner, KmuResourceBundle.getString("kmu.initialise_token.title"), true,
                KmuResourceBundle.getString("kmu.button.ok"), KmuResourceBundle.getString("kmu.button.cancel"));
        // Set even when the field is not shown, so getLabel returns the label given.
        this.label.setText(label);
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
        if (askLabel) {
            JPanel labelPanel = new JPanel(new BorderLayout(10, 5));
            labelPanel.add("West", new JLabel("Token Label"));
            labelPanel.add("Center", this.label);
            panel.add(labelPanel);
        }
        panel.add(soPin);
        panel.add(userPin);
        setContent(panel);
    }

    public String getLabel() {
        return label.getText();
    }

    /** @return the SO PIN, or null when its two entries differ */
    public char[] getSecurityOfficerPin() {
        return soPin.getPin();
    }

    /** @return the user PIN, or null when its two entries differ */
    public char[] getUserPin() {
        return userPin.getPin();
    }
}
