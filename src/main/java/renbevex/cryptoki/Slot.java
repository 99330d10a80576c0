package renbevex.cryptoki;

import static renbevex.cryptoki.CryptokiException.check;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hsm.Pkcs11;

/**
 * A slot and the calls made on its token, its sessions and its adapter. Every call throws
 * CryptokiException when the device refuses it.
 */
public class Slot {
    private final int slotID;

    Slot(int slotID) {
        this.slotID = slotID;
    }

    public int getSlotID() {
        return slotID;
    }

    public TokenInfo getTokenInfo() {
        Pkcs11.TokenData d = new Pkcs11.TokenData();
        check(Pkcs11.C_GetTokenInfo(slotID, d));
        // The arguments go by position. d.sessionCount fills two places and seven places get 0, so
        // reordering TokenInfo's constructor shifts values with no compile error where the types
        // agree.
        return new TokenInfo(d.label, d.manufacturerID, d.model, d.serialNumber, d.flags, 0,
                d.sessionCount, 0, d.sessionCount, d.maxPinLen, d.minPinLen, 0, 0, 0, 0, 0,
                d.firmwareVersion, d.utcTime);
    }

    /** @return the new session's handle */
    public int openSession(int flags) {
        // A one-element array carries the new handle out of the call.
        int[] session = new int[1];
        check(Pkcs11.C_OpenSession(slotID, flags, session));
        return session[0];
    }

    public void closeSession(int session) {
        check(Pkcs11.C_CloseSession(session));
    }

    /** @return who is logged in to the session's token: 0 SO, 1 user, -1 nobody */
    public int getUserType(int session) {
        int[] state = new int[1];
        check(Pkcs11.C_GetSessionInfo(session, state));
        // Maps the session state to a user type: 4 gives 0, 1 or 3 give 1, and any other state
        // gives -1.
        return state[0] == 4 ? 0 : state[0] == 1 || state[0] == 3 ? 1 : -1;
    }

    public void login(int session, int userType, char[] pin) {
        check(Pkcs11.C_Login(session, userType, pin));
    }

    public void logout(int session) {
        check(Pkcs11.C_Logout(session));
    }

    public void initToken(char[] soPin, String label) {
        check(Pkcs11.C_InitToken(slotID, soPin, label));
    }

    public void initPin(int session, char[] pin) {
        check(Pkcs11.C_InitPIN(session, pin));
    }

    public void setPin(int session, char[] oldPin, char[] newPin) {
        check(Pkcs11.C_SetPIN(session, oldPin, newPin));
    }

    /** @return the adapter's battery status (1 good), security flags and transport mode */
    public int[] getAdapterInfo() {
        // KmuAdapter reads indexes 0, 1 and 2 of this array. Each call asks the device again.
        int[] info = new int[3];
        check(Pkcs11.CT_GetAdapterInfo(slotID, info));
        return info;
    }

    /** @return the slots of this slot's adapter: its user slots, then its admin slot */
    public Slot[] getAdapterSlots() {
        List<Integer> ids = new ArrayList<Integer>();
        check(Pkcs11.CT_GetAdapterSlots(slotID, ids));
        return Cryptoki.slots(ids);
    }

    public void setSecurityFlags(int session, int flags) {
        check(Pkcs11.CT_SetSecurityFlags(session, flags));
    }

    public void setTransportMode(int session, int mode) {
        check(Pkcs11.CT_SetTransportMode(session, mode));
    }

    public void setClock(int session, Date time) {
        // Sent as milliseconds since the epoch. A null time throws NullPointerException before the
        // device is called.
        check(Pkcs11.CT_SetClock(session, time.getTime()));
    }

    /** @return the adapter's log entries, oldest first: time, operation and outcome */
    public List<Object[]> getEventLog(int session) {
        List<Object[]> entries = new ArrayList<Object[]>();
        check(Pkcs11.CT_GetEventLog(session, entries));
        // Rewrites each entry in place: its third element, an Integer return code, becomes "OK" or
        // the code's name. A third element that is not an Integer throws ClassCastException.
        for (Object[] entry : entries) {
            int rv = (Integer) entry[2];
            entry[2] = rv == Pkcs11.CKR_OK ? "OK" : CryptokiException.name(rv);
        }
        return entries;
    }

    public void purgeEventLog(int session) {
        check(Pkcs11.CT_PurgeEventLog(session));
    }

    public void createSlots(int session, int count) {
        check(Pkcs11.CT_CreateSlots(session, count));
    }

    public void deleteSlot(int session, int slotId) {
        check(Pkcs11.CT_DeleteSlot(session, slotId));
    }

    public void tamper(int session) {
        check(Pkcs11.CT_Tamper(session));
    }

    public void upgradeFirmware(int session, byte[] image) {
        check(Pkcs11.CT_UpgradeFirmware(session, image));
    }
}
