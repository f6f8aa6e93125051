/*
 * Shows a product's details in a dialog. The code fills a SQL template with the product id, the
 * customer id and, optionally, payform joins, runs it once in onCreateView, and adds one
 * caption/value row per column it reads from the first result row. The product id, payform id and
 * customer id are set by getInstance and written to the saved state, so onCreateView can restore
 * them after recreation. Package quantities come from a separate consumer-units lookup rather than
 * from the query. A touch on the content dismisses the dialog, and an optional listener hears
 * about the dismissal.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.Map;
import java.util.TreeMap;

public class ProductInfoFragment extends DialogFragment implements View.OnTouchListener
{
	public static final String BUNDLE_PRODUCT_ID = "product_id";
	public static final String BUNDLE_PAYFORM_ID = "payform_id";
	public static final String BUNDLE_CUST_ID = "cust_id";
	/**
	 * getPreparedSQL replaces the [productId], [custId], [payformTblsClause] and [payformIdClause]
	 * placeholders as plain text. onCreateView reads columns by the positions marked //N, so
	 * reordering the select list breaks those reads. Numbers are built as text: the integer part,
	 * '.', then the rightmost digits of a zero-padded, rounded, scaled value. For example, weight
	 * 2.5 gives 2500.5, cast to 2500, padded to '00002500', and substr(-3,3) takes '500', so the
	 * result is '2.500'. useLocalNames is true only when prefs 52 and 53 are both '1'. A customer
	 * of -1 becomes NULL through nullif, so the lookup falls back to the cust_id of the outlet
	 * card being edited.
	 */
	private static final String PRODUCT_INFO_SQL = "SELECT " +
			"    ProductCode, " +//0
			"    IFNULL(LocalProductCode, '')LocalProductCode, " +//1
			"    IFNULL(EANCode, '-')EANCode, " +//2
			"    CASE " +
			"       WHEN NOT longNames AND useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) " +
			"       WHEN NOT longNames AND NOT useLocalNames THEN p.ProductShortName " +
			"       WHEN longNames AND useLocalNames THEN ifnull(p.LocalProductName, p.ProductName)" +
			"       ELSE p.ProductName END Name, " +//3
			"    CASE WHEN longNames THEN pc.ProdCategoryName ELSE pc.ProdCategoryShortName END CategoryName, " +//4
			"    CASE WHEN longNames THEN pgr.ProdGroupName ELSE pgr.ProdGroupShortName END GroupName, " +//5
			"    CASE WHEN longNames THEN pt.ProdTypeName ELSE pt.ProductTypeShortName END TypeName, " +//6
			"    CASE " +
			"       WHEN IFNULL(LocalUnitWeight, 0)!=0 THEN CAST(LocalUnitWeight    AS int)||'.'||substr('0000'||CAST(LocalUnitWeight*1000+0.5 AS int),-3,3)" +
			"       WHEN IFNULL(UnitWeight, 0)!=0 THEN CAST(UnitWeight AS int)||'.'||substr('0000'||CAST(UnitWeight*1000+0.5 AS int),-3,3)" +
			"       ELSE '0.000' " +
			"    END UnitWeight, " +//7
			"    CAST(ProductVolume AS int)||'.'||substr('00000'||CAST(ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, " +//8
			"    CASE WHEN IsProductWeight THEN CAST(IFNULL(LocalPackageQTY,Package_QTY) AS int)||'.'||substr('0000'||CAST(IFNULL(LocalPackageQTY,Package_QTY)*1000+0.5 AS int),-3,3)" +
			"       ELSE CAST(IFNULL(LocalPackageQTY,Package_QTY) AS int) END Package_QTY_Loc, " +//9
			"    ServiceBit, " +//10
			"    UNIT_Name, " +//11
			"    CAST(P_Price AS int)||'.'||substr('000'||CAST(P_Price*100+0.5 AS int),-2,2) ProductPrice, " +//12
			"    IFNULL((CASE WHEN EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0) THEN p.Quant_Qty ELSE '' END),'') UseQuant, " +//13
			"    CASE" +
			"       WHEN IFNULL(LocalIsMix, 0)!=0" +
			"       THEN (" +
			"           SELECT group_concat(IFNULL((CASE WHEN useLocalNames THEN LocalProductName ELSE ProductName END), ProductName) || ' &nbsp;' || pd.ComponentQTY, '<br/>')" +//14
			"           FROM tblProducts " +
			"           INNER JOIN (SELECT ComponentCode, ComponentQTY FROM tblLocalProductDetails pd WHERE pd.LocalProductCode = p.LocalProductCode) pd " +
			"               ON ProductCode == pd.ComponentCode " +
			"       ) " +
			"       ELSE '' " +
			"   END LocalMix " +
			"FROM ( " +
			"   SELECT " +
			"       IfNULL( pp.LocalProductCode, lp.LocalProductCode ) LocalProductCode, " +
			"       IfNULL( pp.LocalProductShortName, lp.LocalProductShortName ) LocalProductShortName, " +
			"       IfNULL( pp.LocalProductName, lp.LocalProductName ) LocalProductName, " +
			"       pp.* " +
			"   FROM tblProducts pp " +
			"   LEFT JOIN tblLocalProducts lp ON pp.product_id = lp.product_id AND lp.cust_id = IfNULL(nullif([custId] ,- 1), (SELECT cust_id FROM tblOutletCardH WHERE edit = 1 LIMIT 1)) " +
			") p," +
			"tblUnits u," +
			"[payformTblsClause] " +
			"tblProductCategory pc," +
			"tblProductGroups pgr," +
			"tblProductTypes pt, " +
			"(SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350))" +
			"WHERE p.Product_id = [productId] " +
			"AND p.Unit_Id = u.Unit_Id " +
			"[payformIdClause] " +
			"AND p.ProdCategory_Id = pc.ProdCategory_Id " +
			"AND p.ProdGroup_Id = pgr.ProdGroup_Id " +
			"AND p.ProductType_Id = pt.ProductType_Id";

	/**
	 * String.format puts the payform id into %s. The clause links the price list to both the
	 * product and the payform, limiting rows to that payform's price-list entry.
	 */
	private static final String PAYFORM_CLAUSE = "AND pl.Payform_id = %s " +
			"AND pl.Product_id = p.Product_id " +
			"AND pl.Payform_id = pf.PayForm_id ";
	/**
	 * This goes into the FROM list ahead of tblProductCategory, so it needs its trailing comma. It
	 * is added together with PAYFORM_CLAUSE or not at all.
	 */
	private static final String PAYFORM_TBL_CLAUSE = "tblPayforms pf,tblPriceList pl,";
	/**
	 * A payform id of -1 drops both payform fragments, so the query joins only the product, unit,
	 * category, group, type and preference tables.
	 */
	public static final int EMPTY_PAYFORM = -1;

	private int mProductId;
	private int mPayformId;
	private String mCustId;
	private DialogInterface.OnDismissListener mOnDismissListener;

	/**
	 * The values are stored in fields rather than fragment arguments. A null or empty custId
	 * becomes "-1", which the SQL's nullif turns into the fallback customer lookup.
	 */
	public static ProductInfoFragment
	getInstance(int productId, int payFormId, String custId)
	{
		ProductInfoFragment productInfoFragment = new ProductInfoFragment();
		productInfoFragment.mProductId = productId;
		productInfoFragment.mPayformId = payFormId;
		productInfoFragment.mCustId = TextUtils.isEmpty(custId) ? "-1" : custId;
		return productInfoFragment;
	}

	/**
	 * The three values are not fragment arguments, so without this they would be lost when the
	 * fragment is recreated.
	 */
	@Override
	public void
	onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_PRODUCT_ID, mProductId);
		outState.putInt(BUNDLE_PAYFORM_ID, mPayformId);
		outState.putString(BUNDLE_CUST_ID, mCustId);
	}

	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = R.style._AlertDialogThemeRounded;
		setStyle(style, theme);
	}

	@Override
	public View
	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// orientation change or recreate
		if (savedInstanceState != null)
		{
			mProductId = savedInstanceState.getInt(BUNDLE_PRODUCT_ID);
			mPayformId = savedInstanceState.getInt(BUNDLE_PAYFORM_ID);
			mCustId = savedInstanceState.getString(BUNDLE_CUST_ID, "");
		}

		LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundResource(R.drawable.dialog_background);
		// A touch anywhere on the content reaches onTouch and closes the dialog.
		mainLayout.setOnTouchListener(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));

		int mDialogPadding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
		mainLayout.setPadding(
				mDialogPadding, mDialogPadding, mDialogPadding, mDialogPadding
		);

		// Try-with-resources closes the cursor. If no row matches, for example because the product
		// is missing from the chosen payform's price list, the dialog shows only the padded
		// background.
		try (Cursor pro = MainDbProvider.query(getPreparedSQL()))
		{
			if (pro.moveToFirst())
			{
				TextView title = new TextView(getActivity());
				title.setTextAppearance(getActivity(), R.style._Headline);
				// Column 3 is the short or long, local or standard name, chosen in SQL from the
				// preference flags.
				title.setText(pro.getString(3));
				title.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
				LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				);
				mainLayout.addView(title, titleLayoutParams);
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_code, pro.getString(0)));
				// The local code row appears only when local product coding is enabled. Column 1
				// is '' when the product has no local code.
				if (com.solroren.sw.corelib.db.binders.Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0)
				{
					mainLayout.addView(createInfoItem(R.string.label_full_info_local_product_code, pro.getString(1)));
				}
				mainLayout.addView(createInfoItem(R.string.label_full_info_bar_code, pro.getString(2)));
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_category, pro.getString(4)));
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_group, pro.getString(5)));
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_type, pro.getString(6)));
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_weight, pro.getString(7) + getString(R.string.label_sale_plans_full_info_weight_unit)));
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_volume, pro.getString(8) + getString(R.string.label_volume_dal)));
				// The package row takes its text from the consumer units rather than from a query
				// column.
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_qty, getPackageQtyDetails()));
				mainLayout.addView(createInfoItem(R.string.label_full_info_product_price, pro.getString(12)));
				// The SQL returns '' unless the UseQuants user option is non-zero, so the row is
				// then left out.
				String useQuant = pro.getString(13);
				if (!TextUtils.isEmpty(useQuant))
				{
					mainLayout.addView(createInfoItem(R.string.label_full_info_product_quant_qty, useQuant));
				}
				// The SQL joins components as "name &nbsp;qty", separated by '<br/>'. Here they
				// become newlines and non-breaking spaces for a plain TextView, shown under a
				// divider.
				String localMix = pro.getString(14);
				if (!TextUtils.isEmpty(localMix))
				{
					View horizontalDivider = new View(getActivity());
					// The divider height is 1dp converted to pixels for the current display
					// density.
					LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())
					);
					horizontalDivider.setLayoutParams(dividerParams);
					horizontalDivider.setBackgroundResource(R.color._color_black_150);
					mainLayout.addView(horizontalDivider);
					mainLayout.addView(createInfoItem(R.string.label_full_info_filling, localMix.replace("<br/>", "\n").replace("&nbsp;", "\u00A0")));
				}
			}
		}

		return mainLayout;
	}

	/**
	 * Copying into a TreeMap orders the units by ascending integer key. Each unit becomes a "name:
	 * qty" line and the last newline is cut off. For example, keys 1→A (qty 1) and 2→B (qty 12)
	 * give "A: 1\nB: 12". With no units the result is "".
	 */
	private String
	getPackageQtyDetails()
	{
		TreeMap<Integer, ConsumerUnitInfo> consumerUnits = new TreeMap<>(DbConsumerUnits.getConsumerUnits(mProductId, false));
		String details = "";
		for (Map.Entry<Integer, ConsumerUnitInfo> consumerUnitInfoEntry : consumerUnits.entrySet())
		{
			details += consumerUnitInfoEntry.getValue().getName() + ": " + consumerUnitInfoEntry.getValue().getBasicUnitQty() + "\n";
		}
		if (details.length() > 0)
			details = details.substring(0, details.length() - 1);
		return details;
	}

	@Override
	public Dialog
	onCreateDialog(Bundle savedInstanceState)
	{
		// Theme 0 takes the context's default dialog theme. requestFeature must run before any
		// content is set, which it does here because the dialog is still empty.
		// ColorDrawable(0x000) has alpha 0, so the window is transparent and only the layout's
		// dialog_background shows.
		Dialog dialog = new Dialog(getActivity(), 0);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x000));
		return dialog;
	}

	@Override
	public boolean
	onTouch(View v, MotionEvent event)
	{
		// Any touch event, even the first ACTION_DOWN, dismisses the dialog. Returning true
		// consumes the event.
		dismiss();
		return true;
	}

	@Override
	public void
	onDismiss(DialogInterface dialog)
	{
		// The base dismissal runs first, then the caller's listener gets the same dialog.
		super.onDismiss(dialog);
		if (mOnDismissListener != null)
		{
			mOnDismissListener.onDismiss(dialog);
		}
	}

	/**
	 * The listener is not written to the saved state, so a recreated fragment has none until this
	 * is called again.
	 */
	public void
	setOnDismissListener(DialogInterface.OnDismissListener onDismissListenerOnDismissListener)
	{
		this.mOnDismissListener = onDismissListenerOnDismissListener;
	}

	/**
	 * The placeholders are filled by text replacement. With product 42, payform -1 and customer
	 * "-1", the WHERE clause reads "p.Product_id = 42", both payform fragments are empty, and
	 * nullif(-1 ,- 1) yields NULL. With payform 5, "tblPayforms pf,tblPriceList pl," joins the
	 * FROM list and "AND pl.Payform_id = 5 ..." joins the WHERE clause.
	 */
	private String
	getPreparedSQL()
	{
		return ProductInfoFragment.PRODUCT_INFO_SQL
				.replace("[productId]", Integer.toString(mProductId))
				.replace("[custId]", mCustId)
				.replace("[payformTblsClause]", (mPayformId == EMPTY_PAYFORM) ? "" : PAYFORM_TBL_CLAUSE)
				.replace("[payformIdClause]", (mPayformId == EMPTY_PAYFORM) ? "" : String.format(PAYFORM_CLAUSE, Integer.toString(mPayformId)));
	}

	/**
	 * Each row has two TextViews with weight 1.0, so the caption and the value split the width
	 * equally. The warning for the deprecated setTextAppearance(Context, int) is suppressed.
	 */
	@SuppressWarnings("deprecation")
	private View
	createInfoItem(int titleId, String info)
	{
		LinearLayout lParams = new LinearLayout(getActivity());
		lParams.setOrientation(LinearLayout.HORIZONTAL);

		TextView title = new TextView(getActivity());
		title.setTextAppearance(getActivity(), R.style._CaptionText);
		title.setText(titleId);
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f
		));
		lParams.addView(title);

		TextView value = new TextView(getActivity());
		value.setTextAppearance(getActivity(), R.style._TextAppearance_Caption);
		value.setText(info);
		value.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f
		));
		lParams.addView(value);
		return lParams;
	}

}
