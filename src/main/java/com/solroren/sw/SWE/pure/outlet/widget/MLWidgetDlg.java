/*
 * Shows a two-list dialog for picking an entry from a geography hierarchy. One list holds the path
 * of parent nodes from the top down to the level being shown; the other holds that level's
 * entries, read through a database cursor. Tapping an entry that cannot be selected descends into
 * it: the path is trimmed at the checked node, the entry is appended, and the cursor is requeried
 * with the entry's guid as parent. Tapping a path node requeries with that node instead, while a
 * selectable entry becomes the current choice that the Yes button hands to the listener before
 * dismissing. Search text requeries the same cursor order with a filter.
 */
package com.solroren.sw.SWE.pure.outlet.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.side_bar_widgets.SideBarWidget;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.CursorOrder;

public class MLWidgetDlg extends DialogFragment implements View.OnClickListener {

    /**
     * Single query object reused for every reload: handlers change its parent or search text
     * through its command provider, then ask the engine to change the cursor.
     */
    private CursorOrder mCursorOrder;
    private ListView mCurrentLevelList;
    private ListView mParrentNodesList;
    /**
     * Current choice, set from the constructor argument or by tapping a selectable entry, and
     * passed unchanged to the listener on Yes.
     */
    private Geography.GeographyModel mSelectedItem;
    /**
     * Path from the top to the displayed level; the last element is the level whose children are
     * listed, which is why onStart checks position size - 1.
     */
    private List<Geography.GeographyModel> mParentNodes;
    private final OnDataChangeListener mOnDataChangeListener;

    private Geography.AdapterLeaves mAdapterLeaves;
    private Geography.AdapterNodes mAdapterNodes;
    private Button mYes;
    private EditText mSearchInput;
    private Button mSearchCleanBtn;
    private String mLabel;
    private TextView mHeader;
    private SideBarWidget mSideBarWidget;
    /**
     * True when the inflated layout is tagged "large"; only then is mSideBarWidget left unset, so
     * the path-list handler tests this flag before scrolling.
     */
    private boolean mIsLarge;

    private FrameLayout mSearchCont;
    private ImageView mSearchButton;

    /**
     * The no-argument form leaves both the listener and the preselected item null, so the dialog
     * opens at the default level and Yes reports to nobody.
     */
    public MLWidgetDlg() {
        this(null, null);
    }

    public MLWidgetDlg(OnDataChangeListener listener,Geography.GeographyModel geographyModel) {
        mParentNodes = new ArrayList<Geography.GeographyModel>();
        mIsLarge = false;
        mSelectedItem = geographyModel;
        mOnDataChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("fr diag", "onCreate");
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ActivityDialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fr diag", "onCreateView");
        View rootView;
        rootView = inflater.inflate(R.layout.frg_widget_multilevel_dialog, null, false);
        // The layout's tag chooses the variant: the large one already contains the current-level
        // list, while the normal one gets a list built in code and hosted by the side bar widget.
        // specificSetups must run after either init because it wires both lists.
        if(rootView.getTag().equals("large")) {
            initLargeLayout(rootView);
            mIsLarge = true;
        }
        else {
            initNormalLayout(rootView);
        }
        specificSetups();
        return rootView;
    }

    @Override
    public void onStart() {
        Log.i("fr diag", "onStart");
        if (getDialog() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Marks the last path node, the level whose entries are listed, as checked.
        mParrentNodesList.setItemChecked(mParentNodes.size() - 1, true);
        // With a preselected item, the header shows its name and its row is checked among the
        // loaded entries; otherwise the header shows the label.
        if (mSelectedItem != null) {
            setLeavesAdapterSelection();
            mHeader.setText(mSelectedItem.name);
        } else {
            mHeader.setText(mLabel);
        }
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Only the Yes button is registered with this listener, so this runs only when a choice is
        // confirmed.
        if (mOnDataChangeListener != null)
            mOnDataChangeListener.onDataChange(this, mSelectedItem);
        dismiss();
    }

    public void setLabel(String label) {
        // The suffix is stored with the label, so the header reads e.g. "Region - " while nothing
        // is chosen.
        mLabel = label + " - ";
    }

    private void commonSetup(View rootView){
        mParrentNodesList = (ListView) rootView.findViewById(R.id.ml_dialog_parrent_nodes_list);
        mYes = (Button) rootView.findViewById(R.id.yes);
        mHeader = (TextView) rootView.findViewById(R.id.ml_dialog_header);
        mYes.setOnClickListener(this);
        // Yes stays disabled until there is a choice; descending into a node disables it again.
        mYes.setEnabled(mSelectedItem != null);

        mSearchCont = (FrameLayout) rootView.findViewById(R.id.frg_ml_dia_search_cont);

        mSearchButton = (ImageView) rootView.findViewById(R.id.frg_ml_dia_search_btn);
        mSearchButton.setOnClickListener(mOnSearchBtnClick);

        mSearchInput = (EditText) rootView.findViewById(R.id.frg_ml_dia_search_input);
        mSearchInput.addTextChangedListener(mOnSearchTextChanged);
        mSearchInput.setOnFocusChangeListener(mOnFocuschanged);

        mSearchCleanBtn = (Button) rootView.findViewById(R.id.frg_ml_dia_search_clean);
        mSearchCleanBtn.setOnClickListener(mOnSearchCleanBtnClick);

    }

    private void initLargeLayout(View rootView) {
        commonSetup(rootView);
        mCurrentLevelList = (ListView) rootView.findViewById(R.id.ml_dialog_current_level_list);
    }

    private void initNormalLayout(View rootView) {
        commonSetup(rootView);
    /* Create the list view with layout params and put it into the side bar widget as its child view */
        mCurrentLevelList = new ListView(getActivity());
        mCurrentLevelList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSideBarWidget = (SideBarWidget) rootView.findViewById(R.id.pa_information_side_bar);
        mSideBarWidget.setMarginCoef(0.85);
        mSideBarWidget.setView(mCurrentLevelList);
    }

    // Checks the leaf matching the selected item or the next parent node in the path
    private void setLeavesAdapterSelection() {
        // Picks the path node one below the checked one, or the first node when the last one is
        // checked. Example: with a path of three nodes and node 0 checked, index 1 is used; with
        // node 2 checked, index 0. With no checked row the position is -1, and the index also
        // comes out 0.
        Geography.GeographyModel selParent = mParentNodes.get(mParrentNodesList.getCheckedItemPosition() < mParentNodes.size() - 1 ? mParrentNodesList.getCheckedItemPosition() + 1 : 0);
        for (int i = 0; i < mAdapterLeaves.getCount(); i++) {
            Geography.GeographyModel model = mAdapterLeaves.getItem(i);
            // The first entry matching either the chosen item or that path node wins, and the loop
            // stops there.
            if (model.guid.equals(mSelectedItem.guid) || selParent.guid.equals(model.guid)) {
                final int pos = i;
                // Checking and scrolling are posted to the list's queue so they run on the UI
                // thread after the current change has been handled.
                mCurrentLevelList.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentLevelList.setItemChecked(pos, true);
                        mCurrentLevelList.setSelection(pos);
                    }
                });
                break;
            }
        }
    }

    private void specificSetups() {
        mCurrentLevelList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mCurrentLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Geography.GeographyModel model = mAdapterLeaves.getItem(position);
                if (!model.canBeSelected()) {
                    // Trims the path to the checked node before appending, so descending from an
                    // earlier path node drops the deeper ones. Example: path A, B, C with A
                    // checked becomes A, then A plus the tapped entry.
                    if (mParrentNodesList.getCheckedItemPosition() >= 0)
                        mParentNodes = mParentNodes.subList(0, mParrentNodesList.getCheckedItemPosition() + 1);
                    mParentNodes.add(model);
                    // A new nodes adapter is built on the changed path, and its last row is
                    // checked to mark the new level.
                    mAdapterNodes = new Geography.AdapterNodes(getActivity(), mParentNodes);
                    mParrentNodesList.setAdapter(mAdapterNodes);
                    mParrentNodesList.setItemChecked(mParentNodes.size() - 1, true);
                    ((DbGeography.ItemsListSQL) mCursorOrder.getCmdProvider()).setParent(model.guid);
                    DbEngineProvider.getDbEngine().changeCursorA(mCursorOrder);
                    // Clearing the text also fires the text watcher, which requeries with an empty
                    // filter under the newly checked node.
                    mSearchInput.setText(null);
                    // The old check is cleared because row positions now belong to the new level's
                    // entries.
                    mCurrentLevelList.clearChoices();
                    mYes.setEnabled(false);
                    mHeader.setText(mLabel);
                } else {
                    mHeader.setText(model.name);
                    mSelectedItem = model;
                    mYes.setEnabled(true);
                }
            }
        });
        mParrentNodesList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mParrentNodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Requeries by the tapped node's guid; the path itself is not trimmed here, only
                // on a later descent.
                Geography.GeographyModel model = mAdapterNodes.getItem(position);
                ((DbGeography.ItemsListSQL) mCursorOrder.getCmdProvider()).setParent(model.guid);
                DbEngineProvider.getDbEngine().changeCursorA(mCursorOrder);
                mSearchInput.setText(null);

                // In the normal layout the current-level list lives inside the side bar widget, so
                // the widget is asked to scroll after a path node is picked.
                if(!mIsLarge)
                    mSideBarWidget.scroll();
            }
        });
        // Both adapters must exist before they are attached to the lists below.
        initAdapters();
        mCurrentLevelList.setAdapter(mAdapterLeaves);
        mParrentNodesList.setAdapter(mAdapterNodes);
    }

    private void initAdapters() {
        if (mSelectedItem != null) {
            // With a preselected item, the path comes from its parent id and the first query lists
            // that parent's children.
            mParentNodes = DbGeography.getParentNodes(mSelectedItem.parentId);
            mCursorOrder = new CursorOrder(new DbGeography.ItemsListSQL(mSelectedItem.parentId));
        } else {
            // Without a preselection, the query starts from the fixed parent id 2.
            mCursorOrder = new CursorOrder(new DbGeography.ItemsListSQL(2));
        }
        Cursor c = DbEngineProvider.getDbEngine().openCursor(mCursorOrder);
        mAdapterLeaves = new Geography.AdapterLeaves(getActivity(), c);
        // Whenever the leaves adapter reports new data, the row of the chosen item or next path
        // node is checked again, so the mark survives requeries.
        mAdapterLeaves.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mSelectedItem != null) {
                    setLeavesAdapterSelection();
                }
            }
        });
        if (mSelectedItem == null)
            mParentNodes = DbGeography.getParentNodes(mAdapterLeaves.getItem(0).parentId);
        mAdapterNodes = new Geography.AdapterNodes(getActivity(), mParentNodes);
    }

    private View.OnClickListener mOnSearchBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The button toggles: with focus in the search field it drops focus and hides the
            // keyboard; otherwise it slides the search box in over the header and opens the
            // keyboard.
            if (mSearchInput.hasFocus()) {
                mSearchInput.clearFocus();
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
            } else {
                final Animation an = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);

                mHeader.setVisibility(View.INVISIBLE);
                mSearchCont.setVisibility(View.VISIBLE);
                mSearchCont.startAnimation(an);

                mSearchInput.requestFocus();
                imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    private View.OnClickListener mOnSearchCleanBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                mSearchInput.setText(null);
        }
    };

    private TextWatcher mOnSearchTextChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The filter scope depends on the checked path node: a selectable node searches its
            // parent's children, any other node searches its own children.
            Geography.GeographyModel model = mParentNodes.get(mParrentNodesList.getCheckedItemPosition());
            ((DbGeography.ItemsListSQL) mCursorOrder.getCmdProvider()).setSearchText(s.toString(), model.canBeSelected ? model.parentId : model.guid);
            DbEngineProvider.getDbEngine().changeCursorA(mCursorOrder);
            // The clean button is visible only while there is text to clear.
            mSearchCleanBtn.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private View.OnFocusChangeListener mOnFocuschanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The search box closes only when focus leaves and the field is empty; with text in
            // it, it stays open so the active filter remains visible.
            if (!hasFocus && mSearchInput.getText().length() <= 0) {
                final Animation an = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                mSearchCont.startAnimation(an);
                mSearchCont.setVisibility(View.INVISIBLE);
                mHeader.setVisibility(View.VISIBLE);
            }
        }
    };
}
