/*
 * Modal Swing dialog that lists the adapter's slots in a combo box. It shows the selected slot's
 * description, token label and initialisation flags, and offers buttons to initialise or reset the
 * token, set or change its user PIN, and change its SO PIN. The combo entries are kept in the same
 * order as adapter.getSlots(), and every handler maps the selected index back into that list. Each
 * selection runs showDetails, which also decides which buttons are enabled from the adapter's user
 * type and whether the token is the admin token. The adapter sits in a static field, so every
 * instance of the dialog shares it.
 */
package renbevex.tools.admin;

import static renbevex.tools.admin.CtAdmin.formatSlotTokenName;
import static renbevex.tools.common.Debug.showMessage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renbevex.cryptoki.CryptokiException;
import renbevex.cryptoki.Slot;
import renbevex.tools.awt.PasswordDialog;
import renbevex.tools.common.InitTokenDialog;
import renbevex.tools.common.InitialiseTokenException;
import renbevex.tools.common.KmuAdapter;
import renbevex.tools.common.KmuResourceBundle;
import renbevex.tools.common.KmuSession;
import renbevex.tools.common.KmuSlot;
import renbevex.tools.common.KmuToken;
import renbevex.tools.common.LoginException;
import renbevex.tools.common.Utils;

public class TokenDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Entry i names the token of adapter.getSlots() element i. The list is rebuilt after each
     * selection and patched in place after an initialise or reset.
     */
    JComboBox<String> slots;
    JTextField slotDescription;
    JTextField tokenLabel;
    JCheckBox tokenInitialised;
    JCheckBox userPinInitialised;
    JButton initButton;
    JButton userButton;
    JButton soButton;
    /**
     * Parent frame for the password and token-initialisation dialogs opened by the handlers.
     */
    JFrame owner = null;
    /**
     * Static, and overwritten by each constructor call, so showDetails and the listeners of every
     * TokenDialog use the adapter passed most recently.
     */
    private static KmuAdapter adapter = null;

    public TokenDialog( JFrame owner, KmuAdapter adapter )
    {
        // Modal, so showDialog blocks its caller until Done hides the dialog.
        super( owner, true );

        setTitle( "Manage Tokens" );

        this.owner = owner;

        TokenDialog.adapter = adapter;

        slots = new JComboBox<String>();
        slots.setModel( new DefaultComboBoxModel<String>() );

        // The slot list is reset before it is read here, as the selection listener also does when
        // it rebuilds the entries.
        adapter.resetSlots();
        KmuSlot kmuSlot;
        for ( Slot slot : adapter.getSlots() )
        {
            kmuSlot = new KmuSlot( slot );
            // A slot whose token cannot be read keeps its entry, under its slot number alone, so the
            // entries stay in line with getSlots().
            try { slots.addItem( formatSlotTokenName( kmuSlot.getToken() ) ); }
            catch ( CryptokiException e ) { slots.addItem( "<Slot " + kmuSlot.getSlotID() + ">" ); }
        }

        showMessage( "TokenDialog constructor: usertype = " + Integer.toString( adapter.getToken().getSession().getCurrentUserType() ) );

        // Must run before showDetails and the enable checks below, because it creates the fields
        // and buttons they write to.
        createUI();

        // User type -1 disables every action button. showDetails applies the same rule again for
        // each later selection.
        if ( adapter.getUserType() == -1 )
        {
            initButton.setEnabled( false );
            userButton.setEnabled( false );
            soButton.setEnabled( false );
        }

        // Shows the first slot, which the default combo model selected when the first item was
        // added. The selection listener is not attached until createUI, so the items added above
        // do not trigger it.
        showDetails( 0 );

        this.toFront();
    }

    /**
     * Fills the info panel from the slot at slotNumber and sets the three action buttons. The
     * rules run in order and later ones override earlier ones. Example: user type 0, admin token,
     * initialised, user PIN set gives SO on (initialised), Init off (admin) and User PIN off (the
     * rule below it).
     */
    private void showDetails( int slotNumber )
    {
        KmuSlot slot = new KmuSlot( adapter.getSlots().elementAt( slotNumber ) );
        KmuToken token = slot.getToken();

        slotDescription.setText( slot.getDescription() );
        tokenLabel.setText( token.getLabel() );
        tokenInitialised.setSelected( token.isInitialised() );

        // The label tells which path the init handler takes: Reset re-initialises after checking
        // the current PIN, while Initialize sets the token up fresh.
        if ( token.isInitialised() )
            initButton.setText( "Reset" );
        else
            initButton.setText( "Initialize" );

        soButton.setEnabled( token.isInitialised() );
        userButton.setEnabled( token.isInitialised() );
        userPinInitialised.setSelected( token.isUserPinInitialised() );
        // Matches the init handler, which refuses admin tokens with an error.
        initButton.setEnabled( ! token.isAdminToken() );

        // User type 1 cannot change the SO PIN of the admin token.
        if ( ( adapter.getUserType() == 1 ) && token.isAdminToken() )
            soButton.setEnabled( false );
        if ( ( adapter.getUserType() == 0 ) && token.isAdminToken()
                && token.isUserPinInitialised() )
            userButton.setEnabled( false );
        // User type 0 on any non-admin token, and user type -1 on any token, leave all three
        // buttons disabled whatever was set above.
        if ( ( adapter.getUserType() == 0 ) && ( ! token.isAdminToken() ) )
        {
            initButton.setEnabled( false );
            userButton.setEnabled( false );
            soButton.setEnabled( false );
        }
        else if ( adapter.getUserType() == -1 )
        {
            initButton.setEnabled( false );
            userButton.setEnabled( false );
            soButton.setEnabled( false );
        }

    }

    /**
     * Builds the layout: a slot chooser on top, the "Selected Slot" info panel in the centre and a
     * column of four buttons on the right. It also attaches every button and combo listener.
     */
    private void createUI()
    {
        JPanel labelPanel = new JPanel( new GridLayout( 2, 0, 5, 3 ) );
        labelPanel.add( new JLabel( "Slot Description" ) );
        labelPanel.add( new JLabel( "Token Label" ) );

        JPanel valuePanel = new JPanel( new GridLayout( 2, 0, 5, 3 ) );
        valuePanel.add( slotDescription = new JTextField( 15 ) );
        // Both text fields and both checkboxes are disabled, so they only display the token's
        // state.
        slotDescription.setEnabled( false );
        valuePanel.add( tokenLabel = new JTextField( 15 ) );
        tokenLabel.setEnabled( false );

        JPanel checkboxPanel = new JPanel();
        checkboxPanel.add( tokenInitialised = new JCheckBox( "Token Initialized" ) );
        tokenInitialised.setEnabled( false );
        checkboxPanel.add( userPinInitialised = new JCheckBox( "User PIN Initialized" ) );
        userPinInitialised.setEnabled( false );

        JPanel infoPanel = new JPanel( new BorderLayout( 10, 5 ) );
        infoPanel.setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder( "Selected Slot" ),
                BorderFactory.createEmptyBorder( 10, 5, 5, 8 ) ) );
        infoPanel.add( "West",   labelPanel );
        infoPanel.add( "Center", valuePanel );
        infoPanel.add( "South", checkboxPanel );

        JPanel panel = new JPanel( new BorderLayout( 10, 5 ) );
        panel.add( "West", new JLabel( "Slot" ) );
        panel.add( "Center", slots );

        slots.setEditable( false );
        // For each selection, the handler first shows the chosen slot's details, then rebuilds the
        // whole list from freshly reset slots and reselects an entry.
        slots.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                boolean adminSelected = false;
                int slot;

                showMessage( "actionEvent: " + e.getActionCommand() );
                // The index of the selected entry, which still matches adapter.getSlots() because
                // the list was built from that same vector.
                slot = slots.getSelectedIndex();
                try
                {
                    // A CryptokiException anywhere in this block leaves the details as they were,
                    // reports the slot as invalid and falls back to index 0 for the reselection
                    // below.
                    Slot s = adapter.getSlots().elementAt( slot );
                    s.getTokenInfo();
                    KmuSlot selectedSlot = new KmuSlot( s );
                    KmuToken token = selectedSlot.getToken();

                    if ( token.isAdminToken() )
                        adminSelected = true;

                    showDetails( slot );
                }
                catch ( CryptokiException ev )
                {
                    Utils.showErrorDialog( "That slot is no longer valid. Please re-select" );
                    slot = 0;
                }

                // Refresh menu contents...
                slots.removeAllItems();

                // Rebuilt the same way as in the constructor: an unreadable token keeps its place
                // under its slot number, so the indexes stay aligned.
                adapter.resetSlots();
                KmuSlot kmuSlot;
                for ( Enumeration<Slot> enumeration = adapter.getSlots().elements();
                      enumeration.hasMoreElements(); )
                {
                    kmuSlot = new KmuSlot( enumeration.nextElement() );
                    try
                    {
                        slots.addItem( formatSlotTokenName( kmuSlot.getToken() ) );
                    }
                    catch ( CryptokiException cryptokiException ) { slots.addItem( "<Slot " + kmuSlot.getSlotID() + ">" ); }
                }

                // If the admin token was selected in the previous list,
                // then it should now be appearing as the LAST entry of the new
                // list, so use that for the selection here...
                if ( adminSelected )
                    slot = slots.getItemCount() - 1;

                // Reselecting fires this listener again. A list that has shrunk keeps its last entry.
                slots.setSelectedIndex( Math.min( slot, slots.getItemCount() - 1 ) );
            }
        } );
        JPanel northPanel = new JPanel( new BorderLayout() );
        northPanel.add( "West", panel );
        JPanel mainPanel = new JPanel( new BorderLayout() );
        mainPanel.add( "North", northPanel );
        mainPanel.add( "Center", infoPanel );

        JPanel buttonPanel = new JPanel( new GridLayout( 4, 0, 5, 5 ) );
        buttonPanel.setBorder(
                BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );
        JButton doneButton;
        // Done only hides the dialog, which ends the modal wait in showDialog.
        buttonPanel.add( doneButton = new JButton( "Done" ) );
        doneButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setVisible( false );
            }
        } );
        buttonPanel.add( initButton = new JButton( "Initialize" ) );
        // Reset path: verify the current PIN by logging in, close that session, collect a new
        // label and PINs, then re-initialise with the verified old PIN. Initialize path: collect
        // the label and PINs, initialise, then close the session. Cancelling either dialog or
        // selecting an admin token returns before the list is touched.
        initButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Acquire the selected token, then dispose of its old session
                int slot = slots.getSelectedIndex();
                KmuToken token =
                    new KmuSlot( adapter.getSlots().elementAt( slot ) ).getToken();

                if ( token.isAdminToken() )
                {
                    Utils.showErrorDialog ( "Admin tokens cannot be reset" );
                    return;
                }

                try
                {
                    // Any session already open on this token is logged out and closed before the
                    // handler opens its own.
                    if ( token.getSession() != null )
                    {
                        token.getSession().logout();
                        token.getSession().close();
                    }

                    if ( token.isInitialised() )
                    {
                        PasswordDialog d = new PasswordDialog( owner, 0,
                                                               "Enter this token's current " );
                        // Any non-zero result from the dialog counts as cancel.
                        if ( d.showDialog() != 0 )
                            return;
                        char [] oldPin = d.getPassword();
                        token.openSession ( 2 );
                        KmuSession s = token.getSession();

                        // Verify the current SO PIN, then close the session again, also when the
                        // PIN is refused
                        try { s.login( 0, oldPin ); }
                        catch ( CryptokiException ex ) { token.closeSession(); throw ex; }

                        // Only reached after a successful login, so the old PIN passed to
                        // reinitToken below has been checked against the token.
                        s.logout();
                        token.closeSession();

                        InitTokenDialog dlg = new InitTokenDialog( owner, "", true );
                        if ( dlg.showDialog() != 0 )
                            return;
                        String label    = dlg.getLabel();
                        char[] soPin    = dlg.getSecurityOfficerPin();
                        char[] userPin  = dlg.getUserPin();

                        // The frame's timers are stopped while the token is rewritten and
                        // restarted afterwards, also when the call throws.
                        CtAdminFrame.ctRef.stopTimers();

                        // The reinitialisation runs while the frame's timers are stopped.
                        try { adapter.reinitToken ( token, oldPin, label, soPin, userPin ); }
                        finally { CtAdminFrame.ctRef.startTimers(); }
                    }
                    else
                    {
                        showMessage ( "NOT token.isInitialised:" );

                        showMessage ( "TokenDialog init token" );

                        InitTokenDialog dlg = new InitTokenDialog( owner, "", true );
                        if ( dlg.showDialog() != 0 )
                            return;
                        String label    = dlg.getLabel();
                        char[] soPin    = dlg.getSecurityOfficerPin();
                        char[] userPin  = dlg.getUserPin();
                        CtAdminFrame.ctRef.stopTimers();
                        try { adapter.initToken ( token, label, soPin, userPin ); }
                        finally { CtAdminFrame.ctRef.startTimers(); }

                        // We've inited now, so theres no point having a session open...
                        token.closeSession();
                    }
                }

                catch ( InitialiseTokenException ex )
                {
                    // Each failure is reported in an error dialog, and the handler then still
                    // refreshes the entry below.
                    Utils.showErrorDialog( ex.getMessage() );
                }
                catch ( LoginException ex )
                {
                    Utils.showErrorDialog( ex.getMessage() );
                }
                catch ( CryptokiException ex )
                {
                    Utils.showErrorDialog( ex.getMessage() );
                }
                // Replaces the entry in place. Example with four entries and slot 2: inserting at
                // 2 makes five entries with the old name at 3, which is then removed. The list
                // stays aligned with getSlots(), and the reselection refreshes the details.
                slots.insertItemAt( formatSlotTokenName( token ), slot );
                slots.removeItemAt( ( slot + 1 ) );
                slots.setSelectedIndex( slot );
            }
        } );
        buttonPanel.add( userButton = new JButton( "User PIN" ) );
        // If the token already has a user PIN, the handler changes it through ChangePinDialog.
        // Otherwise it sets one through InitTokenDialog and the token manager, using the SO PIN
        // entered there.
        userButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                int slot = slots.getSelectedIndex();
                KmuSlot kmuslot = new KmuSlot( adapter.getSlots().elementAt( slot ) );
                showMessage( "value of slot id: " + kmuslot.getSlotID() );

                KmuToken token = kmuslot.getToken();

                // A session is opened only when the token has none, so an existing session, such
                // as the adapter's own, is reused.
                if ( token.getSession() == null )
                    token.openSession ( 2 );

                if ( token.isUserPinInitialised() )
                {
                    ChangePinDialog dlg = new ChangePinDialog(
                            JOptionPane.getFrameForComponent( TokenDialog.this ),
                            "Change User Pin for " + formatSlotTokenName( token ),
                            1 );
                    dlg.toFront();

                    if ( dlg.showDialog() == 0 )
                    {
                        setVisible( true );
                        try
                        {
                            // For any token outside the admin slot, the session is reopened and
                            // logged in with user type 1 and the old PIN before setPin. In the
                            // admin slot, the existing session is used as it stands.
                            if ( ( token.getSlot().getSlotID() != adapter.getAdminSlotId() ) )
                            {
                                if ( token.getSession() == null )
                                    showMessage( "Session is null" );
                                showMessage( "Not admin token" );
                                token.getSession().logout();
                                token.getSession().close();
                                token.openSession( 2 );

                                char[] oldPin = dlg.getOldPassword();

                                token.getSession().login( 1, oldPin );
                            }
                            char[] oldPin = dlg.getOldPassword();
                            char[] newPin = dlg.getNewPassword();

                            token.getSession().setPin( oldPin, newPin );

                            // The admin token stays logged in afterwards; other tokens are logged
                            // out here and have their session closed below.
                            if ( ! token.isAdminToken() )
                                token.getSession().logout();

                        }
                        catch ( CryptokiException ex )
                        {
                            dlg.setVisible( false );
                            ex.printStackTrace();
                            showMessage( "TokenDialog: exception initialising User pin " );
                            Utils.showErrorDialog( KmuResourceBundle.getString ( "kmu.change_pass_failed" ) + ex.getMessage() );
                        }
                        catch ( Exception ex )
                        {
                            ex.printStackTrace();
                            Utils.showErrorDialog( KmuResourceBundle.getString ( "kmu.change_pass_failed" ) + ex.getMessage() );
                        }
                    }
                    dlg.setVisible( false );
                    // The session opened for a non-admin token is closed once the change is done,
                    // has failed or was cancelled.
                    if ( ! token.isAdminToken() )
                        token.closeSession();
                }
                else
                {
                    // initialise it
                    InitTokenDialog dlg = new InitTokenDialog( owner, token.getLabel() );
                    dlg.toFront();

                    // Cancel hides the dialog, brings this dialog back to the front and does
                    // nothing else.
                    if ( dlg.showDialog() != 0 )
                    {
                        dlg.setVisible( false );
                        TokenDialog.this.toFront();
                        return;
                    }
                    showMessage ( "Get SO pin to init User Pin" );
                    char[] soPin    = dlg.getSecurityOfficerPin();
                    char[] userPin  = dlg.getUserPin();

                    showMessage ( "Init User Pin" );
                    try
                    {
                        // Any exception is reported and ends the handler. The combo entry and
                        // details are not refreshed on either outcome.
                        CtAdmin.getTokenManager().setUserPin( token, soPin, userPin );
                    }
                    catch ( Exception ex )
                    {
                        String message = "Exception setting user pin.\n" + ex.getMessage();
                        showMessage( message );
                        Utils.showErrorDialog( message );
                        dlg.setVisible( false );
                        TokenDialog.this.toFront();
                        return;
                    }
                    dlg.setVisible( false );
                    showMessage( "User Pin initialized" );
                }
            }

        } );
        buttonPanel.add( soButton = new JButton( "SO PIN" ) );
        soButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Set only when setPin succeeds; it decides how the login is restored at the end.
                boolean finalLogin = false;
                int slot = slots.getSelectedIndex();
                KmuSlot kmuslot = new KmuSlot( adapter.getSlots().elementAt( slot ) );
                KmuToken token  = kmuslot.getToken();

                showMessage( "Session Count 1 :" + adapter.getTotalSessionCount() );
                showMessage( "Number of sessions on slot " + kmuslot.getSlotID() + " : " + adapter.getSessionCount( kmuslot.getSlotID() ) );

                // The user type and PIN are read from the adapter's own session before anything
                // logs it out, so the final block can log back in with them.
                int usertype = adapter.getUserType();
                char [] currentPin = adapter.getToken().getSession().getCurrentPin();

                // With user type 0, an admin adapter token replaces the selected token, so the PIN
                // change acts on the adapter's own session. Otherwise a new session is opened on
                // the selected token.
                if ( usertype == 0 )
                {
                    if ( ! adapter.getToken().isAdminToken() )
                    {
                        token.openSession( 2 );
                    }
                    else
                    {
                        // Get the new Admin token
                        token = adapter.getToken();
                        token.getSession().logout();
                    }
                }
                else
                {
                    // For other user types, any session the token holds is logged out and closed
                    // before a new one is opened.
                    if ( adapter.getSessionCount( kmuslot.getSlotID() ) != 0 )
                    {
                        showMessage( "token has open sessions .. close them" );
                        if ( token.getSession() != null )
                        {
                            token.getSession().logout();
                            token.getSession().close();
                        }
                    }
                    token.openSession( 2 );
                }
                showMessage( "Session Count 2 :" + adapter.getTotalSessionCount() );
                showMessage( "Number of sessions on slot " + kmuslot.getSlotID() + " : " + adapter.getSessionCount( kmuslot.getSlotID() ) );


                // Now enter the new SO password dialog
                ChangePinDialog dlg = new ChangePinDialog(
                        JOptionPane.getFrameForComponent( TokenDialog.this ),
                        "Change SO Pin for " + formatSlotTokenName( token ),
                        0 );
                dlg.toFront();

                // On OK, the session logs out and logs in again with user type 0 and the old PIN,
                // and only a successful login goes on to setPin. Cancel just logs out.
                if ( dlg.showDialog() == 0 )
                {
                    boolean loggedInAsSO = true;
                    try
                    {
                        showMessage( "Logout and login as SO" );
                        token.getSession().logout();
                        token.getSession().login( 0, dlg.getOldPassword() );

                        showMessage( "Session Count 3 :" + adapter.getTotalSessionCount() );
                    }
                    catch ( CryptokiException ex )
                    {
                        showMessage( "Login as SO failed:" + ex.getMessage() );
                        loggedInAsSO = false;
                        Utils.showErrorDialog( KmuResourceBundle.getString ( "kmu.change_pass_failed" ) + "\n" +
                                               ex.getMessage() );
                    }

                    if ( loggedInAsSO )
                    {
                        try
                        {
                            showMessage( "Set the SO pin, usertype is:" + token.getSession().getCurrentUserType() );
                            showMessage( "Session Count 4 :" + adapter.getTotalSessionCount() );
                            token.getSession().setPin( dlg.getOldPassword(), dlg.getNewPassword() );
                            finalLogin = true;
                        }
                        catch ( CryptokiException ex )
                        {
                            Utils.showErrorDialog( KmuResourceBundle.getString ( "kmu.change_pass_failed" ) + "\n" +
                                                   ex.getMessage() );
                        }

                        token.getSession().logout();
                    }
                }
                else
                    token.getSession().logout();

                dlg.setVisible( false );

                // Reopen a session and restore the previous login state
                if ( token.getSession() != null )
                    token.getSession().close();
                token.openSession( 2 );

                try
                {
                    // After a successful change, an admin token logs the adapter in with the new
                    // PIN and any other token has its session closed. After a failure or cancel,
                    // the adapter logs back in with the user type and PIN captured at the start.
                    if ( finalLogin )
                    {
                        if ( token.isAdminToken() )
                        {
                            // So that if the SO pin was changed, then we now log in with new pw
                            adapter.login( usertype, dlg.getNewPassword() );
                        }
                        else
                            token.closeSession();
                    }
                    else
                        adapter.login( usertype, currentPin );

                }
                catch ( LoginException ex )
                {
                    Utils.showErrorDialog( KmuResourceBundle.getString ( "kmu.change_pass_failed" ) + "\n" +
                                           ex.getMessage() );
                }

                // Regain the focus
                TokenDialog.this.toFront();
            }
        } );

        // Slot details in the centre, the button stack on the right
        JPanel content = new JPanel( new BorderLayout() );
        content.setBorder( BorderFactory.createEmptyBorder( 10, 5, 5, 8 ) );
        panel = new JPanel();
        panel.add( buttonPanel );

        content.add( "Center", mainPanel );
        content.add( "East", panel );
        getContentPane().add( content );

        pack();
        // This disables all three buttons for user type 0, but the constructor then runs
        // showDetails(0), which sets each button again from the first slot's token.
        if ( adapter.getUserType() == 0 )
        {
            initButton.setEnabled( false );
            userButton.setEnabled( false );
            soButton.setEnabled( false );
        }

    }

    /**
     * Blocks until Done or a window close hides the modal dialog.
     */
    public void showDialog()
    {
        setVisible( true );
    }

}
