// Stand-in for the ZXing Barcode Scanner app's com.google.zxing.client.android.CaptureActivity (in no served artifact):
// shows the camera through zxing-android-embedded's BarcodeView, decodes one code and returns it as the
// Intents.Scan.RESULT ("SCAN_RESULT") extra, with its format in Intents.Scan.RESULT_FORMAT.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeView;

public class CaptureActivity extends Activity {
    private BarcodeView mBarcodeView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBarcodeView = new BarcodeView(this);
        setContentView(mBarcodeView);
        mBarcodeView.decodeSingle(result -> {
            Intent data = new Intent(Intents.Scan.ACTION);
            data.putExtra(Intents.Scan.RESULT, result.getText());
            data.putExtra(Intents.Scan.RESULT_FORMAT, result.getBarcodeFormat().toString());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }

    @Override protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }
}
