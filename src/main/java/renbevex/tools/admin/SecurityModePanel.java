/*
 * Shows the adapter's security mode as five mutually exclusive radio buttons and three option
 * check boxes, one per row, all set from the adapter when the panel is built. The order in which
 * the buttons are added is the mode index that SecurityDialog reads and writes through CtAdmin's
 * index helpers, so reordering the modes array changes which mode each index selects. setEnabled
 * switches every control at once, and that is how a read-only panel is made.
 */
package renbevex.tools.admin;

import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import renbevex.tools.common.KmuAdapter;

/**
 * The adapter's security mode: five radio buttons whose add order gives the mode index (0-3 the
 * presets of Utils.getFlagsFromSecurityOptions, 4 custom), and three check boxes.
 */
public class SecurityModePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    ButtonGroup securityMode;
    JCheckBox tamper;
    JCheckBox modeLocked;
    JCheckBox userECCParams;

    /**
     * Shows the adapter's security mode and options.
     */
    public SecurityModePanel( boolean editable, KmuAdapter adapter )
    {
        setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder( "Security Mode" ),
                BorderFactory.createEmptyBorder( 0, 5, 0, 15 ) ) );
        // One column with as many rows as controls: eight in all, the five modes and then the
        // three boxes.
        setLayout( new GridLayout( 0, 1 ) );

        securityMode = new ButtonGroup();
        String[] modes = { "No Restrictions", "Authentication", "Authentication and Event Logging",
                           "All Restrictions", "Custom" };
        for ( String mode : modes )
        {
            JRadioButton radioButton = new JRadioButton( mode );
            add( radioButton );
            securityMode.add( radioButton );
        }
        add( tamper = new JCheckBox( "Tamper on Upgrade" ) );
        add( modeLocked = new JCheckBox( "Mode Locked" ) );
        add( userECCParams = new JCheckBox( "User ECC Parameters" ) );

        // A flag set that matches none of the four presets makes getSecurityMode return 4, which
        // selects Custom.
        CtAdmin.setSelectedButtonIndex( securityMode, adapter.getSecurityMode() );
        tamper.setSelected( adapter.isTamperOnUpgrade() );
        modeLocked.setSelected( adapter.isModeLocked() );
        userECCParams.setSelected( adapter.isUserECCParams() );
        // This runs after the controls are filled, so a read-only panel still shows the adapter's
        // settings.
        setEnabled( editable );
    }

    /**
     * Enables or disables each button and check box, as TransportModePanel does.
     */
    public void setEnabled( boolean enabled )
    {
        Enumeration<AbstractButton> e = securityMode.getElements();

        while ( e.hasMoreElements() )
            e.nextElement().setEnabled( enabled );
        tamper.setEnabled( enabled );
        modeLocked.setEnabled( enabled );
        userECCParams.setEnabled( enabled );
    }
}
