/*
 * Groups the outlet detail records from the DAO by group name and then by detail name for the
 * settings screen. It also writes back which detail names are selected by first resetting every
 * detail and then marking each given name, all inside one runInTransaction block.
 */
package com.solroren.sw.general.outlets.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets.OutletDetails;
import com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DbOutletDetails {

    /**
     * Queryies db for details that must be shown on detailes screen
     * @return map [detailes_group, [detaile_name, detaile]]
     */
    public static HashMap<String, HashMap<String, OutletDetails>> getDetailsToShow() {
        List<OutletDetails> detailes = OutletDetailsDao.get().getDetailes();
        HashMap<String, HashMap<String, OutletDetails>> map = new HashMap<>();
        for(OutletDetails detaile : detailes) {
            HashMap<String, OutletDetails> subMap;
            // The first detail of a group creates its inner map. A later detail with the same name
            // in that group overwrites the earlier entry.
            if(!map.containsKey(detaile.groupName)) {
                subMap = new HashMap<>();
                map.put(detaile.groupName, subMap);
            } else {
                subMap = map.get(detaile.groupName);
            }
            if(subMap != null) {
                subMap.put(detaile.name, detaile);
            }
        }
        return map;
    }

    public static void setSelectedState(HashSet<String> detailNameList) {
        // Reset and re-marking run in one runInTransaction block. An empty set leaves no detail
        // selected.
        MainDbProvider.runInTransaction(() -> {
            OutletDetailsDao.get().resetSelectedState();

            for (String detailName : detailNameList)
                OutletDetailsDao.get().setSelectedState(detailName);
        });
    }
}
