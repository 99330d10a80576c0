package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
* A simple panel for use in creating or changing a PIN.
* The user is required to enter the PIN once, then
* re-type it into a validation field.<p>
*/
public class NewPinPanel extends JPanel {

   private static final long serialVersionUID = 1L;
   JPasswordField enter, verify;

   public NewPinPanel(String prompt) {
      super();
      setBorder(BorderFactory.createCompoundBorder(
             BorderFactory.createTitledBorder(prompt),
             BorderFactory.createEmptyBorder(0,5,5,0)));
      setLayout(new BorderLayout(10,5));

      JPanel labels = new JPanel(new GridLayout(2,0,5,3));
      labels.add(new JLabel("PIN", JLabel.RIGHT));
      labels.add(new JLabel("Re-Enter", JLabel.RIGHT));

      JPanel edits = new JPanel(new GridLayout(2,0,5,3));
      edits.add(enter = new JPasswordField(15));
      edits.add(verify = new JPasswordField(15));

      add("West", labels);
      add("Center", edits);
   }

   /**
    * When false, getPin returns the first entry without comparing it to the second.
    */
   public void setVerify(boolean onFlag) {
      verify.setEnabled(onFlag);
   }
   
   /**
    * Unlike NewPasswordDialog, no error is shown here; callers report a mismatch themselves.
    */
   public boolean verifyPasswords(){
       String enter_str = String.valueOf(enter.getPassword());
       String verify_str = String.valueOf(verify.getPassword());
       if (enter_str.equals(verify_str)){
           return true;
       }else {
           return false;
       }
   }
   /**
    * Overridden so that focusing the panel puts the cursor in the first PIN field.
    */
   public void requestFocus() {
      enter.requestFocus();
   }

   /** 
    * @return the cleartext pin, or null if verifying
    * and the two entry fields didn't match
    */
   public char[] getPin() {
      if (verify.isEnabled()==true) {
         if (verifyPasswords() == true) {
            return enter.getPassword();
         } else {
            return null;
         }
      } else {
         return enter.getPassword();
      }
   }
}
