/*
 * Modal dialog that asks for a label and an exportability flag for a new HIMK. The constructor
 * builds the layout once. A caller then calls showDialog, which blocks until OK or Cancel hides
 * the window, and afterwards reads getResult, getLabel and isExportable. The button listeners only
 * hide the dialog and record which button was pressed, and all visible text comes from
 * KmuResourceBundle.
 */
package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renbevex.tools.common.KmuResourceBundle;

/**
 * A dialog box for asking the user what should be the label and
 * exportability of the HIMK that they're creating.
 */
public class CreateHIMKDialog extends JDialog 
{
	/**
	 * Starts as CANCEL_OPTION, so closing the window with its title-bar control before either
	 * button is pressed reports cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;

	private JPanel mainPane = new JPanel();
	private JPanel buttonPane = new JPanel();
	private JPanel contentPane = new JPanel();
	private JPanel labelPane = new JPanel();
	private JPanel exportPane = new JPanel();

	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	/**
	 * Prefilled with "HIMK", so a field the user leaves untouched yields that label.
	 */
	private JTextField label = new JTextField("HIMK");

	private JCheckBox exportableCB = null;

	public CreateHIMKDialog(Frame owner)
	{
		super(owner, 
			KmuResourceBundle.getString("kmu.himk.title"), true);
		// A failure while building or packing is only printed, which leaves the dialog constructed
		// but possibly incomplete.
		try
		{
			jbInit();
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//{{{ jbInit
	private void jbInit()
	{
		mainPane.setLayout(new BorderLayout());

		okButton.setText(KmuResourceBundle.getString("kmu.button.ok"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CreateHIMKDialog.this.setVisible(false);
				result = JOptionPane.OK_OPTION;
			}
		});

		cancelButton.setText(
			KmuResourceBundle.getString("kmu.button.cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CreateHIMKDialog.this.setVisible(false);
				result = JOptionPane.CANCEL_OPTION;
			}
		});
		labelPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		labelPane.add(new JLabel(
			KmuResourceBundle.getString("kmu.himk.label")));
		// FlowLayout honours preferred sizes, so this keeps the text field at 150 by 20 pixels
		// whatever its content.
		label.setPreferredSize(new Dimension(150,20));
		labelPane.add(label);

		exportPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		exportPane.setBorder(BorderFactory.createEtchedBorder());
		exportableCB = new JCheckBox(KmuResourceBundle.getString(
			"kmu.himk.exportable"));
		exportPane.add(exportableCB,BorderLayout.WEST);

		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
		contentPane.add(labelPane,BorderLayout.NORTH);
		contentPane.add(exportPane,BorderLayout.SOUTH);

		mainPane.add(contentPane,BorderLayout.NORTH);
		mainPane.add(buttonPane,BorderLayout.SOUTH);
		buttonPane.add(okButton, null);
		buttonPane.add(cancelButton, null);
		this.setContentPane(mainPane);
	}
	//}}}

	//{{{ getResult() method
	public int getResult()
	{
		return result;
	}
	//}}}

	//{{{ getLabel() method
	public String getLabel()
	{
		// Leading and trailing blanks are removed, so "  k1 " becomes "k1" and an all-blank entry
		// becomes an empty label.
		return label.getText().trim();
	}
	//}}}

	//{{{ isExportable() method
	public boolean isExportable()
	{
		return exportableCB.isSelected();
	}
	//}}}

	//{{{ showDialog() method
	public void showDialog()
	{
		setLocationRelativeTo(getParent());
		// The dialog is modal, so this call blocks until a button listener or a window close hides
		// it; results are read after it returns.
		super.show();
	}
	//}}}
}
