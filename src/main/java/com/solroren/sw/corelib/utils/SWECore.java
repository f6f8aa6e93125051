/*
 * App-wide helpers: forcing a Russian locale for most device languages and deciding whether NFC
 * reading is offered.
 */
package com.solroren.sw.corelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.omeres.nfc.Nfc;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.Locale;

public class SWECore {
    public static final String DATE_FORMAT = "dd.MM.yyyy";

    public static void setLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;

        // Kept for country UA or language ka or English; any other locale, e.g. de_DE, becomes ru
        // for both the JVM default and the application resources.
        if (!locale.getCountry().equals("UA")
                && !locale.getLanguage().equals("ka")
                //skip English language
                && !locale.getLanguage().equals(Locale.ENGLISH.toString())) {

            locale = new Locale("ru");
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;

            context.getApplicationContext()
                    .getResources()
                    .updateConfiguration(config, null);
        }
    }

    public static boolean getNfcStatus(Activity activity) {
        // Both the preference and device support must hold; when the preference is false,
        // Nfc.isSupported is not called.
        return Preferences.getObj().B_INIT_NFC_READER_BUTTON.get() && Nfc.isSupported(activity);
    }
}
