package renbevex.tools.common;

import java.util.Date;

import renbevex.cryptoki.Slot;

/**
 * An adapter's clock. A software adapter has none and keeps the host's time.
 */
public class Clock {
    private final Slot slot;
    private final KmuSession session;

    Clock(Slot slot, KmuSession session) {
        this.slot = slot;
        this.session = session;
    }

    public boolean isInitialised() {
        // Reads the token info from the device on each call; a null UTC time means the clock is
        // not set.
        return slot.getTokenInfo().getUtcTime() != null;
    }

    /** @return the adapter clock (null while it is not set), or the host's time when not hardware */
    public Date getTime(boolean hardware) {
        return hardware ? slot.getTokenInfo().getUtcTime() : new Date();
    }

    /** Sets the adapter clock; the host's time, for a software adapter, is not the tool's to set. */
    public void setTime(Date time, boolean hardware) throws SessionException {
        // For a software adapter nothing is sent and nothing is thrown.
        if (hardware)
            KmuAdapter.call(session, handle -> slot.setClock(handle, time));
    }
}
