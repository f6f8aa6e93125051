/*
 * Builds SQL text for two filter lists on the merchandising photo screen and reads them through
 * FiltersDao as ListItemValueModel lists. The facing place list holds places linked to an outlet
 * that have at least one photo in any of three photo tables. The date list gives the distinct
 * photo dates of one place. Values are put into the SQL by replacing bracketed placeholders.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.db;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPhotoFilter {

    /**
     * Each row fills the filter model columns: the place id as the string id, its short name as
     * the value, and a constant 0 as the int id.
     */
    public static final String sGET_FACING_PLACE =
        "SELECT FP_Id FilterStringId, FP_ShortName FilterValue, 0 FilterIntId " +
        "FROM tblFacingPlaces " +
        "WHERE FP_id IN(SELECT FP_id FROM tblMSFacingLinks WHERE Ol_id=[outlet_id]) " +
        "AND " +
            "EXISTS(" +
                "SELECT 1 FROM hMSPhotos WHERE FP_Id=tblFacingPlaces.FP_Id " +
                "UNION ALL SELECT 1 FROM tblMSPhotos_E WHERE FP_Id=tblFacingPlaces.FP_Id " +
                "UNION ALL SELECT 1 FROM tblMSPhotosD WHERE FP_Id=tblFacingPlaces.FP_Id" +
            ")";

    /**
     * UNION, not UNION ALL, merges a date that appears in more than one table into one row.
     * date(DLM) yields YYYY-MM-DD text, so FilterValue DESC sorts newest first, and Priority is
     * always 1.
     */
    public static final String sGET_FACING_DATE =
        "SELECT date(DLM) FilterStringId, date(DLM) FilterValue, 0 FilterIntId, 1 Priority " +
        "FROM tblMSPhotosD WHERE FP_Id = '[placing]' UNION " +
        "SELECT date(DLM), date(DLM), 0, 1 FROM tblMSPhotos_E WHERE FP_Id = '[placing]' UNION " +
        "SELECT date(DLM), date(DLM), 0, 1 FROM hMSPhotos WHERE FP_Id = '[placing]'" +
        "ORDER BY Priority, FilterValue DESC;";

    public static List<ListItemValueModel> getFacingPlace(long outlet_id) {
        // outlet_id is a long, so its text needs no quoting; outlet 42 gives Ol_id=42.
        String sql = sGET_FACING_PLACE.replace("[outlet_id]", Long.toString(outlet_id));
        return FiltersDao.get().getListItemValueModels(sql)
                .asList(ListItemValueModel::new);
    }

    public static MerchFacingDateSC getFacingDate(String placingId) {
        return new MerchFacingDateSC(placingId);
    }

    /**
     * Keeps the prepared date query, so a caller can hold one instance, call update for another
     * place and then call getItems again.
     */
    public static class MerchFacingDateSC {
        private String mSqlCmd;

        private MerchFacingDateSC(String placingId) {
            update(placingId);
        }

        /**
         * Every [placing] is replaced, so an id O'K makes all three branches compare FP_Id =
         * 'O''K'.
         */
        public void update(String placingId) {
            // Escape quotes, the id is placed inside a quoted SQL literal
            mSqlCmd = sGET_FACING_DATE.replace("[placing]", placingId.replace("'", "''"));
        }

        public List<ListItemValueModel> getItems() {
            return FiltersDao.get().getListItemValueModels(mSqlCmd)
                    .asList(ListItemValueModel::new);
        }
    }
}
