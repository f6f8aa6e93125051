/*
 * Shows one questionnaire section as a scrolling list in which each row pairs a business object
 * from the section's data source with input widgets built for the section's items. The outer view
 * inflates the list layout, hands the section's QTDataSource to an inner RecyclerView adapter and
 * can scroll to a saved index; the view and the adapter share the data source and section through
 * the outer fields. When a row is bound, the adapter fills the caption, the optional content icon,
 * the miniature image, the highlight icon and the extra fields, then creates or refreshes the item
 * widgets. It also tracks the last focused text input and the last open date or time dialog, so
 * that the back key can hide the keyboard and a recreated dialog can reconnect to its widget.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.content.photo_slider.glide.EntityId;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.Utils;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.TableSectionItemFactory;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableTimeInputWidget;

import java.util.HashSet;
import java.util.List;

public class QTableView  extends RelativeLayout
{
    /**
     * Compared with startsWith against column 3 of a row, not with equality, to mark a row as
     * having no extra fields.
     */
    private static final String NO_FIELDS = "null";
    /**
     * Values passed in as sectionMode. LIST_MODE stacks the item widgets vertically; any other
     * value lays them out side by side as table columns.
     */
    public static final int LIST_MODE = 0;
    public static final int TABLE_MODE = 1;
    private final RecyclerView mListView;
    private QSectionTableAdapter mSectionTableAdapter;
    /**
     * Shared by the outer view and its adapter. The adapter's setData replaces it, and it is read
     * for the row count and for each row's items.
     */
    private QTDataSource mDataSource;
    private Section mSection;
    /**
     * Ids passed to UPL.getUPLHilightPentagon each time a row's highlight icon is drawn.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    /**
     * An itemIndex of -1 means no saved scroll position. uplDataSectionItemFilter must not be
     * null, because its elements are copied into the filter set. When dialogPositionData is not
     * null, context must be a FragmentActivity, because the adapter casts it to look up the open
     * dialog.
     */
    public QTableView(Context context,
                      Section section,
                      OnSaveLastDialogDataListener onSaveLastDialogDataListener,
                      SectionItemData dialogPositionData,
                      boolean viewDisabled,
                      int sectionMode,
                      List<Integer> uplDataSectionItemFilter,
                      OnSaveLastScrolledPosition scrolledPositionListener,
                      int itemIndex,
                      OnClick onClickListener)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(this.getListLayout(), this, true);
        mListView = root.findViewById(R.id.q_table_list_view);
        mUplOLIdFilter.addAll(uplDataSectionItemFilter);
        // The adapter is built before setData is called, because setData connects the data source
        // to this adapter.
        mSectionTableAdapter = new QSectionTableAdapter(context, onSaveLastDialogDataListener, dialogPositionData, viewDisabled, scrolledPositionListener, sectionMode, onClickListener);
        mListView.setAdapter(mSectionTableAdapter);
        mSection = section;
        // Also binds the section's data source to the adapter. A null section leaves the list
        // empty.
        setData(section);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setSmoothScrollbarEnabled(false);
        mListView.setLayoutManager(llm);

        // Places the saved row at the top with zero offset. For example, an index of 12 restored
        // after recreation shows row 12 first.
        if (!(itemIndex == -1))
        {
            llm.scrollToPositionWithOffset(itemIndex, 0);
        }
    }

    /**
     * Connects the section's data source to the adapter and swaps it in, which rebinds every row.
     * A null section is ignored, so the current section and data stay in place.
     */
    public void setData(Section section)
    {
        if (section != null)
        {
            mSection = section;
            QTDataSource dataSource = section.getDataSource();
            dataSource.connectAdapter(mSectionTableAdapter);
            mSectionTableAdapter.setData(dataSource);
        }
    }

    /**
     * True when the current data source reports at least one row. It is also false while no data
     * source is set.
     */
    public boolean hasData()
    {
        return mSectionTableAdapter.getItemCount() > 0;
    }

    public RecyclerView getList() {
        return mListView;
    }

    /**
     * Back presses arrive here before the keyboard consumes them. While a text input is still
     * saved as last selected, the first back press hides the keyboard, clears focus and is
     * consumed. Only the next back press reaches the normal handling.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    && mSectionTableAdapter != null
                    && !mSectionTableAdapter.isLastSavedInputWidgetRemoved()) {
            mSectionTableAdapter.onRemoveLastSelectedInputWidget();

            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public interface OnSaveLastDialogDataListener
    {
        void onSaveLastDialogData(SectionItemData sectionItemData);

        void onResetLastDialogData();
    }

    public interface OnSaveLastScrolledPosition
    {
        void onSavePosition(int itemIndex);
    }

    public interface OnClick
    {
        void contentClicked(String currentProductId, int boType);

        void miniatureClicked(String id, int type, String name);
    }
    
    /**
     * Any mode other than LIST_MODE gets the table-style row layout.
     */
    private int getItemLayout(int visualizationMode) {

        return visualizationMode == LIST_MODE
                ? R.layout.svm_questionnaire_tableview_listview_item
                : R.layout.svm_questionnaire_tableview_tabview_item;
    }

    private int getListLayout() {
        return R.layout.svm_questionnaire_tableview_listview;
    }

    /**
     * Also serves as the listener handed to every item widget, so the widgets report their focused
     * input, their list position and any opened pop-up back to this adapter.
     */
    private class QSectionTableAdapter extends RecyclerView.Adapter<QSectionTableAdapter.ViewHolder> implements OnSaveLastSelectedInputWidgetListener, OnRemoveLastSelectedInputWidgetListener, OnSaveLastPopUpDataListener {

        /**
         * Marks that no list position is saved for the last focused input.
         */
        public static final int POSITION_NON = -1;
        /**
         * Last text input that took focus. While it is non-null, the back key is consumed to hide
         * the keyboard.
         */
        private EditText mLastSavedInputWidget;
        /**
         * Position data of the last opened date or time dialog. The constructor clears it when
         * that dialog no longer exists.
         */
        private SectionItemData mLastPopUpSectionItemData;
        private DialogFragment mLastDialog;
        private OnSaveLastDialogDataListener mOnSaveLastDialogDataListener;
        private boolean mDisableView;
        private int mLastSavedPosition = POSITION_NON;
        private Context mContext;
        /**
         * Read once from user preferences when the adapter is built, so a later change to the
         * preference needs a new adapter.
         */
        private boolean mShowMiniatures;
        /**
         * Once any row's field data starts with NO_FIELDS this stays true, and extra fields are
         * then no longer filled for rows bound afterwards.
         */
        private boolean mHasNoFields;
        private int mVisualizationMode;
        private OnSaveLastScrolledPosition mPageScrolledListener;
        private OnClick mOnClickListener;

        public QSectionTableAdapter(Context context,
                                     OnSaveLastDialogDataListener onSaveLastDialogDataListener,
                                     SectionItemData dialogPositionData,
                                     boolean viewDisabled,
                                     OnSaveLastScrolledPosition scrolledPositionListener,
                                     int sectionMode,
                                     OnClick onClickListener)
        {
            this.mContext = context;
            this.mOnSaveLastDialogDataListener = onSaveLastDialogDataListener;
            this.mLastPopUpSectionItemData = dialogPositionData;
            this.mDisableView = viewDisabled;
            this.mShowMiniatures = UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get();
            this.mVisualizationMode = sectionMode;
            this.mPageScrolledListener = scrolledPositionListener;
            this.mOnClickListener = onClickListener;
            // On recreation, looks up the dialog that was open by its saved tag. If the fragment
            // manager no longer holds it, the saved dialog data is reset on the listener and in
            // this adapter, so no widget is reconnected later.
            if (dialogPositionData != null)
            {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                mLastDialog = (DialogFragment) fm.findFragmentByTag(dialogPositionData.getDialogTag());
                if (mLastDialog == null)
                {
                    this.mOnSaveLastDialogDataListener.onResetLastDialogData();
                    mLastPopUpSectionItemData = null;
                }
            }
        }

        /**
         * Returns the previous data source, or null if none was set, and rebinds every row.
         */
        public QTDataSource setData(QTDataSource dataSource) {
            QTDataSource old = QTableView.this.mDataSource;
            QTableView.this.mDataSource = dataSource;
            notifyDataSetChanged();
            return old;
        }

        /**
         * Null while no data source is set.
         */
        private QTDataSource.QTRow getItem(int dpIndex) {
            return QTableView.this.mDataSource == null ? null : QTableView.this.mDataSource.getItem(dpIndex);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext)
                    .inflate(getItemLayout(mVisualizationMode), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {
            // Binding order: business-object parts first, then the caption, then the item widgets,
            // so that the widgets created for this position exist before focus is restored below.
            QTDataSource.QTRow row = getItem(position);

            initOrUpdateBOFieldsByRow(holder, row);

            CharSequence itemCaption = "";
            if (row != null)
                itemCaption = Html.fromHtml(row.get(1));
            holder.mItemCaptionTextView.setText(itemCaption, TextView.BufferType.SPANNABLE);

            initOrUpdateSectionRowByPosition(holder, position);

            // If this row holds the last focused input, the list scrolls to it and the input gets
            // focus again after rebinding, so the user's edit position survives recycling.
            if (position == mLastSavedPosition && mLastSavedInputWidget != null)
            {
                mListView.smoothScrollToPosition(mLastSavedPosition);
                mLastSavedInputWidget.requestFocus();
            }

            // Disabling runs last so that it also covers the widgets added above.
            if (mDisableView)
                Utils.disableViews((ViewGroup) holder.itemView);
        }

        /**
         * Widgets are created only for an empty holder. They are updated in place only when the
         * holder has exactly one child per compatible section item. Otherwise the existing children
         * are left untouched.
         */
        private void initOrUpdateSectionRowByPosition(ViewHolder holder, int position) {
            // Only items that pass checkItemCompatibleForTable get a widget. i indexes the full
            // array, so restored dialogs are matched by that index and not by child index.
            SectionItem[] sectionItemArray = QTableView.this.mDataSource.getAllItemsSection(position);
            if (holder.mSectionItemViewsHolder.getChildCount() == 0)
            {
                for (int i = 0; i < sectionItemArray.length; i++)
                {
                    if (!checkItemCompatibleForTable(sectionItemArray[i]))
                        continue;
                    View itemView = TableSectionItemFactory.createView(mContext, sectionItemArray[i], this, this, this, position, i, mVisualizationMode);
                    LinearLayout.LayoutParams params;

                    // Table mode gives each widget zero width and weight 1, so with three
                    // compatible items each column takes a third of the row. Dividers separate the
                    // columns and the parts of the card.
                    if (mVisualizationMode != LIST_MODE)
                    {
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                        holder.mSectionItemViewsHolder.setOrientation(LinearLayout.HORIZONTAL);
                        holder.mSectionItemViewsHolder.setDividerDrawable(getResources().getDrawable(R.drawable.linear_layout_vertical_divider));
                        holder.mSectionItemViewsHolder.setDividerPadding(0);

                        holder.mCardViewItem.setDividerDrawable(getResources().getDrawable(R.drawable.linear_layout_horizontal_divider));
                        holder.mCardViewItem.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                    }
                    else
                    {
                        // List mode makes each widget fill the width and stacks them, with a
                        // horizontal divider between them.
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.mSectionItemsDivider.setVisibility(View.VISIBLE);
                        holder.mSectionItemViewsHolder.setDividerDrawable(getResources().getDrawable(R.drawable.linear_layout_horizontal_divider));
                    }

                    holder.mSectionItemViewsHolder.addView(itemView, params);
                    restoreLastDialogListener(position, i, itemView);
                }
            }
            else if (countCompatibleItems(sectionItemArray) == holder.mSectionItemViewsHolder.getChildCount())
            {
                int childIndex = 0;
                for (int i = 0; i < sectionItemArray.length; i++)
                {
                    if (!checkItemCompatibleForTable(sectionItemArray[i]))
                        continue;
                    View itemView = holder.mSectionItemViewsHolder.getChildAt(childIndex++);
                    TableSectionItemFactory.updateView(itemView, sectionItemArray[i], this, this, this, position, i, mVisualizationMode);
                    restoreLastDialogListener(position, i, itemView);
                }
            }
        }

        /**
         * Row columns used here: 0 is an id whose first two characters are dropped, 1 the name, 2
         * a flag where 1 shows the content icon, and 3 the extra field data. A boType above 0
         * enables the content icon, the highlight and the fields. A boType of 1 also enables
         * miniatures and selects the product highlight type; any other positive value selects the
         * Pos type.
         */
        private void initOrUpdateBOFieldsByRow(ViewHolder holder, QTDataSource.QTRow row) {
            int boType = QTableView.this.mSection.getBOType();
            if (boType > 0)
            {
                // Column 2 must parse as an integer, otherwise parseInt throws
                // NumberFormatException.
                if (Integer.parseInt(row.get(2)) == 1)
                {
                    holder.mProductContentIcon.setVisibility(View.VISIBLE);
                    holder.mProductContentIcon.setOnClickListener(
                            v -> mOnClickListener.contentClicked(row.get(0).substring(2), boType));
                } else
                {
                    holder.mProductContentIcon.setVisibility(View.GONE);
                }
            }
            if (mShowMiniatures && boType == 1)       //show miniatures only for products
            {
                final String productId = row.get(0).substring(2);
                final String productName = row.get(1);
                holder.mCvImage.setVisibility(View.VISIBLE);

                // Loads the miniature through Glide, keyed by product id and content type. The
                // placeholder is shown while loading and on error.
                GlideApp.with(holder.mCvImage.getContext())
                        .load(new EntityId(productId, ContentTypes.Products.getValue()))
                        .placeholder(R.drawable.ic_image_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .error(R.drawable.ic_image_placeholder)
                        .into(holder.mIvProductImage);
                // The click passes the id and name captured for this row.
                holder.mIvProductImage.setOnClickListener(v -> mOnClickListener.miniatureClicked(productId, boType, productName));
            }
            else
            {
                // Hidden in every other case, so a recycled holder does not keep showing an
                // earlier row's image frame.
                holder.mCvImage.setVisibility(View.GONE);
            }
            String fieldsData = "";
            if (boType > 0)
            {
                if (row != null)
                {
                    // A null drawable means no highlight. The icon is then made transparent, so a
                    // recycled holder drops its old highlight.
                    Drawable drawable = UPL.getUPLHilightPentagon(boType == 1 ?
                            EUplObjectType.eUplObjectTypeProducts : EUplObjectType.eUplObjectTypePos, row.get(0).substring(2), mUplOLIdFilter);
                    fieldsData = row.get(3);
                    mHasNoFields = mHasNoFields || fieldsData.startsWith(NO_FIELDS);
                    if (drawable != null)
                    {
                        holder.mUPlIcon.setBackground(drawable);
                    }
                    else
                    {
                        holder.mUPlIcon.setBackgroundColor(mContext.getResources().getColor(com.solroren.sw.corelib.R.color.transparent));
                    }
                }
                if (!mHasNoFields)
                {
                    // Field data alternates names and values separated by ☀☁. Example:
                    // "Color☀☁Red☀☁Size☀☁L" splits into four parts, giving count 2 and the lines
                    // "Color: Red" and "Size: L". An odd trailing part is dropped by the integer
                    // division.
                    String[] fieldsDataArr = fieldsData.split("☀☁");
                    int count = fieldsDataArr.length / 2;
                    if (count != 0)
                    {
                        // The field views are rebuilt only when the child count differs. Otherwise
                        // the existing text views are rewritten in place.
                        if (holder.mSectionBOFieldsHolder.getChildCount() != count)
                        {
                            holder.mSectionBOFieldsHolder.removeAllViews();
                            for (int i = 0; i < count; i++)
                            {
                                View bOFieldsItemView = LayoutInflater.from(mContext).inflate(
                                        R.layout.svm_questionnaire_tableview_additional_field, null);
                                String fieldData = fieldsDataArr[2 * i] + ": " + fieldsDataArr[2 * i + 1];
                                TextView fieldTextView = bOFieldsItemView.findViewById(R.id.field_name);
                                fieldTextView.setText(fieldData);
                                holder.mSectionBOFieldsHolder.addView(bOFieldsItemView);
                            }
                        }
                        else
                        {
                            for (int i = 0; i < count; i++)
                            {
                                LinearLayout bOFieldsItemView = (LinearLayout) holder.mSectionBOFieldsHolder.getChildAt(i);
                                String fieldData = fieldsDataArr[2 * i] + ": " + fieldsDataArr[2 * i + 1];
                                TextView fieldTextView = bOFieldsItemView.findViewById(R.id.field_name);
                                fieldTextView.setText(fieldData);
                            }
                        }
                    }
                    // With no complete name-value pair the holder is hidden, but its old children
                    // are not removed.
                    holder.mSectionBOFieldsHolder.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                }
            }
        }

        /**
         * Only these control types get a widget in a table row. Any other type is skipped both
         * when views are created and when they are updated.
         */
        private boolean checkItemCompatibleForTable(SectionItem sectionItem)
        {
            return sectionItem.getControlType() == TableSectionItemFactory.CTRL_TYPE_EDIT ||
                    sectionItem.getControlType() == TableSectionItemFactory.CTRL_TYPE_CHECKBOX ||
                    sectionItem.getControlType() == TableSectionItemFactory.CTRL_TYPE_DATETIME ||
                    sectionItem.getControlType() == TableSectionItemFactory.CTRL_TYPE_SPINNER ||
                    sectionItem.getControlType() == TableSectionItemFactory.CTRL_TYPE_TARGET ||
                    sectionItem.getControlType() == TableSectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE ||
                    sectionItem.getControlType() == TableSectionItemFactory.CTRL_TYPE_CONTENT_ONLY;
        }

        /**
         * Lets a reused holder be updated in place only when it has exactly one child per
         * compatible item.
         */
        private int countCompatibleItems(SectionItem[] sectionItemArray)
        {
            int count = 0;
            for (SectionItem sectionItem : sectionItemArray)
            {
                if (checkItemCompatibleForTable(sectionItem))
                    count++;
            }
            return count;
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (mPageScrolledListener != null) {
                mPageScrolledListener.onSavePosition(((LinearLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        }

        @Override
        public int getItemCount()
        {
            return QTableView.this.mDataSource == null ? 0 : QTableView.this.mDataSource.getCount();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        /**
         * Runs for each widget that is built or updated, but acts only on the widget at the saved
         * list position and item index. It attaches the recreated dialog's result listener to the
         * fresh widget, so a date or time chosen after recreation reaches the current row.
         */
        private void restoreLastDialogListener(int positionInList, int positionViewGroup, View view)
        {
            if(mLastPopUpSectionItemData != null
                    && mLastPopUpSectionItemData.getListItemPosition() == positionInList
                    && mLastPopUpSectionItemData.getViewGroupPosition() == positionViewGroup)
            {
                TableDateTimeInputWidget tableDateTimeInputWidget = null;

                if (view instanceof TableDateInputWidget)
                {
                    tableDateTimeInputWidget = (TableDateInputWidget) view;
                }
                else if (view instanceof TableTimeInputWidget)
                {
                    tableDateTimeInputWidget = (TableTimeInputWidget) view;
                }
                else
                {
                    tableDateTimeInputWidget = (TableDateTimeInputWidget) view;
                }

                // The date picker is reconnected only when the dialog found is a
                // MaterialDatePicker. The chosen value, in milliseconds since the epoch, goes to
                // the widget's onDateSet.
                if (mLastPopUpSectionItemData.getDialogTag().equals("DIALOG_TAG_DATE_PICKER")  && mLastDialog instanceof MaterialDatePicker)
                {
                    TableDateTimeInputWidget finalTableDateInputWidget = tableDateTimeInputWidget;
                    ((MaterialDatePicker)mLastDialog).addOnPositiveButtonClickListener(
                            (MaterialPickerOnPositiveButtonClickListener<Long>) dateSinceEpoch -> finalTableDateInputWidget.onDateSet(dateSinceEpoch));
                }
                else if(mLastPopUpSectionItemData.getDialogTag().equals("DIALOG_TAG_TIME_PICKER"))
                {
                    ((TimePickerDialog) mLastDialog).setOnTimeSetListener(tableDateTimeInputWidget.getTimeSetListener());
                }
            }
        }
        /**
         * Called by a widget when its text input takes focus, which turns on the back-key
         * handling.
         */
        @Override
        public void onSaveLastSelectedInputWidget(EditText editText)
        {
            mLastSavedInputWidget = editText;
        }

        @Override
        public void onSaveListItemPosition(int position)
        {
            mLastSavedPosition = position;
        }

        /**
         * Hides the keyboard for the saved input's window, then clears the saved input and
         * position. It does nothing when no input is saved, so repeated calls have no further
         * effect.
         */
        @Override
        public void onRemoveLastSelectedInputWidget()
        {
            if (mLastSavedInputWidget != null)
            {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mLastSavedInputWidget.getWindowToken(), 0);
                mLastSavedInputWidget.clearFocus();
                mLastSavedInputWidget = null;
                mLastSavedPosition = POSITION_NON;
            }
        }

        public boolean isLastSavedInputWidgetRemoved()
        {
            return mLastSavedInputWidget == null;
        }

        /**
         * Passes the pop-up position data on to the listener given to the view.
         */
        @Override
        public void onSaveLastPopUpData(SectionItemData sectionItemData)
        {
            mOnSaveLastDialogDataListener.onSaveLastDialogData(sectionItemData);
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView mItemCaptionTextView;
            public RelativeLayout mColumnsLayout;
            public LinearLayout mSectionBOFieldsHolder;
            public LinearLayout mSectionItemViewsHolder;
            public LinearLayout mCardViewItem;
            public ImageView mProductContentIcon;
            public View mSectionItemsDivider;
            public View mCvImage;
            public ImageView mUPlIcon;
            public ImageView mIvProductImage;

            ViewHolder(View view)
            {
                super(view);
                mItemCaptionTextView = view.findViewById(R.id.name);
                mColumnsLayout = view.findViewById(R.id.q_table_list_view_item);
                mSectionBOFieldsHolder = view.findViewById(R.id.questionnaire_bo_fields_holder);
                mSectionItemViewsHolder = view.findViewById(R.id.questionnaire_section_item_views_holder);
                mSectionItemsDivider = view.findViewById(R.id.questionnaire_section_item_divider);
                mCardViewItem = view.findViewById(R.id.questionnaire_card_view_item);
                mProductContentIcon = view.findViewById(R.id.questionnaire_product_content);
                mUPlIcon = view.findViewById(R.id.questionnaire_upl_icon);
                mIvProductImage = view.findViewById(R.id.iv_image);
                mCvImage = view.findViewById(R.id.cv_image);
            }
        }
    }
}
