package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The shelf recognition camera app ends a visit's session: it sends the broadcast the application listens for, with
 * its short result and the file of the full result. The products' availability that the result carries is stored
 * with the visit it names.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfRecognitionResultStoredTest {

    @Test
    public void availabilityStoredWithItsVisit() throws Exception {
        Visit.open("shelfresult");
        MainDbProvider.execSQL("insert into tblImgRecognitionSessions(SessionId, Response_Id, Section_Id, StepNumber, ProcessState) values('C1', 'R1', 'S1', 1, 1)");
        String visit = String.valueOf(Visit.OLCARD_ID);
        File result = new File(RuntimeEnvironment.getApplication().getFilesDir(), "result.json");
        Files.write(result.toPath(), ("{\"SessionId\": \"C1\", \"Status\": \"RESULT_OK\", \"VisitId\": \"" + visit + "\", \"PhotoCount\": 1,"
                + " \"results\": [], \"CalculatedResponses\": [],"
                + " \"ProductAvailabilityResult\": [{\"ProductId\": \"21\", \"ShelfStandardId\": \"4\", \"Recognized\": true, \"SfaSessionId\": \"C1\", \"FacingGroupRecognized\": 2}]}")
                .getBytes(StandardCharsets.UTF_8));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.solroren.sw.ircamera.BROADCAST_SESSION_COMPLETED")
                .setDataAndType(Uri.fromFile(result), "text/plain")
                .putExtra("IRCameraResult", "{\"SessionId\": \"C1\", \"Status\": \"RESULT_OK\", \"VisitId\": \"" + visit + "\", \"PhotoCount\": 1}"));
        Visit.idle();

        assertEquals(visit, MainDbProvider.queryForString("select Visit_ID from tblProductAvailabilityResult where ProductId = '21' and SFASessionID = 'C1'"));
    }
}
