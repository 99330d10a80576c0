package renbevex.tools.admin;

import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import renbevex.cryptoki.Cryptoki;
import renbevex.cryptoki.CryptokiException;
import renbevex.cryptoki.Slot;
import renbevex.cryptoki.TokenInfo;
import renbevex.tools.common.AdminDisplayManager;
import renbevex.tools.common.Debug;
import renbevex.tools.common.IAdminDisplay;
import renbevex.tools.common.InitTokenDialog;
import renbevex.tools.common.InitialiseTokenException;
import renbevex.tools.common.KmuAdapter;
import renbevex.tools.common.KmuFactory;
import renbevex.tools.common.KmuObjectManager;
import renbevex.tools.common.KmuResourceBundle;
import renbevex.tools.common.KmuToken;
import renbevex.tools.common.LoginException;
import renbevex.tools.common.TokenManager;
import renbevex.tools.common.Utils;

/**
 * The PKCS#11 Token Administrator program main class.
 *  
 */
public class CtAdmin implements IAdminDisplay {

    /**
     * All state is static, so one process holds a single admin frame, adapter and adapter list;
     * restartAdmin and closeAdmin reset every field.
     */
    private static CtAdminFrame admin = null;
    private static KmuAdapter adapter = null; // the current adapter
    private static int prevAdminSlotID = 0; // the SlotID of the previous Admin slot
    private static Vector<AdminSlotElement> adapterList = null; // list of adapters
    private static TokenManager tokenManager = null; // manages active sessions
    private static KmuObjectManager objectManager = null; // manages PKCS#11 objects
    

    /**
     * Tool usage display.
     */
    private static void showUsage() {
        System.out.println("Usage: CtAdmin [-h] [-d] [-l]");
        System.out.println("  -h  show this help and exit");
        System.out.println("  -d  print debug messages");
        System.out.println("  -l  write debug messages to the log file " + Debug.LOG_FILE);
    }

    /**
     * Entrypoint for Admin tool.
     * 
     * @param args
     *            command line parameters
     */
    public static void main(String args[]) {

        // A failure to set the look and feel is only reported, and startup continues with the
        // default look.
        try {
            UIManager.setLookAndFeel(
            UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignore) {
            System.out.println("Could not set the System L&F");
        }

        // Any argument that is not -h, -d or -l shows usage and exits before the GUI starts;
        // matching is by prefix, so "-debug" counts as -d.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-h")) {
                showUsage();
                return;
            } else if (args[i].startsWith("-d")) {
                Debug.setDebugOn(true);
            } else if (args[i].startsWith("-l")) {
                Debug.logToFile();
            } else {
                showUsage();
                return;
            }
        }
        
        // The resource location must be set before initCtAdmin, because the dialogs look up
        // strings through KmuResourceBundle.
        KmuResourceBundle.setResourceLocation(
                "renbevex.tools.admin.CtAdminResource");
        // start administrator
        try {
            initCtAdmin();
        } catch (Exception e) {
            System.out.println("Exception: " + e.toString());
        }
    }

    /**
     * Finalization before termination.
     */
    protected void finalize() throws Exception {
        if (adapter != null) {
            adapter.close();
        }
        Utils.finaliseCryptoki();
    }

    /**
     * Initialise managers, establish a token slot, and start the Administrator
     * GUI.
     */
    private static void initCtAdmin() throws Exception {
        // initialise Cryptoki
        Utils.initialiseCryptoki();

        try {
            Debug.showMessage("scanAdapters");
            scanAdapters();
            Debug.showMessage("scanAdapters returned");

            // check that there are token devices
            if (adapterList.size() == 0) {
                System.out.println("No adapters found!");
                Utils.finaliseCryptoki();
                Utils.showErrorDialog("No adapters found.");
                System.exit(0);
            }

            Debug.showMessage(
                    "Number of adapters found : " + adapterList.size());

            Debug.showMessage("create objectManager");
            objectManager = new KmuObjectManager();
            
            Debug.showMessage("create tokenManager");
            tokenManager = new TokenManager(objectManager);

            Debug.showMessage(
                    "tokenManager created  slot list size = " +
                    adapterList.size());

            // A single admin token is initialised if needed, and then a fresh adapter is opened on
            // its slot, since initSoleAdapter sets adapter back to null when it finishes.
            if (adapterList.size() == 1) {
                // if there is a token, then we need a session on this.
                initSoleAdapter();
                int slot_id = adapterList.get(0).slotId;
                adapter = new KmuAdapter(Cryptoki.getSlot(slot_id));
            }

            Debug.showMessage("create Admin frame");
            admin = new CtAdminFrame();
            AdminDisplayManager.setRootDisplayer(admin);

            Debug.showMessage("startup frame");
            admin.setVisible(true); // screen should be active now

            // Login is started automatically only after the frame is visible, so the login dialog
            // has a displayed parent.
            if (adapterList.size() == 1) {
                admin.actionPerformed_login();
            }
        } catch (InitialiseTokenException e) {
            Utils.showErrorDialog("First adapter not initialised.");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Return the token manager.
     * 
     * @return the token manager
     */
    public static TokenManager getTokenManager() {
        return tokenManager;
    }

    /**
     * Return the PKCS#11 object manager.
     * 
     * @return the object manager
     */
    public static KmuObjectManager getObjectManager() {
        return objectManager;
    }

    public static void setAdapter_nothingElse(KmuAdapter a) {
        adapter = a;
    }

    public static void setPreviousAdminSlotID(int sid) {
        prevAdminSlotID = sid;
    }

    public static int getPreviousAdminSlotID() {
        return prevAdminSlotID;
    }

    /**
     * Set the current adapter and update the admin frame.
     * 
     * @param a
     *            the current adapter
     */
    public static void setAdapter(KmuAdapter a) {

        // The nested null check has no effect, because adapter is assigned a on the next line in
        // every case.
        if (adapter != null) {
            if (a == null) {
                adapter = null;
            }
        }
        adapter = a;
        // The frame is refreshed even when a is null.
        CtAdminFrame.setAdapter();
    }

    /**
     * Return the current adapter.
     * 
     * @return the current adapter
     */
    public static KmuAdapter getAdapter() {
        return adapter;
    }

    /**
     * Return a list of found adapters
     * 
     * @return the list of found adapters
     */
    public static Vector<AdminSlotElement> getAdapterList() {
        return adapterList;
    }

    static boolean newTokens() {
        return false;
    }

    /**
     * Scan the machine(s) for tokens.
     */
    private static void scanAdapters() {
        if (adapterList == null) {
            adapterList = new Vector<AdminSlotElement>();
        }

        // Slots without a token are also listed here; the loop below filters them out.
        Slot[] list = Cryptoki.getSlotList(false);

        if (list == null) {
            // no adapter(s) present in list
            return;
        }
        
        // Filter out non-admin tokens and add rest to the adapterList
        for (int i = 0; i < list.length; i++) {
           TokenInfo token = null;
            try {
                 token = list[i].getTokenInfo();
              
            } catch (CryptokiException e) {
               // this slot doesn't contain a token yet, we don't show it as an Admin slot.
               continue;
            }
            // flag bit marking an admin token
            if ((token.getFlags() & TokenInfo.CKF_ADMIN_TOKEN) != 0) {
                    int slotId = list[i].getSlotID();
                    adapterList.add(new AdminSlotElement(slotId, token.getLabel()));
            }
        }
        
        // Runs after the filtering loop, including when some slots were skipped; an empty slot
        // list returns early before reaching it.
        KmuFactory.initSlotList();
    }

    /**
     * NO Functionality at present
     */
    public static void setFrameContents() {
    }

    /**
     * Index counts buttons in the group's enumeration order; an index that is out of range selects
     * nothing.
     */
    static void setSelectedButtonIndex(ButtonGroup buttons, int index) {
        Enumeration<AbstractButton> e = buttons.getElements();
        while (e.hasMoreElements()) {
            AbstractButton button = e.nextElement();
            if (index-- == 0) {
                button.setSelected(true);
                break;
            }
        }
    }

    static void resetButtons(ButtonGroup buttons) {
        Enumeration<AbstractButton> e = buttons.getElements();
        while (e.hasMoreElements()) {
            AbstractButton button = e.nextElement();
            button.setSelected(false);
        }
    }

    /**
     * Returns the number of buttons when none is selected, so callers must treat index == size as
     * no selection.
     */
    static int getSelectedButtonIndex(ButtonGroup buttons) {
        int index = 0;
        Enumeration<AbstractButton> elements = buttons.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            if (button.isSelected()) {
                return index;
            }
            index += 1;
        }
        return index;
    }

    /**
     * Format a slot/token name string
     */
    static String formatSlotTokenName(KmuToken token) {
        if (token.isInitialised()) {
            return "<Slot " + token.getSlot().getSlotID() + ">:" + token.getLabel();
        }
        return "<Slot " + token.getSlot().getSlotID() + ">:"
                + "(uninitialised token)";
    }

    /**
     * Break up a long text message into individual component lines which
     * respect word boundaries.
     * 
     * @param message
     *            the string to parse into individual lines
     * @param width
     *            the maximum line width, once the line exceeds this new line
     *            will be created
     * @return an array where each entry is a line of text
     * 
     */
    protected static String[] parseMessageIntoLines(String message, int width) {
        // A null message gives null, not an empty array.
        if (message == null) {
            return null;
        }
        // break up a long string into lines, words are not broken
        Vector<String> lines = new Vector<String>(2, 2);
        BreakIterator boundary = BreakIterator.getLineInstance();
        boundary.setText(message);
        int start = boundary.first();
        int end = boundary.next();
        int line_length = 0;
        String line = "";
        while (end != BreakIterator.DONE) {
            // A "word" from the line BreakIterator includes its trailing spaces, so these spaces
            // are counted in the line width.
            String word = message.substring(start, end);
            line_length = line.length();
            // A word longer than the width is never split; it goes on a line of its own. A line
            // can also start empty, so the first element may be "" when the very first word
            // exceeds the width. Example: with width 5, "ab cdefgh" gives "ab " and "cdefgh".
            if ((line_length + word.length()) > width) {
                lines.addElement(line);
                line = "";
            }
            line = line + word;
            start = end;
            end = boundary.next();
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] lineArray = new String[lines.size()];
        lines.copyInto(lineArray);
        lines = null;
        return lineArray;
    }

    public void updateTokenList() {

    }

    public void updateObjectTable() {

    }

    public void restart() {

    }

    /**
     * Cryptoki is finalised and all static managers are cleared before initCtAdmin runs again, so
     * the restart rescans the slots from scratch.
     */
    public static void restartAdmin() {
        JFrame fr = new JFrame();
        // The hidden frame only serves as the parent of the warning dialog.
        fr.setVisible(false);
        JOptionPane.showMessageDialog(
                fr, "About to restart CtAdmin", "Restart Alert!",
                JOptionPane.WARNING_MESSAGE);
        Utils.finaliseCryptoki();
        admin.stopTimers();
        admin.setVisible(false);
        admin = null;
        adapter = null;
        adapterList = null;
        tokenManager = null;
        objectManager = null;

        try {
            initCtAdmin();
        } catch (Exception e) {
            Utils.showErrorDialog(e.getMessage());
        }
    }

    public static void closeAdmin() {
        JFrame fr = new JFrame();
        fr.setVisible(false);
        JOptionPane.showMessageDialog(
                fr, "About to Close Admin. To continue rerun Admin",
                "Close Application Alert!", JOptionPane.WARNING_MESSAGE);

        Utils.finaliseCryptoki();
        admin.stopTimers();
        admin.setVisible(false);
        admin = null;
        adapter = null;
        adapterList = null;
        tokenManager = null;
        objectManager = null;

        // Exits after cleanup, so nothing after this call runs.
        System.exit(0);
    }// closeAdmin

    /**
     * <p>
     * If there is only one adapter in the list then you need to initialise it
     * if necessary. Part of the init includes setting up an SO and a User.
     * <p>
     * 
     * @see InitialiseTokenException
     */
    public static void initSoleAdapter() {

        // if there is more than one adapter in the list, then
        // we can't safely initialise the adapter anyway, so just
        // return

        int slot_id = 0;

        // need this in order to fire up the dialog screen properly
        JFrame jf = new JFrame();
        // The hidden frame gives the init dialog a parent with the tool icon.
        jf.setIconImage(new ImageIcon(ClassLoader
                .getSystemResource("images/common/kmu.gif")).getImage());
        jf.setVisible(false);
        // if we have only one adapter, try to establish a session on it
        // if needed, initialise it first
        if (adapterList.size() != 1) {
            return;
        }
        slot_id = adapterList.get(0).slotId;

        try {
            adapter = new KmuAdapter(Cryptoki.getSlot(slot_id));
            //need to init

            if (adapter.getToken() == null || !adapter.getToken().isUserPinInitialised()) {
                boolean incorrect_pins = true;
                char[] so_pin = null;
                char[] user_pin = null;

                // The dialog is shown again until both PIN pairs match; cancelling returns without
                // initialising.
                while (incorrect_pins) {
                    InitTokenDialog dlg = new InitTokenDialog(
                            jf, false);
                    int result = dlg.showDialog();
                    if (result != JOptionPane.OK_OPTION) {
                        // user has cancelled init dialog, then return
                        return;
                    } else {
                        so_pin = dlg.getSecurityOfficerPin();
                        user_pin = dlg.getUserPin();
                        // A null PIN from the dialog means that its two entries did not match.
                        if (so_pin == null) {
                            Utils.showErrorDialog(
                                "SO Pins don't match");
                        } else {
                            if (user_pin == null) {
                                Utils.showErrorDialog(
                                    "User Pins don't match");
                            } else {
                                // we have both SO & user PINs okay
                                incorrect_pins = false;
                            }
                        }
                    }
                }
                // perform the adapter/token initialisation step
                adapter.loginAndInit(so_pin, user_pin);
            }
            // The adapter is cleared on success, and initCtAdmin then opens a new one. On the
            // exception paths below it stays set.
            adapter = null;
        } catch (InitialiseTokenException e) {
            Utils.showErrorDialog(e.getMessage());
            return;
        } catch (LoginException e) {
            Utils.showErrorDialog("Login failed: " + e.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(e.getMessage());
            return;
        }
    }

}
