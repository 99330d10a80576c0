package renbevex.cryptoki;

import static renbevex.cryptoki.CryptokiException.check;

import java.util.ArrayList;
import java.util.List;

import hsm.Pkcs11;

/**
 * The PKCS#11 library: its start, its end and its slots.
 */
public class Cryptoki {

    public static void initialise() {
        check(Pkcs11.C_Initialize());
    }

    /** Closes every session of this process. */
    public static void finalise() {
        check(Pkcs11.C_Finalize());
    }

    /**
     * Each call makes new Slot objects holding only the id, so two Slots for the same id behave
     * alike.
     */
    public static Slot[] getSlotList(boolean tokenPresent) {
        List<Integer> ids = new ArrayList<Integer>();
        check(Pkcs11.C_GetSlotList(tokenPresent, ids));
        return slots(ids);
    }

    /**
     * Makes no device call, so an id with no slot fails only at the first call on it.
     */
    public static Slot getSlot(int slotID) {
        return new Slot(slotID);
    }

    /**
     * Keeps the order of ids; Slot.getAdapterSlots uses it too.
     */
    static Slot[] slots(List<Integer> ids) {
        return ids.stream().map(Slot::new).toArray(Slot[]::new);
    }
}
