package renbevex.tools.common;

import java.util.HashMap;
import java.util.Map;

import renbevex.cryptoki.Slot;

/**
 * Hands out the one KmuToken of each slot, so a session opened in one place is the one the next
 * finds.
 */
public class KmuFactory {
    private static final Map<Integer, KmuToken> tokens = new HashMap<Integer, KmuToken>();

    /** Starts a new list after the slots are scanned: each slot's token is built when first asked for. */
    public static void initSlotList() {
        tokens.clear();
    }

    static KmuToken getToken(Slot slot) {
        return tokens.computeIfAbsent(slot.getSlotID(), id -> new KmuToken(slot));
    }
}
