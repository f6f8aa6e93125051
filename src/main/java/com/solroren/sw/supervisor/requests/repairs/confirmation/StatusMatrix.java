/*
 * Decides which status changes the current user may make on repair requests. It is a lazily built
 * singleton holding a 25 by 25 table in which cell [from][to] set to true allows moving a request
 * from status from to status to. The M2 and OS rule sets are written into the table according to
 * the current user's types. Moves out of status 0 are offered only for requests that
 * DbRepairsList.markRepairsWithBreakagesNeedM2Approved flags true. In bat mode an anonymous
 * subclass replaces the table with one fixed rule, from 0 to 40 or 41. The instance is dropped
 * when the main database disconnects, so the next call rebuilds it.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class StatusMatrix {

    private static StatusMatrix instance;

    private static final int NEW_STATUS = 0;

    /**
     * Status ids used as row or column indexes must lie in 0..24; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int mMatrixSize = 25;

    private final boolean[][] mMatrix = new boolean[mMatrixSize][mMatrixSize];

    public static StatusMatrix getInstance() {
        if (instance == null) {
            // Bat mode is checked only while building the instance; a later change takes effect
            // after the next disconnect clears it.
            if (!Preferences.getObj().B_BAT_MODE.get()) {
                instance = new StatusMatrix(DbRepairsList.getCurrentUserTypes());
            } else {
                instance = new StatusMatrix() {
                    // Evaluated once when the bat-mode instance is created.
                    private final boolean mIsAMSV = DbPosEquipment.isBatAMSV();

                    @Override
                    public Integer[] getAvailableStatuses(int status, long repairId) {
                        throw new RuntimeException("Unimplemented method!");
                    }

                    @Override
                    public Integer[] getAvailableStatuses(HashMap<Long, Integer> statuses) {
                        // Returns 40 and 41 when at least one request is in status 0; for example,
                        // {5→0, 6→3} gives {40, 41}, while {6→3} gives an empty array.
                        for (Map.Entry<Long, Integer> newStatus : statuses.entrySet()) {
                            if (newStatus.getValue() == NEW_STATUS) {
                                return new Integer[]{40, 41};
                            }
                        }

                        return new Integer[]{};
                    }

                    @Override
                    public boolean checkIfUserCanWorkWithRepairsRequest() {
                        return mIsAMSV;
                    }

                    @Override
                    public boolean checkIfUserIs(StatusMatrix.UserType type) {
                        // Bat mode reports no user type, so every checkIfUserIs call returns
                        // false.
                        return false;
                    }

                    @Override
                    public boolean hasAvailableStatuses(HashMap<Long, Integer> statuses) {
                        for (Map.Entry<Long, Integer> newStatus : statuses.entrySet()) {
                            if (newStatus.getValue() == NEW_STATUS) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean canChangeStatus(int currentStatus, int newStatus) {
                        return (currentStatus == NEW_STATUS && (newStatus == 40 || newStatus == 41));
                    }
                };
            }

            // Ties the instance's lifetime to the database connection, so a different user's rules
            // are loaded after reconnecting.
            Notifier.mainDbDisconnecting.observe(instance::onDbDisconnecting);
        }
        return instance;
    }

    /**
     * Used only for the bat-mode subclass; the table stays all false and mUserTypes stays null, so
     * getUserTypes returns null for that instance.
     */
    private StatusMatrix() {
        //empty
    }

    /**
     * Leaves mUserTypes null, unlike the varargs constructor.
     */
    private StatusMatrix(UserType userType) {
        init(userType);
    }

    /**
     * Cells are only ever set to true, so each type adds its rules; a user with M2 and OS gets the
     * union of both tables.
     */
    private StatusMatrix(UserType... userTypes) {
        for (UserType userType : userTypes) {
            init(userType);
        }
        mUserTypes = userTypes;
    }

    private UserType[] mUserTypes;

    public UserType[] getUserTypes() {
        return mUserTypes;
    }

    public boolean checkIfUserIs(UserType type) {
        for (UserType userType : mUserTypes) {
            if (userType == type) {
                return true;
            }
        }
        return false;
    }

    public boolean checkIfUserCanWorkWithRepairsRequest() {
        // True when the user has at least one type.
        return mUserTypes.length > 0;
    }

    public Integer[] getAvailableStatuses(int statusFrom, long repairId) {
        HashMap<Long,Integer> statusesFrom = new HashMap<>();
        statusesFrom.put(repairId, statusFrom);
        return getAvailableStatuses(statusesFrom);
    }

    /**
     * Get available statuses from common matrix by current statuses of items.
     * @param statusesFrom HashMap with statuses every repair. Key = repairId, value = statusId
     */
    public Integer[] getAvailableStatuses(HashMap<Long,Integer> statusesFrom) {

        // Null when no request is in status 0.
        HashMap<Long, Boolean> repairsWithBreakages = prepareNeedM2ApprovedForNewRequests(statusesFrom);

        HashSet<Integer> statusesTo = new HashSet<>();
        // Collects the union of targets over all requests; for example, {7→2, 8→14} for an M2 and
        // OS user gives {6, 8, 23, 24}.
        for (int to = 0; to < mMatrixSize; to++) {
            for (Map.Entry<Long,Integer> statuses : statusesFrom.entrySet()) {
                Integer from = statuses.getValue();
                boolean isM2Rule = repairsWithBreakages != null && Boolean.TRUE.equals(repairsWithBreakages.get(statuses.getKey()));

                // A request in status 0 contributes targets only if its flag is TRUE; {9→0} for an
                // M2 user gives {2, 18} when flagged and nothing otherwise.
                if (mMatrix[from][to]
                        && (from != NEW_STATUS || isM2Rule)) {
                    statusesTo.add(to);
                }
            }
        }

        // The order comes from the HashSet, so the array is not sorted.
        return statusesTo.toArray(new Integer[statusesTo.size()]);
    }

    public boolean hasAvailableStatuses(int currentStatus, long repairId) {
        HashMap<Long,Integer> statuses = new HashMap<>();
        statuses.put(repairId, currentStatus);

        return hasAvailableStatuses(statuses);
    }
    /**
     * @param statuses HashMap with current statuses every repair. Key = repairId, value = statusId
     */
    public boolean hasAvailableStatuses(HashMap<Long,Integer> statuses) {

        HashMap<Long, Boolean> repairsWithBreakages = prepareNeedM2ApprovedForNewRequests(statuses);

        // Same rule as getAvailableStatuses, but returns at the first allowed cell instead of
        // collecting them.
        for (int to = 0; to < mMatrixSize; to++) {
            for (Map.Entry<Long,Integer> status : statuses.entrySet()) {
                Integer from = status.getValue();
                boolean isM2Rule = repairsWithBreakages != null && Boolean.TRUE.equals(repairsWithBreakages.get(status.getKey()));
                if (mMatrix[from][to]
                        && (from != NEW_STATUS || isM2Rule)) {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean canChangeStatus(int currentStatus, int newStatus){
        // Reads the table only, so a move out of status 0 passes here even without the M2 flag
        // that the list methods require.
        return mMatrix[currentStatus][newStatus];
    }

    /**
     * Starts every status-0 request at false before passing the map to the database helper; the
     * callers count only the entries that end up TRUE.
     */
    private HashMap<Long, Boolean> prepareNeedM2ApprovedForNewRequests(HashMap<Long, Integer> statuses) {
        HashMap<Long, Boolean> result = new HashMap<>();
        for (Map.Entry<Long, Integer> status : statuses.entrySet()) {
            if (status.getValue() == NEW_STATUS) {
                result.put(status.getKey(), false);
            }
        }
        // When no request is in status 0 the database helper is skipped, and null is returned
        // instead of an empty map.
        if (result.size() > 0) {
            DbRepairsList.markRepairsWithBreakagesNeedM2Approved(result);
            return result;
        }
        return null;
    }

    public enum UserType {
        M2, OS
    }

    private void init(UserType userType) {
        // Only M2 and OS have rules; a type with no case would add nothing.
        switch (userType) {
            case M2:
                initM2Matrix();
                break;
            case OS:
                initOSMatrix();
                break;
        }
    }

    /**
     * M2:
     * 0->2, 0->18
     * 14-> 23, 14-> 24
     * 20-> 21, 20-> 22
     */
    private void initM2Matrix() {
        mMatrix[0][2] = true;
        mMatrix[0][18] = true;
        mMatrix[14][23] = true;
        mMatrix[14][24] = true;
        mMatrix[20][21] = true;
        mMatrix[20][22] = true;
    }

    /**
     * OS:
     * 2->6, 2->8
     * 10->0, 10-> 13
     * 11-> 0, 11-> 14
     * 15-> 0, 15-> 9
     * 17-> 0, 17-> 13
     * 19-> 0, 19-> 20
     * 22-> 0, 22-> 20
     * 24-> 0, 24-> 14
     */
    private void initOSMatrix() {
        mMatrix[2][6] = true;
        mMatrix[2][8] = true;
        mMatrix[10][0] = true;
        mMatrix[10][13] = true;
        mMatrix[11][0] = true;
        mMatrix[11][14] = true;
        mMatrix[15][0] = true;
        mMatrix[15][9] = true;
        mMatrix[17][0] = true;
        mMatrix[17][13] = true;
        mMatrix[19][0] = true;
        mMatrix[19][20] = true;
        mMatrix[22][0] = true;
        mMatrix[22][20] = true;
        mMatrix[24][0] = true;
        mMatrix[24][14] = true;
    }

    /**
     * A field reference to the disconnect handler, passed to unobserve in onDbDisconnecting.
     */
    private final Runnable mMainDbDisconnectingUpdate = this::onDbDisconnecting;

    private void onDbDisconnecting() {
        // Clearing the static field makes the next getInstance read the mode and user types again.
        instance = null;
        Notifier.mainDbDisconnecting.unobserve(mMainDbDisconnectingUpdate);
    }
}
