/*
 * Modal dialog that collects a HIMK label and three yes/no choices: deleting the old file,
 * generating a key file and updating the config file. showDialog resets the result and shows the
 * window. Because the dialog is modal, the call returns only after OK, Cancel or a window close
 * hides it. The getters then read the current state of the widgets.
 */
package renbevex.tools.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 * Displays a dialog in which the user can enter a HIMK label and choose
 * whether to delete the old file, generate a key file and update the config file.
 */

public class HimkDialog extends JDialog {

    /**
     * Longest label that getLabel returns; a 120-character entry comes back as its first 99
     * characters.
     */
    private final static int MAX_HIMK_LABEL_LEN = 99;

    // NO_OPTION means the dialog has not been answered yet
    private int result = JOptionPane.NO_OPTION;

    /**
     * Replaced in dlgInit by a 20-column field, and that field is the one getLabel reads.
     */
    JTextField himkLabel = new JTextField();
    JCheckBox delOldFileChk  = null;
    JCheckBox genKeyfileChk  = null;
    JCheckBox updCryptokiFileChk  = null;

    CtAdminResource resources = new CtAdminResource();

    public HimkDialog(JFrame parent) {
	// The title is set right afterwards from the himk_dialog.title entry of CtAdminResource.
	super(parent, "", true );
	setTitle(resources.getString("himk_dialog.title"));
	dlgInit(); 
    }

    private void dlgInit() {
      	JPanel mainPanel = new JPanel();
      	mainPanel.setLayout( new BoxLayout( mainPanel, 
					      BoxLayout.Y_AXIS ));
	mainPanel.setBorder( BorderFactory.createEmptyBorder(10,10,10,8));
   	JPanel newsPanel = new JPanel();
   	newsPanel.add(new JLabel( "HIMK Label" ));
   	newsPanel.add(himkLabel = new JTextField( 20 ));
   	mainPanel.add( newsPanel );

      	JPanel choicesPanel = new JPanel();
      	choicesPanel.setLayout( new BoxLayout( choicesPanel, 
					      BoxLayout.Y_AXIS ));
	delOldFileChk = new JCheckBox( "Delete old file", false );
        choicesPanel.add( delOldFileChk );
	genKeyfileChk = new JCheckBox( "Generate key file", false );
        choicesPanel.add( genKeyfileChk );
	updCryptokiFileChk = new JCheckBox( "Update config file", false );
        choicesPanel.add( updCryptokiFileChk );
	mainPanel.add( choicesPanel );

	
      	JPanel buttonsPanel = new JPanel();

	JButton b = null;
       	buttonsPanel.add(b = new JButton( "OK" ));
      	b.addActionListener(new ActionListener() {
	   	public void actionPerformed (ActionEvent e) {
		    result = JOptionPane.OK_OPTION;
		    setVisible(false);
	    }
  	});
       	buttonsPanel.add(b = new JButton( "Cancel" ));
      	b.addActionListener(new ActionListener() {
	   	public void actionPerformed (ActionEvent e) {
		    result = JOptionPane.CANCEL_OPTION;
		    setVisible(false);
	    }
  	});
      	// At this point b holds the Cancel button, so pressing Enter in the dialog triggers
      	// cancel.
      	getRootPane().setDefaultButton(b);
      	mainPanel.add("South", buttonsPanel);

	setContentPane( mainPanel );

	pack();
    }

    public int showDialog() {
	// Reset before every showing, so a close through the title bar yields NO_OPTION instead of an
	// earlier answer.
	result = JOptionPane.NO_OPTION;
	setLocationRelativeTo(getParent());
	setVisible( true );
	return( result );
    }

    public String getLabel() {
	// The label is not trimmed, only cut to MAX_HIMK_LABEL_LEN characters.
	if (himkLabel.getText().length() > MAX_HIMK_LABEL_LEN) {
	    return himkLabel.getText().substring(0, MAX_HIMK_LABEL_LEN);
	}
	else {
	    return himkLabel.getText();
	}
    }

    // Whether to delete old HIMK file.
    public boolean getDelOld() {
	return delOldFileChk.isSelected();
    }

    public boolean getUpdateCryptoki() {
	return updCryptokiFileChk.isSelected();
    }

    public boolean getGenKeyFile() {
	return genKeyfileChk.isSelected();
    }
}
