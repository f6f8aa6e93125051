/*
 * Factory for the journal template mapper; every get() call creates a fresh implementation
 * instance.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

import java.util.List;

public abstract class JournalTemplateDao {
    public static JournalTemplateDao get() {
        return new JournalTemplateDao_Impl();
    }

    public abstract List<JournalTemplateModel> getJournalModelList(String query);
}
