/*
 * Runs the order signature screen. It takes the order from intent extras when hosted by
 * OrderSignatureActivityOld, or from the current visit otherwise. It loads the order's stored
 * signature bytes into an OrderSignatureWidget and writes the drawing back to the order when the
 * view hides, on back press and after the document choice dialog closes. refreshData re-reads the
 * order, title and signature on start and on each show, so postInflatingInit must have set the
 * widget first. When a signature is obligatory and an unsigned document exists, hiding is refused
 * and editing is switched to that document.
 */
package com.solroren.sw.SWE.visit.order_total.signature;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.activity_model.activities.OrderSignatureActivityOld;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.documents_choice.DocumentChoiceDialog;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;
import com.solroren.sw.SWE.visit.order_total.db.DBOrderSignature;
import com.solroren.sw.SWE.visit.transactions.eTransactions;

public class OrderSignatureActivityModel extends AbsVisitModel {

    /**
     * Set in postInflatingInit; loadSignature, saveSignature and the menu all dereference it, so
     * none of them may run before inflation.
     */
    private OrderSignatureWidget mSignatureWidget;

    /**
     * Read from the "visitType" extra only in menu mode; the menu uses it to decide whether
     * editing is allowed.
     */
    private int mCurrentTransactionId;
    /**
     * In visit mode refreshData replaces this with getOrderInstance(), so it follows whichever
     * document is currently being edited.
     */
    private Order mOrder = null;

    /**
     * Copied once from the signature-necessary preference; later changes to the preference are not
     * seen by this screen.
     */
    private boolean mIsSignatureObligatory;
    /**
     * Selects extras versus visit as the order source, and also hides the document choice menu
     * entry and skips title refreshes.
     */
    private boolean mIsStartedFromMenu;

    @Override
    public int getLayoutId() {
        return R.layout.act_order_signature;
    }

    @Override
    public void initVisitModel(FragmentActivity hostActivity) {
        super.initVisitModel(hostActivity);

        mIsSignatureObligatory = Preferences.getObj().B_SIGN_NECESSARY.get();
        mIsStartedFromMenu = hostActivity instanceof OrderSignatureActivityOld;
        if (mIsStartedFromMenu) {
            Bundle extras = hostActivity.getIntent().getExtras();
            // Assumes the intent carries extras with "orderNo" and "visitType".
            mOrder = Order.getOrder(extras.getLong("orderNo"));
            mCurrentTransactionId = extras.getInt("visitType");
        } else {
            mOrder = getOrderInstance();
        }
    }

    @Override
    public void onInitActionBar() {
        String multiOrder = "";

        if (!mIsStartedFromMenu && DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1)
            multiOrder = "[" + mOrder.getEdit() + "] ";

        getActionBar().setCapture(String.format("%s%s", multiOrder, getHostActivity().getString(R.string.label_order_signature_title)));

        // mMenuAdapter is a field initializer, so it already exists when the action bar asks for
        // it here.
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }
        });
    }

    @Override
    public void postInflatingInit(View view) {
        mSignatureWidget = (OrderSignatureWidget) view.findViewById(R.id.act_order_signature_widget);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshData();
    }

    @Override
    public boolean onViewShow(int viewChange) {
        // Starts ordering time for this order; onPause closes it with onOrderingOut.
        OrderingTime.onOrderingIn(getHostActivity(),mOrder.getOrderNo());
        SalesWorksTracker.getInstance().activityStart("Visit:OrderSignatureActivityModel");
        refreshData();
        return super.onViewShow( viewChange);
    }

    @Override
    public boolean onViewHide(int viewChange) {
        // Saved first so the order keeps the current drawing even when the hide is refused below.
        saveSignature();

        // Only view changes 1, 0 and -2 are checked against the obligatory-signature rule; other
        // changes go straight to the superclass.
        if (viewChange == 1 || viewChange == 0 || viewChange == -2) {
            int lokedIdDocument = DBOrderSignature.getUnsignedDocument();

            // In case there is saved document without the signature - switch to this document
            // Also checks if the user can switch to other documents in case of obligatory signature
            if (mIsSignatureObligatory && lokedIdDocument != DBOrderSignature.NOT_FOUND) {
                new MessageDialog(getHostActivity(), 0, R.string.msg_order_signature_necessary).show();
                int currentDocumentId = Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get();
                // Make the unsigned document current and put the product cache's current order
                // number into the intent. Saving still writes to the previously held order;
                // refreshData then re-reads the order in visit mode and loads its signature.
                if (currentDocumentId != lokedIdDocument) {
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(lokedIdDocument);
                    getHostActivity().getIntent().putExtra("orderNo", ProductCache.getCurrentOrderNo());
                    saveSignature();
                    refreshData();
                }
                // Returning false keeps this view shown until the unsigned document gets a
                // signature.
                return false;
            }
        }

        return super.onViewHide(viewChange);
    }

    @Override
    protected void onPause() {
        OrderingTime.onOrderingOut(getHostActivity(),mOrder.getOrderNo());
        super.onPause();
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    @Override
    protected void onBackPressed() {
        saveSignature();
        getHostActivity().finish();
    }

    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> res = new SparseArray<>();

            // Document choice (id 17) appears only in visit mode, outside the ordering view and
            // edit transactions, and only when pricing is disabled.
            if (!mIsStartedFromMenu && getCurrentTransaction() != eTransactions.eOrderingView && getCurrentTransaction() != eTransactions.eOrderingEdit) {
                if (!Preferences.getObj().B_PRICING_ENABLED.get())
                    res.put(17, new MenuItem(R.string.label_outlet_menu_documents, R.drawable.ic_menu_documents));
            }

            boolean editEnabled;

            // Editing is off only for the ordering-view transaction. In menu mode the transaction
            // comes from the "visitType" extra, otherwise from the visit.
            if (mIsStartedFromMenu)
                editEnabled = eTransactions.fromId(mCurrentTransactionId) != eTransactions.eOrderingView;
            else
                editEnabled = getCurrentTransaction() != eTransactions.eOrderingView;

            // The clean item (id 20) is always listed but is disabled when editing is off.
            res.put(20, new MenuItem(R.string.label_order_signature_clean,
                    R.drawable.ic_tasks_delete, editEnabled));

            // Building the menu also toggles the widget's editability, so the two always agree.
            mSignatureWidget.setEditEnabled(editEnabled);

            return res;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View v) {
                    // The tag holds the id used as the SparseArray key above, 17 or 20.
                    int TAG_ID = (int) v.getTag();
                    switch (TAG_ID) {
                        case 20:
                            mSignatureWidget.clear();
                            // Clearing removes the stored signature right away, not only the
                            // drawing on screen.
                            mOrder.setSignature(null);
                            break;
                        case 17:

                            DocumentChoiceDialog documentChoiceDialog = new DocumentChoiceDialog();
                            // On dismissal the dialog calls mDismissCallback, which saves and
                            // reloads.
                            documentChoiceDialog.initDialog(mVisit.getOlCardId(), mOrder.getOrderNo(), mDismissCallback);

                            documentChoiceDialog.show(getHostActivity().getSupportFragmentManager(), DocumentChoiceDialog.class.getName());
                            break;
                    }
                    return true;
                }
            };
        }
    };

    private final DocumentChoiceDialog.DismissCallback mDismissCallback = new DocumentChoiceDialog.DismissCallback() {
        @Override
        public void onDialogDismiss(DocumentChoiceDialog dialog, boolean isCreatedOrder) {
            // The cast to VisitFlipperActivity is reached only through item 17, which exists only
            // in visit mode.
            if (isCreatedOrder)
                ((VisitFlipperActivity) getHostActivity()).getModel().moveToOrder();

            // Saves to the order held before the switch, then refreshData loads the now current
            // document.
            saveSignature();
            refreshData();
        }
    };

    private void refreshData() {
        if (!mIsStartedFromMenu) {
            mOrder = getOrderInstance();

            // Update title with switching between documents
            String multiOrder = "";
            if (DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1)
                multiOrder = "[" + mOrder.getEdit() + "] ";
            getActionBar().setCapture(String.format("%s%s", multiOrder, getHostActivity().getString(R.string.label_order_signature_title)));
        }
        loadSignature();
    }

    private void loadSignature() {
        // Clearing first stops a previous order's drawing from staying on screen when the new
        // order has no signature.
        mSignatureWidget.clear();
        byte[] signature = mOrder.getSignature();
        if (signature != null) {
            mSignatureWidget.setImageBitmap(CameraImageUtils.decodeBitmapFromByteArray(signature));
        }
    }

    private void saveSignature() {
        // An empty pad stores null, so saving with nothing drawn erases any signature saved
        // earlier.
        mOrder.setSignature(mSignatureWidget.hasSignature() ? mSignatureWidget.getSignature() : null);
    }
}
