/*
 * Maps a content type to its database content object: Merch gets a DbMSContent, and every other
 * type gets a plain DbEmptyContent.
 */
package com.solroren.sw.SWE.content;

import com.solroren.sw.SWE.content.db.DbEmptyContent;
import com.solroren.sw.SWE.content.db.DbMSContent;

public class ContentDbProvider {

    public static DbEmptyContent get(ContentType type) {
        switch (type) {
            case Merch:
                return new DbMSContent();
            default:
                return new DbEmptyContent();
        }
    }
}
