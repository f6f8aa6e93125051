/*
 * Decides which status changes a request of type INSTALL, RELOCATE or DEINSTALL may make, using
 * boolean transition tables indexed by current and new status ID. A lazily built singleton fills
 * the tables once from the current user's types. Each type writes its transitions into the same
 * shared tables, so a user with several types gets the union of them. In B_BAT_MODE an anonymous
 * subclass swaps the table lookups for fixed rules. Callers either ask for the reachable statuses,
 * ask whether any exists, or check one change, and a main-database disconnect drops the singleton
 * so the next getInstance rebuilds it.
 */
package com.solroren.sw.supervisor.requests.relocation;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every instance method reads only the tables filled in the constructor, so results are fixed for
 * the life of the singleton.
 */
public class RelocationStatusMatrix {

    public enum UserType {
        M2,
        M3
    }

    /**
     * Install and relocate tables are 15 by 15, so their status IDs must lie in 0..14; a larger or
     * negative ID throws ArrayIndexOutOfBoundsException in every lookup below.
     */
    private final int mMatrixSize = 15;
    /**
     * The deinstall table only accepts status IDs 0..7.
     */
    private final int mDeinstallMatrixSize = 8;
    // Allowed transitions, indexed as [current status ID][new status ID]
    private final boolean mFullInstallMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private final boolean mDocsMissingInstallMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private final boolean mShortInstallMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private final boolean mFullRelocateMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private final boolean mDocsMissingRelocateMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private final boolean mShortRelocateMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private final boolean mDeinstallMatrix[][] = new boolean[mDeinstallMatrixSize][mDeinstallMatrixSize];
    public int INSTALLATION_STATUS_NEW = 1;
    public int RELOCATION_STATUS_NEW = 1;
    /**
     * Kept in a field so that observe and unobserve receive the same Runnable object; writing
     * this::onDbDisconnecting twice would create two distinct objects.
     */
    private final Runnable mMainDbDisconnectingUpdate = this::onDbDisconnecting;

    /**
     * Stays null when the no-argument constructor is used, as in the B_BAT_MODE subclass, so
     * getUserTypes then returns null.
     */
    private UserType[] mUserTypes;

    private static RelocationStatusMatrix instance = null;

    private RelocationStatusMatrix() {
    }

    /**
     * Each type's init only sets entries to true and never clears them, so the order of types does
     * not matter and the tables end up as a union. For example, with M2 and M3 the full install
     * row 9 allows 10 (from M2) plus 11 and 12 (from M3).
     */
    private RelocationStatusMatrix(final UserType... userTypes) {
        for (UserType userType : userTypes) {
            init(userType);
        }
        mUserTypes = userTypes;
    }

    private RelocationStatusMatrix(final UserType userType) {
        init(userType);
    }

    /**
     * Builds the singleton on first use and keeps it until the main database disconnects. Outside
     * B_BAT_MODE the tables come from the user types reported at that moment.
     */
    public static RelocationStatusMatrix getInstance() {
        if (instance == null) {
            if (!Preferences.getObj().B_BAT_MODE.get()) {
                instance = new RelocationStatusMatrix(DbRequestRelocation.getCurrentUserTypes());
            } else {
                // B_BAT_MODE ignores user types and tables: status 1 is the only starting point
                // and 40 and 41 are the only targets, for every request type.
                instance = new RelocationStatusMatrix() {

                    private final boolean mIsAMSV = DbPosEquipment.isBatAMSV();

                    @Override
                    public boolean checkIfUserCanWorkWithRepairsRequest() {
                        return mIsAMSV;
                    }

                    @Override
                    public boolean checkIfUserIs(UserType userType) {
                        return false;
                    }

                    @Override
                    public Integer[] getAvailableStatuses(final HashMap<String, Integer> statusesIDs, final DetailsActivity.RequestType requestType, final HashMap<String, boolean[]> requestsState) {
                        for (Map.Entry<String, Integer> entry : statusesIDs.entrySet()) {
                            if (entry.getValue() == 1) {
                                return new Integer[]{40, 41};
                            }
                        }
                        return new Integer[]{};
                    }

                    @Override
                    public Integer[] getAvailableStatuses(final DetailsActivity.RequestType requestType, final int currentStatusID, final boolean isComplete, final boolean docsComplete) {
                        return currentStatusID == 1 ? new Integer[]{40, 41} : new Integer[]{};
                    }

                    @Override
                    public boolean hasAvailableStatuses(final DetailsActivity.RequestType requestType, final int currentStatusID, final boolean isComplete, final boolean docsComplete) {
                        return (currentStatusID == 1);
                    }

                    @Override
                    public boolean canChangeStatus(final DetailsActivity.RequestType requestType, final int currentStatusID, final int newStatusID, final boolean isComplete, final boolean docsComplete) {
                        return currentStatusID == 1 && (newStatusID == 40 || newStatusID == 41);
                    }
                };
            }
            // Registered once per built instance, and onDbDisconnecting removes it again, so a
            // rebuilt singleton never leaves a stale listener behind.
            Notifier.mainDbDisconnecting.observe(instance.mMainDbDisconnectingUpdate);
        }
        return instance;
    }

    public UserType[] getUserTypes() {
        return mUserTypes;
    }

    /**
     * Linear scan over the types given at construction; a user with no types always gets false.
     */
    public boolean checkIfUserIs(final UserType userType) {
        for (UserType ut : mUserTypes) {
            if (ut == userType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any assigned user type grants this, because the check only tests for a non-empty array.
     */
    public boolean checkIfUserCanWorkWithRepairsRequest() {
        return mUserTypes.length > 0;
    }

    /**
     * Dispatches to the table lookup for the request type; ids stays null for a request type the
     * switch does not handle. For INSTALL with an M2 user at status 1, it returns 8 and 10 when
     * complete with docs, 9 and 10 when docs are missing, and 8 and 10 when incomplete.
     */
    public Integer[] getAvailableStatuses(final DetailsActivity.RequestType requestType, final int currentStatusID, final boolean isComplete, final boolean docsComplete) {
        Integer ids[] = null;
        switch (requestType) {
            case INSTALL:
                ids = getAvailableStatusesForInstall(currentStatusID, isComplete, docsComplete);
                break;
            case RELOCATE:
                ids = getAvailableStatusesForRelocate(currentStatusID, isComplete, docsComplete);
                break;
            case DEINSTALL:
                ids = getAvailableStatusesForDeinstall(currentStatusID);
                break;
        }
        return ids;
    }

    /**
     * Multi-request variant: statusesIDs maps a request key to its current status, and
     * requestsState maps the same key to its flags. The result is every status that at least one
     * request could move to.
     */
    public Integer[] getAvailableStatuses(final HashMap<String, Integer> statusesIDs, final DetailsActivity.RequestType requestType, final HashMap<String, boolean[]> requestsState) {
        Integer ids[] = null;
        switch (requestType) {
            case INSTALL:
                ids = getAvailableStatusesForInstall(statusesIDs, requestsState);
                break;
            case RELOCATE:
                ids = getAvailableStatusesForRelocate(statusesIDs, requestsState);
                break;
            case DEINSTALL:
                ids = getAvailableStatusesForDeinstall(statusesIDs);
                break;
        }
        return ids;
    }

    /**
     * Returns true at the first allowed target, giving the same answer as checking whether
     * getAvailableStatuses is non-empty without building the array.
     */
    public boolean hasAvailableStatuses(final DetailsActivity.RequestType requestType, final int currentStatusID, final boolean isComplete, final boolean docsComplete) {
        switch (requestType) {
            case INSTALL:
                for (int i = 0; i < mMatrixSize; i++) {
                    // Table choice: incomplete uses the short table whatever docsComplete is, and
                    // complete picks the full or docs-missing table by docsComplete.
                    if ((isComplete ? (docsComplete ? mFullInstallMatrix[currentStatusID][i] : mDocsMissingInstallMatrix[currentStatusID][i]) : mShortInstallMatrix[currentStatusID][i])) {
                        return true;
                    }
                }
                break;
            case RELOCATE:
                for (int i = 0; i < mMatrixSize; i++) {
                    if ((isComplete ? (docsComplete ? mFullRelocateMatrix[currentStatusID][i] : mDocsMissingRelocateMatrix[currentStatusID][i]) : mShortRelocateMatrix[currentStatusID][i])) {
                        return true;
                    }
                }
                break;
            // DEINSTALL ignores both flags, since only one deinstall table exists.
            case DEINSTALL:
                for (int i = 0; i < mDeinstallMatrixSize; i++) {
                    if (mDeinstallMatrix[currentStatusID][i]) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Looks up a single cell, so newStatusID must also be inside the table range. For example, an
     * M2 user can move an incomplete install from 10 to 8 but not from 4 to 9, because the short
     * table has no row 4 entries.
     */
    public boolean canChangeStatus(final DetailsActivity.RequestType requestType, final int currentStatusID, final int newStatusID, final boolean isComplete, final boolean docsComplete) {
        boolean canChange = false;
        switch (requestType) {
            case INSTALL:
                canChange = (isComplete ? (docsComplete ? mFullInstallMatrix[currentStatusID][newStatusID] : mDocsMissingInstallMatrix[currentStatusID][newStatusID]) : mShortInstallMatrix[currentStatusID][newStatusID]);
                break;
            case RELOCATE:
                canChange = (isComplete ? (docsComplete ? mFullRelocateMatrix[currentStatusID][newStatusID] : mDocsMissingRelocateMatrix[currentStatusID][newStatusID]) : mShortRelocateMatrix[currentStatusID][newStatusID]);
                break;
            case DEINSTALL:
                canChange = mDeinstallMatrix[currentStatusID][newStatusID];
                break;
        }
        return canChange;
    }

    /**
     * Collects the column indexes of true cells in the chosen row. The HashSet gives no guaranteed
     * order, so callers should not rely on the order of the returned array.
     */
    private Integer[] getAvailableStatusesForInstall(final int currentStatusID, final boolean isComplete, final boolean docsComplete) {
        Set<Integer> integerSet = new HashSet<>();
        for (int i = 0; i < mMatrixSize; i++) {
            if (isComplete ? (docsComplete ? mFullInstallMatrix[currentStatusID][i] : mDocsMissingInstallMatrix[currentStatusID][i]) : mShortInstallMatrix[currentStatusID][i]) {
                integerSet.add(i);
            }
        }
        // Presizing the array lets toArray fill it in place rather than allocate another.
        Integer[] integers = new Integer[integerSet.size()];
        return integerSet.toArray(integers);
    }

    /**
     * Loops over every target status and every request. Each request picks its own table from
     * flags[0] (complete) and flags[1] (docs complete), so mixed requests are allowed.
     */
    private Integer[] getAvailableStatusesForInstall(final HashMap<String, Integer> statusesIDs, final HashMap<String, boolean[]> requestsState) {
        Set<Integer> integerSet = new HashSet<>();
        for (int h = 0; h < mMatrixSize; h++) {
            for (Map.Entry<String, Integer> entry : statusesIDs.entrySet()) {
                // Each key in statusesIDs needs a matching flags entry with at least two elements.
                boolean flags[] = requestsState.get(entry.getKey());
                int i = entry.getValue();
                // Example: request A at 1 with flags {true, true} gives 8 and 10, and request B at
                // 4 with flags {true, false} gives 9 and 10; the set merges them into 8, 9 and 10.
                if (flags[0] ? (flags[1] ? mFullInstallMatrix[i][h] : mDocsMissingInstallMatrix[i][h]) : mShortInstallMatrix[i][h]) {
                    integerSet.add(h);
                }
            }
        }
        Integer[] integers = new Integer[integerSet.size()];
        return integerSet.toArray(integers);
    }

    /**
     * Same row scan as the install variant, but over the 8-wide deinstall table: from 1 or 2 it
     * yields 4 and 5, and from 4 only 5.
     */
    private Integer[] getAvailableStatusesForDeinstall(final int currentStatusID) {
        Set<Integer> integerSet = new HashSet<>();
        for (int i = 0; i < mDeinstallMatrixSize; i++) {
            if (mDeinstallMatrix[currentStatusID][i]) {
                integerSet.add(i);
            }
        }
        Integer[] integers = new Integer[integerSet.size()];
        return integerSet.toArray(integers);
    }

    /**
     * Union over all requests' current statuses; the deinstall table needs no per-request flags.
     */
    private Integer[] getAvailableStatusesForDeinstall(HashMap<String, Integer> statusesIDs) {
        Set<Integer> integerSet = new HashSet<>();
        for (int i = 0; i < mDeinstallMatrixSize; i++) {
            for (Integer entry : statusesIDs.values()) {
                if (mDeinstallMatrix[entry][i]) {
                    integerSet.add(i);
                }
            }
        }
        Integer[] integers = new Integer[integerSet.size()];
        return integerSet.toArray(integers);
    }

    /**
     * Mirrors the install lookup using the relocate tables, which for M2 use targets 7, 8 and 9 in
     * place of install's 8, 9 and 10.
     */
    private Integer[] getAvailableStatusesForRelocate(final int currentStatusID, final boolean isComplete, final boolean docsComplete) {
        Set<Integer> integerSet = new HashSet<>();
        for (int i = 0; i < mMatrixSize; i++) {
            if (isComplete ? (docsComplete ? mFullRelocateMatrix[currentStatusID][i] : mDocsMissingRelocateMatrix[currentStatusID][i]) : mShortRelocateMatrix[currentStatusID][i]) {
                integerSet.add(i);
            }
        }
        Integer[] integers = new Integer[integerSet.size()];
        return integerSet.toArray(integers);
    }

    /**
     * Same union across requests as the install variant, reading the relocate tables.
     */
    private Integer[] getAvailableStatusesForRelocate(final HashMap<String, Integer> statusesIDs, final HashMap<String, boolean[]> requestsState) {
        Set<Integer> integerSet = new HashSet<>();
        for (int h = 0; h < mMatrixSize; h++) {
            for (Map.Entry<String, Integer> entry : statusesIDs.entrySet()) {
                boolean flags[] = requestsState.get(entry.getKey());
                int i = entry.getValue();
                if (flags[0] ? (flags[1] ? mFullRelocateMatrix[i][h] : mDocsMissingRelocateMatrix[i][h]) : mShortRelocateMatrix[i][h]) {
                    integerSet.add(h);
                }
            }
        }
        Integer[] integers = new Integer[integerSet.size()];
        return integerSet.toArray(integers);
    }

    /**
     * The deinstall table is filled for every type. Filling it again for a second type sets the
     * same cells and changes nothing.
     */
    private void init(final UserType userType) {
        switch (userType) {
            case M2:
                initM2Matrix();
                break;
            case M3:
                initM3Matrix();
                break;
        }
        initDeinstallMatrix();
    }

    private void initM2Matrix() {
        initM2InstallMatrix();
        initM2RelocateMatrix();
    }

    private void initM3Matrix() {
        initM3InstallMatrix();
        initM3RelocateMatrix();
    }

    /**
     * The M2 install rules. Compared with the full table, the docs-missing table allows 1 to 9 in
     * place of 1 to 8, and it drops 2 to 8 and 10 to 8. The short table has no transitions out of
     * 4 or 9.
     */
    private void initM2InstallMatrix() {
        mFullInstallMatrix[1][8] = true;
        mFullInstallMatrix[1][10] = true;
        mFullInstallMatrix[2][8] = true;
        mFullInstallMatrix[2][10] = true;
        mFullInstallMatrix[4][9] = true;
        mFullInstallMatrix[4][10] = true;
        mFullInstallMatrix[8][10] = true;
        mFullInstallMatrix[9][10] = true;
        mFullInstallMatrix[10][8] = true;

        mDocsMissingInstallMatrix[1][9] = true;
        mDocsMissingInstallMatrix[1][10] = true;
        mDocsMissingInstallMatrix[2][10] = true;
        mDocsMissingInstallMatrix[4][9] = true;
        mDocsMissingInstallMatrix[4][10] = true;
        mDocsMissingInstallMatrix[8][10] = true;
        mDocsMissingInstallMatrix[9][10] = true;

        mShortInstallMatrix[1][8] = true;
        mShortInstallMatrix[1][10] = true;
        mShortInstallMatrix[2][8] = true;
        mShortInstallMatrix[2][10] = true;
        mShortInstallMatrix[8][10] = true;
        mShortInstallMatrix[10][8] = true;
    }

    private void initM2RelocateMatrix() {
        mFullRelocateMatrix[1][7] = true;
        mFullRelocateMatrix[1][9] = true;
        mFullRelocateMatrix[2][7] = true;
        mFullRelocateMatrix[2][9] = true;
        mFullRelocateMatrix[4][8] = true;
        mFullRelocateMatrix[4][9] = true;
        mFullRelocateMatrix[7][9] = true;
        mFullRelocateMatrix[8][9] = true;
        mFullRelocateMatrix[9][7] = true;

        mDocsMissingRelocateMatrix[1][8] = true;
        mDocsMissingRelocateMatrix[1][9] = true;
        mDocsMissingRelocateMatrix[2][9] = true;
        mDocsMissingRelocateMatrix[4][8] = true;
        mDocsMissingRelocateMatrix[4][9] = true;
        mDocsMissingRelocateMatrix[7][9] = true;
        mDocsMissingRelocateMatrix[8][9] = true;

        mShortRelocateMatrix[1][7] = true;
        mShortRelocateMatrix[1][9] = true;
        mShortRelocateMatrix[2][7] = true;
        mShortRelocateMatrix[2][9] = true;
        mShortRelocateMatrix[7][9] = true;
        mShortRelocateMatrix[9][7] = true;
    }

    /**
     * M3 only adds moves out of 9 and 11 to the complete tables; an incomplete request has no M3
     * transitions because the short table is untouched.
     */
    private void initM3InstallMatrix() {
        mFullInstallMatrix[9][11] = true;
        mFullInstallMatrix[9][12] = true;
        mFullInstallMatrix[11][12] = true;

        mDocsMissingInstallMatrix[9][11] = true;
        mDocsMissingInstallMatrix[9][12] = true;
        mDocsMissingInstallMatrix[11][12] = true;
    }

    /**
     * The relocate rules for M3 follow the same pattern as its install rules, shifted down by one
     * status ID.
     */
    private void initM3RelocateMatrix() {
        mFullRelocateMatrix[8][10] = true;
        mFullRelocateMatrix[8][11] = true;
        mFullRelocateMatrix[10][11] = true;

        mDocsMissingRelocateMatrix[8][10] = true;
        mDocsMissingRelocateMatrix[8][11] = true;
        mDocsMissingRelocateMatrix[10][11] = true;
    }

    private void initDeinstallMatrix() {
        mDeinstallMatrix[1][4] = true;
        mDeinstallMatrix[1][5] = true;
        mDeinstallMatrix[2][4] = true;
        mDeinstallMatrix[2][5] = true;
        mDeinstallMatrix[4][5] = true;
    }

    /**
     * Clearing instance makes the next getInstance rebuild the tables from the user types current
     * at that time. Unobserving stops this old instance from reacting to later disconnects.
     */
    private void onDbDisconnecting() {
        instance = null;
        Notifier.mainDbDisconnecting.unobserve(mMainDbDisconnectingUpdate);
    }

}
