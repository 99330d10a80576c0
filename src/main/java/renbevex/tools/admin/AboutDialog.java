package renbevex.tools.admin;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import renbevex.tools.common.KmuResourceBundle;

/**
 * The dialog to display the About input form.
 */
public class AboutDialog extends JDialog implements ActionListener {

   private static final long serialVersionUID = 1L;

   /**
    * The constructor method for the dialog.
    *
    * @param frame  The parent of the dialog.
    */
   public AboutDialog(JFrame frame) {
      // The dialog is modal, so setVisible(true) blocks until OK hides it.
      super(frame, true);

      // These values come from the jar manifest; without one they are null and print as "null".
      Package pkg = getClass().getPackage();
      String title = pkg.getSpecificationTitle();
      String version = pkg.getSpecificationVersion();
      String vendor = pkg.getSpecificationVendor();

      setTitle(KmuResourceBundle.getString("ctadmin.about.title")); //$NON-NLS-1$
      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10));

      // getSystemResource uses the system class loader and returns null if the image is absent.
      panel.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("images/common/about.gif")), //$NON-NLS-1$
            SwingConstants.LEFT));

      JPanel sub = new JPanel(new GridLayout(0, 1));
      sub.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 20));
      sub.add(new JLabel(vendor + " -- " + title)); //$NON-NLS-1$
      sub.add(new JLabel("Version " + version)); //$NON-NLS-1$
      sub.add(new JLabel(KmuResourceBundle.getString("kmu.about.copyright"))); //$NON-NLS-1$
      panel.add(sub);

      JButton okButton = new JButton(KmuResourceBundle.getString("kmu.button.ok")); //$NON-NLS-1$
      // actionPerformed matches on this command string, so the two must stay identical.
      okButton.setActionCommand("kmu.button.ok"); //$NON-NLS-1$
      okButton.addActionListener(this);
      panel.add(okButton);

      // Enter activates OK.
      getRootPane().setDefaultButton(okButton);

      setContentPane(panel);
      pack();
   }

   /**
    * The method to show the dialog.
    */
   public void showDialog() {
      setLocationRelativeTo(this.getParent());

      setVisible(true);
   }

   /**
    *  Handle all actionEvents from this dialog
    *  @param  e  The action event to process.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Hiding the dialog ends the blocking setVisible call in showDialog; the dialog itself is
      // not disposed.
      if (e.getActionCommand().equals("kmu.button.ok")) //$NON-NLS-1$
         setVisible(false);
   }
}
