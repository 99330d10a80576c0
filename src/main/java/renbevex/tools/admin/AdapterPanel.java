package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import renbevex.tools.common.KmuAdapter;
import renbevex.tools.common.Utils;

/**
 * The panel to display the Adapter properties.
 */
public class AdapterPanel extends javax.swing.JPanel {
   private static final long serialVersionUID = 1L;
   JTextField serialNumber;
   JTextField adapterClock;
   JTextField nSlots;
   JTextField loginStatus;
   JTextField adapterFWVersion;
   ButtonGroup batteryStatus;
   private Timer timer = null;
   SecurityModePanel securityModePanel;
   TransportModePanel transportModePanel;

   KmuAdapter adapter = null;

   /**
    * The static reference is replaced by each new panel; the timer updates whichever panel was
    * created last.
    */
   public static AdapterPanel adapterPanelRef = null;

   /**
    * The constructor method for the Adapter panel.
    * 
    * @param adapter  The Adapter object to display properties for.
    */
   public AdapterPanel(KmuAdapter adapter) {
      // Assigned before the timer exists, so the timer always finds a panel.
      adapterPanelRef = this;
      this.adapter = adapter;

      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
            BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                  BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), "Adapter Status"))));

      // Create Adapter status fields panel
      JPanel labelPanel = new JPanel(new GridLayout(5, 0, 5, 3));

      // Create adapter status text fields
      labelPanel.add(new JLabel("Serial Number", SwingConstants.RIGHT));
      labelPanel.add(new JLabel("Adapter Clock", SwingConstants.RIGHT));
      labelPanel.add(new JLabel("Number of Slots", SwingConstants.RIGHT));
      labelPanel.add(new JLabel("Login status", SwingConstants.RIGHT));
      labelPanel.add(new JLabel("Firmware version", SwingConstants.RIGHT));

      JPanel fieldsPanel = new JPanel(new GridLayout(5, 0, 3, 3));
      {
         JPanel tf = new JPanel(new BorderLayout());
         // Wrapping in the WEST region keeps each field at its preferred width instead of
         // stretching it.
         tf.add(BorderLayout.WEST, serialNumber = new JTextField(10));
         fieldsPanel.add(tf);
         // The fields are disabled so they only display values.
         serialNumber.setEnabled(false);
      }
      {
         JPanel tf = new JPanel(new BorderLayout());
         tf.add(BorderLayout.WEST, adapterClock = new JTextField(20));
         fieldsPanel.add(tf);
         adapterClock.setEnabled(false);
      }
      {
         JPanel tf = new JPanel(new BorderLayout());
         tf.add(BorderLayout.WEST, nSlots = new JTextField(10));
         fieldsPanel.add(tf);
         nSlots.setEnabled(false);
      }
      {
         JPanel tf = new JPanel(new BorderLayout());
         tf.add(BorderLayout.WEST, loginStatus = new JTextField(20));
         fieldsPanel.add(tf);
         loginStatus.setEnabled(false);
      }
      {
         JPanel tf = new JPanel(new BorderLayout());
         tf.add(BorderLayout.WEST, adapterFWVersion = new JTextField(10));
         fieldsPanel.add(tf);
         adapterFWVersion.setEnabled(false);
      }

      // Add labels and text fields to field panel
      JPanel adapterPanel = new JPanel(new BorderLayout(10, 5));
      adapterPanel.add(BorderLayout.WEST, labelPanel);
      adapterPanel.add(BorderLayout.CENTER, fieldsPanel);

      // Create battery status radio buttons
      JPanel batterySelection = new JPanel(new GridLayout(0, 1));
      batterySelection.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Battery Status"),
                                                                    BorderFactory.createEmptyBorder(0,5,0,40)));

      batteryStatus = new ButtonGroup();
      JRadioButton rb = new JRadioButton("Good");
      batterySelection.add(rb);
      batteryStatus.add(rb);
      // The battery radios are display only; updatePanel selects one of them.
      rb.setEnabled(false);

      rb = new JRadioButton("Low");
      batterySelection.add(rb);
      batteryStatus.add(rb);
      rb.setEnabled(false);

      // Create a panel that holds the security modes
      try {
         securityModePanel = new SecurityModePanel(false, adapter);
         securityModePanel.setEnabled(false);
      } catch (Exception e) {
         Utils.showErrorDialog(e.getMessage());
         e.printStackTrace();
      }

      // create transport mode panel
      transportModePanel = new TransportModePanel();
      transportModePanel.setEnabled(false);

      JPanel left = new JPanel(new GridLayout(0, 1));
      left.add(preferredSize(adapterPanel));
      left.add(preferredSize(securityModePanel));

      JPanel right = new JPanel(new GridLayout(0, 1));
      right.add(preferredSize(batterySelection));
      right.add(preferredSize(transportModePanel));

      add(left);
      add(right);

      // Ticks every second and reads CtAdmin's current adapter, which may differ from
      // this.adapter.
      timer = new Timer(1000, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            if (CtAdmin.getAdapter() == null)
               return;
            adapterPanelRef.adapterClock.setText(CtAdmin.getAdapter().getDate());
            adapterPanelRef.adapterClock.repaint();
         }
      });

      // Fills the fields before the first tick.
      updatePanel();
      timer.start();
   }

   /**
    * Placing the panel in NORTH keeps its preferred height inside the GridLayout cell.
    */
   JPanel preferredSize(JPanel panel) {
      JPanel pp = new JPanel(new BorderLayout());
      pp.add(BorderLayout.NORTH, panel);
      return (pp);
   }

   /**
    * Sets the Adapter object.
    * 
    * @param adapter  The Adapter object to display properties for.
    */
   public void setNewAdapter(KmuAdapter adapter) {
      this.adapter = adapter;
      updatePanel();
   }

   /**
    * This method restarts the Adapter status (time) update timer.
    */
   public void startTimer() {
      timer.restart();
   }

   /**
    * This method sets the Adapter status (time) update timer interval.
    * 
    * @param interval  The interval in milliseconds.
    */
   public void setDelay(int interval) {
      timer.setDelay(interval);
   }

   /**
    * This method stops the Adapter status (time) update timer.
    */
   public void stopTimer() {
      timer.stop();
   }

   /**
    * This method update the fields from the Adapter object.
    */
   void updatePanel() {
      if (adapter == null)
         return;

      // Get the adapter status info from the adapter
      serialNumber.setText(adapter.getSerialNumber());
      adapterClock.setText(adapter.getDate());
      // One is subtracted from the adapter's count, so a count of 3 shows as 2.
      nSlots.setText("" + (adapter.getNumberSlots() - 1));
      loginStatus.setText(adapter.getLoginStatus());
      adapterFWVersion.setText(adapter.getSlotFWVersion());

      // Set the battery status radio buttons
      if (adapter.isBatteryGood())
         CtAdmin.setSelectedButtonIndex(batteryStatus, 0);
      else
         CtAdmin.setSelectedButtonIndex(batteryStatus, 1);

      // Set security mode
      CtAdmin.setSelectedButtonIndex(securityModePanel.securityMode, adapter.getSecurityMode());
      // Set tamper
      securityModePanel.tamper.setSelected(adapter.isTamperOnUpgrade());
      // Set modeLocked
      securityModePanel.modeLocked.setSelected(adapter.isModeLocked());
      // set userECCParams
      securityModePanel.userECCParams.setSelected(adapter.isUserECCParams());
      
      // set Transport mode
      CtAdmin.setSelectedButtonIndex(transportModePanel.transportMode, adapter.getTransportMode());

      // Repaint the adapter panel
      repaint();
   }

   /**
    * Reset all adapter status text fields and buttons to an empty state.
    */
   void reset() {
      serialNumber.setText("");
      adapterClock.setText("");
      nSlots.setText("");
      loginStatus.setText("");
      adapterFWVersion.setText("");
      // Reset selects Good; userECCParams is not cleared here.
      CtAdmin.setSelectedButtonIndex(batteryStatus, 0);
      CtAdmin.setSelectedButtonIndex(securityModePanel.securityMode, 0);
      securityModePanel.tamper.setSelected(false);
      securityModePanel.modeLocked.setSelected(false);
      CtAdmin.setSelectedButtonIndex(transportModePanel.transportMode, 0);
      repaint();
   }
}
