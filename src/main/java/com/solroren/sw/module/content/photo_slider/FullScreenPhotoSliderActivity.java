/*
 * Full-screen pager over a list of content file models that arrives with its options as intent
 * extras. It shows the current file's name in the toolbar, marks photos as viewed when their page
 * is selected, lets the user delete or share the current photo, and toggles full-screen mode on a
 * callback from the page fragment. Position, full-screen and dialog state and the list itself are
 * kept in the saved-state bundle across recreation, and a refresh flag goes back to the caller
 * when the screen closes.
 */
package com.solroren.sw.module.content.photo_slider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.widget.TouchImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * @see com.solroren.sw.module.content.photo_slider.ScreenSlidePagerAdapter
 * @see com.solroren.sw.module.content.photo_slider.ScreenSlideFragment
 */
public class FullScreenPhotoSliderActivity extends AppCompatActivity implements ScreenSlideFragment.ChangeStateActionBar
{
    private static final int ACTION_BAR_DELETE = 0;

    /**
     * Keys for intent extras and saved state; BUNDLE_STATE_NEED_REFRESH is also the extra in the
     * result intent.
     */
    public static final String BUNDLE_CONTENT_FILE_LIST         = "FullScreenPhotoSliderActivity.BUNDLE_CONTENT_FILE_LIST";
    public static final String BUNDLE_POSITION_PAGE             = "FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE";
    public static final String BUNDLE_STATE_IS_FULLSCREEN       = "FullScreenPhotoSliderActivity.BUNDLE_STATE_IS_FULLSCREEN";
    public static final String BUNDLE_STATE_NEED_REFRESH        = "FullScreenPhotoSliderActivity.BUNDLE_STATE_NEED_REFRESH";
    public static final String BUNDLE_ADD_ABILITY               = "FullScreenPhotoSliderActivity.BUNDLE_ADD_ABILITY";
    public static final String BUNDLE_IS_MAIN_TABLE             = "FullScreenPhotoSliderActivity.BUNDLE_IS_MAIN_TABLE";
    public static final String BUNDLE_OUTLET_ID                 = "FullScreenPhotoSliderActivity.BUNDLE_OUTLET_ID";
    public static final String BUNDLE_STATE_IS_DIALOG_VISIBLE   = "FullScreenPhotoSliderActivity.BUNDLE_STATE_IS_DIALOG_VISIBLE";
    public static final String BUNDLE_ENTITY_ID                 = "FullScreenPhotoSliderActivity.BUNDLE_ENTITY_ID";
    public static final String BUNDLE_ENTITY_TYPE_ID            = "FullScreenPhotoSliderActivity.BUNDLE_ENTITY_TYPE_ID";

    /**
     * Separate key for the list in saved state, which then takes the place of the list from the
     * extras.
     */
    public static final String ROTATION_CHANGE_BUNDLE_CONTENT_FILE_LIST = "FullScreenPhotoSliderActivity.ROTATION_CHANGE_BUNDLE_CONTENT_FILE_LIST";

    /**
     * Handed to the adapter, so its indices are the pager positions used by every lookup below.
     */
    private ArrayList<ContentFileModel> mContentFileList = new ArrayList<>();

    private TouchImageViewSlidePager mPager;
    private ScreenSlidePagerAdapter  mPagerAdapter;

    /**
     * Set from extras or saved state and after a deletion; page swipes alone do not change it.
     */
    private int     mPosition;
    private boolean mAddAbility;
    private boolean mIsFullScreen;
    private boolean mIsMainTable;
    private boolean mIsDialogVisible;

    private long    mOutletId;
    private TextView toolbarTitle;

    // tells the caller whether its photo list has to be refreshed
    private boolean mNeedRefreshList;

    private String mEntityId;
    private int    mEntityTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_screen_slider);

        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mPosition = extras.getInt(FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE, 0);
            mAddAbility = extras.getBoolean(FullScreenPhotoSliderActivity.BUNDLE_ADD_ABILITY, false);
            mIsMainTable = extras.getBoolean(FullScreenPhotoSliderActivity.BUNDLE_IS_MAIN_TABLE, false);
            mOutletId = extras.getLong(FullScreenPhotoSliderActivity.BUNDLE_OUTLET_ID, 0);
            mEntityId = extras.getString(FullScreenPhotoSliderActivity.BUNDLE_ENTITY_ID, "");
            mEntityTypeId = extras.getInt(FullScreenPhotoSliderActivity.BUNDLE_ENTITY_TYPE_ID, 0);
        }

        // Saved state overrides the position from the extras and replaces the list; the other
        // extras are read again on each creation.
        if (savedInstanceState != null)
        {
            mPosition       = savedInstanceState.getInt(FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE, 0);
            mIsFullScreen   = savedInstanceState.getBoolean(FullScreenPhotoSliderActivity.BUNDLE_STATE_IS_FULLSCREEN);
            mNeedRefreshList    = savedInstanceState.getBoolean(FullScreenPhotoSliderActivity.BUNDLE_STATE_NEED_REFRESH);
            mIsDialogVisible    = savedInstanceState.getBoolean(FullScreenPhotoSliderActivity.BUNDLE_STATE_IS_DIALOG_VISIBLE);
            mContentFileList    = savedInstanceState.getParcelableArrayList(FullScreenPhotoSliderActivity.ROTATION_CHANGE_BUNDLE_CONTENT_FILE_LIST);
        }
        else
        {
            if (extras != null)
                mContentFileList = extras.getParcelableArrayList(FullScreenPhotoSliderActivity.BUNDLE_CONTENT_FILE_LIST);
        }

        Toolbar toolbar = findViewById(R.id.screenSlideToolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(mNavigationBackListener);
        toolbar.setNavigationIcon(getResources().getDrawable(com.solroren.sw.corelib.R.drawable.c__ic_ab_home_as_up));

        mPager = findViewById(R.id.screen_slide_pager_new);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        ImageView deleteIcon = findViewById(R.id.iconDelete);
        ImageView sendIcon   = findViewById(R.id.iconSend);

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), mContentFileList);

        mPager.addOnPageChangeListener(mOnPageChangeListener);
        // The list must be non-empty and mPosition in range here, or get throws. The starting page
        // is marked explicitly because the page-change listener reports later selections, and the
        // pager need not report the initially shown page.
        checkAndMarkPhotoAsViewed(mPosition, mContentFileList.get(mPosition));
        mPager.setAdapter(mPagerAdapter);
        // Keeps the toolbar title in step with each newly selected page.
        mPager.setOnPageSelectedListener(position -> generateAndSetTitle(mContentFileList.get(position).name));

        setCurrentPage(mPosition);

        initDeleteIcon(deleteIcon);
        initSendIcon(sendIcon);

        // Restores full-screen mode and a visible delete dialog after recreation.
        if (mIsFullScreen)
        {
            hideActionBars();
        }

        if (mIsDialogVisible)
        {
            showAttentionDeleteDialog();
        }
    }

    private void initDeleteIcon(ImageView deleteIcon)
    {
        // Shown only in add mode, and then either when the outlet-photo preference is on or when
        // the entity type is not OutletImages; in add mode with that preference off, outlet images
        // get no delete icon.
        if (mAddAbility && ( UserPrefs.getObj().PHOTO_FOR_OUTLET.get() || mEntityTypeId != ContentTypes.OutletImages.getValue())){
            deleteIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteIcon.setVisibility(View.GONE);
        }
        // The flag is set before showing so it is saved if the activity is recreated while the
        // dialog is open.
        deleteIcon.setOnClickListener(v -> {
            mIsDialogVisible = true;
            showAttentionDeleteDialog();
        });

    }

    private void initSendIcon(ImageView sendIcon)
    {
        sendIcon.setVisibility(View.VISIBLE);
        sendIcon.setOnClickListener(v -> sendContentFile());
    }

    private void setCurrentPage(final int position)
    {
        mPager.setCurrentItem(position);
        generateAndSetTitle(mContentFileList.get(position).name);
    }

    private void generateAndSetTitle(String name)
    {
        toolbarTitle.setText(ContentUtils.generateTitleFromFileName(name, true));
    }

    private void showAttentionDeleteDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_current_images)
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> {})
                .setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, (dialog12, which) -> deleteContentFile())
                .create();

        dialog.setCanceledOnTouchOutside(true);
        // Both buttons and an outside touch dismiss the dialog, so this single listener clears the
        // flag for every path.
        dialog.setOnDismissListener(dialog13 -> mIsDialogVisible = false);
        dialog.show();
    }

    /**
     * Unregisters the file in the database first, then removes its page from the adapter, whose
     * return value tells whether any pages remain.
     */
    private void deleteContentFile()
    {
        ArrayList<String> contentFileIds = new ArrayList<>();

        int currentItem = mPager.getCurrentItem();
        String contentFileId = mContentFileList.get(currentItem).contentFileId;
        contentFileIds.add(contentFileId);
        DbContentFiles.unregisterContentFiles(contentFileIds);

        boolean hasContents = mPagerAdapter.removeView(currentItem);
        mNeedRefreshList = true;

        // If pages remain, go to the previous image; otherwise close the slider.
        if (hasContents)
        {
            // Moves to the previous page, or stays at 0 when the first page was removed; deleting
            // page 3 shows page 2.
            mPosition = currentItem == 0 ? 0 : currentItem - 1;
            setCurrentPage(mPosition);

            // get current adapter view to reset initial zoom after deleting this view
            TouchImageView imageView = mPager.findViewWithTag(mPosition);
            imageView.resetZoom();
        }
        else
        {
            // With no pages left the slider closes and returns the refresh flag, which is true
            // after any deletion.
            setResult(ContentFragment.REQ_CODE_REVIEW_PHOTOS, getResultIntent());
            finish();
        }
    }

    private void sendContentFile()
    {
        int currentItem = mPager.getCurrentItem();
        // Shares the current page's local file through a FileProvider URI, letting the user pick
        // the receiving app.
        File sendFile = new File(mContentFileList.get(currentItem).localPath);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(this, sendFile));
        startActivity(Intent.createChooser(sendIntent, getText(com.solroren.sw.corelib.R.string.label_share)));
    }

    @Override
    public void onBackPressed()
    {
        // Returns the refresh flag with ContentFragment.REQ_CODE_REVIEW_PHOTOS as the result code
        // before the default back handling finishes the activity.
        setResult(ContentFragment.REQ_CODE_REVIEW_PHOTOS, getResultIntent());
        super.onBackPressed();
    }

    private Intent getResultIntent(){
        return new Intent().putExtra(BUNDLE_STATE_NEED_REFRESH, mNeedRefreshList);
    }

    /**
     * Each call flips between full-screen and normal mode, starting from the restored state.
     */
    public void changeStateActionBar()
    {
        mIsFullScreen = !mIsFullScreen;
        if (mIsFullScreen)
            hideActionBars();
        else
            showActionBars();
    }

    private void showActionBars()
    {
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so the two flags are always
        // switched as a pair here and in hideActionBars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().show();
    }

    private void hideActionBars()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().hide();
    }

    protected View.OnClickListener mNavigationBackListener = view -> onBackPressed();

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            checkAndMarkPhotoAsViewed(position, mContentFileList.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    /**
     * Makes no change in add mode or for a null or already-viewed model. Otherwise the database is
     * updated, the model is flagged and stored back so saved state keeps the flag, and the caller
     * is told to refresh.
     */
    private void checkAndMarkPhotoAsViewed(int position, ContentFileModel contentFileModel)
    {
        if (mAddAbility)
            return;
        if (contentFileModel == null || contentFileModel.isViewed)
            return;                 // do not mark if photo view status is true

        DbContentFiles.correctedMarkContentFileAsViewed(mEntityTypeId, mEntityId, contentFileModel.contentFileId, mOutletId, mIsMainTable);
        contentFileModel.isViewed = true;
        mContentFileList.set(position, contentFileModel);
        mNeedRefreshList = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // mPosition is saved rather than the pager's current item, so the restored page is the one
        // last set in onCreate or after a deletion.
        outState.putInt(FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE, mPosition);
        outState.putBoolean(FullScreenPhotoSliderActivity.BUNDLE_STATE_IS_FULLSCREEN, mIsFullScreen);
        outState.putBoolean(FullScreenPhotoSliderActivity.BUNDLE_STATE_NEED_REFRESH, mNeedRefreshList);
        outState.putBoolean(FullScreenPhotoSliderActivity.BUNDLE_STATE_IS_DIALOG_VISIBLE, mIsDialogVisible);
        outState.putParcelableArrayList(FullScreenPhotoSliderActivity.ROTATION_CHANGE_BUNDLE_CONTENT_FILE_LIST, mContentFileList);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onChangeState()
    {
        changeStateActionBar();
    }
}
