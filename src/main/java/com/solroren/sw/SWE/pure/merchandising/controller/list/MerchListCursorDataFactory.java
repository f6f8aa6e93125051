/*
 * Builds and configures the query command behind a merchandising list. createCursorData picks the
 * command class by target type, seeds it with an empty facing-place id and -1, and wraps it in a
 * CursorData. setParams later refills that same command from a filter state. The two calls must
 * agree on target type, because setParams casts the stored command to the class createCursorData
 * chose for that type.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.list;

import com.solroren.sw.SWE.pos.view.PosMultiLevelSpinner;
import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandisingFilterState;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsGeneralSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsObjectSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.ArrayList;
import java.util.List;

public class MerchListCursorDataFactory {
    /**
     * The varargs are ignored, so only targetType decides which command is built.
     */
    public CursorData createCursorData(TargetType targetType, String ... unused){
        MerchEvaluationsBaseSC command = null;
        String fp_Id = "";
        int ms_Id = -1;
        switch (targetType){
            case Products:
            case Pos:
                command = new MerchEvaluationsObjectSC();
                command.setQueryParams(targetType, fp_Id, ms_Id);
                break;
            case General:
                command = new MerchEvaluationsGeneralSC();
                command.setQueryParams(targetType, fp_Id, ms_Id);
                break;
        }
        // For a target type outside the switch, command stays null and the CursorData wraps null.
        return new CursorData(command);
    }

    public void setParams(CursorData dataRef, MerchandisingFilterState fs){
        switch (fs.getTargetType()){
            case Products:
            case Pos: {
                ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo prod = fs.getProductInfo();
                // Long.MAX_VALUE means "any" for each product level
                List<String> prodCategories = null;
                // A level with a concrete id becomes a one-element list, and a level left at
                // Long.MAX_VALUE stays null. For example, category 12 with group Long.MAX_VALUE
                // gives categories ["12"] and groups null.
                if (prod.getCategoryId().longValue() != Long.MAX_VALUE) {
                    prodCategories = new ArrayList<String>();
                    prodCategories.add(String.valueOf(prod.getCategoryId()));
                }
                List<String> prodGroups = null;
                if (prod.getGroupId().longValue() != Long.MAX_VALUE) {
                    prodGroups = new ArrayList<String>();
                    prodGroups.add(String.valueOf(prod.getGroupId()));
                }
                List<String> prodTypes = null;
                if (prod.getTypeId().longValue() != Long.MAX_VALUE) {
                    prodTypes = new ArrayList<String>();
                    prodTypes.add(String.valueOf(prod.getTypeId()));
                }

                // POS levels go into the model as raw ids, with no Long.MAX_VALUE check here.
                PosMultiLevelSpinner.PosMultiLevelSpinnerInfo pos = fs.getPosInfo();

                ((MerchEvaluationsObjectSC) dataRef.command).setQueryParams(
                        fs.getTargetType(),
                        fs.getFacingPlace().getId(),
                        fs.getFacingPlaceStandard(),
                        fs.getObjectType().getUPLFilterObjectType(),
                        null,
                        new ListStateHolder.ProductModel(prodCategories, prodGroups, prodTypes),
                        new ListStateHolder.PosModel(pos.getCategoryId(), pos.getGroupId(), pos.getTypeId()),
                        fs.getEUFilterEntries());
                break;
            }
            // General filters only by target type, facing place and its standard, so product, POS
            // and EU filter selections have no effect.
            case General:{
                ((MerchEvaluationsGeneralSC) dataRef.command).setQueryParams(fs.getTargetType(),
                        fs.getFacingPlace().getId(),
                        fs.getFacingPlaceStandard());
            }
            break;
        }
    }
}
