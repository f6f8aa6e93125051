/*
 * Shows a horizontal row of text cells: a bold title, one tappable cell per item with its value,
 * and an additional cell. The texts come from XML attributes, and the values, selection and
 * listener live in a nested Adapter. The constructor reads the attributes and hides the view;
 * display(true) builds the cells through changeTextView and the formatted*Text helpers and stores
 * them in the adapter. After that, the adapter's setters rewrite those stored TextViews in place.
 * Item taps go through one shared listener that moves the selection, calls the item listener and
 * restyles every item.
 */
package com.solroren.sw.general.order_promo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.Action4;
import com.solroren.sw.logback.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ValueChooserView extends LinearLayout {
	private static final String TAG = "ValueChooserView";

	/**
	 * View kinds passed to changeTextView to choose gravity, text size, weight and background.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_ADDITIONAL = 2;

	/**
	 * Layout weights shared across the row; with two items the title gets 0.6 / (0.6 + 1 + 1 + 1)
	 * ≈ 17% of the width.
	 */
	private static final float sTitleWeight = 0.6f;
	private static final float sItemWeight = 1;
	private static final float sAdditionalWeight = 1;

	/**
	 * Holds the data read in the constructor; setAdapter copies it into a replacement adapter.
	 */
	private Adapter mAdapter = new Adapter();

	public ValueChooserView(Context context, AttributeSet attrs){
		super(context, attrs);

		// Attributes are read by raw index, so these indexes must match the styleable's order.
		try (TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ValueChooserView, 0, 0)){
			// styleable indexes: 0 - additional, 1 - items, 2 - title
			mAdapter.mTitle = array.getString(2);
			// Each item title is converted to a String, and the item count is fixed here for the
			// view's life.
			CharSequence[] chars = array.getTextArray(1);
			mAdapter.mItemTitles = new String[chars.length];
			for(int i = 0; i < chars.length; i++)
				mAdapter.mItemTitles[i] = chars[i].toString();
			mAdapter.mAdditionalTitle = array.getString(0);
			// All three attributes are required; a missing one makes inflation throw.
			if(mAdapter.mTitle == null || mAdapter.mAdditionalTitle == null || mAdapter.mItemTitles == null)
				throw new IllegalArgumentException("В xml-файлі розмітки не вказані параметри title, additional або items для ValueChooserView");
		}
		// Every value starts as null, so each item shows "-" and ignores taps until a value is
		// set.
		mAdapter.mItemsValue = new Double[mAdapter.mItemTitles.length];
		setVisibility(GONE);
	}

	public ValueChooserView(Context context){
		this(context, null);
	}

	/**
	 * Rebuilds from scratch: old children are removed and a fresh item array is made, so repeated
	 * calls replace the cells rather than append them; with false the row is just emptied and
	 * hidden.
	 */
	public void display(boolean isDisplay){
		mAdapter.mItemTextViews = new TextView[mAdapter.mItemTitles.length];
		removeAllViews();
		setVisibility(isDisplay ? VISIBLE : GONE);
		if(isDisplay) initView();
	}

	private void initView(){
		final Context context = getContext();

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mAdapter.mTitleTextView = new TextView(context);
		mAdapter.mTitleTextView.setOnClickListener((view) -> {});
		changeTextView(mAdapter.mTitleTextView, TYPE_TITLE, ValueChooserView.formattedTitleText(mAdapter.mTitle));
		addView(mAdapter.mTitleTextView);

		for(int i = 0; i < mAdapter.mItemTitles.length; i++){
			TextView textView = new TextView(context);
			// Only the item at the selected position is drawn bold, and a null value is drawn as
			// "-".
			changeTextView(textView, TYPE_ITEM, ValueChooserView.formattedItemText(mAdapter.mItemTitles[i], ValueChooserView.getValueFrom(mAdapter.mValueFormat, mAdapter.mItemsValue[i]), i == mAdapter.mSelectedItemPosition));
			textView.setOnClickListener(mAdapter.mBaseClickListener);
			// The tag carries the item index that the shared click listener reads back.
			textView.setTag(i);
			addView(textView);
			mAdapter.mItemTextViews[i] = textView;
		}
		// Replays a tap on the selected item so its style is refreshed; because the index equals
		// the selection, the item listener is not called, and nothing happens if that item's value
		// is still null.
		if(mAdapter.mItemTextViews.length > 0)
			mAdapter.mBaseClickListener.onClick(mAdapter.mItemTextViews[mAdapter.mSelectedItemPosition]);

		mAdapter.mAdditionalTextView = new TextView(getContext());
		changeTextView(mAdapter.mAdditionalTextView, TYPE_ADDITIONAL, ValueChooserView.formattedAdditionalText(mAdapter.mAdditionalTitle, ValueChooserView.getValueFrom(mAdapter.mValueFormat, mAdapter.mAdditionalValue)));
		addView(mAdapter.mAdditionalTextView);		
	}

	/**
	 * The new adapter takes over every field of the current one, including its item listener and
	 * format, so anything set on it beforehand is overwritten; copyDataFrom uses the built views,
	 * so display(true) must have run first.
	 */
	public void setAdapter(Adapter adapter){
		adapter.copyDataFrom(mAdapter);
		mAdapter = adapter;
		// Re-applying the same position goes through the click listener, which only restyles the
		// items.
		adapter.setSelectedItemPosition(adapter.getSelectedItemPosition());// При повторному заданні адаптера

	}

	/**
	 * Необхідно виконувати приведення обєкту по типу, щоб Android Studio коректно вказувала на список можливих методів
	 * 
	 * (SpecialAdapter)адаптор 
	 * 
	 * @return поточний адаптор
	 */
	@SuppressWarnings("unchecked")
	public <T extends Adapter> T getAdapter(){
		// The cast is unchecked; a wrong T fails with ClassCastException at the caller's
		// assignment.
		return (T) mAdapter;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Draws only once display has created the additional cell and there is at least one item,
		// stretching the drawable over the width left of that cell.
		if(mAdapter.mItemTitles.length > 0 && mAdapter.mAdditionalTextView != null){
			final Drawable drawable = getResources().getDrawable(R.drawable._ic_edit_calc_o);
			drawable.setBounds(0, 0, getWidth() - mAdapter.mAdditionalTextView.getWidth(), getHeight() - 10);
			drawable.draw(canvas);
		}
	}

	/**
	 * 
	 * @param valueFormat - формат виведення значення
	 * @param value - Значення
	 * @return Відформатоване значення або "-" якщо значення відсутнє
	 */
	private static String getValueFrom(DecimalFormat valueFormat, Double value){
		// A missing value shows as "-" instead of a number.
		return value == null ? "-" : valueFormat.format(value);
	}

	private static CharSequence formattedTitleText(String title){
		String split = "\n";

		// The trailing newline gives the title two lines like the other cells; only the title
		// characters are bold.
		Spannable spannable = new SpannableString(title + split);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INTERMEDIATE);
		return spannable;
	}

	private static CharSequence formattedItemText(String title, String value, boolean isBold){
		String split = "\n";
		// The value spans start at title.length(), so they also cover the newline; for
		// "Price\n12.50" the length is 11 and the value spans cover 5 to 11.
		int fullLength = title.length() + value.length() + split.length();
		Spannable spannable = new SpannableString(title + split + value);

		//Categories
		spannable.setSpan(new StyleSpan(isBold ? Typeface.BOLD : Typeface.NORMAL), 0, title.length(), Spannable.SPAN_INTERMEDIATE);
		// The selected item is black and bold, and the others are dark gray and normal weight.
		spannable.setSpan(new ForegroundColorSpan(isBold ? Color.BLACK : Color.DKGRAY), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		//Value
		spannable.setSpan(new RelativeSizeSpan(1.2f), title.length(), fullLength, Spannable.SPAN_INTERMEDIATE);
		spannable.setSpan(new StyleSpan(isBold ? Typeface.BOLD : Typeface.NORMAL), title.length(), fullLength, Spannable.SPAN_INTERMEDIATE);
		spannable.setSpan(new ForegroundColorSpan(isBold ? Color.BLACK : Color.DKGRAY), title.length(), fullLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	private static CharSequence formattedAdditionalText(String title, String value){
		String split = "\n";
		int fullLength = title.length() + value.length() + split.length();
		// Same two-line layout as an item, but always bold, with the value enlarged 1.2 times.
		Spannable spannable = new SpannableString(title + split + value);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INTERMEDIATE);
		spannable.setSpan(new RelativeSizeSpan(1.2f), title.length(), fullLength, Spannable.SPAN_INTERMEDIATE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), title.length(), fullLength, Spannable.SPAN_INTERMEDIATE);
		return spannable;
	}

	private static void changeTextView(TextView textView, int type, CharSequence text){
		final Resources resources = textView.getResources();
		// These defaults serve TYPE_ITEM: left-aligned, 12 sp, weight 1.
		int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		float textSize = 12;
		float weight = sItemWeight;
		switch(type){
			// There is no break here, so the title case falls into TYPE_ITEM's break, which only
			// ends the switch.
			case TYPE_TITLE:
				gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				textSize = 14;
				weight = sTitleWeight;
				textView.setTextColor(resources.getColor(android.R.color.darker_gray));
			case TYPE_ITEM:
				break;
			case TYPE_ADDITIONAL:
				gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				weight = sAdditionalWeight;
				textView.setBackground(resources.getDrawable(R.drawable.promo_price_drawable));
				break;
		}
		changeLayoutParams(textView, weight);
		// Padding is in pixels, while setTextSize(float) takes sp.
		textView.setPadding(10, 30, 10, 30);
		textView.setText(text);
		textView.setTextSize(textSize);
		// Multi-line is needed so the newline between title and value is shown.
		textView.setSingleLine(false);
		textView.setGravity(gravity);
	}

	private static void changeLayoutParams(TextView textView, float weight){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		// Zero width with a weight lets the LinearLayout split the row by weight; new views have
		// no params yet, so they get fresh ones.
		if(params == null) textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
		else {
			params.width = 0;
			params.height = LayoutParams.MATCH_PARENT;
			params.weight = weight;
		}
	}

	public static class Adapter {
		/**
		 * US symbols keep a dot as the decimal separator; 3.5 formats as "3.50".
		 */
		private final static DecimalFormat sDefaultFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

		private String mTitle;
		private String[] mItemTitles;
		private String mAdditionalTitle;
		private Double[] mItemsValue;
		private Double mAdditionalValue;
		private TextView mTitleTextView;
		private TextView mAdditionalTextView;
		private TextView[] mItemTextViews;
		private int mSelectedItemPosition;
		/**
		 * No-op default, so the click path can call it without a null check.
		 */
		private Action4<TextView, Integer, String, Double> mItemClickListener = (textView, position, title, value) -> {};
		private DecimalFormat mValueFormat = sDefaultFormat;

		/**
		 * Taps on items whose value is null are ignored. For example, with item 0 selected, a tap
		 * on item 2 holding 4.0 selects 2, calls the item listener with (view, 2, title, 4.0) and
		 * redraws every item with item 2 bold.
		 */
		private final View.OnClickListener mBaseClickListener = v -> {
			Resources resources = v.getResources();
			TextView text = (TextView) v;
			int index = (Integer) text.getTag();
			if(mItemsValue[index] != null){
				if(index != mSelectedItemPosition){
					mSelectedItemPosition = index;
					getItemClickListener().run(text, index, mItemTitles[index], mItemsValue[index]);
				}
				updateItems();
			}
		};

		/**
		 * Copies references, so both adapters share the same arrays and views.
		 */
		private void copyDataFrom(Adapter adapter){
			mTitle = adapter.mTitle;
			mItemTitles = adapter.mItemTitles;
			mAdditionalTitle = adapter.mAdditionalTitle;
			mItemsValue = adapter.mItemsValue;
			mAdditionalValue = adapter.mAdditionalValue;
			mTitleTextView = adapter.mTitleTextView;
			mAdditionalTextView = adapter.mAdditionalTextView;
			mItemTextViews = adapter.mItemTextViews;
			mSelectedItemPosition = adapter.mSelectedItemPosition;
			mItemClickListener = adapter.mItemClickListener;
			mValueFormat = adapter.mValueFormat;

			// Item listeners are re-attached so taps reach this adapter's listener, which reads
			// this adapter's fields.
			mTitleTextView.setOnClickListener((v) -> {});
			for(TextView item : mItemTextViews)
				item.setOnClickListener(mBaseClickListener);
		}
		
		public void setOnItemClickListener(Action4<TextView, Integer, String, Double> listener){
			mItemClickListener = listener;
		}
		
		private Action4<TextView, Integer, String, Double> getItemClickListener(){
			return mItemClickListener;
		}

		/**
		 * Only affects cells drawn after this call; nothing is refreshed here.
		 */
		public void setValueFormat(DecimalFormat decimalFormat){
			mValueFormat = decimalFormat;
		}

		public TextView getSelectedItem(){
			return mItemTextViews[mSelectedItemPosition];
		}

		public void setSelectedItemPosition(int position){
			// Out-of-range positions are ignored; since the selection is stored before the
			// replayed tap, this never fires the item listener.
			if(0 > position || position >= getItemCount()) return;
			mSelectedItemPosition = position;
			mBaseClickListener.onClick(mItemTextViews[position]);
		}

		public int getSelectedItemPosition(){
			return mSelectedItemPosition;
		}

		public int getItemCount(){
			return mItemTitles.length;
		}

		public void setTitle(String title){
			mTitle = title;
			updateTitleView();
		}

		public String getTitle(){
			return mTitle;
		}

		public void setAdditionalTitle(String additional){
			mAdditionalTitle = additional;
			updateAdditionalView();
		}

		public String getAddidtionalTitle(){
			return mAdditionalTitle;
		}

		public void setItemTitle(int index, String title){
			// Out-of-range indexes are logged and otherwise ignored.
			if(index >= 0 && index < getItemCount()){
				mItemTitles[index] = title;
				updateItem(index);
			}
			else Log.e(TAG, "public void setItemTitle(int position, String title)", new IndexOutOfBoundsException());
		}

		public String getItemTitle(int index){
			if(index >= 0 && index < getItemCount())
				return mItemTitles[index];
			else
				Log.e(TAG, "public String getItemTitle(int position)", new IndexOutOfBoundsException());
			// Reached only for an out-of-range index.
			return "";
		}

		public void setAdditionalValue(Double value){
			mAdditionalValue = value;
			updateAdditionalView();
		}

		public Double getAdditionalValue(){
			return mAdditionalValue;
		}

		public void setItemValue(int index, Double value){
			if(index >= 0 && index < getItemCount()){
				mItemsValue[index] = value;
				updateItem(index);
			}
			else Log.e(TAG, "public void setItemValue(int position, double value)", new IndexOutOfBoundsException());
		}

		public Double getItemValue(int index){
			if(index >= 0 && index < getItemCount())
				return mItemsValue[index];
			else 
				Log.e(TAG, "public String getItemValue(int position)", new IndexOutOfBoundsException());
			// Null means either an out-of-range index or a value not set yet.
			return null;
		}

		private void updateTitleView(){
			mTitleTextView.setText(ValueChooserView.formattedTitleText(mTitle));
		}

		private void updateAdditionalView(){
			mAdditionalTextView.setText(ValueChooserView.formattedAdditionalText(mAdditionalTitle, ValueChooserView.getValueFrom(mValueFormat, mAdditionalValue)));
		}

		private void updateItem(int index){
			// Skips redrawing until display(true) has built the item views.
			if(mItemTextViews == null || mItemTextViews[index] == null) return;
			mItemTextViews[index].setText(ValueChooserView.formattedItemText(mItemTitles[index], ValueChooserView.getValueFrom(mValueFormat, mItemsValue[index]), index == mSelectedItemPosition));
		}

		private void updateItems(){
			for(int i = 0; i < getItemCount(); i++)
				updateItem(i);
		}
	}
}
