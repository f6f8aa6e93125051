/*
 * Drives a questionnaire's signature answer end to end. Questionnaires.q1 stores one
 * control-type-11 item, the pager's content indicator asks for SignatureActivity for a result, and
 * the test starts that screen itself from the captured intent. It then draws on the pad with touch
 * events and fires the toolbar's actions. Stored signatures are counted in tblContentFiles_E:
 * clearing before saving, or saving an untouched pad, leaves the table empty, while saving a drawn
 * pad adds one row linked through tblContentByEntity_E to an entity id starting with I1.
 */
package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.questionnaire.signature.SignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A signature answer: the signature screen opened from the answer; an untouched or wiped pad stores nothing, a drawn one is saved as the answer's content. */
@RunWith(RobolectricTestRunner.class)
public class SignatureDrawnAndSavedTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        // Control type 11 is the answer type this test drives as a signature.
        Questionnaires.q1("questsign", 11, "Signature of the shop manager");
    }

    @Test
    public void signatureIsDrawnAndStored() {
        QuestionnairePagerActivity pager = Questionnaires.open();

        // drawn, wiped with the clear action and saved: nothing stored
        SignatureActivity signature = openSignature(pager);
        draw(signature);
        action(signature, R.id.menu_signature_clear);
        action(signature, R.id.menu_signature_save);
        assertTrue(signature.isFinishing());
        // The clear action wiped the stroke, so the save that followed wrote no content row at
        // all.
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblContentFiles_E"));

        // A second signature screen is opened from the same pager; this time the stroke is saved
        // without being cleared.
        signature = openSignature(pager);
        draw(signature);
        action(signature, R.id.menu_signature_save);
        assertTrue(signature.isFinishing());
        // The LIKE pattern matches any entity id that begins with the item id, and rows with
        // Status 9 are not counted, so exactly one live row must belong to I1.
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContentFiles_E cf join tblContentByEntity_E ce on ce.ContentID = cf.ContentID"
                + " where ce.EntityId like 'I1%' and cf.Status != 9"));
    }

    @Test
    public void untouchedPadStoresNothing() {
        SignatureActivity signature = openSignature(Questionnaires.open());
        action(signature, R.id.menu_signature_save);
        assertTrue(signature.isFinishing());
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblContentFiles_E"));
    }

    private static SignatureActivity openSignature(QuestionnairePagerActivity pager) {
        // Robolectric starts no activity on its own; the click only records the intent, which is
        // pulled back as a start-for-result.
        pager.findViewById(R.id.content_indicator).performClick();
        Intent toSignature = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(SignatureActivity.class.getName(), toSignature.getComponent().getClassName());
        // The captured intent is used as is, so the signature screen gets whatever extras the
        // pager put in it.
        return start(SignatureActivity.class, toSignature);
    }

    /** A stroke across the pad, which has the screen's room. */
    private static void draw(SignatureActivity signature) {
        View pad = signature.findViewById(R.id.signature_widget);
        // The pad must be laid out with a real size, or the stroke's coordinates would fall
        // outside it.
        assertTrue(pad.getWidth() > 0 && pad.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t, and their event times step by 20 ms: a stroke
        // from (20,20) through (120,80) to (200,40), then lifted.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    /** An action of the signature screen's toolbar. */
    private static void action(SignatureActivity signature, int id) {
        // The item may sit on either toolbar, so both are searched; a missing toolbar is skipped,
        // and the first toolbar whose menu holds the id runs it.
        for (Toolbar toolbar : new Toolbar[]{signature.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar), signature.findViewById(com.solroren.sw.corelib.R.id.activity_toolbar)})
            if (toolbar != null && toolbar.getMenu().findItem(id) != null) {
                toolbar.getMenu().performIdentifierAction(id, 0);
                // Idling after the action lets work the action posted run before the callers check
                // isFinishing and the database.
                idle();
                return;
            }
        throw new AssertionError("no save action");
    }

    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // The theme is set on the instance before setup creates, starts and resumes the screen,
        // the same way Questionnaires.open starts the pager.
        c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        T a = c.setup().get();
        idle();
        return a;
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs whatever falls due. Unlike
        // Questionnaires.idle, it does not wait on the pager's adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
