/*
 * Supplies the layout and caption of the outlet's general page. Once the view exists, it binds
 * public widget fields to the views in that layout so that OutletPageMediatorGeneral can fill them
 * and read them back. findControls reads getView(), so it can only run after the view has been
 * created, and until then every widget field stays null.
 */
package com.solroren.sw.SWE.pure.outlet.pages.general.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.widget.EditWidget;
import com.solroren.sw.SWE.widget.PropertyWidget;
import com.solroren.sw.SWE.widget.SpinnerWidget;

public class OutletPageFragmentGeneral extends OutletPageFragment {

    /**
     * Legal and actual names and addresses. The mediator writes these four values into the outlet
     * whenever any one of these edits is accepted.
     */
    public EditWidget mOLNameLegal;
    public EditWidget mOLNameActual;
    public EditWidget mOLAddressLegal;
    public EditWidget mOLAddressActual;

    /**
     * Display-only values filled by the mediator: the template name, the outlet id shown as the
     * classification code, and the subtype name. Clicking the subtype value opens the subtype
     * dialog.
     */
    public PropertyWidget mTemplate;
    public PropertyWidget mClassificationCode;
    public EditWidget mClassificationForeignCode;
    public PropertyWidget mClassificationSubtype;

    /**
     * The two coordinate values sit inside the mCoordianes container. The mediator hides that
     * container when GPS use is off, and in edit mode 3 it re-enables the container and both
     * values when the outlet has no coordinates yet.
     */
    public PropertyWidget mCoordianesLongitude;
    public PropertyWidget mCoordianesLatitude;
    public LinearLayout mCoordianes;

    /**
     * Items are keyed by status and customer ids. The customer spinner is hidden when the data
     * proxy is not in multi-customer mode.
     */
    public SpinnerWidget mStatusSpinner;
    public SpinnerWidget mCustomerSpinner;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getViewId() {
        return R.layout.pa_outlet_general_params;
    }

    @Override
    protected int getPageNameId() {
        return R.string.label_outlet_general_caption;
    }

    @Override
    protected void findControls() {
        View view = getView();
        mOLNameLegal = (EditWidget) view.findViewById(R.id.act_outlet_general_ol_name_legal);
        mOLNameActual = (EditWidget) view.findViewById(R.id.act_outlet_general_ol_name_actual);
        mOLAddressLegal = (EditWidget) view.findViewById(R.id.act_outlet_general_ol_address_legal);
        mOLAddressActual = (EditWidget) view.findViewById(R.id.act_outlet_general_ol_address_actual);

        mClassificationCode = (PropertyWidget) view.findViewById(R.id.act_outlet_general_classification_code);
        mClassificationForeignCode = (EditWidget) view.findViewById(R.id.act_outlet_general_classification_foreign_code);
        mClassificationSubtype = (PropertyWidget) view.findViewById(R.id.act_outlet_general_classification_subtype);

        mTemplate = (PropertyWidget) view.findViewById(R.id.act_outlet_general_template);

        mStatusSpinner = (SpinnerWidget) view.findViewById(R.id.act_outlet_general_status_spinner);
        mCustomerSpinner = (SpinnerWidget) view.findViewById(R.id.act_outlet_general_customer_spinner);

        // The container is cast to LinearLayout, so the layout must declare this id as that view
        // type or the cast fails at run time.
        mCoordianes = (LinearLayout) view.findViewById(R.id.act_outlet_general_coordinates);
        mCoordianesLongitude = (PropertyWidget) view.findViewById(R.id.act_outlet_general_coordinates_longitude);
        mCoordianesLatitude = (PropertyWidget) view.findViewById(R.id.act_outlet_general_coordinates_latitude);
    }
}
