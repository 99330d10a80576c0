package renbevex.tools.common;

import renbevex.cryptoki.Slot;
import renbevex.cryptoki.TokenInfo;

/**
 * A slot as the tool shows it.
 */
public class KmuSlot {
    private final Slot slot;

    public KmuSlot(Slot slot) {
        this.slot = slot;
    }

    public KmuToken getToken() {
        return KmuFactory.getToken(slot);
    }

    public String getDescription() {
        TokenInfo info = slot.getTokenInfo();
        return info.getModel() + " " + info.getSerialNumber();
    }

    public int getSlotID() {
        return slot.getSlotID();
    }
}
