package renbevex.tools.awt;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for one PIN: the prompt is followed by the user type's PIN name. showDialog returns 0 for
 * OK.
 */
public class PasswordDialog extends OptionDialog {
    private static final long serialVersionUID = 1L;

    private final JPasswordField password = new JPasswordField(15);

    /** @param userType 0 for the security officer, 1 for the user */
    public PasswordDialog(JFrame owner, int userType, String prompt) {
        super(owner, "PIN", true, "OK", "Cancel");
        JPanel panel = new JPanel(new BorderLayout(10, 5));
        // Any userType but 0 gets "User PIN". The prompt needs its own trailing space: "Enter the
        // " gives "Enter the SO PIN".
        panel.add("West", new JLabel(prompt + (userType == 0 ? "SO PIN" : "User PIN")));
        panel.add("Center", password);
        setContent(panel);
    }

    public char[] getPassword() {
        // JPasswordField hands out a new array on each call, which the caller can zero after use.
        return password.getPassword();
    }
}
