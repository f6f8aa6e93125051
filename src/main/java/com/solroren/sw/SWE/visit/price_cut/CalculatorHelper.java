/*
 * Opens a price-cut calculator for one list row, checks the entered prices and writes the result
 * back to the database. implementShowCalculator registers a database change listener and builds an
 * anonymous GT_SWCalculator. Its initialDataModel fills fields from the row, its canEnterCondition
 * blocks inconsistent prices, and its onCalculatorEntered hands the row to saveData. Which of the
 * three numeric fields are shown and saved depends on edit modes read from Preferences once, in
 * the constructor, and checked through the adapter's allowEdit. On dismiss the list is refreshed
 * through the callback if anything changed, and the listener is unregistered.
 */
package com.solroren.sw.SWE.visit.price_cut;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.calculator.GT_SWCalculatorHelper;
import com.solroren.sw.SWE.calculator.PCTypesAdapter;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.price_cut.db.PriceCutModel;
import com.solroren.sw.SWE.visit.transactions.VisModelsDepHolder;
import com.solroren.sw.core.customization.FieldsNameCustomizer;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

@Deprecated
public class CalculatorHelper extends GT_SWCalculatorHelper{

    /**
     * Replaced on every implementShowCalculator call; saveData and canEnterCondition read the
     * entered strings through whichever instance is current.
     */
    private GT_SWCalculator mCalculator;
	// True - if data was modified, and need to redraw main price cut list
	private boolean mWereChanges = false;
    /**
     * Fires for any change on the tags registered in implementShowCalculator, so database edits
     * made while the calculator is open also cause a list refresh on dismiss.
     */
    private ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            mWereChanges = true;
        }
    };

	/**
	 * Edit modes for the input price, output price and sales-out fields, loaded by initPrefValues
	 * and passed with the row's isConcurent flag to mAdapter.allowEdit.
	 */
	private int inputPriceEditMode = 0;
	private int outputPriceEditMode = 0;
	private int salOut_QtyEditMode = 0;
	
    
	private final PriceCutListAdapter mAdapter;
	private final long                mOutletId;
	private final FragmentActivity    mActivity;
	public GT_SWCalculator.IRefreshListCallback mRefreshCallback;
	private final boolean             isNewVisit;
	
	/**
	 * Created lazily by the first getCalculatorModel call and then reused, with only the item id
	 * re-bound on later calls.
	 */
	private CursorOrder                   mCalcCursorOrder;
	private DbCollection<PriceCutModel> mCalcItemCollection;

	
	/**
	 * Upper limits that saveData clamps to; there is no lower clamp, so -1 ("not set") passes
	 * through unchanged.
	 */
	private static final double MAX_PRICE_VALUE  = 9999999.99d;
	private static final double MAX_SALOUT_VALUE = 999999999.999d;

	
	
	public CalculatorHelper(FragmentActivity activity, long outletId, final PriceCutListAdapter adapter, final GT_SWCalculator.IRefreshListCallback callBack, boolean newVisit) {
		mActivity = activity;
		mAdapter = adapter;
		mOutletId = outletId;
		mRefreshCallback = callBack;
		
		// Runs before isNewVisit is assigned, which is harmless because initPrefValues only reads
		// Preferences.
		initPrefValues();
		isNewVisit = newVisit;
	}

	@Override
	protected DialogInterface.OnDismissListener getOnDismissListener() {
		return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // mWereChanges is set either by the change listener or by saveData.
                if (mWereChanges && mRefreshCallback != null) {
                    mRefreshCallback.refreshList();
                }
                // The tag array must match the one registered in implementShowCalculator, or the
                // listener would stay registered after the dialog closes.
                DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{VisModelsDepHolder.EChangeCode.eOrderDChange.tag, "tblOutletDistribution", "tblOutletFacing", "tblProductExpirationDate"}, changeListener);
            }
		};
	}

	@Override
	public void implementShowCalculator(final int clickedColumn, final int clickedPosition, Object rawObjWrapper) {
		// Reset before registering, so only changes made during this calculator session trigger a
		// refresh.
		mWereChanges = false;
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{VisModelsDepHolder.EChangeCode.eOrderDChange.tag, "tblOutletDistribution", "tblOutletFacing", "tblProductExpirationDate"}, changeListener);


		mCalculator = new GT_SWCalculator(mAdapter, clickedPosition) {
        	
        	private MessageDialog mCantEnterDialog;

        	

            /**
             * <b>Public</b> method <b>returns</b> object (preparing <b>before</b> calculator showing) containing original calculator values
             * @param rawObjWrapper current click model object
             * @return <b>CalculatorData</b> object (<code>com.solroren.sw.SWE.calculator.CalculatorData</code>)
             * */
        	@Override
        	public CalculatorData initialDataModel(Object rawObjWrapper) {

        		PriceCutModel currentRowModel = (PriceCutModel) rawObjWrapper;

        		CalculatorData calcDataModel  = new CalculatorData(currentRowModel.itemName);

        		// Подготовка к отображению поля для ввода "Vhodna cyna"
                if (mAdapter.allowEdit(inputPriceEditMode, currentRowModel.isConcurent)) {
            		// A stored -1 means "no value" and is shown as an empty field; Locale.ENGLISH
            		// keeps a dot as the decimal separator, so 12.5 shows as "12.50" and parses
            		// back with Double.parseDouble.
            		calcDataModel.addElement (
            				CalculatorConsts.CALC_ELEMENT_INPUT_PRICE,
            				R.string.label_price_cut_price_init,
            				CalculatorConsts.TYPE_TEXT,
            				(currentRowModel.priceInit == -1) ? "" : String.format(Locale.ENGLISH, "%.2f", currentRowModel.priceInit),
            				null
                    	);    			
        		}
        		
        		// Подготовка к отображению поля для ввода "Vyhodna Cyna"
                if (mAdapter.allowEdit(outputPriceEditMode, currentRowModel.isConcurent)) {
            	 	calcDataModel.addElement (
            	 			CalculatorConsts.CALC_ELEMENT_OUTPUT_PRICE,
            				R.string.label_price_cut_price_out,
            				CalculatorConsts.TYPE_TEXT,
            				(currentRowModel.priceOut == -1) ? "" : String.format(Locale.ENGLISH, "%.2f", currentRowModel.priceOut),
            				null
                    	);
        		}
                
                // Подготовка к отображению поля для ввода "SalOutQty"
                if (mAdapter.allowEdit(salOut_QtyEditMode, currentRowModel.isConcurent)) {
            	 	// Weighted products show three decimals and others none, so 1.25 becomes
            	 	// "1.250" for weighted goods and 12.0 becomes "12" otherwise.
            	 	calcDataModel.addElement (
            	 			CalculatorConsts.CALC_ELEMENT_SALOUT,
            				R.string.label_price_cut_salout,
            				CalculatorConsts.TYPE_TEXT,
            				(currentRowModel.salOutQty == -1) ? "" : String.format(Locale.ENGLISH, currentRowModel.isProductWeight ? "%.3f" : "%.0f", currentRowModel.salOutQty),
            				null
                    	);
        		}                
      		
               	// Подготовка к отображению поля для ввода "Price Type"
            	calcDataModel.addElement (
            			CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE,
        				R.string.label_price_cut_price_type,
        				CalculatorConsts.TYPE_TEXT,
        				currentRowModel.priceTypeName,
        				null
                	);

                // The type id travels with the element as its extra; saveData reads it back and
                // uses it in place of the row's id whenever it is not null.
                calcDataModel.getElementByKey(CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE).setExtra(currentRowModel.priceTypeId);

                PCTypesAdapter adapter;
                // When mMlwV exists, its adapter is told which type is selected; an id of "-1"
                // marks that no type is set, and the header is then selected as well.
                PCTypesAdapter.PCTValueModel selItem = new PCTypesAdapter.PCTValueModel();
                selItem.id = currentRowModel.priceTypeId;
                if (mMlwV != null) {
                    adapter = (PCTypesAdapter) mMlwV.getAdapter();
                    adapter.onSelectedItem(selItem);
                    
                    if (selItem.id.equals("-1"))
                    	adapter.selectHeader(true);
                }
				// виртуальный фокус
                calcDataModel.setSelectedElementKey (clickedColumn);

                return calcDataModel;


			}

            /**
             * <b>Public</b> method which saves the entered values of the row model
			 */
			@Override
			public void onCalculatorEntered(Object rawObjWrapper) {

                // Validation in canEnterCondition is expected to have passed before this point.
                saveData((PriceCutModel) rawObjWrapper);

			}

			@Override
			public boolean canEnterCondition(Object rawObjWrapper) {

                
		        // Each check runs only while no earlier one failed, so errorMesage always belongs
		        // to the first failing check.
		        boolean bError = false;
	        	String errorMesage = "";
	        	String inputPriceString;
	        	String outputPriceString;

		    	PriceCutModel currRowModel = (PriceCutModel) rawObjWrapper;

		    	double minPrice = currRowModel.minPrice, maxPrice = currRowModel.maxPrice;

		        inputPriceString  = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_INPUT_PRICE);
		        outputPriceString = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_OUTPUT_PRICE);

	        	// Empty fields count as 0, and values are truncated, not rounded, to cents:
	        	// "12.349" gives 1234.9, then 1234, then 12.34.
	        	double inputPrice  = (long)((TextUtils.isEmpty(inputPriceString)  ? 0.0d : Double.parseDouble(inputPriceString)*100)) /100.0d ;
	        	double outputPrice = (long)((TextUtils.isEmpty(outputPriceString) ? 0.0d : Double.parseDouble(outputPriceString)*100)) /100.0d ;


	        	if (!bError) {
			        // A zero price means "not entered" and skips the check; otherwise input must
			        // be strictly below output, so input 10.00 with output 9.50 or 10.00 fails.
			        bError = (inputPrice == 0.0f || outputPrice == 0.0f) ? false : inputPrice >= outputPrice;
					errorMesage = String.format(Locale.ENGLISH, mActivity.getString(R.string.msg_price_cut_bad_price), FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_init), FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_out));
	        	}

	        	if (!bError) {
			        // The range check is skipped when maxPrice is 0; with min 5 and max 20, an
			        // input of 25 fails, while 0 never does.
			        bError = (inputPrice == 0.0f || maxPrice == 0.0f) ? false : inputPrice < minPrice || inputPrice > maxPrice;
					errorMesage = String.format(Locale.ENGLISH,  mActivity.getString(R.string.msg_price_cut_bad_price_diapasone), mActivity.getString(R.string.label_price_cut_price_init),  inputPrice,  minPrice, maxPrice);
	        	}

	        	if (!bError) {
			        bError = (outputPrice == 0.0f || maxPrice == 0.0f) ? false : outputPrice < minPrice || outputPrice > maxPrice;
					errorMesage = String.format(Locale.ENGLISH, mActivity.getString(R.string.msg_price_cut_bad_price_diapasone), mActivity.getString(R.string.label_price_cut_price_out), outputPrice,  minPrice, maxPrice);
	        	}

		    	// The message is shown here because returning false keeps the calculator open
		    	// without any other feedback.
		    	if (bError)
                {
		    		showCantEnterDialog(errorMesage);
                }

		    	// текст ошибок выводится прямо здесь, потому что нужно блокировать ввод
                return !bError;
			}

                private void showCantEnterDialog(final String aMessage) {
                    // Avoids stacking dialogs: a new one is created only if none exists or the
                    // previous one is no longer showing.
                    if (mCantEnterDialog == null || !mCantEnterDialog.isShowing()) {
                        mCantEnterDialog = new MessageDialog(mActivity, FullInfoDialog.TEN_SECOND, aMessage);
                        mCantEnterDialog.show();
                    }
                }

            /**
             * <b>Public</b> method should return inner calculator model that is conjoined with another one by external package
			 */
			@Override
			public Object getCalculatorModel(int clickedLayoutPosition) {


                // The query must return the clicked item's row first, because only item 0 of the
                // collection is returned.
                if (mCalcCursorOrder == null) {
                    mCalcCursorOrder = DbPriceCut.createPriceCutItemCalcModel(mOutletId, mAdapter.getItem(clickedLayoutPosition).itemId, isNewVisit);
                    mCalcItemCollection = new DbCollection<>(PriceCutModel.class, DbBase.open(mCalcCursorOrder));
                }
                else {
                    DbPriceCut.updatePriceCutItemCalcModel(mCalcCursorOrder, mOutletId, mAdapter.getItem(clickedLayoutPosition).itemId, isNewVisit);
                }

                return mCalcItemCollection.getItem(0);
			}
        };
		
        // Passing this helper lets the calculator use getOnDismissListener for its dialog.
        mCalculator.showCalculator(mActivity, this);
    }
	
	
	
	/**
	 * This method is intend to save calculator input & processed data
	 * into PriceCutModel
	 * @param rowModel - edited row model
	 */
	private void saveData(PriceCutModel rowModel) {
		
		// A null row is ignored, so nothing is written and mWereChanges stays unchanged.
		if (rowModel != null) {

	    	String currInputValueString, currOutputValueString, salout_QTY;
		    double currInputValue, currOutputValue, salOut_Qty;

	        currInputValueString  = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_INPUT_PRICE);
	        currOutputValueString = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_OUTPUT_PRICE);
	        salout_QTY 		      = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_SALOUT);

	        // Editable fields come from the calculator, with empty meaning -1 (the same marker
	        // initialDataModel shows as empty); fields that are not editable keep the row's stored
	        // value.
	        if (mAdapter.allowEdit(inputPriceEditMode, rowModel.isConcurent))
	        	currInputValue  = TextUtils.isEmpty(currInputValueString)  ? -1.0d : Double.parseDouble(currInputValueString);
	        else
	        	currInputValue = rowModel.priceInit;
	    		
	        if (mAdapter.allowEdit(outputPriceEditMode, rowModel.isConcurent))
	        	currOutputValue = TextUtils.isEmpty(currOutputValueString) ? -1.0d : Double.parseDouble(currOutputValueString);
	        else
	        	currOutputValue = rowModel.priceOut;

	        if (mAdapter.allowEdit(salOut_QtyEditMode, rowModel.isConcurent))
	        	salOut_Qty = TextUtils.isEmpty(salout_QTY) ? -1.0d : Double.parseDouble(salout_QTY);
	        else
	        	salOut_Qty = rowModel.salOutQty;



	        String pctId = (String) mCalculator.getElementByKey(CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE).getExtra();

	        // Falls back to the row's type id when the calculator element carries no extra.
	        pctId = (pctId == null) ? rowModel.priceTypeId : pctId;

	        // Проверка максимальных значений для колонки
	        currInputValue  = currInputValue  > MAX_PRICE_VALUE  ? MAX_PRICE_VALUE  : currInputValue;
	        // Oversized values are clamped, so an input price of 12345678 is saved as 9999999.99.
	        currOutputValue = currOutputValue > MAX_PRICE_VALUE  ? MAX_PRICE_VALUE  : currOutputValue;
	        salOut_Qty      = salOut_Qty      > MAX_SALOUT_VALUE ? MAX_SALOUT_VALUE : salOut_Qty;

	        // For products that are not weighed, sales-out is truncated to a whole number: 3.7
	        // becomes 3.0.
	        if (!rowModel.isProductWeight)
	        	salOut_Qty = (long)salOut_Qty;
	        
			//если inp. price и out. price - нулевые значения, то в поле PriceType писать -1
	        pctId = (currInputValue == 0 && currOutputValue ==0) ? "-1" : pctId;
	        
	        // The row's comment is written back unchanged; mWereChanges makes the dismiss listener
	        // refresh the list.
	        DbPriceCut.priceCutItemChanged(mOutletId, rowModel.itemId, currInputValue, currOutputValue, salOut_Qty, pctId, rowModel.comment);
	        mWereChanges = true;
		}

		
		
	}

	/**
	 * Read once per helper, so preference changes take effect only for a newly created
	 * CalculatorHelper.
	 */
	private void initPrefValues() {
		inputPriceEditMode      = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get();
		outputPriceEditMode     = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get();
		salOut_QtyEditMode      = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get();
		
	}
	
}
