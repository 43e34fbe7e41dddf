/*
 * Immutable row value; workSpecId may be null, and such a row is stored with a NULL id.
 */
package systemid;

/**
 * One SystemIdInfo row: the work's id and the system id it was given.
 */
public final class SystemIdRecord {
    public final String workSpecId;
    public final int systemId;

    public SystemIdRecord(String workSpecId, int systemId) {
        this.workSpecId = workSpecId;
        this.systemId = systemId;
    }
}
