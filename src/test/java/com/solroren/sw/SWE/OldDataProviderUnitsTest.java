package com.solroren.sw.SWE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQResponses;
import com.solroren.sw.general.questionnaire.QRModel;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Units of the old data provider (SWContentProvider), queried through the content resolver as their callers do. */
@RunWith(RobolectricTestRunner.class)
public class OldDataProviderUnitsTest {

    @Before
    public void setUp() {
        java.io.File file = LoginTestApp.createMainDb("olddata");
        com.solroren.sw.ordering.Visit.active("olddata"); // as the login does: the old data layer opens the settings' active database
        MainDbProvider.setActive(file);
    }

    @Test
    public void workingSetOfADocumentIsMade() {
        MainDbProvider.execSQL("insert into tblDocuments(Document_id, Name) values(?, ?)", "Q1", "Shelf check");
        QRModel model = DbQResponses.makeWorkingSet("Q1", false);
        assertNotNull(model);
        assertEquals("Shelf check", model.getName());
    }
}
