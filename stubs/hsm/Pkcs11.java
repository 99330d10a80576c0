/*
 * STAND-IN for the HSM adapters and the PKCS#11 library that drives them: the native library that
 * a real binding loads. No such device exists here, so this class keeps every adapter, token, PIN,
 * session, setting and event log in memory for the life of the process (it survives C_Finalize, as
 * hardware would). The C_ calls follow PKCS#11 v2.20; the CT_ calls stand for the adapter's own
 * extensions, which need the user of the adapter's admin token logged in. Each call is
 * synchronized, as a thread-safe library is.
 * Settings, system properties read once: hsm.adapters (default 1) and hsm.slots (user slots per
 * adapter, default 2).
 */
package hsm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Pkcs11 {

    public static final int CKR_OK = 0x00;
    public static final int CKR_SLOT_ID_INVALID = 0x03;
    public static final int CKR_ARGUMENTS_BAD = 0x07;
    public static final int CKR_DATA_INVALID = 0x20;
    public static final int CKR_PIN_INCORRECT = 0xA0;
    public static final int CKR_PIN_LEN_RANGE = 0xA2;
    public static final int CKR_SESSION_HANDLE_INVALID = 0xB3;
    public static final int CKR_SESSION_EXISTS = 0xB6;
    public static final int CKR_TOKEN_NOT_RECOGNIZED = 0xE1;
    public static final int CKR_USER_ALREADY_LOGGED_IN = 0x100;
    public static final int CKR_USER_NOT_LOGGED_IN = 0x101;
    public static final int CKR_USER_PIN_NOT_INITIALIZED = 0x102;
    public static final int CKR_USER_TYPE_INVALID = 0x103;
    public static final int CKR_USER_ANOTHER_ALREADY_LOGGED_IN = 0x104;
    /** Vendor defined: the security flags are locked until the adapter is tampered. */
    public static final int CKR_MODE_LOCKED = 0x80000001;

    /** The security flag bits that the adapter itself acts on. */
    private static final int TAMPER_ON_UPGRADE = 1 << 9, MODE_LOCKED = 1 << 10;

    /** A firmware image: one line of text, "HSM-FIRMWARE major.minor", for example HSM-FIRMWARE 2.10. */
    private static final Pattern IMAGE = Pattern.compile("HSM-FIRMWARE (\\d{1,3})\\.(\\d\\d)");
    private static final int MIN_PIN = 4, MAX_PIN = 32;

    /** What C_GetTokenInfo answers. utcTime is null while the adapter clock is not set. */
    public static final class TokenData {
        public String label, manufacturerID, model, serialNumber;
        public int flags, sessionCount, minPinLen, maxPinLen, firmwareVersion;
        public Date utcTime;
    }

    private static final class Token {
        final int slotId;
        final boolean admin;
        final Adapter adapter;
        String label;
        char[] soPin, userPin;
        int loginUser = -1; // -1 nobody, 0 SO, 1 user: shared by every session on the token

        Token(int slotId, boolean admin, Adapter adapter) {
            this.slotId = slotId;
            this.admin = admin;
            this.adapter = adapter;
            erase();
        }

        void erase() {
            label = admin ? "Adapter " + adapter.serial : "";
            soPin = userPin = null;
            loginUser = -1;
        }
    }

    private static final class Adapter {
        final String serial;
        int firmware = 0x200; // major << 8 | minor
        int securityFlags, transportMode;
        Long clockOffset = null; // null until the clock is set
        final List<Token> tokens = new ArrayList<>(); // user slots, then the admin slot last
        final List<Object[]> log = new ArrayList<>(); // time, operation, return code

        Adapter(String serial) {
            this.serial = serial;
        }

        long now() {
            return System.currentTimeMillis() + (clockOffset == null ? 0 : clockOffset);
        }

        int record(String operation, int rv) {
            log.add(new Object[] { new Date(now()), operation, rv });
            return rv;
        }
    }

    private static final List<Adapter> adapters = new ArrayList<>();
    private static final Map<Integer, Token> sessions = new HashMap<>();
    private static int nextSlotId = 0, nextSession = 1;

    static {
        for (int i = 0; i < Integer.getInteger("hsm.adapters", 1); i++) {
            Adapter adapter = new Adapter(String.format("%08d", 41000 + i));
            adapter.tokens.add(new Token(nextSlotId++, true, adapter));
            addSlots(adapter, Integer.getInteger("hsm.slots", 2));
            adapters.add(adapter);
        }
    }

    private Pkcs11() {
    }

    private static void addSlots(Adapter adapter, int count) {
        for (int i = 0; i < count; i++)
            adapter.tokens.add(adapter.tokens.size() - 1, new Token(nextSlotId++, false, adapter));
    }

    private static Token token(int slotId) {
        for (Adapter adapter : adapters)
            for (Token token : adapter.tokens)
                if (token.slotId == slotId)
                    return token;
        return null;
    }

    private static boolean badLength(char[] pin) {
        return pin == null || pin.length < MIN_PIN || pin.length > MAX_PIN;
    }

    /** The adapter whose admin token the session is on with the user logged in, else null. */
    private static Adapter adapterUser(int session) {
        Token token = sessions.get(session);
        return token != null && token.admin && token.loginUser == 1 ? token.adapter : null;
    }

    /**
     * This stub always returns CKR_OK, unlike PKCS#11, where a second call without C_Finalize
     * returns CKR_CRYPTOKI_ALREADY_INITIALIZED. No call here checks that initialisation was done.
     */
    public static synchronized int C_Initialize() {
        return CKR_OK;
    }

    /** Closes every session, which logs every token out. */
    public static synchronized int C_Finalize() {
        for (Token token : sessions.values())
            token.loginUser = -1;
        sessions.clear();
        return CKR_OK;
    }

    /**
     * tokenPresent is ignored; every slot here holds a token, so PKCS#11 would list the same
     * slots.
     */
    public static synchronized int C_GetSlotList(boolean tokenPresent, List<Integer> slotList) {
        for (Adapter adapter : adapters)
            for (Token token : adapter.tokens)
                slotList.add(token.slotId);
        return CKR_OK;
    }

    public static synchronized int C_GetTokenInfo(int slotId, TokenData info) {
        Token token = token(slotId);
        if (token == null)
            return CKR_SLOT_ID_INVALID;
        Adapter adapter = token.adapter;
        info.label = token.label;
        info.manufacturerID = "In-memory HSM stand-in";
        info.model = "HSM adapter";
        info.serialNumber = adapter.serial;
        info.flags = 0x4 | 0x40 // CKF_LOGIN_REQUIRED, CKF_CLOCK_ON_TOKEN
                | (token.soPin != null ? 0x400 : 0) // CKF_TOKEN_INITIALIZED
                | (token.userPin != null ? 0x8 : 0) // CKF_USER_PIN_INITIALIZED
                | (token.admin ? 0x10000000 : 0); // the admin token
        info.sessionCount = (int) sessions.values().stream().filter(token::equals).count();
        info.minPinLen = MIN_PIN;
        info.maxPinLen = MAX_PIN;
        info.firmwareVersion = adapter.firmware;
        info.utcTime = adapter.clockOffset == null ? null : new Date(adapter.now());
        return CKR_OK;
    }

    /**
     * flags are ignored here; PKCS#11 requires CKF_SERIAL_SESSION and marks a session read-only
     * unless CKF_RW_SESSION is set, so this stub never returns CKR_SESSION_READ_ONLY_EXISTS.
     */
    public static synchronized int C_OpenSession(int slotId, int flags, int[] session) {
        Token token = token(slotId);
        if (token == null)
            return CKR_SLOT_ID_INVALID;
        session[0] = nextSession++;
        sessions.put(session[0], token);
        return CKR_OK;
    }

    /** Closing the last session on a token logs it out. */
    public static synchronized int C_CloseSession(int session) {
        Token token = sessions.remove(session);
        if (token == null)
            return CKR_SESSION_HANDLE_INVALID;
        if (!sessions.containsValue(token))
            token.loginUser = -1;
        return CKR_OK;
    }

    /** state: 2 CKS_RW_PUBLIC_SESSION, 3 CKS_RW_USER_FUNCTIONS or 4 CKS_RW_SO_FUNCTIONS. */
    public static synchronized int C_GetSessionInfo(int session, int[] state) {
        Token token = sessions.get(session);
        if (token == null)
            return CKR_SESSION_HANDLE_INVALID;
        state[0] = token.loginUser == 0 ? 4 : token.loginUser == 1 ? 3 : 2;
        return CKR_OK;
    }

    public static synchronized int C_Login(int session, int userType, char[] pin) {
        Token token = sessions.get(session);
        if (token == null)
            return CKR_SESSION_HANDLE_INVALID;
        int rv = token.loginUser == userType ? CKR_USER_ALREADY_LOGGED_IN
                : token.loginUser != -1 ? CKR_USER_ANOTHER_ALREADY_LOGGED_IN
                : userType != 0 && userType != 1 ? CKR_USER_TYPE_INVALID
                : token.soPin == null ? CKR_TOKEN_NOT_RECOGNIZED
                : userType == 1 && token.userPin == null ? CKR_USER_PIN_NOT_INITIALIZED
                : Arrays.equals(pin, userType == 0 ? token.soPin : token.userPin) ? CKR_OK
                : CKR_PIN_INCORRECT;
        if (rv == CKR_OK)
            token.loginUser = userType;
        return token.adapter.record((userType == 0 ? "SO" : "User") + " login, slot " + token.slotId, rv);
    }

    public static synchronized int C_Logout(int session) {
        Token token = sessions.get(session);
        if (token == null)
            return CKR_SESSION_HANDLE_INVALID;
        if (token.loginUser == -1)
            return CKR_USER_NOT_LOGGED_IN;
        token.loginUser = -1;
        return CKR_OK;
    }

    /** Initialises a new token with pin as its SO PIN; an initialised one needs its SO PIN. */
    public static synchronized int C_InitToken(int slotId, char[] pin, String label) {
        Token token = token(slotId);
        if (token == null)
            return CKR_SLOT_ID_INVALID;
        int rv = sessions.containsValue(token) ? CKR_SESSION_EXISTS
                : token.soPin != null && !Arrays.equals(pin, token.soPin) ? CKR_PIN_INCORRECT
                : badLength(pin) ? CKR_PIN_LEN_RANGE
                : CKR_OK;
        if (rv == CKR_OK) {
            token.soPin = pin.clone();
            token.userPin = null;
            token.label = label;
        }
        return token.adapter.record("Initialise token, slot " + slotId, rv);
    }

    public static synchronized int C_InitPIN(int session, char[] pin) {
        Token token = sessions.get(session);
        if (token == null)
            return CKR_SESSION_HANDLE_INVALID;
        int rv = token.loginUser != 0 ? CKR_USER_NOT_LOGGED_IN : badLength(pin) ? CKR_PIN_LEN_RANGE : CKR_OK;
        if (rv == CKR_OK)
            token.userPin = pin.clone();
        return token.adapter.record("Initialise user PIN, slot " + token.slotId, rv);
    }

    /** Changes the PIN of the user logged in, or the user PIN when nobody is. */
    public static synchronized int C_SetPIN(int session, char[] oldPin, char[] newPin) {
        Token token = sessions.get(session);
        if (token == null)
            return CKR_SESSION_HANDLE_INVALID;
        boolean so = token.loginUser == 0;
        char[] current = so ? token.soPin : token.userPin;
        int rv = current == null ? CKR_USER_PIN_NOT_INITIALIZED
                : !Arrays.equals(oldPin, current) ? CKR_PIN_INCORRECT
                : badLength(newPin) ? CKR_PIN_LEN_RANGE
                : CKR_OK;
        if (rv == CKR_OK && so)
            token.soPin = newPin.clone();
        else if (rv == CKR_OK)
            token.userPin = newPin.clone();
        return token.adapter.record((so ? "SO" : "User") + " PIN change, slot " + token.slotId, rv);
    }

    /** info: battery good (1) or low (0), security flags, transport mode. */
    public static synchronized int CT_GetAdapterInfo(int slotId, int[] info) {
        Token token = token(slotId);
        if (token == null)
            return CKR_SLOT_ID_INVALID;
        info[0] = 1;
        info[1] = token.adapter.securityFlags;
        info[2] = token.adapter.transportMode;
        return CKR_OK;
    }

    /** The slots of the adapter that holds slotId: its user slots, then its admin slot. */
    public static synchronized int CT_GetAdapterSlots(int slotId, List<Integer> slotList) {
        Token token = token(slotId);
        if (token == null)
            return CKR_SLOT_ID_INVALID;
        for (Token t : token.adapter.tokens)
            slotList.add(t.slotId);
        return CKR_OK;
    }

    public static synchronized int CT_SetSecurityFlags(int session, int flags) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        int rv = (adapter.securityFlags & MODE_LOCKED) != 0 ? CKR_MODE_LOCKED : CKR_OK;
        if (rv == CKR_OK)
            adapter.securityFlags = flags;
        return adapter.record("Set security flags 0x" + Integer.toHexString(flags), rv);
    }

    public static synchronized int CT_SetTransportMode(int session, int mode) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        int rv = mode < 0 || mode > 2 ? CKR_ARGUMENTS_BAD : CKR_OK;
        if (rv == CKR_OK)
            adapter.transportMode = mode;
        return adapter.record("Set transport mode " + mode, rv);
    }

    public static synchronized int CT_SetClock(int session, long time) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        adapter.clockOffset = time - System.currentTimeMillis();
        return adapter.record("Set clock", CKR_OK);
    }

    /** entries: time (Date), operation (String) and return code (Integer), oldest first. */
    public static synchronized int CT_GetEventLog(int session, List<Object[]> entries) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        for (Object[] entry : adapter.log)
            entries.add(entry.clone());
        return CKR_OK;
    }

    public static synchronized int CT_PurgeEventLog(int session) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        adapter.log.clear();
        return CKR_OK;
    }

    public static synchronized int CT_CreateSlots(int session, int count) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        int rv = count < 1 ? CKR_ARGUMENTS_BAD : CKR_OK;
        if (rv == CKR_OK)
            addSlots(adapter, count);
        return adapter.record("Create " + count + " slots", rv);
    }

    /** Deletes a user slot of the adapter, closing the sessions on it. */
    public static synchronized int CT_DeleteSlot(int session, int slotId) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        Token token = token(slotId);
        int rv = token == null || token.adapter != adapter || token.admin ? CKR_SLOT_ID_INVALID : CKR_OK;
        if (rv == CKR_OK) {
            sessions.values().removeIf(token::equals);
            adapter.tokens.remove(token);
        }
        return adapter.record("Delete slot " + slotId, rv);
    }

    public static synchronized int CT_Tamper(int session) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        tamper(adapter);
        return CKR_OK;
    }

    /** Erases every token, PIN and setting of the adapter; its sessions stay open, logged out. */
    private static void tamper(Adapter adapter) {
        for (Token token : adapter.tokens)
            token.erase();
        adapter.securityFlags = adapter.transportMode = 0;
        adapter.clockOffset = null;
        adapter.record("Tamper", CKR_OK);
    }

    /** Runs the image at once; with the tamper-on-upgrade flag set, the upgrade tampers the adapter. */
    public static synchronized int CT_UpgradeFirmware(int session, byte[] image) {
        Adapter adapter = adapterUser(session);
        if (adapter == null)
            return CKR_USER_NOT_LOGGED_IN;
        Matcher m = IMAGE.matcher(new String(image, StandardCharsets.US_ASCII).trim());
        int rv = m.matches() ? CKR_OK : CKR_DATA_INVALID;
        if (rv == CKR_OK)
            adapter.firmware = Integer.parseInt(m.group(1)) << 8 | Integer.parseInt(m.group(2));
        adapter.record("Upgrade firmware", rv);
        if (rv == CKR_OK && (adapter.securityFlags & TAMPER_ON_UPGRADE) != 0)
            tamper(adapter);
        return rv;
    }
}
