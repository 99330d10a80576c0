/*
 * Modal OK/Cancel dialog around a TransportModePanel. The caller sets the selected mode index,
 * then calls showDialog, which blocks until the dialog is hidden and returns OK_OPTION,
 * CANCEL_OPTION, or NO_OPTION when the window is closed without a button. The caller then reads
 * the chosen index back with getTransportMode.
 */
package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TransportDialog extends JDialog
{
    TransportModePanel transportModePanel;
    /**
     * Set by the OK and Cancel handlers and reset by showDialog before each display.
     */
    int result;

    public TransportDialog( JFrame owner )
    {
        super( owner, true );

        setTitle( "Transport Mode" );

        transportModePanel = new TransportModePanel();

        JButton okButton = new JButton( "OK" );
        okButton.setMnemonic( 'O' );
        okButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                result = JOptionPane.OK_OPTION;
                setVisible( false );
            }
        } );
        JButton cancelButton = new JButton( "Cancel" );
        cancelButton.setMnemonic( 'C' );
        cancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                result = JOptionPane.CANCEL_OPTION;
                setVisible( false );
            }
        } );
        JPanel buttons = new JPanel();
        buttons.add( okButton );
        buttons.add( cancelButton );
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton( okButton );

        JPanel content = new JPanel( new BorderLayout() );
        content.add( "Center", transportModePanel );
        content.add( "South",  buttons );
        content.setBorder( BorderFactory.createEmptyBorder( 10, 5, 5, 8 ) );
        getContentPane().add( content );

        pack();
    }
    public int showDialog()
    {
        // Result reported when the dialog is closed without a button
        result = JOptionPane.NO_OPTION;

        // Centred on the owner frame, and shown again on every call.
        this.setLocationRelativeTo( this.getParent() );
        setVisible( true );

        return result;
    }
    public void setTransportMode( int idx )
    {
        // The index goes to CtAdmin.setSelectedButtonIndex together with the panel's group, whose
        // buttons were added in the order Disabled, Single Shot, Continuous.
        CtAdmin.setSelectedButtonIndex( transportModePanel.transportMode, idx );
    }

    public int getTransportMode()
    {
        return CtAdmin.getSelectedButtonIndex( transportModePanel.transportMode );
    }
}
