/*
 * Builds a serializable list of map marker models from outlets. Each model copies the outlet's id,
 * coordinates, status and visit lock, plus a fixed set of info lines built from
 * OutletInfoDialogOld.getOutletInfo. Each info line pairs a bold label from resources with its
 * value. The list constructor keeps only outlets with GPS data and fails when none are left. The
 * single-outlet constructor adds its outlet with no check.
 */
package com.solroren.sw.SWE.maps;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.dialogs.OutletInfoDialogOld;
import com.solroren.sw.SWE.directory.outlets.db.OutletListModel;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.io.Serializable;
import java.util.ArrayList;

public class OLCollection implements Serializable {
    private static final long serialVersionUID = -3388796666888730434L;
    public final ArrayList<OLMapMarkerModel> collection;
    public static int STATUS_ACTIVE = 2;

    /**
     * Example: 5 outlets of which 2 have GPS data give 2 markers. An empty list, or one with no
     * GPS-enabled outlets, throws ExceptionInInitializerError, so a caller never gets an empty
     * collection from this constructor.
     */
    public OLCollection(DbCollection<OutletListModel> outletsList, long routeId) throws ExceptionInInitializerError {
        collection = new ArrayList<>();
        for(int i=0; i< outletsList.getCount(); i++) {

            OutletListModel outlet = outletsList.getItem(i);

            if(outlet.hasOutletGpsData) // show all gps enabled
                collection.add(new OLMapMarkerModel(outlet, routeId));
        }
        if(collection.size() <= 0) throw new ExceptionInInitializerError("WARNING!!! there are no outlets with coordinates");
    }

    /**
     * Unlike the list constructor, this does not check hasOutletGpsData.
     */
    public OLCollection(OutletListModel outletRowModel, long routeId) {
        collection = new ArrayList<>();
        collection.add(new OLMapMarkerModel(outletRowModel, routeId));
    }

    /**
     * Declared as a non-static inner class, so each marker holds a reference to its enclosing
     * OLCollection. That object is also Serializable, so serializing a marker brings its
     * collection along.
     */
    class OLMapMarkerModel implements Serializable {

        private static final long serialVersionUID = -4449734037298815477L;
        final String displayName;
        final long outletId;
        final long routeId;
        final double latitude, longitude;
        final boolean isVisitLocked;
        final int outletStatus;

        final String code, exCode, director, telephone, markManager, purchManager, markManagerPhone, workTime, breakTime, visitingTime;

        public OLMapMarkerModel(OutletListModel outlet, long routeId) {
            // Labels are read from the application context's resources, so they follow the current
            // app locale.
            Resources res = SalesWorksApplication.getContext().getResources();
            this.displayName = outlet.outletDisplayName;
            this.outletId = outlet.outletId;
            this.routeId = routeId;
            this.latitude = outlet.outletLatitude;
            this.longitude = outlet.outletLongitude;
            this.isVisitLocked = outlet.visitsLocked;
            this.outletStatus = outlet.status;

            // The result must have at least ten entries. Entry i is paired with label
            // sOUTLET_INFO_LABEL_ID[i].
            String[] szOutletInfoValues = OutletInfoDialogOld.getOutletInfo(this.outletId, this.routeId);

            // Each line has the form "<b>label</b> value". A null value in entries 0 to 8 is
            // written as the text "null" by string concatenation.
            code = "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[0]) + "</b> " + szOutletInfoValues[0];
            exCode =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[1]) + "</b> " + szOutletInfoValues[1];
            director =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[2]) + "</b> " + szOutletInfoValues[2];
            telephone =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[3]) + "</b> " + szOutletInfoValues[3];
            markManager = "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[4]) + "</b> " + szOutletInfoValues[4];
            purchManager =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[5]) + "</b> " + szOutletInfoValues[5];
            markManagerPhone =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[6]) + "</b> " + szOutletInfoValues[6];
            workTime =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[7]) + "</b> " + szOutletInfoValues[7];
            breakTime =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[8]) + "</b> " + szOutletInfoValues[8];
            // Visiting time is left out entirely when it is null or empty, instead of showing a
            // label with no value.
            if(szOutletInfoValues[9]==null || szOutletInfoValues[9].length()<=0)
                visitingTime="";
            else
                visitingTime =  "<b>" + res.getString(OutletInfoDialogOld.sOUTLET_INFO_LABEL_ID[9]) + "</b> " + szOutletInfoValues[9];
        }

        /**
         * Joins the ten lines with "<br/>" separators and none after the last. When visitingTime
         * is empty, the text ends with the separator after breakTime. The result is a plain String
         * containing HTML markup.
         */
        public String toString() {
            final String newline = "<br/>";
            SpannableStringBuilder marker_data = new SpannableStringBuilder();
            marker_data.append(code).append(newline);
            marker_data.append(exCode).append(newline);
            marker_data.append(director).append(newline);
            marker_data.append(telephone).append(newline);
            marker_data.append(markManager).append(newline);
            marker_data.append(purchManager).append(newline);
            marker_data.append(markManagerPhone).append(newline);
            marker_data.append(workTime).append(newline);
            marker_data.append(breakTime).append(newline);
            marker_data.append(visitingTime);
            return marker_data.toString();
        }
    }
}
