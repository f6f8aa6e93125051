/*
 * Hosts a QuestionnairePagerFragment and feeds it input from barcode scanning and NFC.
 * onCreateActivity attaches or reuses the fragment, watches a view model messenger for page
 * refresh requests, and sets up NFC when the preference and the device allow it. onResume and
 * onPause start and stop NFC reading around the visible period. scanBarCode picks the ML Kit code
 * scanner or a ZXing-based scan activity by the USE_SCAN_METHOD preference; either path writes the
 * result into a SectionItem through setScannedValue. Byte payloads from NFC are written as
 * zero-padded decimal text into the focused EditText.
 */
package com.solroren.sw.module.questionnaire;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProviders;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.omeres.nfc.Nfc;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class QuestionnairePagerActivity extends ToolbarActivity implements Nfc.OnMessageReceiveListener {
    private static final String TAG = "QuestionnairePagerActivity";

    private QuestionnairePagerFragment mQuestionnairePagerFrag;
    /**
     * Item waiting for a ZXing scan result. scanBarCode sets it and the launcher callback reads
     * it, since the callback has no other link to the item.
     */
    private SectionItem mCurrentSectionItem;
    /**
     * Registered in a field initializer, before the activity starts, as registerForActivityResult
     * requires. It stays null when USE_SCAN_METHOD is 0 at construction, and scanBarCode then
     * launches nothing on that path.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();
    private Nfc mNfc;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mQuestionnairePagerFrag = (QuestionnairePagerFragment)
                getSupportFragmentManager().findFragmentById(com.solroren.sw.corelib.R.id.activity_frame_layout);

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is found, which avoids a duplicate.
        if (mQuestionnairePagerFrag == null) {
            mQuestionnairePagerFrag = new QuestionnairePagerFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.solroren.sw.corelib.R.id.activity_frame_layout, mQuestionnairePagerFrag)
                    .commit();
        }

        QuestionnaireActivityViewModel questionnaireActivityViewModel = ViewModelProviders.of(this).get(QuestionnaireActivityViewModel.class);
        // A value of 1 refreshes the page. Any non-zero value is then reset to 0 so it is handled
        // once, and the resulting 0 notification is ignored by the guard.
        questionnaireActivityViewModel.getMessenger().observe(this, integer -> {
            if (integer != 0) {
                if(integer == 1) {
                    mQuestionnairePagerFrag.updatePage();
                }
                questionnaireActivityViewModel.getMessenger().setValue(0);
            }
        });

        initNFC();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mNfc stays null when NFC was off or unsupported at creation; the status is checked again
        // here, so a preference turned off later skips start.
        if(mNfc != null)
            if (getNfcStatus()) {
                mNfc.start(QuestionnairePagerActivity.this, mPendingIntent);
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mNfc != null)
            mNfc.stop(this);
    }

    private ActivityResultLauncher<Intent> initZxingScanner() {
        if (UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {
            return registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),

                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {

                            // Non-OK results are dropped silently. An OK result with no contents
                            // shows a toast with the cancel string.
                            if (result.getResultCode() == RESULT_OK) {
                                ScanIntentResult intentResult = ScanIntentResult.parseActivityResult(
                                        result.getResultCode(),
                                        result.getData());

                                if (intentResult.getContents() == null) {
                                    Toast.makeText(QuestionnairePagerActivity.this, getString(R.string.button_cancel), Toast.LENGTH_LONG).show();
                                } else {
                                    String code = intentResult.getContents();
                                    if (mCurrentSectionItem != null) {
                                        mCurrentSectionItem.setScannedValue(code);
                                    }
                                }
                            }
                        }
                    });
        } else {
            return null;
        }
    }

    public void scanBarCode(final SectionItem item) {
        if (UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {

            GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                    .enableAutoZoom()
                    .build();

            GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(QuestionnairePagerActivity.this, options);

            scanner.startScan()
                    .addOnSuccessListener(barcode -> {
                        Log.d(TAG, "scanBarCode: " + barcode.getRawValue() + ", DisplayValue: " + barcode.getDisplayValue() + ", Format: " + barcode.getFormat() + ", ValueType: " + barcode.getValueType());
                        // The raw value is preferred; the display value is used only when the raw
                        // value is null or empty.
                        final String result = TextUtils.isEmpty(barcode.getRawValue()) ? barcode.getDisplayValue() : barcode.getRawValue();
                        item.setScannedValue(result);
                    })
                    .addOnCanceledListener(() -> {
                        Log.d(TAG, "scanBarCode: Canceled");
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e);
                    });

        } else {
            // Stored before launching, because the result arrives later in the launcher callback.
            mCurrentSectionItem = item;
            if (scanQrResultLauncher != null) {
                scanQrResultLauncher.launch(new ScanContract().createIntent(this, new ScanOptions().setOrientationLocked(false)));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment receives each result after the superclass has handled it.
        mQuestionnairePagerFrag.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onBackPress() {
        return mQuestionnairePagerFrag.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without an action are not passed to the NFC reader.
        if (mNfc != null && intent.getAction() != null) {
            mNfc.newIntent(intent);
        }
    }

    private void initNFC() {
        if(mNfc == null && getNfcStatus()) {
            mNfc = new Nfc(this);
            mNfc.init();
            // FLAG_ACTIVITY_SINGLE_TOP sends tag intents back to this running instance through
            // onNewIntent, and FLAG_MUTABLE lets the system add the tag data to the intent.
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),    PendingIntent.FLAG_MUTABLE);
            mNfc.setOnMessageReceiveListener(QuestionnairePagerActivity.this);
        }
    }

    private boolean getNfcStatus() {
        return Preferences.getObj().B_INIT_NFC_READER_BUTTON.get() && Nfc.isSupported(this);
    }

    @Override
    public void onMessageReceive(Object o) {
        View focusedView = getWindow().getCurrentFocus();
        if (o instanceof byte[]) {
            byte[] data = (byte[]) o;
            // Pads to the decimal width of 2^(8n) for n bytes, so payloads of equal length give
            // text of equal length. Example: 4 bytes give 2^32 = 4294967296, which is 10 digits;
            // bytes 00 00 01 00 read as 256 and become 0000000256.
            int indentLength = String.format("%.0f", Math.pow(2, data.length * 8)).length();
            // Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte of FF
            // never yields a negative value.
            String decoded = new BigInteger(1, data).toString();
            String content = StringUtils.leftPad(decoded, indentLength, "0");
            // The payload is dropped when nothing has focus or the focused view is not an
            // EditText.
            if (focusedView instanceof EditText) {
                ((EditText) focusedView).setText(content);
            }
        }
    }

    public interface FilterProvider {
        QuestionnaireHeaderFilterHolder getHeaderFilterHolder(String headerName);
        QuestionnaireFilterHolder getFilterHolder(Section section);
        ArrayList<Integer>  getUPLOlIdFilter();

    }
}
