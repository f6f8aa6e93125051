/*
 * Lets the user draw, clear and view a signature for one order. The order number and transaction
 * id come from the host activity's intent extras. In view-only transactions editing and clearing
 * are disabled. The signature is kept as bytes on the Order: loadSignature copies them into the
 * widget on each resume, and saveSignature copies them back on back press or state save. Resume
 * and pause also record ordering time in and out for the order.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.compat.widgets.SignatureWidget;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.CameraImageUtils;

public class OrderSignatureFragment extends ToolbarFragment {

    public static final String ORDER_NO = "orderNo";
    public static final String VISIT_TYPE_KEY = "visitType";

    private SignatureWidget mSignatureWidget;
    private Order mOrder;
    private int mWidth;
    private int mHeight;
    /**
     * Compared with eOrderingView to decide whether the screen is view-only.
     */
    private int mCurrentTransactionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // The extras must be present and carry ORDER_NO and VISIT_TYPE_KEY, as set by whoever
        // starts the activity.
        Bundle b = getActivity().getIntent().getExtras();
        mOrder = Order.getOrder(b.getLong(ORDER_NO));
        mCurrentTransactionId = b.getInt(VISIT_TYPE_KEY);
        Logger.log(Event.OrderTotalSignature, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderTotalSignature, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentFrameLayout, Bundle savedInstanceState) {
        boolean isViewState = eTransactions.fromId(mCurrentTransactionId) == eTransactions.eOrderingView;
        mFragmentToolbar.setTitle(R.string.label_order_signature_title);
        View mainView = inflater.inflate(R.layout.frg_order_signature, null);
        mSignatureWidget = mainView.findViewById(R.id.frt_order_signature_widget);
        // In view-only mode the widget only shows the stored signature.
        mSignatureWidget.setEditEnabled(!isViewState);
        // The widget's size is zero until its first layout. This one-shot listener records the
        // measured size for saveSignature, then removes itself so later layout passes do not
        // overwrite it.
        mSignatureWidget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSignatureWidget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHeight = mSignatureWidget.getHeight();
                mWidth = mSignatureWidget.getWidth();
            }
        });
        fragmentFrameLayout.addView(mainView);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        MenuItem item = menu.add(Menu.NONE, R.id.order_total_signature_clear, 0, R.string.label_order_signature_clean);
        item.setIcon(R.drawable._ic_ab_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_total_signature_clear:
                // View-only mode consumes the click without clearing anything.
                if (eTransactions.fromId(mCurrentTransactionId) == eTransactions.eOrderingView) {
                    return true;
                }
                mSignatureWidget.clear();
                // Clearing also drops the order's signature at once, so it is gone even if no save
                // follows.
                mOrder.setSignature(null);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause form a pair around the time spent on this order. Reloading on every
        // resume redraws the widget from the order's stored bytes.
        OrderingTime.onOrderingIn(getActivity(), mOrder.getOrderNo());
        loadSignature();
    }

    @Override
    public void onPause() {
        OrderingTime.onOrderingOut(getActivity(), mOrder.getOrderNo());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveSignature();
    }

    public void saveSignature() {
        // An empty widget stores null, so leaving the pad blank removes any previous signature.
        // Otherwise it renders at the size captured after layout.
        mOrder.setSignature(mSignatureWidget.hasSignature() ? mSignatureWidget.getSignature(mWidth, mHeight) : null);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_signature_title;
    }

    private void loadSignature() {
        // Clearing first keeps old strokes from showing when the order has no signature.
        mSignatureWidget.clear();
        if (mOrder.getSignature() != null) {
            byte[] signature = mOrder.getSignature();
            if (signature != null) {
                Bitmap signatureBmp = CameraImageUtils.decodeBitmapFromByteArray(signature);
                mSignatureWidget.setImageBitmap(signatureBmp);
            }
        }
    }
}
