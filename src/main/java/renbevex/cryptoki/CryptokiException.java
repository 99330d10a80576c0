package renbevex.cryptoki;

import java.lang.reflect.Field;

import hsm.Pkcs11;

/**
 * A PKCS#11 return code other than CKR_OK, with the code's name as its message.
 */
public class CryptokiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CryptokiException(int rv) {
        super(name(rv));
    }

    /** Throws for any return code but CKR_OK. */
    static void check(int rv) {
        if (rv != Pkcs11.CKR_OK)
            throw new CryptokiException(rv);
    }

    /** The name of a return code, as the device library declares it. */
    static String name(int rv) {
        // Only public CKR_ constants are searched. If two share the value, the first that
        // getFields returns wins, and getFields has no set order.
        for (Field field : Pkcs11.class.getFields()) {
            try {
                if (field.getName().startsWith("CKR_") && field.getInt(null) == rv)
                    return field.getName();
            } catch (IllegalAccessException e) {
                // public constants are always readable
            }
        }
        // An unknown code shows in hex: 0x150 gives "CKR 0x150", and -1 gives "CKR 0xffffffff".
        return "CKR 0x" + Integer.toHexString(rv);
    }
}
