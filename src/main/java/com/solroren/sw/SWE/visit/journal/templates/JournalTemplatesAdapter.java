/*
 * Shows a list of journal document templates, one row per template with its name, creation date
 * and VAT sum plus currency, and a detail area that can be expanded to show the execution date,
 * order type, pay form, responsible person and operation. newView builds each row once and stores
 * a ViewHolder in its tag, and bindView fills that holder for whatever position the row now shows.
 * One click listener serves both row buttons and dispatches on the view id, either toggling the
 * detail area or opening a popup menu whose choice is passed to the registered
 * IOrderMenuClickListener. The positions of expanded rows live in a list shared with whoever
 * created the adapter.
 */
package com.solroren.sw.SWE.visit.journal.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JournalTemplatesAdapter extends EntityListAdapter<JournalTemplateModel> {

    /**
     * The constructor replaces this empty list with the caller's, so the caller and the adapter
     * hold the same list object and see each other's changes to it.
     */
    private ArrayList<Integer> mOpenedDetail = new ArrayList<>();
    /**
     * When true, the row menu also offers creating a document from the template.
     */
    private boolean mIsFromOutletDetails;
    /**
     * Ids of the popup menu items; the listener gets them back through MenuItem.getItemId to tell
     * the choices apart.
     */
    public static final int TEMPLATE_MENU_CREATE_BY_TEMPLATE = 0;
    public static final int TEMPLATE_MENU_EDIT_NAME = 1;
    public static final int TEMPLATE_MENU_DELETE = 2;

    /**
     * May be null, and then every popup menu click returns false.
     */
    private IOrderMenuClickListener mOnMenuItemClickListener;

    public interface IOrderMenuClickListener {
        boolean onItemClick(MenuItem item, JournalTemplateModel selectedItem);
    }

    protected JournalTemplatesAdapter(Context context, List<JournalTemplateModel> dataSource, ArrayList<Integer> openedDetail, boolean isFromOutletDetails) {
        super(context, dataSource);
        mIsFromOutletDetails = isFromOutletDetails;
        mOpenedDetail = openedDetail;
    }

    @Override
    protected View newView(ViewGroup parent, int alias) {
        View rowView = LayoutInflater.from(this.mContext).inflate(R.layout.row_frg_journal_tamplates, null);
        ViewHolder holder = new ViewHolder();
        holder.mTemplate = rowView.findViewById(R.id.row_frg_journal_template_name);
        holder.mCrateDate = rowView.findViewById(R.id.row_frg_journal_template_create_date);
        holder.mVatSum = rowView.findViewById(R.id.row_frg_journal_template_vat_sum);

        holder.mExecutionDate = rowView.findViewById(R.id.row_frg_journal_template_execution_date);
        holder.mType = rowView.findViewById(R.id.row_frg_journal_template_type);
        holder.mPayForm = rowView.findViewById(R.id.row_frg_journal_template_pay_form);
        holder.mOrderedPerson = rowView.findViewById(R.id.row_frg_journal_template_ordered_person);
        holder.mOperation = rowView.findViewById(R.id.row_frg_journal_template_operation);

        holder.mDetailArea = rowView.findViewById(R.id.row_frg_journal_template_detail);
        holder.mDetailButton = rowView.findViewById(R.id.row_frg_journal_template_detail_button);
        // Both buttons share mOnClickListener, which tells them apart by view id and finds the row
        // through the holder that bindView puts in each button's tag.
        holder.mDetailButton.setOnClickListener(mOnClickListener);
        holder.mMenuButton = rowView.findViewById(R.id.row_frg_journal_template_menu);
        holder.mMenuButton.setOnClickListener(mOnClickListener);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void bindView(View v, int position) {
        // English symbols keep the decimal separator a dot whatever the device locale, so 12.5 is
        // shown as "12.50".
        DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        ViewHolder holder = (ViewHolder) v.getTag();
        // A recycled row can show a new position, so the position and the button tags are
        // refreshed on every bind, before any click can read them.
        holder.mPosition = position;
        holder.mMenuButton.setTag(holder);
        holder.mDetailButton.setTag(holder);

        JournalTemplateModel item = getItem(position);
        holder.mTemplate.setText(item.mTemplateName);
        holder.mCrateDate.setText(item.mCreatedDate);
        holder.mVatSum.setText(formatter.format(item.mVatSum) + " " + item.mCurrencyName);

        // Expanded state is read from the shared list rather than left in the view, so a recycled
        // row does not carry over another row's open detail area.
        holder.mDetailArea.setVisibility(mOpenedDetail.contains(position) ? View.VISIBLE : View.GONE);
        holder.mExecutionDate.setText(item.mExecutionDate);
        holder.mType.setText(item.mOrderTypeName);
        holder.mPayForm.setText(item.mPayFormName);
        holder.mOrderedPerson.setText(item.mResponsiblePerson);
        holder.mOperation.setText(item.mOperationName);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            switch (v.getId()) {
                case R.id.row_frg_journal_template_menu:
                    // The item is looked up by the holder's position at click time and kept final
                    // so the menu lambda acts on that row.
                    final JournalTemplateModel selectedItem = mCollection.get(holder.mPosition);
                    PopupMenu menu = new PopupMenu(mContext, v);
                    menu.setOnMenuItemClickListener(item -> mOnMenuItemClickListener != null && mOnMenuItemClickListener.onItemClick(item, selectedItem));

                    final Menu menu1 = menu.getMenu();
                    // Without outlet details only the edit-name and delete items are added.
                    if (mIsFromOutletDetails)
                        menu1.add(0, TEMPLATE_MENU_CREATE_BY_TEMPLATE, 0, R.string.label_journal_make_create_document_by_template);
                    menu1.add(0, TEMPLATE_MENU_EDIT_NAME, 0, R.string.label_order_details_context_edit_name);
                    menu1.add(0, TEMPLATE_MENU_DELETE, 0, R.string.label_order_details_context_delete);
                    menu.show();
                    break;
                case R.id.row_frg_journal_template_detail_button:
                    if (holder.mDetailArea.getVisibility() == View.VISIBLE) {
                        holder.mDetailArea.setVisibility(View.GONE);
                        // The entry is found by value and removed by index; calling
                        // remove(holder.mPosition) would pick remove(int) and drop by index
                        // instead, so with the list [3] it would fail rather than remove the 3.
                        final int index = mOpenedDetail.indexOf(holder.mPosition);
                        if (index >= 0)
                            mOpenedDetail.remove(index);
                        holder.mDetailButton.setImageResource(R.drawable._chevron_down);

                    } else {
                        holder.mDetailArea.setVisibility(View.VISIBLE);
                        holder.mDetailButton.setImageResource(R.drawable._chevron_up);
                        mOpenedDetail.add(holder.mPosition);
                    }
                    break;
            }
        }
    };

    private class ViewHolder {
        private int mPosition; // row number (starts from 0)

        private TextView mTemplate;
        private TextView mCrateDate;
        private TextView mVatSum;

        private View mMenuButton;
        private ImageView mDetailButton;
        private View mDetailArea;

        private TextView mType;
        private TextView mPayForm;
        private TextView mOrderedPerson;
        private TextView mOperation;
        private TextView mExecutionDate;
    }

    public ArrayList<Integer> getOpenedDetail() {
        return mOpenedDetail;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so an id names a different template after the list changes.
        return position;
    }

    public void setOnMenuItemClickListener(IOrderMenuClickListener listener) {
        mOnMenuItemClickListener = listener;
    }
}
