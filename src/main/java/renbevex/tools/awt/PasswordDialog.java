package renbevex.tools.awt;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for one PIN: the prompt is followed by the user type's PIN name.
 */
public class PasswordDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JPasswordField password = new JPasswordField(15);
    private final JOptionPane pane;

    /** @param userType 0 for the security officer, 1 for the user */
    public PasswordDialog(JFrame owner, int userType, String prompt) {
        super(owner, "PIN", true);
        JPanel panel = new JPanel(new BorderLayout(10, 5));
        panel.add("West", new JLabel(prompt + (userType == 0 ? "SO PIN" : "User PIN")));
        panel.add("Center", password);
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

    public char[] getPassword() {
        return password.getPassword();
    }
}
