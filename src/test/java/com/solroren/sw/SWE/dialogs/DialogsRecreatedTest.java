package com.solroren.sw.SWE.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitPhotoActivity;
import com.solroren.sw.SWE.dialogs.pure.PhotoTypeAndCommenDialogFragment;
import com.solroren.sw.SWE.pure.merchandising.model.ProductsPosListEntry;
import com.solroren.sw.SWE.pure.outlet.pages.routes.model.DragSortDataModel;
import com.solroren.sw.SWE.pure.outlet.pages.routes.view.DragSortDialog;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUObjectEvaluationsDialogNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.ListenersHolderNew;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Dialogs shown while the system re-creates their screen (a rotation, a restored process): the re-created dialog,
 * which has none of its caller's data, closes, and the screen goes on. The repair requests screen, the old outlet
 * pager and the old merchandising list, which open the context menu, the route's outlet order and a product's
 * evaluations, don't run here: those three are shown on a plain screen as their callers show them, and so are the
 * questionnaires' table row editors, whose table views nothing here opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsRecreatedTest {

    /** The visit photos screen, as the questionnaire page's menu opens it, with a photo's type and comment dialog open. */
    @Test
    public void photoTypeDialogClosesWhenRecreated() throws Exception {
        Visit.open("photodialog");
        MainDbProvider.execSQL("insert into tblOutletCardStartEndImagesD(ImageID, ImageName, IsStartImage, OLCardId) values('P1', ?, 1, ?)", "Shelf", Visit.OLCARD_ID);
        MainDbProvider.execSQL("insert into tmpOutletCardStartEndImages(ImageId, OlCardId, Flag) values('P1', ?, 1)", Visit.OLCARD_ID);
        ActivityController<VisitPhotoActivity> photos = Robolectric.buildActivity(VisitPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VisitPhotoActivity.class).putExtra("olCardId", Visit.OLCARD_ID)).setup();
        Visit.idle();
        shadowOf((ListView) photos.get().findViewById(R.id.act_visit_photo_list)).performItemClick(1); // the photo, under its header
        Visit.idle();
        assertNotNull(photos.get().getSupportFragmentManager().findFragmentByTag(PhotoTypeAndCommenDialogFragment.class.getName()));

        photos.recreate();
        Visit.idle();
        assertNull(photos.get().getSupportFragmentManager().findFragmentByTag(PhotoTypeAndCommenDialogFragment.class.getName()));
    }

    /** A repair request's menu, as the repair requests screen shows it. */
    @Test
    public void contextMenuClosesWhenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ContextMenuDialog menu = ContextMenuDialog.newInstance(screen.get(), R.string.label_pos_repairment_requests_dialog_caption);
        LinkedList<ContextMenuDialog.ContextMenuItem> items = new LinkedList<>();
        items.add(new ContextMenuDialog.ContextMenuItem(R.string.label_pos_request_view, R.drawable.ic_pos_request_repair_view) {
            @Override
            public void onClickReaction() {
            }
        });
        menu.putMenuItemsList(items);
        menu.show(screen.get().getSupportFragmentManager(), null);
        Visit.idle();

        screen.recreate();
        Visit.idle();
        assertFalse(screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContextMenuDialog));
    }

    /**
     * A route's outlet order, as the old outlet pager's routes page opens it on a long press of the route, and the
     * process restored from the screen's saved state. The dialog's layout here lacks the list it reads, so the screen is
     * saved before it shows.
     */
    @Test
    public void routeOrderClosesWhenRestored() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        new DragSortDialog(screen.get(), Collections.singletonList(new DragSortDataModel(7, "Corner shop")), 5, 7)
                .show(screen.get().getSupportFragmentManager(), "DRAG_SORT_DIALOG");
        screen.get().getSupportFragmentManager().executePendingTransactions();
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved).destroy();

        ActivityController<FragmentActivity> restored = Robolectric.buildActivity(FragmentActivity.class).create(saved);
        Visit.idle();
        assertNull(restored.get().getSupportFragmentManager().findFragmentByTag("DRAG_SORT_DIALOG"));
    }

    /**
     * A product's evaluations, as the old merchandising list's click opens them on its list of products, and the screen
     * re-created: the re-created dialog, which has neither the list's state nor its entries, closes.
     */
    @Test
    public void objectEvaluationsCloseWhenRecreated() {
        Visit.open("objectevaluations");
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        MatrixCursor row = new MatrixCursor(new String[]{"FP_Id", "MS_Id", "ObjShortName", "Object_id", "IsConcurrent", "FaceQty",
                "ProductQty", "Price", "evaluations", "evaluationsTargetValues"});
        row.addRow(new Object[]{"FP1", 1, "Lemonade", "21", 0, 0, 0, 2.5, "", "⓿⓿"});
        row.moveToFirst();
        ListView products = new ListView(screen.get());
        products.setAdapter(new ArrayAdapter<>(screen.get(), android.R.layout.simple_list_item_1,
                Collections.singletonList(new ProductsPosListEntry.EntryFromCursorFactory().create(row))));
        new ListenersHolderNew(new ListStateHolder(TargetType.Products)).getClickListener().onItemClick(products, null, 0, 0);
        Visit.idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag(EUObjectEvaluationsDialogNew.class.getSimpleName()));

        screen.recreate();
        Visit.idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(EUObjectEvaluationsDialogNew.class.getSimpleName()));
    }

    /**
     * A table section's row editor in the supervisor's questionnaire, as its table view opens it, and the process
     * restored from the screen's saved state. The screen is saved before the editor shows its row, which needs the
     * section's table.
     */
    @Test
    public void supervisorTableRowEditorClosesWhenRestored() {
        tableSection();
        com.solroren.sw.supervisor.questionnaire.Questionnaire questionnaire = new com.solroren.sw.supervisor.questionnaire.Questionnaire("Q1", "R1", "Shelf check");
        questionnaire.load();
        ActivityController<android.app.Activity> screen = Robolectric.buildActivity(android.app.Activity.class);
        new com.solroren.sw.supervisor.questionnaire.QTableEditDialog(questionnaire.getSectionsMap().get("S1"))
                .show(screen.get().getFragmentManager(), com.solroren.sw.supervisor.questionnaire.QTableEditDialog.DIALOG_TAG);
        screen.get().getFragmentManager().executePendingTransactions();
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);

        ActivityController<android.app.Activity> restored = Robolectric.buildActivity(android.app.Activity.class).create(saved).start().resume();
        Visit.idle();
        assertNull(restored.get().getFragmentManager().findFragmentByTag(com.solroren.sw.supervisor.questionnaire.QTableEditDialog.DIALOG_TAG));
    }

    /** The same row editor of the questionnaire pager's table section, as its table view opens it, and the process restored. */
    @Test
    public void tableRowEditorClosesWhenRestored() {
        tableSection();
        com.solroren.sw.general.questionnaire.components.Section section = com.solroren.sw.general.questionnaire.components.Section.Loader.getList(
                com.solroren.sw.core.db.collection.DbBase.open(com.solroren.sw.general.questionnaire.db.DbQRInfo.getSections("Q1")), null).get(0);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        com.solroren.sw.general.questionnaire.table_quest.QTableEditDialog editor = new com.solroren.sw.general.questionnaire.table_quest.QTableEditDialog();
        editor.init(section);
        editor.show(screen.get().getSupportFragmentManager(), "Q_TABLE_EDIT_DIALOG_TAG");
        screen.get().getSupportFragmentManager().executePendingTransactions();
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved).destroy();

        ActivityController<FragmentActivity> restored = Robolectric.buildActivity(FragmentActivity.class).create(saved).start().resume();
        Visit.idle();
        assertNull(restored.get().getSupportFragmentManager().findFragmentByTag("Q_TABLE_EDIT_DIALOG_TAG"));
    }

    /** A questionnaire Q1 with a table section S1 of one question, as the sync delivers it. */
    private static void tableSection() {
        Visit.open("qtable");
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, GroupingType, Level, RandomQuestionsNumber) values(?, ?, 1, ?, 1, 0, 0)", "S1", "Coolers", "Q1");
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat) values(?, ?, 1, 0, 0, ?, '0')", "I1", "S1", "Cooler is clean");
    }
}
