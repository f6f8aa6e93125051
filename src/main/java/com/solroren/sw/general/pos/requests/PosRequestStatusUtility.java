/*
 * Builds ordered id-to-name maps of request statuses for choice lists and converts between a list
 * position and a status id. Each builder queries DbPosEquipment.getPosRequestStatusModels and
 * keeps the query order in a LinkedHashMap. The position helpers depend on that order, since a
 * position is an index into the map's key order.
 */
package com.solroren.sw.general.pos.requests;

import android.content.Context;

import com.solroren.dbProviders.mainDb.pos.PosRequestStatusModel;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.util.LinkedHashMap;
import java.util.List;

public class PosRequestStatusUtility {
    /**
     * Keeps every status returned by the query with argument 4 except id 125, in query order.
     */
    public static LinkedHashMap<Integer, String> getFullStatusMap(final Context mContext) {
        LinkedHashMap<Integer, String> statusMap = new LinkedHashMap<>();
        List<PosRequestStatusModel> statuses = DbPosEquipment.getPosRequestStatusModels(4);
        for (PosRequestStatusModel model : statuses) {
            if (model.statusId != 125) {
                statusMap.put(model.statusId, model.statusName);
            }
        }

        return statusMap;
    }

    /**
     * For example, with belongsToOrganization true, isAssignedTo false and currentStatus 44, ids
     * 40, 42, 43 and 44 are kept, in query order, if the query returns them. A status allowed by
     * both flags appears only once, because map keys are unique.
     */
    public static LinkedHashMap<Integer, String> getBatStatusMap(final Context mContext, boolean belongsToOrganization, boolean isAssignedTo, int currentStatus,
                                                                 int unFilteredStatus) {
        List<PosRequestStatusModel> statuses = DbPosEquipment.getPosRequestStatusModels(unFilteredStatus);
        LinkedHashMap<Integer, String> statusMap = new LinkedHashMap<>();

        for (PosRequestStatusModel model : statuses) {
            int statusId = model.statusId;
            // keep the current status plus the statuses allowed by each flag
            if (statusId == currentStatus
                    || (belongsToOrganization && (statusId == 40 || statusId == 42 || statusId == 43))
                    || (isAssignedTo && (statusId == 42 || statusId == 44 || statusId == 45))
            ) {
                statusMap.put(model.statusId, model.statusName);
            }
        }

        return statusMap;
    }

    /**
     * Keeps only ids 4, 5 and 15, in query order.
     */
    public static LinkedHashMap<Integer, String> getSimpleStatusMap(final Context mContext) {
        LinkedHashMap<Integer, String> statusMap = new LinkedHashMap<>();
        List<PosRequestStatusModel> statuses = DbPosEquipment.getPosRequestStatusModels(4);
        for (PosRequestStatusModel model : statuses) {
            if (model.statusId == 4
                    || model.statusId == 5
                    || model.statusId == 15) {
                statusMap.put(model.statusId, model.statusName);
            }
        }

        return statusMap;
    }

    /**
     * position must be in 0 to size-1, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public static int getStatusByPosition(int position, LinkedHashMap<Integer, String> statuses) {
        Object[] statusesIDs = statuses.keySet().toArray();
        return (int) statusesIDs[position];
    }

    /**
     * Returns the index of statusId in key order, or 0 when it is absent, so a missing status
     * selects the first entry.
     */
    public static int getPositionByStatus(int statusId, LinkedHashMap<Integer, String> statuses) {
        int position = 0;
        Object[] statusesIDs = statuses.keySet().toArray();
        for (int i = 0; i < statusesIDs.length; i++) {
            if ((int) statusesIDs[i] == statusId) {
                position = i;
                break;
            }
        }
        return position;
    }
}
