package renbevex.tools.common;

import javax.swing.JOptionPane;

import renbevex.cryptoki.Cryptoki;

/**
 * The PKCS#11 library's start and end, message dialogs, and the adapter's security flags.
 */
public class Utils {
    /** Security flag bits, as getFlagsFromSecurityOptions sets them. */
    static final int TAMPER_ON_UPGRADE = 1 << 9, MODE_LOCKED = 1 << 10, USER_ECC_PARAMS = 1 << 13;

    /**
     * The option bits of the preset modes: 0 no restrictions; 1 authentication for write, read,
     * delete, key generation and key use (bits 0-4); 2 that and event logging (bits 6-8, 11, 12);
     * 3 all of these and high KAs for key use (bit 5).
     */
    private static final int[] PRESETS = { 0, 0x1F, 0x19DF, 0x19FF };

    public static void initialiseCryptoki() {
        Cryptoki.initialise();
    }

    public static void finaliseCryptoki() {
        Cryptoki.finalise();
    }

    public static void showErrorDialog(String message) {
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoDialog(String message) {
        JOptionPane.showMessageDialog(null, message, "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    /** @return the security flags: one bit per option, bit 0 for the first, in parameter order */
    public static int getFlagsFromSecurityOptions(boolean writeAuthenticationRequired,
            boolean readAuthenticationRequired, boolean deleteRequiresAuthentication,
            boolean generateKeyRequiresAuthentication, boolean useKeyRequiresAuthentication,
            boolean useKeyWithHighKAsRequired, boolean writeRequiresEventLogging,
            boolean addReqEventLoggingForRead, boolean useDevRequiresEventLogging,
            boolean tamperOnUpgrade, boolean modeLocked, boolean ktuRequiresEventLogging,
            boolean kwtRequiresEventLogging, boolean userCanUseECC) {
        boolean[] options = { writeAuthenticationRequired, readAuthenticationRequired,
                deleteRequiresAuthentication, generateKeyRequiresAuthentication,
                useKeyRequiresAuthentication, useKeyWithHighKAsRequired, writeRequiresEventLogging,
                addReqEventLoggingForRead, useDevRequiresEventLogging, tamperOnUpgrade, modeLocked,
                ktuRequiresEventLogging, kwtRequiresEventLogging, userCanUseECC };
        int flags = 0;
        for (int i = 0; i < options.length; i++)
            if (options[i])
                flags |= 1 << i;
        return flags;
    }

    /**
     * @return the security flags of preset mode 0-3 (see PRESETS) with the three options given.
     * One firmware rule: firmware before 2.00 has no user ECC parameters option, so that bit is
     * left out there.
     */
    public static int getFlagsFromSecurityOptions(int mode, boolean tamperOnUpgrade, boolean modeLocked,
            boolean userCanUseECC, double fwVersion) {
        return PRESETS[mode] | (tamperOnUpgrade ? TAMPER_ON_UPGRADE : 0) | (modeLocked ? MODE_LOCKED : 0)
                | (userCanUseECC && fwVersion >= 2.0 ? USER_ECC_PARAMS : 0);
    }
}
