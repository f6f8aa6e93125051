// Stand-in for Android-Binding's gueei.binding.collections.CollectionAdapter (not served by any registry): a list
// adapter over an observable collection; each row is inflated from the template and bound to its item.
package gueei.binding.collections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import gueei.binding.AttributeBinder;
import gueei.binding.Binder;
import gueei.binding.CollectionChangedEventArg;
import gueei.binding.CollectionObserver;
import gueei.binding.IObservable;
import gueei.binding.IObservableCollection;
import gueei.binding.utility.CachedModelReflector;
import gueei.binding.utility.IModelReflector;
import gueei.binding.viewAttributes.templates.Layout;

public class CollectionAdapter extends BaseAdapter implements Filterable {
    protected final Context mContext;
    protected final IModelReflector mReflector;
    protected final IObservableCollection<?> mCollection;
    protected final Layout mLayout;
    protected final Layout mDropDownLayout;
    protected final Filter mFilter;
    protected final String mEnableItemStatement;
    protected LazyLoadRootAdapterHelper mHelper;

    private final CollectionObserver mObserver = new CollectionObserver() {
        @Override public void onCollectionChanged(IObservableCollection<?> collection, CollectionChangedEventArg args) {
            notifyDataSetChanged();
        }
    };

    public CollectionAdapter(Context context, IModelReflector reflector, IObservableCollection<?> collection,
                             Layout layout, Layout dropDownLayout, Filter filter, String enableItemStatement) throws Exception {
        mContext = context;
        mReflector = reflector != null ? reflector : new CachedModelReflector<>(collection.getComponentType());
        mCollection = collection;
        mLayout = layout;
        mDropDownLayout = dropDownLayout != null ? dropDownLayout : layout;
        mFilter = filter;
        mEnableItemStatement = enableItemStatement;
        collection.subscribe(mObserver);
    }

    @Override public int getCount() { return mCollection.size(); }

    @Override public Object getItem(int position) { return mCollection.getItem(position); }

    @Override public long getItemId(int position) { return mCollection.getItemId(position); }

    @Override public int getViewTypeCount() { return Math.max(1, mLayout.getTemplateCount()); }

    @Override public int getItemViewType(int position) { return mLayout.getLayoutTypeId(position); }

    @Override public boolean isEnabled(int position) {
        if (mEnableItemStatement == null) return true;
        try {
            Object v = mReflector.getPropertyByName(mEnableItemStatement, mCollection.getItem(position));
            if (v instanceof IObservable) v = ((IObservable<?>) v).get();
            return !Boolean.FALSE.equals(v);
        } catch (Exception e) {
            return true;
        }
    }

    @Override public Filter getFilter() { return mFilter; }

    /** Rows from first to first + count - 1 are on screen: their items load. */
    public void onVisibleChildrenChanged(int firstVisiblePosition, int visibleCount) {
        for (int i = firstVisiblePosition; i < firstVisiblePosition + visibleCount && i < mCollection.size(); i++) {
            mCollection.onLoad(i);
            Object item = mCollection.getItem(i);
            if (item instanceof LazyLoadRowModel) ((LazyLoadRowModel) item).display(mCollection, i);
        }
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, mLayout);
    }

    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, mDropDownLayout);
    }

    protected View getView(int position, View convertView, ViewGroup parent, Layout layout) {
        mCollection.onLoad(position);
        Object item = mCollection.getItem(position);
        int layoutId = layout.getLayoutId(position);
        ObservableMapper mapper = convertView == null ? null : Binder.getViewTag(convertView).get(ObservableMapper.class);
        Integer builtFor = convertView == null ? null : Binder.getViewTag(convertView).get(Integer.class);
        if (mapper == null || builtFor == null || builtFor != layoutId) {
            mapper = new ObservableMapper();
            mapper.startCreateMapping(mReflector, item);
            Binder.InflateResult result = Binder.inflateView(mContext, layoutId, parent, false);
            for (View v : result.processedViews) AttributeBinder.getInstance().bindView(mContext, v, mapper);
            mapper.endCreateMapping();
            convertView = result.rootView;
            Binder.getViewTag(convertView).put(ObservableMapper.class, mapper);
            Binder.getViewTag(convertView).put(Integer.class, layoutId);
        }
        mapper.changeMapping(mReflector, item);
        return convertView;
    }
}
