/*
 * Shows a modal list of adapter strings and reports whether the user confirmed a choice. The
 * constructor builds the controls through jbInit. showDialog resets the result and then blocks in
 * setVisible(true) until an OK or Cancel press, a double click or a window close hides the dialog;
 * it then returns the value those handlers stored. Afterwards the caller reads the choice with
 * getSelection or getSelectionIndex, which query the list directly. OK is enabled only while a row
 * is selected.
 */
package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import renbevex.tools.common.Debug;

/**
 * The dialog to display the list of adapters.
 *
 */
public class AdapterListDialog extends JDialog {
   private static final long serialVersionUID = 1L;
   private JList<String> list = null;
   /**
    * Outcome of the current showing: NO_OPTION until a handler stores OK_OPTION or CANCEL_OPTION.
    */
   private int result = JOptionPane.NO_OPTION;

   /**
    * The constructor method for the dialog.
    *
    * @param frame  The parent of the dialog.
    * @param items The list of items to display in the list.
    */
   public AdapterListDialog(JFrame frame, String items[]) {
      // Modal, so setVisible(true) in showDialog blocks the caller until the dialog is hidden.
      super(frame, true);
      try {
         list = new JList<String>(items);
         jbInit();
      } catch (Exception e) {
         // Construction errors are logged, not thrown, so the dialog can come back without its
         // controls.
         Debug.showMessage("Exception : " + e.toString());
      }
   }

   /**
    * The method to display the dialog.
    */
   public int showDialog() {
      // Reset so a result from an earlier showing doesn't carry over; if the dialog is hidden some
      // other way, NO_OPTION is returned.
      result = JOptionPane.NO_OPTION;

      setLocationRelativeTo(this.getParent());
      requestFocus();
      setVisible(true);
      return result;
   }

   /* Initialize the class */
   private void jbInit() throws Exception {
      // Setup OK and Cancel buttons and other controls
      setTitle("Select an Adapter");
      final JButton okButton = new JButton("OK");
      okButton.setMnemonic('O');
      // Starts disabled; the selection listener below turns it on once a row is chosen.
      okButton.setEnabled(false);
      okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            Debug.showMessage("OK button pressed");
            // Stored before hiding, because hiding releases the blocked showDialog, which then
            // reads result.
            result = JOptionPane.OK_OPTION;
            setVisible(false);
         }
      });
      JButton cancelButton = new JButton("Cancel");
      cancelButton.setMnemonic('C');
      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            Debug.showMessage("Cancel button pressed");
            result = JOptionPane.CANCEL_OPTION;
            setVisible(false);
         }
      });

      list.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent mouseEvent) {
            // Exact equality accepts only a plain left click, so a double click with Shift or Ctrl
            // held does nothing.
            if (mouseEvent.getModifiers() == InputEvent.BUTTON1_MASK) {
               int click = mouseEvent.getClickCount();
               // The first click of the pair has already selected the row and enabled OK, so
               // doClick runs the OK listener and sets OK_OPTION.
               if (click > 1) {
                  Debug.showMessage("Mouse double click");
                  okButton.doClick();
               }
            }
         }
      });

      ListSelectionModel listModel = list.getSelectionModel();
      // Single selection keeps the getters to one item, so the lead index is the selected row.
      listModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listModel.addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // An emptied selection disables OK again, so Enter or a click can't confirm with
            // nothing chosen.
            if (lsm.isSelectionEmpty()) {
               Debug.showMessage("Selected index: <none>");
               System.out.println(" <none>");
               okButton.setEnabled(false);
            } else {
               // Find out which indexes are selected.
               int leadIndex = lsm.getLeadSelectionIndex();
               Debug.showMessage("Selected index: " + leadIndex);
               okButton.setEnabled(true);
            }
         }
      });

      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.setBorder(BorderFactory.createTitledBorder("Description"));
      // The string constraint "Center" is the same as BorderLayout.CENTER.
      centerPanel.add("Center", new JScrollPane(list));

      JPanel bottomPanel = new JPanel();
      bottomPanel.add(okButton);
      bottomPanel.add(cancelButton);

      // Enter presses OK through the default button, which has no effect while OK is disabled.
      this.getRootPane().setDefaultButton(okButton);
      JPanel contentPanel = new JPanel(new BorderLayout());
      contentPanel.add("Center", centerPanel);
      contentPanel.add("South", bottomPanel);
      contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 8));
      getContentPane().add(contentPanel);

      this.pack();

      // Closing the window from its title bar is treated as Cancel.
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            Debug.showMessage("Closing");
            setVisible(false);
            result = JOptionPane.CANCEL_OPTION;
         }

         @Override
         public void windowClosed(WindowEvent e) {
            Debug.showMessage("Closed");
            setVisible(false);
            result = JOptionPane.CANCEL_OPTION;
         }
      });

      setVisible(false);
   }

   /*
    * Returns the last pressed button value.
    * @return Returns JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION, or JOptionPane.NO_OPTION if neither was chosen.
    */
   public int getResult() {
      // Holds the value from the last showing; after a window close it is CANCEL_OPTION.
      return (result);
   }

   /**
    * Gets the selected item.
    * @return Returns the selected item (key-description).
    */
   public String getSelection() {
      // Return selected item (key-description)
      return (list.getSelectedValue());
   }

   /**
    * Gets the selected item's index.
    * @return Returns the selected item's index (starts from 0).
    */
   public int getSelectionIndex() {
      // Reads the list itself, so it still reports the highlighted row after Cancel, and -1 when
      // nothing is selected.
      return (list.getSelectedIndex());
   }
}
