/*
 * Shows an About screen inside the frame supplied by ToolbarActivity, with a logo and a title line
 * carrying the installed version. onCreateActivity inflates the layout, reads the version name
 * into mRelease and sets the logo. onStart runs after onCreateActivity, so it builds the title
 * text from a version that has already been read.
 */
package com.solroren.sw.module.login.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.login.R;
import com.solroren.sw.module.login.db.DbImageLoader;

public class AboutActivity extends ToolbarActivity
{
    /**
     * Starts empty, so if the package lookup fails the title is shown with no version suffix.
     */
    private String mRelease = "";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        getSupportActionBar().setTitle(R.string.label_about_title);
        ((FrameLayout) findViewById(com.solroren.sw.corelib.R.id.activity_frame_layout)).addView(
                LayoutInflater
                        .from(this).inflate(R.layout.act_about, null));
        try
        {
            // Flag 0 asks for basic package info only, which is enough to read versionName.
            mRelease = " v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        setLogo();
    }

    private void setLogo()
    {
        ImageView logoImg =  findViewById(R.id.image_about_logo);
        // An image of type 3 held by DbImageLoader takes priority; the bundled logo is used only
        // when no such image exists.
        if(DbImageLoader.isFileExistsByType(3))
            logoImg.setImageDrawable(DbImageLoader.getDrawableByType(3, getResources()));
        else
            logoImg.setImageResource(R.drawable._logo_and_text);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        TextView text = findViewById(R.id.text_about_android_binding);
        text.setText("SalesWorks Mobile" + mRelease);
        // Lets any links in the text view respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    @Override
    protected int getDrawerState( Bundle savedInstanceState)
    {
        return 1;
    }
}
