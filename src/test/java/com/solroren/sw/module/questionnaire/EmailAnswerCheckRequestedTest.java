package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.questionnaire.email_check.EmailCheckStandIn;
import com.solroren.sw.module.questionnaire.email_check.VerifyEmailWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * An e-mail answer sent for checking from its widget: the check is recorded as pending and its request queued for the
 * network (EmailCheckedAndNotifiedTest runs such a request against the check service's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAnswerCheckRequestedTest {

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.q1("questmail", 10, "Owner's e-mail");
        EmailCheckStandIn.pointAppAtIt(); // the check service's stand-in on this machine
    }

    @Test
    public void addressIsSentForChecking() throws Exception {
        QuestionnairePagerActivity a = Questionnaires.open();

        View send = a.findViewById(R.id.send_email);
        assertFalse(send.isEnabled()); // nothing to check yet
        EditText address = a.findViewById(R.id.questionnaire_string_input_value);
        address.requestFocus();
        address.setText("owner@shop.example");
        Questionnaires.idle();
        assertTrue(send.isEnabled());
        send.performClick();
        Questionnaires.idle();

        assertEquals("owner@shop.example", MainDbProvider.queryForString("select Email from tblResponsesEmailService where Item_Id = 'I1' and IsCurrent = 1"));
        assertEquals(1, MainDbProvider.queryForInt("select ResponseStatus from tblResponsesEmailService where Item_Id = 'I1' and IsCurrent = 1"));
        assertFalse(send.isEnabled()); // checking, and the minute's pause before another check
        List<WorkInfo> checks = WorkManager.getInstance(a).getWorkInfosByTag(VerifyEmailWork.class.getName()).get();
        assertEquals(1, checks.size());
        assertEquals(WorkInfo.State.ENQUEUED, checks.get(0).getState());
    }

}
