package renbevex.tools.common;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Holds the tool's main window, the parent of its confirm dialogs.
 */
public class AdminDisplayManager {
    private static JFrame root = null;

    public static void setRootDisplayer(JFrame frame) {
        root = frame;
    }

    /** @return the JOptionPane result */
    public static int showConfirmDialog(String message, int optionType) {
        // Until setRootDisplayer is called, root is null and the dialog uses a default frame
        // centred on the screen.
        return JOptionPane.showConfirmDialog(root, message, "Confirm", optionType);
    }
}
