/*
 * Callback telling an implementer whether a band sync is running.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

public interface SyncingStatus {
    void updateSyncingStatus(boolean syncing);
}
