package renbevex.tools.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.function.IntConsumer;

import javax.swing.JOptionPane;

import renbevex.cryptoki.Cryptoki;
import renbevex.cryptoki.CryptokiException;
import renbevex.cryptoki.Slot;
import renbevex.cryptoki.TokenInfo;
import renbevex.tools.awt.PasswordDialog;

/**
 * The adapter behind an admin slot: its admin token, its login, its slots and its settings.
 * Operations that change the adapter need the admin token's user logged in.
 */
public class KmuAdapter {
    private final Slot adminSlot;
    private final KmuToken token;
    private KmuObjectManager objectManager = null;
    private Vector<Slot> slots = null;

    /**
     * @throws InitialiseTokenException when the slot holds no admin token
     */
    public KmuAdapter(Slot adminSlot) throws InitialiseTokenException {
        this.adminSlot = adminSlot;
        // isAdminToken may call the device. A refusal there also becomes InitialiseTokenException,
        // naming the slot.
        token = KmuFactory.getToken(adminSlot);
        try {
            if (!token.isAdminToken())
                throw new InitialiseTokenException("Slot " + adminSlot.getSlotID() + " holds no admin token");
        } catch (CryptokiException e) {
            throw new InitialiseTokenException("Slot " + adminSlot.getSlotID() + ": " + e.getMessage());
        }
    }

    /** Runs a device call on the session; a refusal becomes a SessionException. */
    static void call(KmuSession session, IntConsumer deviceCall) throws SessionException {
        try {
            // open runs first, so a null session fails before any device call. Only
            // CryptokiException is turned into SessionException; other runtime exceptions pass
            // through.
            deviceCall.accept(open(session).getHandle());
        } catch (CryptokiException e) {
            throw new SessionException(e.getMessage());
        }
    }

    private static KmuSession open(KmuSession session) throws SessionException {
        if (session == null)
            throw new SessionException("Not logged in to the adapter");
        return session;
    }

    /** Runs a device call on the session; a refusal is shown to the user. */
    private static boolean report(KmuSession session, IntConsumer deviceCall) {
        try {
            call(session, deviceCall);
            return true;
        } catch (SessionException e) {
            // The error is shown here, so callers of report see only true or false.
            Utils.showErrorDialog(e.getMessage());
            return false;
        }
    }

    private TokenInfo info() {
        return adminSlot.getTokenInfo();
    }

    /**
     * Asks which user and the PIN, and logs the admin token in; its session becomes the object
     * manager's current session.
     *
     * @return false when cancelled or refused
     */
    public boolean init(TokenManager tokenManager, KmuObjectManager objectManager) {
        this.objectManager = objectManager;
        String[] users = { KmuResourceBundle.getString("kmu.logged_in_SO"),
                KmuResourceBundle.getString("kmu.logged_in_user") };
        // The option index is the user type (0 SO, 1 user) that login takes, and the user option
        // is preselected. Closing the dialog gives -1.
        int userType = JOptionPane.showOptionDialog(null, "Log in to " + token.getLabel() + " as",
                KmuResourceBundle.getString("ctadmin.login"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, users, users[1]);
        if (userType < 0)
            return false;
        PasswordDialog dialog = new PasswordDialog(null, userType, "Enter the ");
        // Any result but 0 (OK), closing included, counts as cancel.
        if (dialog.showDialog() != 0)
            return false;
        try {
            login(userType, dialog.getPassword());
            return true;
        } catch (LoginException e) {
            Utils.showErrorDialog("Login failed: " + e.getMessage());
            return false;
        }
    }

    /** Logs the admin token in afresh, opening a session when it has none. */
    public void login(int userType, char[] pin) throws LoginException {
        // An existing session is reused; a new one is opened only when the token has none.
        if (token.getSession() == null)
            token.openSession(2);
        KmuSession session = token.getSession();
        try {
            // Logging out first lets a session already logged in, as either user, log in again. A
            // CryptokiException from logout or login becomes LoginException, and the session stays
            // open.
            session.logout();
            session.login(userType, pin);
        } catch (CryptokiException e) {
            throw new LoginException(e.getMessage());
        }
        // objectManager is set only by init, so a login before init does not update it.
        if (objectManager != null)
            objectManager.setCurrentSession(session);
    }

    /** First set-up of the admin token: initialised with the SO PIN if needed, then the user PIN. */
    public void loginAndInit(char[] soPin, char[] userPin) throws InitialiseTokenException, LoginException {
        // An initialised token keeps its SO PIN: soPin is passed as both current and new, so
        // setPins skips setPin and sets only the user PIN.
        if (token.isInitialised())
            setPins(token, soPin, soPin, userPin);
        else
            initToken(token, token.getLabel(), soPin, userPin);
    }

    public void initToken(KmuToken token, String label, char[] soPin, char[] userPin)
            throws InitialiseTokenException, LoginException {
        // For a new token, the first SO PIN given to C_InitToken is also the one kept, so setPin
        // is skipped.
        reinitToken(token, soPin, label, soPin, userPin);
    }

    /**
     * Initialises the token again (oldSoPin is its current SO PIN; for a new token, its first),
     * then sets its SO and user PINs. A PIN is null when its two entries differed.
     */
    public void reinitToken(KmuToken token, char[] oldSoPin, String label, char[] soPin, char[] userPin)
            throws InitialiseTokenException, LoginException {
        // Checked before any device call, so a mismatch leaves the token as it was.
        if (soPin == null || userPin == null)
            throw new InitialiseTokenException("The two PIN entries don't match");
        // PKCS#11 refuses C_InitToken while the token has open sessions.
        token.closeSession();
        try {
            token.getSlot().initToken(oldSoPin, label);
        } catch (CryptokiException e) {
            throw new InitialiseTokenException(KmuResourceBundle.getString("kmu.initialise_token.fail") + e.getMessage());
        }
        // After init, oldSoPin is still the SO PIN, so it is the one used to log in.
        setPins(token, oldSoPin, soPin, userPin);
    }

    /** Logs in as SO with soPin, sets the SO PIN to newSoPin and the user PIN, and closes the session. */
    private static void setPins(KmuToken token, char[] soPin, char[] newSoPin, char[] userPin)
            throws InitialiseTokenException, LoginException {
        // Logs in as SO (user type 0). A refused login closes the session before LoginException is
        // thrown.
        token.openSession(2);
        KmuSession session = token.getSession();
        try {
            session.login(0, soPin);
        } catch (CryptokiException e) {
            token.closeSession();
            throw new LoginException(e.getMessage());
        }
        try {
            // Arrays.equals compares contents, so equal PINs skip C_SetPIN. The SO PIN changes
            // first, then the user PIN is set under the same SO login.
            if (!Arrays.equals(soPin, newSoPin))
                session.setPin(soPin, newSoPin);
            session.initPin(userPin);
        } catch (CryptokiException e) {
            throw new InitialiseTokenException(KmuResourceBundle.getString("kmu.initialise_token.fail") + e.getMessage());
        } finally {
            // Closed whether or not the calls succeed, so the token is left with no session; login
            // opens a new one when needed.
            token.closeSession();
        }
    }

    public void close() {
        token.closeSession();
    }

    public boolean isLoggedIn() {
        // Either SO or user counts as logged in.
        return getUserType() != -1;
    }

    /** @return -1 nobody, 0 SO, 1 user */
    public int getUserType() {
        return getSession() == null ? -1 : getSession().getCurrentUserType();
    }

    public String getLoginStatus() {
        switch (getUserType()) {
        case 0:
            return KmuResourceBundle.getString("kmu.logged_in_SO");
        case 1:
            return KmuResourceBundle.getString("kmu.logged_in_user");
        default:
            return KmuResourceBundle.getString("kmu.no_user");
        }
    }

    public KmuToken getToken() {
        return token;
    }

    public KmuSession getSession() {
        return token.getSession();
    }

    public int getAdminSlotId() {
        return adminSlot.getSlotID();
    }

    /** @return the user slots, then the admin slot, as read at the first call after resetSlots */
    public Vector<Slot> getSlots() {
        // The list is kept: slots created or deleted since need resetSlots before they show. A
        // Vector of the adapter's slots, admin slot last.
        if (slots == null)
            slots = new Vector<Slot>(Arrays.asList(adminSlot.getAdapterSlots()));
        return slots;
    }

    public void resetSlots() {
        slots = null;
    }

    /** @return the number of slots, the admin slot included */
    public int getNumberSlots() {
        // With three user slots, this gives 4.
        return getSlots().size();
    }

    public int getSessionCount(int slotId) {
        // getSlot makes no device call; reading the token info is one device call per slot.
        return Cryptoki.getSlot(slotId).getTokenInfo().getSessionCount();
    }

    public int getTotalSessionCount() {
        int count = 0;
        for (Slot slot : getSlots())
            count += getSessionCount(slot.getSlotID());
        return count;
    }

    public String getSerialNumber() {
        return info().getSerialNumber();
    }

    /** @return the adapter clock as text */
    public String getDate() {
        Date time = info().getUtcTime();
        return time == null ? "Clock not set" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    public String getSlotFWVersion() {
        int version = info().getFirmwareVersion();
        // The major number is the high byte and the minor the low byte, shown as two digits:
        // 0x0205 gives "2.05", and 0x020A gives "2.10".
        return (version >> 8) + "." + String.format("%02d", version & 0xFF);
    }

    public double getSlotFWVersionDouble() {
        // "2.05" parses to 2.05.
        return Double.parseDouble(getSlotFWVersion());
    }

    public boolean isBatteryGood() {
        // Only 1 counts as good; every call asks the device.
        return adminSlot.getAdapterInfo()[0] == 1;
    }

    public boolean isSoftwareAdapter() {
        // Decided by the model text's prefix, which is case-sensitive.
        return info().getModel().startsWith("Software");
    }

    public int getSecurityFlags() {
        return adminSlot.getAdapterInfo()[1];
    }

    /** @return the preset mode 0-3 whose flags match, else 4 (custom) */
    public int getSecurityMode() {
        // Tamper on upgrade, mode locked and user ECC parameters are masked out, so they do not
        // change the mode.
        int options = getSecurityFlags() & ~(Utils.TAMPER_ON_UPGRADE | Utils.MODE_LOCKED | Utils.USER_ECC_PARAMS);
        // The presets are built with those three options off, so they compare with the masked
        // flags; the first match wins.
        for (int mode = 0; mode < 4; mode++)
            if (Utils.getFlagsFromSecurityOptions(mode, false, false, false, 0) == options)
                return mode;
        // Any other combination of flags, custom options included, gives 4.
        return 4;
    }

    public boolean isTamperOnUpgrade() {
        return (getSecurityFlags() & Utils.TAMPER_ON_UPGRADE) != 0;
    }

    public boolean isModeLocked() {
        return (getSecurityFlags() & Utils.MODE_LOCKED) != 0;
    }

    public boolean isUserECCParams() {
        return (getSecurityFlags() & Utils.USER_ECC_PARAMS) != 0;
    }

    public void setSecurityFlags(int flags) throws SessionException {
        call(getSession(), handle -> adminSlot.setSecurityFlags(handle, flags));
    }

    /** @return 0 disabled, 1 single shot, 2 continuous */
    public int getTransportMode() {
        return adminSlot.getAdapterInfo()[2];
    }

    public void setTransportMode(int mode) throws SessionException {
        call(getSession(), handle -> adminSlot.setTransportMode(handle, mode));
    }

    public Clock getClock() throws SessionException {
        // A null session throws here, not at the first clock call. The Clock keeps this session
        // object.
        return new Clock(adminSlot, open(getSession()));
    }

    public EventLog getEventLog() throws SessionException {
        List<Object[]> entries = new ArrayList<Object[]>();
        // Collected through the final list, which the lambda cannot reassign. When the call fails,
        // SessionException is thrown and no EventLog is made.
        call(getSession(), handle -> entries.addAll(adminSlot.getEventLog(handle)));
        return new EventLog(entries);
    }

    public boolean createSlots(KmuSession session, int count) {
        return report(session, handle -> adminSlot.createSlots(handle, count));
    }

    /** @param index the slot's place among the user slots */
    public boolean destroySlot(KmuSession session, int index) {
        // The index counts into the kept slot list, user slots first and the admin slot last, so
        // it is out of date after slots change unless resetSlots ran. An index out of range throws
        // ArrayIndexOutOfBoundsException, which report does not catch.
        return report(session, handle -> adminSlot.deleteSlot(handle, getSlots().get(index).getSlotID()));
    }

    /** Erases every token, PIN and setting on the adapter. */
    public boolean tamper() {
        return report(getSession(), handle -> adminSlot.tamper(handle));
    }

    /**
     * Loads a firmware image file into the adapter.
     *
     * @param restartApp whether the application is to restart in any case
     * @return true when the application must restart: when asked to, or when the upgrade
     *         tampered the adapter (tamper on upgrade)
     */
    public boolean upgradeFirmware(String file, boolean restartApp) throws UpgradeException {
        byte[] image;
        try {
            // The whole image is read into memory before any device call.
            image = Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            throw new UpgradeException("Cannot read the firmware file " + file);
        }
        // Read before the upgrade, because a tamper wipes the settings that would tell.
        boolean tampers = isTamperOnUpgrade();
        try {
            call(getSession(), handle -> adminSlot.upgradeFirmware(handle, image));
        } catch (SessionException e) {
            throw new UpgradeException("Firmware upgrade refused: " + e.getMessage());
        }
        return restartApp || tampers;
    }
}
