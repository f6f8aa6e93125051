/*
 * Builds a test screen for custom widgets: on start it appends a new SeekBarWidget to the layout's
 * widget list, seeds the layout's EditWidget with a text value, and toasts that widget's current
 * value whenever it reports an accept.
 */
package com.solroren.sw.SWE.activity_model;

import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.widget.EditWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SeekBarWidget;

public class WidgetTestActivityModel extends AbsModel {
        
    /**
     * Held as a field so that the accept listener created in onStart can read the widget's value
     * when it fires.
     */
    private EditWidget w;
    
    @Override
    public int getLayoutId()
        {
            return R.layout.act_widget_test;
        }

        
        @Override
        protected void onBackPressed()    {
            getHostActivity().finish();

        }

        
        @Override
        public void init(FragmentActivity activityHost) {
            super.init(activityHost);
          }        
        
        
        @Override
        protected void onStart() {
            
            super.onStart();
            LinearLayout widgetList = (LinearLayout)getHostActivity().findViewById(R.id.widget_test);
            
            SeekBarWidget sw = new SeekBarWidget(getHostActivity());
            // Each call of onStart appends one more seek bar to the list.
            widgetList.addView(sw);
            
            w = (EditWidget)getHostActivity().findViewById(R.id.edit_test);
            
            w.setValue("Initial value manual set");
            
            OnDataChangeListener acceptListener = new OnDataChangeListener(){

                @Override
                public void onDataChange(Object issuer, Object info) {
                   CharSequence s =  w.getValue();
                   Toast.makeText(getHostActivity(), s, Toast.LENGTH_SHORT).show();
                }
                
            };
            w.setOnAcceptListener(acceptListener);
            
        }    
    
}
