/*
 * Titled panel holding three mutually exclusive radio buttons, one per row. Their ButtonGroup is
 * the transportMode field, which TransportDialog uses to set and read the selection by index.
 */
package renbevex.tools.admin;

import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TransportModePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the buttons in the order they were added: Disabled, Single Shot, Continuous.
     */
    ButtonGroup transportMode;

    public TransportModePanel()
    {
        setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder( "Transport Mode" ),
                BorderFactory.createEmptyBorder( 0, 5, 0, 15 ) ) );
        setLayout( new GridLayout( 0, 1 ) );

        transportMode = new ButtonGroup();
        JRadioButton radioButton;

        add( radioButton = new JRadioButton( "Disabled" ) );
        transportMode.add( radioButton );

        add( radioButton = new JRadioButton( "Single Shot" ) );
        transportMode.add( radioButton );

        add( radioButton = new JRadioButton( "Continuous" ) );
        transportMode.add( radioButton );
    }

    /**
     * Enables or disables each radio button in the group. super.setEnabled is not called, so the
     * panel's own enabled flag keeps its value.
     */
    public void setEnabled( boolean enabled )
    {
        Enumeration<AbstractButton> e = transportMode.getElements();

        while ( e.hasMoreElements() )
            e.nextElement().setEnabled( enabled );
    }
}
