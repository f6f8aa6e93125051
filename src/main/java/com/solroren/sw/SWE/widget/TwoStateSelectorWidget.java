/*
 * Two-state toggle made of two labels and an image. Any click on the widget or its parts flips the
 * state, repaints it and then passes the click on to an outside listener. The active label is
 * drawn black and bold and the other dark gray and normal, while the image shows the resource
 * given for the active state. onOffSelector is the one place that paints, and each change of
 * mIsFirstActive is followed by it.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class TwoStateSelectorWidget extends RelativeLayout implements View.OnClickListener
{
	private TextView mFirstStateLabel;
	private TextView mSecondStateLabel;
	private View mLinearLayout;
	private ImageView mSelectedImage;
	private boolean mIsFirstActive = true;
	private int mFirstImage;
	private int mSecondImage;   
    private OnClickListener mExternalClickListener;

	public TwoStateSelectorWidget(Context context)
	{
		super(context);
		initViews();
        // Registers the widget itself through the superclass, since the overridden
        // setOnClickListener only stores an outside listener.
        super.setOnClickListener(this);
        // The same handler is set on each child, so a click on any part toggles the state and
        // reports that child as the view.
        mFirstStateLabel.setOnClickListener(this);
        mSecondStateLabel.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);
        mSelectedImage.setOnClickListener(this);
        onOffSelector();
	}

    @Override
    public final void onClick(View view)
    {
        // The state is flipped and repainted before the outside listener runs, so
        // getIsFirstStateSelected already returns the new state inside it.
        mIsFirstActive = !mIsFirstActive;
        onOffSelector();
        if (mExternalClickListener != null)
        {
            mExternalClickListener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        mExternalClickListener = l;
    }

    public boolean getIsFirstStateSelected(){
    	return mIsFirstActive ;
    }
    
	public void setLabelsAndImages(int labelId1, int labelId2, int image1,
			int image2, boolean isFirstLabelActive)
	{
		mFirstStateLabel.setText(getResources().getText(labelId1));
		mFirstImage = image1;
		mSecondStateLabel.setText(getResources().getText(labelId2));
		mSecondImage = image2;
		// The widget is repainted so the new labels, images and state show at once.
		mIsFirstActive = isFirstLabelActive;
		onOffSelector();
	}
	
	public void setFirstState(){
		// Sets the flag to true, then paints the first state.
		mIsFirstActive = true;
		onOffSelector();
	}

	private void onOffSelector()
	{
		if (mIsFirstActive)
		{
			mFirstStateLabel.setTextColor(Color.BLACK);
			mFirstStateLabel.setTypeface(null, Typeface.BOLD);
			mSecondStateLabel.setTextColor(SalesWorksApplication.getContext()
					.getResources().getColor(R.color.dark_gray));
			mSecondStateLabel.setTypeface(null, Typeface.NORMAL);
			mSelectedImage.setImageResource(mFirstImage);
		}
		else
		{
			mFirstStateLabel.setTextColor(SalesWorksApplication.getContext()
					.getResources().getColor(R.color.dark_gray));
			mFirstStateLabel.setTypeface(null, Typeface.NORMAL);
			mSecondStateLabel.setTextColor(Color.BLACK);
			mSecondStateLabel.setTypeface(null, Typeface.BOLD);
			mSelectedImage.setImageResource(mSecondImage);
		}
		// The flag names the state shown on screen.
	}

	private void initViews()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this widget and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.widget_two_state_selector, this, true);
		mFirstStateLabel = (TextView) findViewById(R.id.widget_two_state_selector_first_label);
		mSecondStateLabel = (TextView) findViewById(R.id.widget_two_state_selector_second_label);
		mLinearLayout = findViewById(R.id.widget_two_state_selector_linear_layout);
		mSelectedImage = (ImageView) findViewById(R.id.widget_two_state_selector_selected_image);
	}
}
