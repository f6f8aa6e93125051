/*
 * Makes sure the Google Play services optional module behind the ML Kit code scanner is on the
 * device. It asks the module install client whether the scanner module is available and, when the
 * answer is no or the check itself fails, sends an install request for it. Every step runs
 * asynchronously through task listeners, so checkModules returns before the check finishes;
 * failures are only logged.
 */
package com.solroren.sw.SWE;

import android.content.Context;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.solroren.sw.logback.Log;

public class ModuleInstallPlayServices {

    private static final String TAG = ModuleInstallPlayServices.class.getSimpleName();

    public void checkModules(Context context) {
        try {
            ModuleInstallClient moduleInstallClient = ModuleInstall.getClient(context);
            OptionalModuleApi gmsBarcodeScanning = GmsBarcodeScanning.getClient(context);

            moduleInstallClient
                    .areModulesAvailable(gmsBarcodeScanning)
                    .addOnSuccessListener(response -> {
                        // A successful check that finds the module present ends here with no
                        // install request.
                        if (!response.areModulesAvailable()) {
                            Log.d(TAG, "checkModules areModulesAvailable: are not present on the device");
                            sendModuleInstallRequest(moduleInstallClient, gmsBarcodeScanning);
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "checkModules areModulesAvailable: OnFailure" + e.getMessage(), e);
                        // A failed availability check is treated like an absent module and still
                        // triggers an install request.
                        sendModuleInstallRequest(moduleInstallClient, gmsBarcodeScanning);
                    });
        } catch (Exception e) {
            Log.e(TAG, "checkModules " + e.getMessage());
        }
    }

    private void sendModuleInstallRequest(ModuleInstallClient moduleInstallClient, OptionalModuleApi gmsBarcodeScanning) {
        moduleInstallClient
                .installModules(ModuleInstallRequest.newBuilder()
                        .addApi(gmsBarcodeScanning)
                        .build())
                .addOnSuccessListener(moduleInstallResponse -> moduleInstallResponse.areModulesAlreadyInstalled())
                .addOnFailureListener(e -> Log.e(TAG, "checkModules installModules: OnFailure" + e.getMessage()));
    }
}
