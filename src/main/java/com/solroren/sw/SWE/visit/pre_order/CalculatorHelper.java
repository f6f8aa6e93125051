/*
 * Opens a calculator dialog for one row of the pre-order list so the user can edit that product's
 * ordered quantity. implementShowCalculator builds an anonymous GT_SWCalculator bound to the list
 * adapter and the clicked position. The calculator pulls the row's PreOrderModel through
 * getCalculatorModel and fills an editable quantity field and a read-only price field from it. On
 * entry it writes the quantity back through DbPreOrder. When the dialog is dismissed, the listener
 * calls the owner's refresh callback so the list shows the stored value.
 */
package com.solroren.sw.SWE.visit.pre_order;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElement;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.calculator.GT_SWCalculatorHelper;
import com.solroren.sw.SWE.calculator.InfoList;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.pre_order.db.PreOrderModel;

@Deprecated
public class CalculatorHelper extends GT_SWCalculatorHelper
{
	/**
	 * May be null, in which case dismissing the calculator refreshes nothing.
	 */
	private GT_SWCalculator.IRefreshListCallback mRefreshListCallback;
	private PreOrderListAdapter mAdapte;
	private Context mContext;
	
	/**
	 * The context is later cast to FragmentActivity to show the calculator, so callers must pass a
	 * FragmentActivity or showing fails with a ClassCastException.
	 */
	public CalculatorHelper(PreOrderListAdapter adapter, Context context, GT_SWCalculator.IRefreshListCallback refreshListCallback)
	{
		this.mAdapte = adapter;
		this.mContext = context;
		this.mRefreshListCallback = refreshListCallback;
	}
	
	@Override
	protected DialogInterface.OnDismissListener getOnDismissListener()
	{
	    return new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (mRefreshListCallback != null)
                            mRefreshListCallback.refreshList();
                    }
                };
	}
	
	@Override
	protected void implementShowCalculator(int clickedColumn, int clickedPosition, Object object)
	{
        // clickedColumn and object are not read; the row is found only through clickedPosition and
        // getCalculatorModel.
        GT_SWCalculator calc = new GT_SWCalculator(mAdapte, clickedPosition, false)
        {
             @Override 
             public CalculatorData initialDataModel(Object obj) 
             { 
                 // The cast assumes every adapter item is a PreOrderModel.
                 PreOrderModel pom = (PreOrderModel)obj; 
                 CalculatorData result = new CalculatorData(pom.mProductName); 
                 // Editable quantity (params 0), keyed by CALC_ELEMENT_QUANTITY, which is the same
                 // key onCalculatorEntered reads back.
                 result.addElement(CalculatorConsts.CALC_ELEMENT_QUANTITY, R.string.calc_info_count, 
                                  CalculatorConsts.TYPE_TEXT, pom.mQuantity, new CalculatorElementParams(0)); 
        
                 // Price is shown via Double.toString, e.g. 12.5 becomes "12.5", and is marked
                 // read-only so only the quantity can be entered.
                 result.addElement(CalculatorConsts.CALC_ELEMENT_PRICE, R.string.calc_info_price, 
                   CalculatorConsts.TYPE_TEXT, Double.toString(pom.mPrice), new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY)); 
                 
                 return result; 
             } 
        
             @Override 
             public void onCalculatorEntered(Object obj) 
             { 
                 final PreOrderModel pom = (PreOrderModel)obj; 
                 // Stores the quantity as the calculator's raw string under the row's pre-order
                 // id; the list shows it only after the dismiss listener triggers a refresh.
                 DbPreOrder.setPreOrderedQty(pom.mId, getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY)); 
             } 
        
             @Override 
             public Object getCalculatorModel(int position) 
             { 
                 return mAdapte.getItem(position); 
             }

			@Override
			public InfoList calculateInfoClick(Object obj)
			{
				PreOrderModel pom = (PreOrderModel)obj; 

				InfoList infoList = new InfoList();
				
				infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_product_code,
				        CalculatorConsts.TYPE_TEXT, pom.mProductCode));
				infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_bar_code,
				        CalculatorConsts.TYPE_TEXT, pom.mEANCode));
				// Volume text is the number, a space, then the localized unit label, e.g. 0.5
				// gives "0.5 " followed by that label.
				String volume = String.valueOf(pom.mProductVolume)+" "+SalesWorksApplication.getContext().getString(R.string.label_volume_dal);
				infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_product_volume, 
				        CalculatorConsts.TYPE_TEXT, volume));
				
				return infoList;
			}
        }; 
        
        calc.showCalculator((FragmentActivity) mContext, this); 
	}
}
