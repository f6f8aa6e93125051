/*
 * Picks a caption for a string resource, preferring a custom caption stored in the main database
 * for the current language.
 */
package com.solroren.sw.corelib.customization;

import android.content.Context;
import android.util.SparseIntArray;

import com.solroren.dbProviders.MainDbProvider;

import java.util.Locale;

public class FieldsNameCustomizer
{
    private static final String mSql = "SELECT Caption FROM tblCustomCaptionsDetails WHERE Locale = '[Locale]' AND ResourceId = [ResourceId] ORDER BY ResourceId";

    public static String getCustomFieldNameById(int originalId, Context context, SparseIntArray customerIdsMap)
    {
        // SparseIntArray.get returns 0 for a missing key, so unmapped ids skip the query.
        int id = customerIdsMap.get(originalId);
        String caption = null;

        if (id != 0)
        {
            String sql = mSql.replace("[Locale]", Locale.getDefault().getLanguage())
                    .replace("[ResourceId]", Integer.toString(id));
            if(MainDbProvider.isOpened())
                caption = MainDbProvider.queryForString(sql);
       }

       // The resource string is used when there is no mapping, when the database is closed, or
       // when the query finds no caption.
       return caption ==null ? context.getResources().getString(originalId) : caption;
    }

}
