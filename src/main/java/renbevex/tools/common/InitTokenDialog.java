package renbevex.tools.common;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renbevex.tools.admin.NewPinPanel;

/**
 * Asks for a token's label, its SO PIN and its user PIN, each PIN twice.
 */
public class InitTokenDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JTextField label = new JTextField(15);
    private final NewPinPanel soPin = new NewPinPanel("Security Officer PIN");
    private final NewPinPanel userPin = new NewPinPanel("User PIN");
    private final JOptionPane pane;

    public InitTokenDialog(JFrame owner, boolean askLabel) {
        this(owner, "", askLabel);
    }

    /** Sets the user PIN of the token labelled label: its SO PIN is asked once. */
    public InitTokenDialog(JFrame owner, String label) {
        this(owner, label, false);
        setTitle("Set User PIN: " + label);
        soPin.setVerify(false);
    }

    public InitTokenDialog(JFrame owner, String label, boolean askLabel) {
        super(owner, KmuResourceBundle.getString("kmu.initialise_token.title"), true);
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
        pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> setVisible(false));
        setContentPane(pane);
        pack();
    }

    /** @return 0 for OK */
    public int showDialog() {
        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        setLocationRelativeTo(getParent());
        setVisible(true);
        return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? 0 : JOptionPane.CANCEL_OPTION;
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
