/*
 * Drives the price cut page of a visit. The outlet comes from the card in edit, and the
 * TAG_VALUES_IS_NEW flag from the ContentValues scopes both the data check and each check rule.
 * getCheckRule turns preferences into up to four rules, each pairing a user message with a
 * DbPriceCut check query. Save always copies the working set. Cancel either copies it too or
 * clears tblCutPriceInfo_E, depending on whether paid or printed orders exist.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.text.Html;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PriceCutController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        // TAG_VALUES_IS_NEW must be present in the values, because the Boolean is unboxed to a
        // primitive here.
        boolean isBlockTemporarilySelected = values.getAsBoolean("TAG_VALUES_IS_NEW");
        Long olId = MainDbProvider.queryFor(cursor -> cursor.getLong(0), "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
        // The null check covers the case where no outlet id is returned for the card in edit.
        return (olId != null) && DbPriceCut.hasPriceCutData(olId, isBlockTemporarilySelected);
    }

    @Override
    public List<CheckRuleModel> getCheckRule(ContentValues values) {
        List<CheckRuleModel> checkRule = super.getCheckRule(values);
        boolean isBlockTemporarilySelected = values.getAsBoolean("TAG_VALUES_IS_NEW");
        long olId = MainDbProvider.queryForLong("SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");

        // A preference value of 3 switches off the matching rule; any other value adds it. The
        // same test applies to output price and sales volume.
        if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get() != 3)
            checkRule.add(getRuleInputPrice(olId, isBlockTemporarilySelected));

        if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get() != 3)
            checkRule.add(getRuleOutputPrice(olId, isBlockTemporarilySelected));

        if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get() != 3)
            checkRule.add(getRuleSalesVolume(olId, isBlockTemporarilySelected));

        // The price type rule needs both the user preference and at least one price type in the
        // database.
        if ((boolean) UserPrefs.getObj().IS_PRICE_TYPE_REQUIRED.get())
            if (DbPriceCut.hasPriceTypes())
                checkRule.add(getRulePriceType(olId, isBlockTemporarilySelected));

        return checkRule;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        return Arrays.asList(DbPriceCut.SAVE_WS_QUERIES);
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        // When paid or printed orders exist, cancel runs the same save queries, so entered price
        // cut data is kept. Otherwise only the edit table is emptied.
        if (DbOrdering.isExistsPaidOrPrintedOrders())
            return Arrays.asList(DbPriceCut.SAVE_WS_QUERIES);
        return Arrays.asList("DELETE FROM tblCutPriceInfo_E");
    }

    /**
     * Get rule input price model
     */
    public static CheckRuleModel getRuleInputPrice(long olId, boolean isBlockTemporarilySelected) {
        ArrayList<String> listRequires = new ArrayList<>();
        // Obligation value 1 and value 2 each pick their own requirement label; any other value
        // falls back to the generic one.
        if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get() == 1)
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_input_concur_required));
        else if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get() == 2)
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_input_own_required));
        else listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_input_required));

        // The message is HTML: a bold header, the requirement lines joined by ";<br/>", a trailing
        // ";" and a closing label. For example, one requirement "- X" gives "<b>H</b><br/>-
        // X;<br/>F". Html.fromHtml(...).toString() turns this into plain text for the rule.
        String textMessage = "<b>" + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_required_fields_empty) + "</b><br/>" +
                TextUtils.join(";<br/>", listRequires.toArray()) + ";<br/>" +
                SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_cut_required);
        // The title goes through FieldsNameCustomizer so a customized field name can replace the
        // default label. The filter fragment is null, unlike the distribution rule.
        return new CheckRuleModel("RULE_PRICE_CUT_INPUT_PRICE", FieldsNameCustomizer.getCustomFieldNameById(
                R.string.label_price_cut_price_init, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()),
                Html.fromHtml(textMessage).toString(), 1,
                DbPriceCut.getInputPriceCheckRule(olId, isBlockTemporarilySelected), null, (short) 2);
    }

    /**
     * Get rule output price model
     */
    public static CheckRuleModel getRuleOutputPrice(long olId, boolean isBlockTemporarilySelected) {
        ArrayList<String> listRequires = new ArrayList<>();
        // Same selection and message layout as the input price rule, using the output price
        // preference and labels.
        if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get() == 1)
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_output_concur_required));
        else if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get() == 2)
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_output_own_required));
        else
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_output_required));

        String textMessage = "<b>" + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_required_fields_empty) + "</b><br/>" +
                TextUtils.join(";<br/>", listRequires.toArray()) + ";<br/>" +
                SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_cut_required);
        return new CheckRuleModel("RULE_PRICE_CUT_OUTPUT_PRICE", FieldsNameCustomizer.getCustomFieldNameById(
                R.string.label_price_cut_price_out, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()),
                Html.fromHtml(textMessage).toString(), 1,
                DbPriceCut.getOutputPriceCheckRule(olId, isBlockTemporarilySelected), null, (short) 2);
    }

    /**
     * Get rule sales volume model
     */
    public static CheckRuleModel getRuleSalesVolume(long olId, boolean isBlockTemporarilySelected) {
        ArrayList<String> listRequires = new ArrayList<>();
        // Same pattern again, for the sales volume obligation preference.
        if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get() == 1)
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_salQty_concur_required));
        else if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get() == 2)
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_salQty_own_required));
        else
            listRequires.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_salQty_required));

        String textMessage = "<b>" + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_required_fields_empty) + "</b><br/>" +
                TextUtils.join(";<br/>", listRequires.toArray()) + ";<br/>" +
                SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_cut_required);
        // Unlike the price rules, the title here is the plain resource string, with no
        // customization lookup.
        return new CheckRuleModel("RULE_PRICE_CUT_SALES_VOLUME", SalesWorksApplication.getContext()
                .getString(R.string.label_price_cut_salout), Html.fromHtml(textMessage).toString(), 1,
                DbPriceCut.getSalesVolumeCheckRule(olId, isBlockTemporarilySelected), null, (short) 2);
    }

    /**
     * Get rule price type model
     */
    public static CheckRuleModel getRulePriceType(long olId, boolean isBlockTemporarilySelected) {
        // Fixed message with no requirement list, since only the price type itself is checked.
        return new CheckRuleModel("RULE_PRICE_CUT_PRICE_TYPE", SalesWorksApplication.getContext()
                .getString(R.string.label_price_cut_price_type_dialog),
                SalesWorksApplication.getContext().getString(R.string.msg_price_cut_price_type_required),
                1, DbPriceCut.getPriceTypeCheckRule(olId, isBlockTemporarilySelected), null, (short) 2);
    }

}
