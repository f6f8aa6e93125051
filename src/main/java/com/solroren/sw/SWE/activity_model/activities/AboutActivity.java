/*
 * Shows the about screen inside the toolbar activity's frame by inflating the about layout,
 * reading the installed version name and picking a logo. The version string is stored at creation
 * and later spliced into the HTML credit text set on start. A failed package lookup leaves
 * mRelease empty, so the version is simply left out of that sentence.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.db.DbImageLoader;

public class AboutActivity extends ToolbarActivity {

    // mRelease is filled with the version name from the package info
    private String mRelease = "";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_about_title);
        // Inflated without a parent and then added to the frame supplied by the base activity's
        // layout.
        View view = LayoutInflater.from(this).inflate(R.layout.act_about, null);
        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(view);
        try {
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // The leading space separates the version from the product name when it is appended in
            // onStart.
            mRelease = " v" + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setLogo();
    }

    private void setLogo() {
        ImageView imgViewLogo = (ImageView) findViewById(R.id.image_about_logo);
        // A logo stored through DbImageLoader under type 3 takes precedence; the bundled drawable
        // is used only when no such file exists.
        if (DbImageLoader.isFileExistsByType(3)) {
            imgViewLogo.setImageDrawable(DbImageLoader.getDrawableByType(3, getResources()));
        } else {
            imgViewLogo.setImageResource(R.drawable._logo_and_text);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // makes the AndroidBinding link clickable
        TextView textView = (TextView) findViewById(R.id.text_about_android_binding);
        textView.setText(Html.fromHtml("SalesWorks Mobile" + mRelease + " is made possible by the <font color='green'><a href=\"http://code.google.com/p/android-binding/\">AndroidBinding</a></font>" + " open source project."));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
