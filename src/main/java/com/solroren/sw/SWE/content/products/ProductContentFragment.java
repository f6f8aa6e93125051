/*
 * Lists the content files attached to one product and opens a chosen file in whatever external app
 * can view it. The static handleClick decides whether to open a file directly or start this
 * fragment in a BaseFragmentActivity, passing the product id and name as extras. On create, the
 * fragment opens one database cursor from a CursorOrder and feeds it to an inner adapter that
 * draws group-header rows and file rows. A change listener requeries that cursor while the
 * fragment is started, and the cursor is closed on destroy. A category spinner in the action bar's
 * filter popup narrows the list by rewriting the same CursorOrder through update.
 */
package com.solroren.sw.SWE.content.products;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.SWActionBar;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.core.BaseFragmentActivity;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.widget.SpinnerWidgetDBColl;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import java.io.File;
import java.net.URLConnection;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class ProductContentFragment extends Fragment {

    public static final String PROD_ID_KEY = "PROD_ID_KEY";
    public static final String PROD_NAME_KEY = "PROD_NAME_KEY";

    private ListViewEmpty mList;
    private Adapter mAdapter;
    private CursorOrder mContentListCO;
    private ChangeListener mListener;
    private Cursor mCursor;
    private Integer mProductId;
    private SWActionBar mActionBar;

    /**
     * Handle a click
     *
     * @param prodId    product id
     * @param prodName  product name
     * @param cntx      context
     */
    public static void handleClick(int prodId, String prodName, Context cntx) {
        // The same product id is also read back from the arguments in onCreate, so both paths work
        // with one id.
        DbCollection<DbProductContent.ProductContentModel> contentList = DbProductContent.getProductContentFilesList(
                String.valueOf(prodId));
        // When the list holds exactly two entries, the entry at index 1 is opened at once and no
        // screen is shown; any other count starts the list screen.
        if (contentList.getCount() == 2) {
            showFile(contentList.getItem(1), cntx);
        }
        else {
            Intent intent = BaseFragmentActivity.createIntent(cntx, ProductContentFragment.class);
            intent.putExtra(PROD_ID_KEY, prodId);
            intent.putExtra(PROD_NAME_KEY, prodName);
            cntx.startActivity(intent);
        }
    }

    /**
     * Returns true only when startActivity did not throw. Both failure paths show a toast ending
     * with the item's name and return false.
     */
    public static boolean showFile(DbProductContent.ProductContentModel selectedItemCursor, Context mContext) {
        boolean res = false;
        try {
            File file = new File(selectedItemCursor.localPath);
            // A MIME type stored on the model wins; otherwise it is guessed from the file name's
            // extension, which can yield null.
            String mimeType = (selectedItemCursor.fileMimeType!=null)
                    ? selectedItemCursor.fileMimeType
                    : URLConnection.guessContentTypeFromName(file.getPath());
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(Uri.fromFile(file), mimeType);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for
            // example an application context passed in through handleClick.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(newIntent);
            res = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, mContext.getResources().getString(
                            R.string.label_information_content_activity_not_found_error)
                            + " " + selectedItemCursor.name,
                    Toast.LENGTH_LONG).show();
        } catch (Exception e){
            Toast.makeText(mContext, mContext.getResources().getString(
                    R.string.label_db_manager_msg_copyto_error
            ) + " " + selectedItemCursor.name, Toast.LENGTH_LONG).show();
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getInt yields 0 when the argument is absent, so a missing id silently lists product 0.
        mProductId = getArguments().getInt(PROD_ID_KEY);
        mContentListCO = DbProductContent.getProductContentFilesListCO(mProductId.toString());
        // The cursor is opened once per fragment and then shared by the listener and the adapter;
        // onDestroy closes it.
        final Cursor cursor = DbEngineProvider.getDbEngine().openCursor(mContentListCO);
        mCursor = cursor;
        mListener = new ChangeListener() {
            @Override
            public void onChanged(Object inciter) {
                Log.e("CursorDataChangeListener", "on change");
                // The listener requeries the captured cursor in place, so the adapter keeps the
                // same Cursor object across data changes.
                cursor.requery();
            }
        };
        // The adapter is built before any view exists, so it survives onCreateView being called
        // again and each new list reuses it.
        mAdapter = new Adapter(getActivity(), cursor);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListViewEmpty(getActivity());
        mList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mAdapter.mOnClickListener);
        return mList;
    }

    @Override
    public void onStart() {
        // The listener is only registered between onStart and onStop, so changes made while the
        // fragment is stopped are not picked up by requery.
        DbEngineProvider.getDbEngine().registerCursorDataChangeListener(mContentListCO, mListener);
        // The cast requires the host activity to be a BaseFragmentActivity whose action bar is an
        // SWActionBar; handleClick starts it that way.
        mActionBar = (SWActionBar) ((BaseFragmentActivity)getActivity()).getSWActionBar();
        mActionBar.setCapture(getArguments().getString(PROD_NAME_KEY));
        mActionBar.initActionBar(new AbsActionBarAdapter() {
            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }
        });
        super.onStart();
    }

    @Override
    public void onStop() {
        DbEngineProvider.getDbEngine().unRegisterCursorDataChangeListener(mContentListCO, mListener);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mCursor.close();
        super.onDestroy();
    }

    /**
     * Binds ProductContentModel rows from the cursor-backed collection; getView is overridden
     * completely, so each row is built and filled there.
     */
    private class Adapter extends DbCollectionAdapter<DbProductContent.ProductContentModel> {

        public AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DbProductContent.ProductContentModel selectedItem = getItem(position);
                // Header rows ignore clicks; a file row must be fully downloaded and have a local
                // path before it is opened.
                if (selectedItem.viewType != DbProductContent.ProductContentModel.VIEW_TYPE_GROUP_HEADER) {
                    if (!selectedItem.isReadyToUse){
                        showMessageDialog(R.string.label_information_content_partly_downloaded_file_error, selectedItem.name);
                    } else
                        if (TextUtils.isEmpty(selectedItem.localPath)) {
                            showMessageDialog(R.string.label_information_content_local_path_error, "");
                        } else {
                            if (showFile(selectedItem, getActivity())) {
                                // The file is marked as viewed only when a viewer app actually
                                // started.
                                DbContentFiles.markContentFileAsViewed(ContentTypes.Products,
                                        null, getItem(position).fileId);
                            }
                            // Invalidating makes the list redraw, so a row's icon can switch from
                            // the unread to the read form.
                            notifyDataSetInvalidated();
                        }
                }
            }
        };

        private final int mNotificNotReadyIcon;

        protected Adapter(Context context, Cursor c) {
            super(context, c);
            mNotificNotReadyIcon = R.drawable.ic_content_not_ready_white;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return null;
        }

        @Override
        protected void bindView(View view, int position) {

        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every value returned by getItemViewType to lie between 0 and this
            // count minus 1.
            return DbProductContent.ProductContentModel.VIEW_TYPES_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return mCollection.getItem(position).viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled views match this row's type, through getItemViewType. A header TextView carries
            // a ViewHolder whose fields are null, so it must never be bound as a file row.
            DbProductContent.ProductContentModel contentItem = mCollection.getItem(position);

            // A new view is built only when none can be recycled. Its kind is chosen by the row
            // type and fixed from then on, because recycling is kept per type.
            if (view == null) {
                ViewHolder viewHolder;
                if (contentItem.viewType == DbProductContent.ProductContentModel.VIEW_TYPE_GROUP_HEADER) {
                    // Header
                    view = new TextView(mContext);
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                    view.setPadding(5,5,5,5);
                    view.setEnabled(false);
                    // Header views get a holder with null fields; the header branch below casts
                    // the view itself to TextView.
                    viewHolder = new ViewHolder(null);
                } else {
                    // File
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_content, null);
                    viewHolder = new ViewHolder(view);
                }
                view.setTag(viewHolder);
            }

            ViewHolder vh = (ViewHolder) view.getTag();
            if (contentItem.viewType == DbProductContent.ProductContentModel.VIEW_TYPE_GROUP_HEADER) {
                TextView tv = ((TextView)view);
                tv.setText(contentItem.name);
                tv.setTextColor(Color.BLACK);
            } else {
                vh.textView.setText(contentItem.name);
                // A ready, unviewed file shows the notification icon, a ready file that has been
                // viewed shows the read icon, and a file that is not ready shows the not-ready
                // icon.
                if (contentItem.isReadyToUse){
                    vh.imageView.setImageResource(!contentItem.isViewed
                            ? R.drawable.ic_content_notification_white
                            : R.drawable.ic_notification_read);
                } else{
                    vh.imageView.setImageResource(mNotificNotReadyIcon);
                }
            }

            return view;
        }

        private void showMessageDialog(int resId, String addPostfix) {
            MessageDialog md = new MessageDialog(mContext,
                    10000);
            // The postfix is appended after a space only when it is non-empty; for example, the
            // local-path error passes "" and shows only the resource text.
            String message = mContext.getString(resId) +
                    ((TextUtils.isEmpty(addPostfix)) ? "" : " " + addPostfix);
            md.setMessage(message);
            md.setTitle(R.string.label_error);
            md.show();
        }

        class ViewHolder {
            TextView textView;
            ImageView imageView;

            /**
             * A null view leaves both fields null, which is the header case.
             */
            ViewHolder(View view) {
                if (view != null) {
                    textView = (TextView) view.findViewById(R.id.item_content_name);
                    imageView = (ImageView) view.findViewById(R.id.item_content_icon);
                }
            }
        }

    }

    /**
     * Supplies the action bar's filter popup with a single spinner of content categories for this
     * product.
     */
    private final IFilterAdapter mFilterAdapter = new AbsFilterAdapter() {

        private SpinnerWidgetDBColl<DbProductContent.ProductContentCategory> contentCategory = null;

        @Override
        public View[] getPopupWindowContentViews() {

            // The spinner is inflated and filled only on the first request; later requests return
            // the same view, so its selection is kept between popups.
            if (contentCategory == null) {
                contentCategory = (SpinnerWidgetDBColl<DbProductContent.ProductContentCategory>)
                        LayoutInflater.from(getActivity()).inflate(R.layout.common_spinner_layout,
                                null);
                initContentCategoryFilter(contentCategory);
            }
            return new View[]{contentCategory};
        }

        private void initContentCategoryFilter(SpinnerWidgetDBColl<DbProductContent.ProductContentCategory> filterSpinner) {
            Cursor filterCursor = DbProductContent.getContentByProductD(mProductId.toString(), getActivity());
            filterSpinner.setLabel(R.string.label_content_group);
            filterSpinner.initSpinner(filterCursor, DbProductContent.ProductContentCategory.class);
            // Position 0 is treated as "no filter": selecting it turns the filter indicator off,
            // and cleanFilter returns to it.
            filterSpinner.setSelectedPosition(0);
            filterSpinner.setOnItemSelectListener(new SpinnerWidgetDBColl.OnItemSelectListener() {
                @Override
                public void onItemSelect(Object value, int selectedPosition) {
                    // The chosen category's contentId rewrites the shared CursorOrder through
                    // update.
                    ProductContentFragment.this.update(
                            contentCategory.getAdapter().getItem(selectedPosition).contentId);
                    mActionBar.setFilterIndicatorState(selectedPosition != 0);
                }
            });
        }

        @Override
        public void cleanFilter() {
            // This uses the spinner built by getPopupWindowContentViews, so it needs the popup
            // views to have been requested first.
            contentCategory.setSelectedPosition(0);
            mActionBar.setFilterIndicatorState(false);
            ProductContentFragment.this.update(null);
        }
    };

    /**
     * Rewrites the shared CursorOrder for this product. A null contentId, as passed by
     * cleanFilter, requests the list without a category.
     */
    private void update(String contentId) {
        DbProductContent.updateContentFilesList(mContentListCO, mProductId.toString(), contentId);
    }
}
