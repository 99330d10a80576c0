/*
 * Modal Swing dialog that collects a current or security-officer PIN plus a new PIN typed twice,
 * and reports which button closed it. The constructors build the layout through dlgInit.
 * showDialog centres the dialog, focuses the first field and blocks until OK or Cancel hides it,
 * then returns the stored result code. The OK handler keeps the dialog open until the two new-PIN
 * fields match character for character, so after OK_OPTION the caller reads the values with
 * getOldPassword and getNewPassword.
 */
package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import renbevex.tools.common.Debug;
import renbevex.tools.common.KmuResourceBundle;
import renbevex.tools.common.Utils;

/**
* A simple dialog asking for the current (or SO) PIN and a new PIN,
* which has to be entered twice.<p>
*/
public class ChangePinDialog extends JDialog {
	   private static final long   serialVersionUID = 1L;
	   /**
	    * Starts as CANCEL_OPTION and is changed only by the OK and Cancel handlers.
	    */
	   int result = JOptionPane.CANCEL_OPTION;
	   JPasswordField current, enter, verify;

	   public ChangePinDialog(Frame owner, String title) {
	      super(owner, title, true);
	      // Without a target user the dialog uses 1, so the first label reads Current PIN rather
	      // than SO PIN.
	      dlgInit(1);
	   }

	   public ChangePinDialog(Frame owner, String title, int target_user) {
	      super(owner, title, true);
	      dlgInit(target_user);
	   }

	   /**
	    * Any target_user other than 0 gets the Current PIN label; labels and fields sit in
	    * matching three-row grids so each label lines up with its field.
	    */
	   public void dlgInit(int target_user) {
	      // labels panel
	      JPanel labels = new JPanel(new GridLayout(3,0,5,3));

	      // target user 0 is the security officer
	      if (target_user == 0)
	      labels.add(new JLabel("SO PIN", JLabel.RIGHT));
	      else
	      labels.add(new JLabel("Current  PIN", JLabel.RIGHT));

	      labels.add(new JLabel("New PIN", JLabel.RIGHT));
	      labels.add(new JLabel("Re-Enter", JLabel.RIGHT));

	      JPanel edits = new JPanel(new GridLayout(3,0,5,3));
	      edits.add(current = new JPasswordField(15));
	      edits.add(enter = new JPasswordField(15));
	      edits.add(verify = new JPasswordField(15));

	      JPanel main_panel = new JPanel(new BorderLayout(10, 5));
	      main_panel.add("West", labels);
	      main_panel.add("Center", edits);

	      // button panel
	      JPanel button_panel = new JPanel(new GridLayout(2,0,5,5));
	      button_panel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));

	      JButton ok = new JButton("OK");
	      button_panel.add(ok);
	      ok.setMnemonic('O');
	      getRootPane().setDefaultButton(ok);
	      ok.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	         Debug.showMessage("OK button pressed");
	         // Lengths are compared first so the loop below can index verify with the same bounds
	         // as enter; on a mismatch result becomes NO_OPTION but the dialog stays visible for
	         // another try.
	         if(enter.getPassword().length != verify.getPassword().length){
	        	 result = JOptionPane.NO_OPTION;
	                Utils.showErrorDialog(KmuResourceBundle.getString("kmu.change_pass_failed")+"Could not verify Password (Invalid length)");
	                return;
	          }
	         // Compares one character at a time, e.g. 1234 against 1243 fails at index 2;
	         // getPassword returns a new array on each call, so every pass reads both fields
	         // again.
	         for(int i = 0; i < enter.getPassword().length; i++){  	 
	         if(enter.getPassword()[i] != verify.getPassword()[i]){
	                result = JOptionPane.NO_OPTION;
	                Utils.showErrorDialog(KmuResourceBundle.getString("kmu.change_pass_failed")+"Could not verify Password");
	                return;
	         }
	         }
	         // Reached only when every character matched; hiding the modal dialog lets showDialog
	         // return OK_OPTION.
	         result = JOptionPane.OK_OPTION;
	         setVisible(false);
	      }
	      });
	      JButton cancel = new JButton("Cancel");
	      button_panel.add(cancel);
	      cancel.setMnemonic('C');
	      cancel.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	         Debug.showMessage("Cancel button pressed");
	         result = JOptionPane.CANCEL_OPTION;
	         setVisible(false);
	      }
	      });
	      // Wrapping the two-row button grid in a default FlowLayout panel keeps the buttons at
	      // their preferred size instead of stretching them to the dialog's height in the East
	      // region.
	      JPanel pad = new JPanel();
	      pad.add(button_panel);
	      button_panel = pad;
	      // main panel
	      JPanel dlg_panel = new JPanel(new BorderLayout());
	      dlg_panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 8));
	      dlg_panel.add("Center", main_panel);
	      dlg_panel.add("East", button_panel);
	      getContentPane().add(dlg_panel);

	      pack();
	   }

	   protected char[] getOldPassword(){
	       return current.getPassword();
	   }
	   
	   protected char[] getNewPassword(){
	       return enter.getPassword();
	   }
	   
	   public int showDialog(){
	       setLocationRelativeTo(getParent());
	       // Focus is requested before setVisible because setVisible blocks on a modal dialog
	       // until a button hides it.
	       current.requestFocus();
	       setVisible(true);
	       return result;
	   }
	}
