/*
 * Modal dialog that collects a password typed twice and leaves the comparison to the caller. OK
 * and Cancel only record the result and hide the dialog, so a mismatch is not caught until
 * getPassword, which shows an error and returns null. Callers that need a single entry call
 * setVerify(false), and getPassword then returns the first field unchecked.
 */
package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import renbevex.tools.common.Utils;

/**
 * A simple dialog panel for use in creating or changing a user's
 * password. The user is required to enter the password once, then
 * re-type it into a validation field. If the fields do not match
 * an error message is displayed when the password is fetched.
 */
public class NewPasswordDialog extends JDialog {           
    private final static long serialVersionUID = 1L;

    /**
     * NO_OPTION marks a dialog closed without either button; showDialog resets it before every
     * display.
     */
    int result = JOptionPane.NO_OPTION;

    JPasswordField enter, verify;

    JButton okBtn = null;

    JButton cancelBtn  = null;

    public NewPasswordDialog(Frame owner, String title){
        super(owner,title, true);

        getContentPane().setLayout(new BorderLayout(10,5));

        JPanel labels = new JPanel(new GridLayout(2,0,5,3));
        labels.add(new JLabel("Password", JLabel.RIGHT));
        labels.add(new JLabel("Re-Enter", JLabel.RIGHT));

        JPanel edits = new JPanel(new GridLayout(2,0,5,3));
        edits.add(enter = new JPasswordField(15));
        edits.add(verify = new JPasswordField(15));

        getContentPane().add("West", labels);
        getContentPane().add("Center", edits);

        JPanel buttons = new JPanel();

        // set up the ok button
        okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                    // No check here; the two fields are compared later in getPassword.
                    result = JOptionPane.OK_OPTION;
                    setVisible(false);
            }
        });
        // set up the cancel button
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                result = JOptionPane.CANCEL_OPTION;
                setVisible(false);
            }
        });

        buttons.add(okBtn);
        buttons.add(cancelBtn);

        getContentPane().add("South",buttons);

        pack();
    }

    public void setVerify(boolean onFlag) {
        verify.setEnabled(onFlag);
    }

    /**
     * Compares the full strings, so differing lengths fail too; a mismatch shows an error dialog
     * before returning false.
     */
    public boolean verifyPasswords(){
        String enter_str = String.valueOf(enter.getPassword());
        String verify_str = String.valueOf(verify.getPassword());
        if (enter_str.equals(verify_str)){
            return true;
        }else {
            Utils.showErrorDialog("Passwords not the same.");
            return false;
        }
    }

    public int showDialog(){
        result = JOptionPane.NO_OPTION;
        setLocationRelativeTo(getParent());
        super.setVisible(true);
        return result;
    }

    public String getPassword(){
        // A disabled verify field skips the comparison, so the first entry is returned even if the
        // second field holds text.
        if (verify.isEnabled() == true){
            if (this.verifyPasswords() == true){
                return new String(enter.getPassword());
            }else {
                return null;
            }
        }
        return new String(enter.getPassword());
    }
}
