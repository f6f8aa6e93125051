/*
 * Builds a data-bound calculator input panel: a title, one tappable row per calculator element (a
 * text value or a checkbox), and an info area that shows element values two to a row. The binding
 * framework gets its four attributes through createViewAttribute. Setting the source stores the
 * CalculatorData and runs initViews, which inflates rows only when mElementsCount is 0, then
 * builds or refreshes the info area, rebinds values and reapplies focus. Tapping a row moves
 * mCurrentFocus to that row, toggles checkbox rows in both widget and data, highlights the row,
 * publishes its element as the selected element and invokes the change-selection command. A
 * database tag listener registered in the constructor re-checks whether the presentation button is
 * enabled.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElement;
import com.solroren.sw.SWE.calculator.ElementsList;
import com.solroren.sw.SWE.content.products.DbProductContent;
import com.solroren.sw.SWE.content.products.ProductContentFragment;
import com.solroren.sw.core.customization.FieldsNameCustomizer;
import com.solroren.sw.db.DbEngineProvider;

import gueei.binding.BindingType;
import gueei.binding.Command;
import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ra.dbengine.interfaces.ChangeListener;

public class CalculatorInputAreaWidget extends LinearLayout implements IBindableView<CalculatorInputAreaWidget>,
        View.OnClickListener {

    private static final String XML_SOURCE = "source";
    private static final String XML_SELECTED_ELEMENT = "selectedElement";
    private static final String XML_ON_CHANGE_SELECTION = "onChangeSelection";
    private static final String XML_ON_INFO_CLICK = "onInfoClick";

    /**
     * Offsets added to an element id to give each of its three info TextViews a distinct view id
     * and key in mInfoElementMap; for element id 5 the keys are 1006, 2007 and 3008.
     */
    private final static int MARKER_INFO_VALUE_LABEL = 1001;
    private final static int MARKER_INFO_LABEL = 2002;
    private final static int MARKER_INFO_VALUE = 3003;
    private CalculatorData mCalculatorData;
    /**
     * These three lists run in parallel and are indexed by element position: the row view, its
     * label and its value field. They are created in inflateViews and stay null until the first
     * source is bound.
     */
    private ArrayList<View> mItemsArray;
    private ArrayList<TextView> mLabelsArray;
    private ArrayList<View> mFieldsArray;
    private CalculatorElement mCurrentElement;
    /**
     * Filled once by getBlock while the info area is first built; updateInfoList finds value views
     * here by element id plus MARKER_INFO_VALUE.
     */
    Map<Integer, TextView> mInfoElementMap = new HashMap<Integer, TextView>();

    private TextView mTitleView;
    private LinearLayout mEditsContainer;
    private LinearLayout mInfoContainer;
    private ImageButton mInfoButton;
    private ImageButton mPresentationButton;

    /**
     * -1 means no row has been focused yet; callBack does nothing in that state, so it never reads
     * the row lists before they exist.
     */
    private int mCurrentFocus = -1;
    /**
     * 0 means the rows must be inflated on the next initViews; otherwise it holds the number of
     * inflated rows.
     */
    private int mElementsCount = 0;

    private Command mOnChangeSelection;
    private Command mOnInfoClick;

    // Initial resize button
    public void initResizeButton(OnLongClickListener onLongClickListener,
                                 OnTouchListener mOnTouchListener, int visibility) {
        // Attaches the caller's long-click and touch listeners to the resize button and applies
        // the given View visibility constant.
        View resizeButton = findViewById(R.id.widget_calc_resize_button);
        resizeButton.setOnLongClickListener(onLongClickListener);
        resizeButton.setOnTouchListener(mOnTouchListener);
        resizeButton.setVisibility(visibility);
    }

    class SourceArrayAttribute extends ViewAttribute<CalculatorInputAreaWidget, CalculatorData> {
        public SourceArrayAttribute() {
            super(CalculatorData.class, CalculatorInputAreaWidget.this, XML_SOURCE);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof CalculatorData) {
                mCalculatorData = (CalculatorData) newValue;
                // A different element count or element type drops the inflated rows so initViews
                // rebuilds them. With the same count and types, the existing rows are reused and
                // only their values are rebound.
                if (mCalculatorData.getElementsListSize() != mElementsCount || typesChanged()) {
                    mElementsCount = 0;
                }
                // Only the first bind takes the data's selected position; later rebinds keep the
                // row the user last focused.
                mCurrentFocus = mCurrentFocus == -1 ? mCalculatorData.getSelectedElementPosition() : mCurrentFocus;
                initViews();
            }
        }

        @Override
        public CalculatorData get() {
            // Returns null instead of the stored CalculatorData.
            return null;
        }
    }

    class OnChangeSelectionAttribute
            extends ViewAttribute<CalculatorInputAreaWidget, Command> {

        public OnChangeSelectionAttribute() {
            super(Command.class, CalculatorInputAreaWidget.this, XML_ON_CHANGE_SELECTION);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Command) {
                mOnChangeSelection = (Command) newValue;
                // Tells bound observers the current selected element again, then fires the new
                // command for the focused row if there is one.
                mSelectedElementAttribute.notifyChanged();
                callBack();
            }
        }

        @Override
        public Command get() {
            return mOnChangeSelection;
        }
    }

    class SelectedElementAttribute extends ViewAttribute<CalculatorInputAreaWidget, CalculatorElement> {

        public SelectedElementAttribute() {
            super(CalculatorElement.class, CalculatorInputAreaWidget.this, XML_SELECTED_ELEMENT);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof CalculatorElement) {
                // Reached both from bindings and from updateFocus, so each focus change refreshes
                // info values and row values.
                mCurrentElement = (CalculatorElement) newValue;
                updateInfoList();
                updateViews();
            }
        }

        @Override
        public CalculatorElement get() {
            return mCurrentElement;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            // Accepts any type as two-way, so the bound property receives the element the user
            // focuses.
            return BindingType.TwoWay;
        }
    }

    class OnInfoClickAttribute
            extends ViewAttribute<CalculatorInputAreaWidget, Command> {

        public OnInfoClickAttribute() {
            super(Command.class, CalculatorInputAreaWidget.this, XML_ON_INFO_CLICK);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Command) {
                mOnInfoClick = (Command) newValue;
            }
        }

        @Override
        public Command get() {
            return mOnInfoClick;
        }
    }

    private SourceArrayAttribute mSourceArrayAttribute = new SourceArrayAttribute();
    private OnChangeSelectionAttribute mOnChangeSelectionAttribute = new OnChangeSelectionAttribute();
    private SelectedElementAttribute mSelectedElementAttribute = new SelectedElementAttribute();
    private OnInfoClickAttribute mOnInfoClickAttribute = new OnInfoClickAttribute();

    public CalculatorInputAreaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching the inflated layout to this view must come first, because the lookups below
        // search this view's children.
        LayoutInflater.from(context).inflate(R.layout.widget_calc_top_area, this, true);
        mEditsContainer = (LinearLayout) findViewById(R.id.widget_calc_input_container);
        mTitleView = (TextView) findViewById(R.id.widget_calc_input_title);
        mInfoContainer = (LinearLayout) findViewById(R.id.widget_calc_input_info);
        mInfoButton = (ImageButton) findViewById(R.id.widget_calc_info_button);
        // Only the info button gets its click listener here; the presentation button gets one from
        // updatePresentBtn, and only while files are available.
        mInfoButton.setOnClickListener(this);
        mPresentationButton = (ImageButton) findViewById(R.id.widget_calc_presentation_button);
        // Keeps the presentation button's enabled state current when the tagged table changes;
        // finalize removes this listener.
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{"tblContentByProducts"}, mListener);
    }

    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attributeId) {
        // Each id maps to a single attribute instance built with the widget, so repeated requests
        // share it; unknown ids get null.
        return (attributeId.equals(XML_SOURCE)) ?
                mSourceArrayAttribute :
                ((attributeId.equals(XML_SELECTED_ELEMENT)) ?
                        mSelectedElementAttribute :
                        ((attributeId.equals(XML_ON_CHANGE_SELECTION)) ?
                                mOnChangeSelectionAttribute :
                                ((attributeId.equals(XML_ON_INFO_CLICK)) ?
                                        mOnInfoClickAttribute :
                                        null
                                )
                        )
                );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.widget_calc_info_button) {
            if (mOnInfoClick != null) {
                mOnInfoClick.Invoke(v);
            }
        } else if (v.getId() == R.id.widget_calc_presentation_button) {
            // The presentation button can only reach this branch after updatePresentBtn has set
            // this view as its listener.
            ProductContentFragment.handleClick(mCalculatorData.getProductId(),
                    mCalculatorData.getTitle(),
                    getContext());

        } else {
            // Any other click comes from a row built in inflateViews, whose tag holds its position
            // as an Integer.
            mCurrentFocus = (Integer) v.getTag();
            toggleCheckBox();
            updateFocus();
        }
    }

    /**
     * Compares each row's current field with the new data's element type. The check is true on a
     * mismatch, for example a text element whose row still holds a CheckBoxWidget, and that forces
     * the rows to be inflated again.
     */
    private boolean typesChanged() {
        for (int i = 0; i < mElementsCount; i++) {
            boolean isText = mCalculatorData.getElementByPosition(i).getElementType() == CalculatorConsts.TYPE_TEXT;
            if (isText == (mFieldsArray.get(i) instanceof CheckBoxWidget)) {
                return true;
            }
        }
        return false;
    }

    private void toggleCheckBox() {
        // Text rows are left alone. A checkbox row flips both its widget and the data element so
        // the two stay in step.
        if (mFieldsArray.get(mCurrentFocus) instanceof CheckBoxWidget) {
            ((CheckBoxWidget) mFieldsArray.get(mCurrentFocus)).toggle();
            mCalculatorData.getElementByPosition(mCurrentFocus).toggle();
        }
    }

    /**
     * Highlights the focused row, resets every other row, and pushes the focused element into the
     * selected-element attribute before notifying through callBack.
     */
    private void updateFocus() {
        for (int i = 0; i < mElementsCount; i++) {
            View view = mItemsArray.get(i);
            if (i == mCurrentFocus) {
                view.setBackgroundResource(R.drawable.edit_selected_white);
                mSelectedElementAttribute.set(mCalculatorData.getElementByPosition(mCurrentFocus));

            } else {
                view.setBackgroundResource(R.drawable.edit_normal);
            }
        }
        callBack();
    }

    private void callBack() {
        if (mOnChangeSelection != null && mCurrentFocus != -1) {
            // If the focus points past the last row, for example focus 5 with 3 rows, it is
            // clamped to 2 and updateFocus runs again, which calls back for row 2. With no rows
            // the focus becomes -1 and nothing is invoked.
            if (mItemsArray.size() > mCurrentFocus) {
                mOnChangeSelection.Invoke(mItemsArray.get(mCurrentFocus));
            } else {
                mCurrentFocus = mItemsArray.size() - 1;
                updateFocus();
            }
        }
    }

    /**
     * Order matters: the rows must exist before updateViews fills them, and updateFocus needs the
     * lists built by inflateViews.
     */
    private void initViews() {
        if (mElementsCount == 0) {
            inflateViews();
        }
        initInfoList();
        updateViews();
        updateFocus();
    }

    /**
     * Builds one info cell of three TextViews in a RelativeLayout. The value label is pinned
     * right, the value sits to its left, and the label title is pinned left and ends before the
     * value. Each view is stored in mInfoElementMap under its derived id.
     */
    private RelativeLayout getBlock(final CalculatorElement element) {
        final int infoValueID = element.getElementId() + MARKER_INFO_VALUE_LABEL;
        final int infoLabelID = element.getElementId() + MARKER_INFO_LABEL;
        final int infoValueIdentifier = element.getElementId() + MARKER_INFO_VALUE;

        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                1);

        RelativeLayout mainLayout = new RelativeLayout(getContext());
        mainLayout.setLayoutParams(paramsLayout);
        // Converts 2sp to pixels with the display's scaled density; at a scaled density of 2 this
        // gives 4 px, and the cast truncates any fraction.
        int paddingSides = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2,
                mInfoButton.getResources().getDisplayMetrics());

        mainLayout.setPadding(paddingSides, 0, paddingSides, 0);

        RelativeLayout.LayoutParams rightValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView rightValueView = new TextView(getContext());
        rightValueView.setLayoutParams(rightValueParams);
        rightValueView.setTextAppearance(getContext(), R.style.TextBoldStyle_white);
        rightValueView.setSingleLine(true);
        rightValueView.setId(infoValueID);
        rightValueView.setEllipsize(TextUtils.TruncateAt.END);
        rightValueView.setText(element.getValueLabel());
        mainLayout.addView(rightValueView);
        mInfoElementMap.put(infoValueID, rightValueView);

        RelativeLayout.LayoutParams rightTitleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Anchors the title to the value view by id, so the title is ellipsized before it can
        // overlap the value.
        rightTitleParams.addRule(RelativeLayout.LEFT_OF, infoValueIdentifier);
        TextView rightTitleView = new TextView(getContext());
        rightTitleView.setSingleLine(true);
        rightTitleView.setTextAppearance(getContext(), R.style.BaseTextGreyStyle_white);
        rightTitleView.setLayoutParams(rightTitleParams);
        rightTitleView.setId(infoLabelID);
        rightTitleView.setEllipsize(TextUtils.TruncateAt.END);
        rightTitleView.setText(FieldsNameCustomizer.getCustomFieldNameById(element.getLabelId()));
        mainLayout.addView(rightTitleView);
        mInfoElementMap.put(infoLabelID, rightTitleView);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.LEFT_OF, infoValueID);

        final TextView rightView = new TextView(getContext());
        rightView.setSingleLine(true);
        rightView.setTextAppearance(getContext(), R.style.TextBoldStyle_white);
        rightView.setLayoutParams(rightParams);
        rightView.setId(infoValueIdentifier);
        // This is the view that updateInfoList later refreshes, because it is keyed by element id
        // plus MARKER_INFO_VALUE.
        rightView.setText(element.getValue());
        rightView.setTextColor(Color.BLACK);
        mainLayout.addView(rightView);
        mInfoElementMap.put(infoValueIdentifier, rightView);

        return mainLayout;
    }

    /**
     * Adds one horizontal row to the info container holding the left cell and, when right is not
     * null, a second cell. Each cell has weight 1, so two cells share the width.
     */
    private void addInfo(CalculatorElement left, CalculatorElement right) {

        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout mainLayout = new LinearLayout(getContext());

        int paddingCalculatorLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                mInfoButton.getResources().getDisplayMetrics());
        int paddingCalculatorRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                mInfoButton.getResources().getDisplayMetrics());
        int paddingCalculatorBotton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2,
                mInfoButton.getResources().getDisplayMetrics());
        int paddingCalculatorTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2,
                mInfoButton.getResources().getDisplayMetrics());
        mainLayout.setLayoutParams(paramsLayout);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setBaselineAligned(false);
        mainLayout.setPadding(paddingCalculatorLeft, paddingCalculatorTop, paddingCalculatorRight, paddingCalculatorBotton);

        RelativeLayout viewLeft = getBlock(left);
        mainLayout.addView(viewLeft);
        if (right != null) {
            RelativeLayout viewRight = getBlock(right);
            mainLayout.addView(viewRight);
        }

        mInfoContainer.addView(mainLayout);
    }

    private void initInfoList() {
        // The info rows are built only while the map is empty. After that, later source binds only
        // refresh the values of the views already built.
        if (mInfoElementMap != null && mInfoElementMap.size() > 0) {
            updateInfoList();
        } else {
            ElementsList elementsList = mCalculatorData.getInfoElements();
            final int size = elementsList.size();

            for (int i = 0; i < size; i++) {
                CalculatorElement left = elementsList.getItem(i);
                CalculatorElement right = null;
                // Steps past the partner element, so with 5 info elements the rows are (0,1),
                // (2,3) and (4,null).
                i++;
                if (size > i) {
                    right = elementsList.getItem(i);
                }
                addInfo(left, right);
            }
        }
    }

    private void updateInfoList() {
        ElementsList elementsList = mCalculatorData.getInfoElements();
        final int size = elementsList.size();
        for (int i = 0; i < size; i++) {
            CalculatorElement element = elementsList.getItem(i);
            final int idTextView = element.getElementId() + MARKER_INFO_VALUE;
            TextView infoElement = mInfoElementMap.get(idTextView);
            // Elements that have no view in the map, for example ones added after the info area
            // was built, are skipped.
            if (infoElement != null) {
                infoElement.setText(element.getValue());
            }
        }
    }


    private void updateViews() {
        mTitleView.setText(mCalculatorData.getTitle());


        for (int i = 0; i < mElementsCount; i++) {
            CalculatorElement element = mCalculatorData.getElementByPosition(i);

            // mElementsCount here matches the inflated lists, because initViews inflates before
            // this runs whenever the count or types changed.
            mLabelsArray.get(i).setText(FieldsNameCustomizer.getCustomFieldNameById(element.getLabelId()));
            String value = element.getValue();
            // 111 is the text element type
            if (element.getElementType() == 111) {
                ((TextView) mFieldsArray.get(i)).setText(value);
            } else {
                ((CheckBoxWidget) mFieldsArray.get(i)).setState(value);
            }
        }
        // Every rebind re-checks the presentation button for the current product.
        updatePresentBtn();
    }

    ChangeListener mListener = new ChangeListener() {
        @Override
        public void onChanged(final Object inciter) {
            // Database changes can arrive before any source is bound, and updatePresentBtn needs
            // mCalculatorData.
            if (mCalculatorData != null) {
                updatePresentBtn();
            }
        }
    };

    private void updatePresentBtn() {
        // Enables the button and wires its clicks only when DbProductContent.checkFiles returns
        // true for the product id passed as a string. Otherwise it disables the button and leaves
        // any earlier listener in place.
        if (DbProductContent.checkFiles(String.valueOf(mCalculatorData.getProductId()))) {
            mPresentationButton.setEnabled(true);
            mPresentationButton.setOnClickListener(this);
        } else {
            mPresentationButton.setEnabled(false);
        }
    }

    private void inflateViews() {
        // Clears old rows before rebuilding, so the container always matches the three parallel
        // lists.
        mEditsContainer.removeAllViews();
        mElementsCount = mCalculatorData.getElementsListSize();

        mItemsArray = new ArrayList<View>(mElementsCount);

        mLabelsArray = new ArrayList<TextView>(mElementsCount);
        mFieldsArray = new ArrayList<View>(mElementsCount);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        for (int i = 0; i < mElementsCount; i++) {
            CalculatorElement element = mCalculatorData.getElementByPosition(i);
            View item = null;
            // 111 is the text element type
            if (element.getElementType() == 111) {
                item = LayoutInflater.from(getContext()).inflate(R.layout.widget_calc_text, null, false);
                mLabelsArray.add((TextView) item.findViewById(R.id.widget_text_calc_label));
                mFieldsArray.add(item.findViewById(R.id.widget_text_calc_value));
            } else {
                item = LayoutInflater.from(getContext()).inflate(R.layout.widget_calc_checkbox, null, false);
                mLabelsArray.add((TextView) item.findViewById(R.id.widget_checkbox_calc_label));
                mFieldsArray.add(item.findViewById(R.id.widget_checkbox_calc_value));
            }
            // The position tag is what onClick reads to set mCurrentFocus.
            item.setTag(i);
            item.setOnClickListener(this);
            mEditsContainer.addView(item, params);
            mItemsArray.add(item);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes the database listener that the constructor registered, using the same table tag.
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{"tblContentByProducts"}, mListener);
        super.finalize();
    }
}
