/*
 * Modal dialog that lists an adapter's non-admin slots and destroys the one the user picks. The
 * constructor reads the adapter's slots, turns each into a display name through KmuSlot and
 * CtAdmin.formatSlotTokenName, and wires a Delete button that stays disabled until a row is
 * selected. Delete passes the selected row index straight to the adapter's destroySlot with the
 * adapter's current session, so row positions must follow the slot order from getSlots. showDialog
 * blocks until a button hides the dialog and returns OK_OPTION only when destroySlot reports
 * success.
 */
package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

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

import renbevex.cryptoki.Slot;
import renbevex.tools.common.Debug;
import renbevex.tools.common.KmuAdapter;
import renbevex.tools.common.KmuSession;
import renbevex.tools.common.KmuSlot;

public class DeleteSlotDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private JList<String> slotList;
    /**
     * Stays CANCEL_OPTION unless a deletion succeeds, which is also what showDialog returns if the
     * window is closed without a button.
     */
    int result = JOptionPane.CANCEL_OPTION;

    public DeleteSlotDialog(JFrame jf, KmuAdapter adapter) {
        super(jf, true);
        setTitle("Delete Slots");

        final JButton deleteBtn = new JButton("Delete");
        deleteBtn.setMnemonic('D');
        deleteBtn.setEnabled(false);
        deleteBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Debug.showMessage("Delete button pressed");
                // The dialog is hidden first, but this handler still runs to the end and sets
                // result before the modal showDialog call returns.
                setVisible(false);
                // The row index doubles as the slot number; -1 means no row is selected, and the
                // outcome is then CANCEL_OPTION.
                int slot_num = slotList.getSelectedIndex();
                if (slot_num >= 0) {
                    
                    KmuSession session = adapter.getSession(); 
                    // A false return from destroySlot is reported to the caller as CANCEL_OPTION,
                    // the same as pressing Cancel.
                    boolean success = adapter.destroySlot(session, slot_num);
                    if (!success) {
                        result = JOptionPane.CANCEL_OPTION;
                    } else {
                        result = JOptionPane.OK_OPTION;
                    }
                } else {
                    result = JOptionPane.CANCEL_OPTION;
                }
            }
        });
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.setMnemonic('C');
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Debug.showMessage("Cancel button pressed");
                setVisible(false);
                result = JOptionPane.CANCEL_OPTION;
            }
        });

        Vector<Slot> slots = adapter.getSlots();
        // The admin slot comes last in getSlots and is left out.
        String list[] = new String[slots.size()-1];
        int i = 0;
        Debug.showMessage("Size of non admin slots: "+Integer.toString(adapter.getNumberSlots()-1));
        // subList(0, list.length) drops the last slot; e.g. four slots from getSlots give three
        // rows with indices 0 to 2.
        for (Slot pSlot : slots.subList(0, list.length)) {
           KmuSlot slot = new KmuSlot(pSlot);
           list[i++] = CtAdmin.formatSlotTokenName(slot.getToken());
       }
        
        slotList = new JList<String>(list);
        slotList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Equality with BUTTON1_MASK accepts only a plain left-button click with no
                // modifier keys held; a second such click triggers the Delete button.
                if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                    int clicks = e.getClickCount();
                    if (clicks > 1) {
                        Debug.showMessage("Mouse double click");
                        deleteBtn.doClick();
                    }
                }
            }
        });

        ListSelectionModel listSelectionModel = slotList.getSelectionModel();
        // Single selection keeps the lead index and getSelectedIndex on the one row that Delete
        // acts on.
        listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        listSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // The Delete button's enabled state follows whether a row is selected, so pressing
                // Enter on the default button only deletes once a slot is chosen.
                if (lsm.isSelectionEmpty()) {
                    Debug.showMessage("Selected index: <none>");
                    System.out.println(" <none>");
                    deleteBtn.setEnabled(false);
                } else {
                    Debug.showMessage("Selected index: "
                            + lsm.getLeadSelectionIndex());
                    deleteBtn.setEnabled(true);
                }
            }
        });

        JPanel slotPanel = new JPanel(new BorderLayout());
        slotPanel.setBorder(BorderFactory.createTitledBorder("Slots to delete"));
        slotPanel.add("Center", new JScrollPane(slotList));

        JPanel buttons = new JPanel();
        buttons.add(deleteBtn);
        buttons.add(cancelBtn);

        getRootPane().setDefaultButton(deleteBtn);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add("Center", slotPanel);
        mainPanel.add("South", buttons);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 8));

        getContentPane().add(mainPanel);
        pack();
    }

    public int showDialog() {
        // Centres the dialog on its owner frame; the following setVisible blocks until a button
        // hides it.
        setLocationRelativeTo(getParent());
        setVisible(true);
        return result;
    }

}
