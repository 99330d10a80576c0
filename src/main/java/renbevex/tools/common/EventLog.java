package renbevex.tools.common;

import java.util.List;

/**
 * The adapter's event log entries.
 */
public class EventLog {
    private final List<Object[]> entries;

    EventLog(List<Object[]> entries) {
        this.entries = entries;
    }

    /** @return time, operation and outcome of each entry, in the order the adapter recorded them */
    public List<Object[]> getEntries() {
        // Returns the list itself, not a copy, so the caller's changes show in this log.
        return entries;
    }
}
