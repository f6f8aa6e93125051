/*
 * Seeds two alternative classification groups, each with one shown type, and the outlet's links to
 * both, then opens the visit's step and checks the listed rows and which rows show the info icon.
 * A click on the first row is then expected to write a visited record keyed by group and type ids.
 * It is also expected to load that link's comment into the details web view, whose loaded file is
 * read back from the app's files directory.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's alternative classification step lists the outlet's groups and types, the info icon only where a comment is; a row picked is marked visited and shows its comment in the details page. */
@RunWith(RobolectricTestRunner.class)
public class AltClassificationVisitedTest {

    @Test
    public void pickedClassificationIsVisited() throws Exception {
        Visit.open("altclass");
        MainDbProvider.execSQL("insert into tblOutletAltGroups(OAGroup_id, OAGroup_name, Status) values(1, ?, 2), (2, ?, 2)", "Channel", "Size");
        MainDbProvider.execSQL("insert into tblOutletAltTypes(OAType_id, ShowMobile, OAGroup_id, OAType_name) values(11, '1', 1, ?), (21, '1', 2, ?)", "Grocery", "Large");
        // Only the first link has a comment; the second link's empty string is why its row's info
        // icon is expected to be gone.
        MainDbProvider.execSQL("insert into tblOutletAltClassificationLinks(Ol_id, OAType_id, Status, Comments) values(?, 11, 2, ?), (?, 21, 2, '')", Visit.OL_ID, "Open till ten", Visit.OL_ID);

        Activity step = Visit.start(Visit.step(AltClassificationBizFragment.class, "act_AltClassification"));
        ListView list = ((ListViewEmpty) find(step.getWindow().getDecorView())).getListView();
        assertEquals(2, list.getAdapter().getCount());
        View channel = list.getChildAt(0), size = list.getChildAt(1);
        String rows = Outlets.texts(list);
        assertTrue(rows, rows.contains("Channel") && rows.contains("Grocery") && rows.contains("Size") && rows.contains("Large"));
        assertEquals(View.VISIBLE, channel.findViewById(R.id.item_alt_classification_info_icon).getVisibility());
        assertEquals(View.GONE, size.findViewById(R.id.item_alt_classification_info_icon).getVisibility());

        shadowOf(list).performItemClick(0);
        Visit.idle();
        // ItemId '1_11' joins the picked row's group id 1 and type id 11 from the seed.
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblActivityVisited where ActivityId = 'act_AltClassification' and ItemId = '1_11' and OlCard_Id = ?", Visit.OLCARD_ID));
        android.webkit.WebView comment = step.findViewById(R.id.item_alt_classification_comment);
        String page = shadowOf(comment).getLastLoadedUrl();
        // The loaded URL is cut where the files directory path begins, which drops any scheme
        // prefix, and the rest is read as a local UTF-8 file.
        String shown = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(page.substring(page.indexOf(step.getFilesDir().getAbsolutePath())))), "UTF-8");
        assertTrue(shown, shown.contains("Open till ten"));
    }

    /**
     * Depth-first search of the view tree in child order. The ListViewEmpty test comes first, so
     * the container itself is returned rather than searched into, and null means none was found.
     */
    private static View find(View view) {
        if (view instanceof ListViewEmpty) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
