/*
 * Runs the visit page that lists the outlet's equipment with each item's inventory result, and
 * holds the user on the page until every item has a result or the user chooses to postpone or to
 * record that there is no equipment. postInflatingInit reads the outlet's inventory type once,
 * opens the equipment cursor and binds it to the list. onViewShow then listens for database tag
 * changes from BLE and requeries the list on each change; it also requeries when a dialog reports
 * a data change. onViewHide checks the list, and if the page must not be left it shows a dialog,
 * remembers the requested direction in moveTo and returns false. A dialog button that allows
 * leaving sets the shared move flag and calls checkDirection, which starts the same navigation
 * again while move is true, so the checks are skipped.
 */
package com.solroren.sw.SWE.pos.inventorization;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.bluetooth_le.utils.DbBluetoothLE;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.PosInfoDialog;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.widget.IOnDataChangeCallback;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.HashSet;
import java.util.UUID;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class EquipmentInventarizationActivityModel extends AbsVisitModel {

    /**
     * Query that postInflatingInit opens into the adapter's collection and that refreshListData
     * requeries; null until postInflatingInit has run.
     */
    private CursorOrder cursorOrder;
    private EquipmentInventarizationAdapter adapter;
    /**
     * Direction passed to the last onViewHide. checkDirection maps -1 to back, 1 to next, 0 to
     * save and -2 to save-and-send, and does nothing for any other value.
     */
    private int moveTo;

    /**
     * Stays -1 until postInflatingInit reads the outlet's type. onViewHide compares it with 3,
     * postInflatingInit compares it with 2 to decide on long-click, and the item dialog receives
     * it.
     */
    private short mCurrentInventoryType = -1;

    @Override
    public int getLayoutId() {
        return R.layout.act_inventorization;
    }

    @Override
    public boolean onViewShow(int from) {
        // Registered on every show and removed in both onPause and onViewHide, so the listener is
        // not left attached after the page goes away.
        DbEngineProvider.getDbEngine().registerTagChangeListener(DbBluetoothLE.NOTIFICATION_TAGS, mChangeListener);
        // The report callback is registered only when from is 1. It is removed in onViewHide only
        // when to is -1, and also in releaseCursorCollections.
        if (from == 1)
            Reports.registerCallback(mReportCallback);
        // Each showing clears move, so the completeness checks in onViewHide run again the next
        // time the page is left.
        move = false;
        refreshListData();

        SalesWorksTracker.getInstance().activityStart("Visit:EquipmentInventarizationActivityModel");
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(DbBluetoothLE.NOTIFICATION_TAGS, mChangeListener);
    }

    private ChangeListener mChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            // The refresh is posted through runOnUiThread so the list update runs on the UI thread
            // whatever thread delivers the change.
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshListData();
                }
            });
        }
    };

    @Override
    public boolean onViewHide(int to) {
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(DbBluetoothLE.NOTIFICATION_TAGS, mChangeListener);
        if (to == -1) {
            Reports.unregisterCallback(mReportCallback);
        }
        // Stored before any dialog opens, so that a dialog button can later resume this same
        // navigation through checkDirection.
        moveTo = to;
        // inventory type 3 is "every visit"
        boolean isEveryVisitInventObligated = mCurrentInventoryType == 3 &&
                Preferences.getObj().getIsEveryVisitInventoryObligated();
        // When move is already true, the checks are skipped. A dialog button sets it, or an
        // earlier pass that found every item checked.
        if(!move) {
            // Three outcomes: an empty list under the every-visit obligation gets the yes/no
            // dialog, a non-empty list is scanned for unchecked items, and an empty list without
            // the obligation gets the three-button dialog.
            if (adapter.getCount() == 0 && isEveryVisitInventObligated) {
                showNoPosDialogForEveryVisitType();

            } else if (adapter.getCount() != 0) {
                boolean isUnchecked = false;
                DbCollection<InventorizationModel> collection = adapter.getCollection();
                // Stops at the first item whose result is -1, which the adapter draws with the
                // unchecked icon.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (collection.getItem(i).result == -1) {
                        isUnchecked = true;
                        break;
                    }
                }
                if (isUnchecked) {
                    // Under the every-visit obligation the user only gets a notice and move stays
                    // false; without it the user may choose to leave the items unchecked.
                    if(isEveryVisitInventObligated)
                        showInventoryObligatoryDialog();
                    else
                        showUncheckedPosDialog();
                } else {
                    // Every item has a result, so the page is left without a dialog.
                    move = true;
                }
            } else {
                showNoPosDialog();
            }
        }
        // Returning false keeps the page shown. If a dialog button later sets move, checkDirection
        // starts the navigation again.
        return (move) ? super.onViewHide(to) : move;
    }

    /**
     * Asks about a list with no equipment. "No" records an empty inventory and leaves, "now" only
     * closes the dialog so the user stays, and "later" leaves without recording anything.
     */
    private void showNoPosDialog(){
        AlertDialog dialogEmptyMessage = new AlertDialog.Builder(getHostActivity()).setMessage(R.string.msg_pos_inventory_no_pos)
                .setPositiveButton(R.string.label_pos_inventory_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reuses the id of an empty inventory already recorded for this visit
                        // card, so answering again writes under the same id; only when none exists
                        // is a random UUID used.
                        String invId = DbInventorization.getEmptyInventoryIdForCurrentVisit(mVisit.getOlCardId());
                        if (invId==null)
                            invId = UUID.randomUUID().toString();
                        InventorizationModel model = new InventorizationModel();
                        model.invId = invId;
                        // The record gets only an id and result code 9, with no equipment fields,
                        // and is saved as temporary data for the visit card and outlet.
                        model.result = (short) 9;
                        DbInventorization.saveTempData(model, mVisit.getOlCardId(), mVisit.getOutletId());
                        dialog.dismiss();
                        // move has to be true before checkDirection, otherwise the navigation it
                        // starts would reach onViewHide and be blocked again.
                        move = true;
                        checkDirection();
                    }
                })
                .setNegativeButton(R.string.label_pos_inventory_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.label_pos_inventory_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaves without saving anything, so the next showing of the page asks
                        // again.
                        move = true;
                        checkDirection();
                    }
                })
                .create();

        dialogEmptyMessage.show();
    }

    /**
     * Used for the obligatory every-visit case. "Yes" only dismisses, so the user stays on the
     * page; "no" records the same result-9 empty inventory as showNoPosDialog and leaves. There is
     * no option to postpone.
     */
    private void showNoPosDialogForEveryVisitType() {
        final MessageDialog dialogEmptyMessage = new MessageDialog(getHostActivity());
        dialogEmptyMessage.setMessage(R.string.msg_pos_inventory_no_pos);
        dialogEmptyMessage.setOnButton(R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEmptyMessage.dismiss();
            }
        });
        dialogEmptyMessage.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invId = DbInventorization.getEmptyInventoryIdForCurrentVisit(mVisit.getOlCardId());
                if (invId==null)
                    invId = UUID.randomUUID().toString();
                InventorizationModel model = new InventorizationModel();
                model.invId = invId;
                model.result = (short) 9;
                DbInventorization.saveTempData(model, mVisit.getOlCardId(), mVisit.getOutletId());
                dialogEmptyMessage.dismiss();
                move = true;
                checkDirection();
            }
        });
        // Stretches the dialog to the full window width and lets its height wrap the content.
        dialogEmptyMessage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogEmptyMessage.show();
    }

    /**
     * Shown when some items have no result and no obligation applies. "Now" keeps the user on the
     * page; "later" leaves with those items still at -1.
     */
    private void showUncheckedPosDialog() {
        final MessageDialog dialogUncheckedMessage = new MessageDialog(getHostActivity());
        dialogUncheckedMessage.setMessage(R.string.msg_pos_inventory_not_checked);
        dialogUncheckedMessage.setOnButton(R.string.label_pos_inventory_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUncheckedMessage.dismiss();
            }
        });
        dialogUncheckedMessage.setCancelButton(R.string.label_pos_inventory_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUncheckedMessage.dismiss();
                move = true;
                checkDirection();
            }
        });
        dialogUncheckedMessage.show();
    }

    @Override
    public void onInitActionBar() {
        String inventoryTitle="";
        // Types other than these three leave the title empty, so the caption ends with " - ".
        switch (DbInventorization.getInventoryType(mVisit.getOutletId())) {
            case DbInventorization.TYPE_CURRENT :
                inventoryTitle=getHostActivity().getString(R.string.label_pos_inventory_type_current);
                break;
            case DbInventorization.TYPE_YEAR :
                inventoryTitle=getHostActivity().getString(R.string.label_pos_inventory_type_year);
                break;
            case DbInventorization.TYPE_EVERY_VISIT:
                inventoryTitle=getHostActivity().getString(R.string.label_pos_inventory_type_every_visit);
            default:
                break;
        }
        // The type is read again from the database here rather than taken from
        // mCurrentInventoryType.
        getActionBar().setCapture(getHostActivity().getString(R.string.label_pos_inventorization) + " - " + inventoryTitle);
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return null;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return null;
            }
        });
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    /**
     * The keys of this SparseArray are the same numbers that onMenuItemClick reads back from the
     * view tag, so a key changed here must also change in the click switch.
     */
    AbsMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuItems = new SparseArray<>();
            menuItems.put(16,
                    new MenuItem(R.string.label_pos_add, R.drawable.ic_pos_request_install));
            menuItems.put(0, new MenuItem(R.string.label_reports, R.drawable.ic_reports_html));
            menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));
            menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));
            // BLE scan is offered only when it is enabled in preferences and the type is not
            // TYPE_YEAR. The third argument passes whether the device supports BLE.
            if(Preferences.getObj().getUseBLE() &&
                    DbInventorization.getInventoryType(mVisit.getOutletId()) != DbInventorization.TYPE_YEAR)
                menuItems.put(21, new MenuItem(R.string.label_outlet_menu_ble_scan, R.drawable.ic_scanned_nfc, BluetoothLEUtils.isBLESupport()));
            return menuItems;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View view) {
                    // A tag that matches no case does nothing, and the click is still reported as
                    // handled.
                    switch ((Integer) view.getTag()) {
                        case 16:
                            // The add dialog and the item dialog share callback, so a save in
                            // either one requeries the list.
                            EditEquipmentDialog editDialog =
                                    EditEquipmentDialog.newInstance(mVisit.getOlCardId(), mVisit.getOutletId());
                            editDialog.setCallback(callback);
                            editDialog.show(getHostActivity().getSupportFragmentManager(), "EquipmentInventorizationContextDialog");
                            break;
                        case 14:
                            // start tasks activity
                            Intent intentOutletTask = new Intent(getHostActivity(), OutletTasksActivity.class);
                            intentOutletTask.putExtra("visitOutletId", mVisit.getOutletId());
                            getHostActivity().startActivity(intentOutletTask);
                            break;
                        case 1:
                            Intent intentVisitPhoto = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                            intentVisitPhoto.putExtra("olCardId", mVisit.getOlCardId());
                            getHostActivity().startActivity(intentVisitPhoto);
                            break;
                        case 0:
                            getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
                            break;
                        case 21:
                            Intent bleIntent = new Intent(getHostActivity(), BluetoothLEScanActivity.class);
                            getHostActivity().startActivity(bleIntent);
                            break;
                    }
                    return true;
                }
            };
        }
    };

    @Override
    public void onSaveClick() {
        // Save hands the visit card id to DbInventorization.finalSave; the values saved
        // temporarily during the page are written with saveTempData elsewhere.
        DbInventorization.finalSave(mVisit.getOlCardId());
    }

    @Override
    public void postInflatingInit(View modelView) {
        super.postInflatingInit(modelView);
        // The type is read once here. It is kept for onViewHide and the item dialog, and it also
        // selects which equipment the query returns.
        mCurrentInventoryType = DbInventorization.getInventoryType(mVisit.getOutletId());
        cursorOrder =
                DbInventorization.getEquipmentList(mVisit.getOutletId(),mCurrentInventoryType);
        adapter = new EquipmentInventarizationAdapter(getHostActivity(), DbBase.open(cursorOrder));
        ListViewEmpty list = (ListViewEmpty) modelView.findViewById(R.id.act_inventorization_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClickListener);
        // For type 2 no long-click listener is set, so the POS info dialog is not offered.
        if(mCurrentInventoryType != 2)
            list.setOnItemLongClickListener(onItemLongClickListener);
    }

    private void refreshListData() {
        // Requeries the same CursorOrder the adapter was opened with, instead of creating a new
        // adapter.
        DbBase.requery(cursorOrder);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the tapped item, the visit ids and the inventory type to the dialog, which
            // reports edits through callback.
            EquipmentInventorizationContextDialog contextDialog =
                    EquipmentInventorizationContextDialog
                            .newInstance(adapter.getItem(position), mVisit.getOlCardId(), mVisit.getOutletId(),mCurrentInventoryType);
            contextDialog.setCallback(callback);
            contextDialog.show(getHostActivity().getSupportFragmentManager(), "EquipmentInventarizationActivityModel");
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Shows details for the item's posId. Returning true consumes the long click, so the
            // normal click dialog does not open as well.
            PosInfoDialog infoDialog = new PosInfoDialog(getHostActivity(), adapter.getItem(position).posId);
            infoDialog.show();
            return true;
        }
    };

    private IOnDataChangeCallback callback = new IOnDataChangeCallback() {
        @Override
        public void onDataChange() {
            refreshListData();
        }
    };

    private ReportEnvironmentCallback mReportCallback = new ReportEnvironmentCallback() {
        @Override
        public void getReportEnvironment(ContentValues envValues, HashSet<EReportActivity> activity) {
            // Fills the report environment with the visit's values and marks this page's activity,
            // so reports opened from here know their context.
            ReportEnvironmentHelper.fillEnvironment(envValues, mVisit);
            activity.add(EReportActivity.act_POSInventarisation);
        }
    };

    /**
     * Shared gate between onViewHide and the dialog buttons. True lets the page be left; false
     * makes onViewHide run its checks and possibly block.
     */
    boolean move = false;

    /**
     * Repeats the navigation recorded in moveTo. Example: the user pressed Next (moveTo 1) and
     * chose "later", so moveNext is called again with move already true.
     */
    private void checkDirection() {
        if (moveTo == -1) {
            getFlipperModel().moveBack();
        } else if (moveTo == 1) {
            getFlipperModel().moveNext();
        } else if (moveTo == 0) {
            getFlipperModel().onSaveClick();
        } else if (moveTo == -2) {
            getFlipperModel().onSaveAndSendClick();
        }
    }

    @Override
    protected void releaseCursorCollections() {
        // After release mReportCallback is null.
        Reports.unregisterCallback(mReportCallback);
        mReportCallback = null;
    }

    /**
     * Shows only a title and never sets move, so the page cannot be left until every item has a
     * result.
     */
    private void showInventoryObligatoryDialog() {
        final MessageDialog dialogUncheckedMessage = new MessageDialog(getHostActivity());
        dialogUncheckedMessage.setTitle(R.string.msg_pos_inventory_obligatory);
        dialogUncheckedMessage.show();
    }
}
