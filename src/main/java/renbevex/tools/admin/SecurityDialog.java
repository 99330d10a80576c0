/*
 * Lets the user pick the adapter's security mode and options in a modal OK/Cancel dialog built
 * around an editable SecurityModePanel. Its setters and getters read and write that panel's
 * controls directly. getCustomFlags opens a second, separate confirm dialog of eleven check boxes,
 * each starting from the adapter's current flag bits.
 */
package renbevex.tools.admin;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import renbevex.tools.awt.OptionDialog;
import renbevex.tools.common.KmuAdapter;

/**
 * Modal dialog for choosing the adapter's security mode and options; showDialog returns 0 for OK.
 */
public class SecurityDialog extends OptionDialog
{
    private static final long serialVersionUID = 1L;

    /** The custom options, in the order CtAdminFrame.security_mode reads them, and their flag bits. */
    private static final String[] CUSTOM_OPTIONS = { "Write requires authentication",
            "Read requires authentication", "Delete requires authentication",
            "Key generation requires authentication", "Write requires event logging",
            "Key use requires authentication", "Key use requires high KAs",
            "Read requires event logging", "Device use requires event logging",
            "KTU requires event logging", "KWT requires event logging" };
    /**
     * Bit positions, parallel to CUSTOM_OPTIONS: box i reflects flag bit CUSTOM_BITS[i]. The order
     * is not ascending: index 5, "Key use requires authentication", maps to bit 4 (mask 0x10), and
     * bits 9 and 10 have no box.
     */
    private static final int[] CUSTOM_BITS = { 0, 1, 2, 3, 6, 4, 5, 7, 8, 11, 12 };

    private final KmuAdapter adapter;
    private final SecurityModePanel panel;

    public SecurityDialog( JFrame owner, KmuAdapter adapter )
    {
        super( owner, "Security Mode", true, "OK", "Cancel" );
        this.adapter = adapter;
        // Passing true makes the panel editable; the panel reads the adapter's current mode and
        // options itself.
        panel = new SecurityModePanel( true, adapter );
        setContent( panel );
    }

    public void setSecurityMode( int mode )
    {
        CtAdmin.setSelectedButtonIndex( panel.securityMode, mode );
    }

    public int getSecurityMode()
    {
        return CtAdmin.getSelectedButtonIndex( panel.securityMode );
    }

    public void setTamperOnUpgrade( boolean on )
    {
        panel.tamper.setSelected( on );
    }

    public boolean getTamperOnUpgrade()
    {
        return panel.tamper.isSelected();
    }

    public void setModeLocked( boolean on )
    {
        panel.modeLocked.setSelected( on );
    }

    public boolean getModeLocked()
    {
        return panel.modeLocked.isSelected();
    }

    public boolean getUserECCParamsAllowed()
    {
        return panel.userECCParams.isSelected();
    }

    /**
     * Asks for the custom options, starting from the adapter's flags.
     *
     * @return the eleven options, or null when cancelled
     */
    public Vector<Boolean> getCustomFlags()
    {
        JPanel options = new JPanel( new GridLayout( 0, 1 ) );
        JCheckBox[] boxes = new JCheckBox[CUSTOM_OPTIONS.length];
        // A box starts checked when its bit is set. Since << binds tighter than &, bit 6 tests
        // mask 0x40. The adapter's flags are read afresh for every box.
        for ( int i = 0; i < boxes.length; i++ )
            options.add( boxes[i] = new JCheckBox( CUSTOM_OPTIONS[i],
                    ( adapter.getSecurityFlags() & 1 << CUSTOM_BITS[i] ) != 0 ) );
        // Cancel and closing the dialog without pressing a button both return null, so the caller
        // cannot tell them apart.
        if ( JOptionPane.showConfirmDialog( getOwner(), options, "Custom Security Options",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION )
            return null;
        Vector<Boolean> flags = new Vector<Boolean>();
        for ( JCheckBox box : boxes )
            flags.add( box.isSelected() );
        return flags;
    }
}
