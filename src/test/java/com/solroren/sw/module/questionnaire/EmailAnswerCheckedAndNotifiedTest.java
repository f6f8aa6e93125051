package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.questionnaire.email_check.EmailCheckStandIn;
import com.solroren.sw.module.questionnaire.email_check.VerifyEmailWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * An e-mail answer checked from its widget: the check is recorded as pending and queued for the network; once the
 * host gives the network, the check service's stand-in answers, and the status is stored and notified. An address of
 * the wrong form comes back invalid, and a wrong service key is stored as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAnswerCheckedAndNotifiedTest {
    private QuestionnairePagerActivity a;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.q1("questmail", 10, "Owner's e-mail");
        EmailCheckStandIn.pointAppAtIt(); // the check service's stand-in on this machine
    }

    @Test
    public void addressIsCheckedStoredAndNotified() throws Exception {
        NetworkInfo network = EmailCheckStandIn.takeNetwork();
        a = Questionnaires.open();
        View send = a.findViewById(R.id.send_email);
        assertFalse(send.isEnabled()); // nothing to check yet

        check("owner@shop.example");
        assertEquals(1, status()); // pending
        assertFalse(send.isEnabled()); // checking, and the minute's pause before another check
        List<WorkInfo> checks = WorkManager.getInstance(a).getWorkInfosByTag(VerifyEmailWork.class.getName()).get();
        assertEquals(WorkInfo.State.ENQUEUED, checks.get(0).getState());

        EmailCheckStandIn.giveNetwork(network);
        waitForCheck();
        assertEquals(3, status()); // valid
        assertTrue(EmailCheckStandIn.notified("owner@shop.example"));

        check("owner.shop.example");
        waitForCheck();
        assertEquals(4, status()); // not valid

        Preferences.getObj().S_EMAIL_VERIFICATION_API_KEY.set("wrong");
        check("buyer@shop.example");
        waitForCheck();
        assertEquals(2, status()); // error
        assertTrue(MainDbProvider.queryForString("select ErrorMessage from tblResponsesEmailService where Item_Id = 'I1' and IsCurrent = 1")
                .contains("not authorized"));
    }

    /** Typed into the answer and sent, past the minute's pause of the previous check. */
    private void check(String email) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Questionnaires.idle();
        EditText address = a.findViewById(R.id.questionnaire_string_input_value);
        address.requestFocus();
        address.setText(email);
        Questionnaires.idle();
        View send = a.findViewById(R.id.send_email);
        assertTrue(send.isEnabled());
        send.performClick();
        Questionnaires.idle();
        assertEquals(email, MainDbProvider.queryForString("select Email from tblResponsesEmailService where Item_Id = 'I1' and IsCurrent = 1"));
    }

    private static int status() {
        return MainDbProvider.queryForInt("select ResponseStatus from tblResponsesEmailService where Item_Id = 'I1' and IsCurrent = 1");
    }

    /** The worker and its HTTP call run on their own threads. */
    private static void waitForCheck() throws InterruptedException {
        for (int i = 0; i < 50 && status() == 1; i++) {
            Thread.sleep(100);
            Questionnaires.idle();
        }
    }
}
