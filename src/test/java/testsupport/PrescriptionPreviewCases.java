/*
 * Each test writes a prescription JSON under tab_prescription_data in AppPreferences, builds a
 * fresh activity on it and idles the main looper. It then checks the decor view by the texts it
 * shows. Popup choices are made by calling the latest popup's listener directly. The saved JSON is
 * read back to see what a delete or edit kept, and starting again with null checks that the screen
 * reloads it. A Backend runs for each test, and the package's globals point at it before and
 * after.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.selnero.doctor.sixhundredfiftyfour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;

/**
 * The prescription preview (TabCanvasActivity hosting TabPrescriptionFragment) as each package's
 * test runs it (on a tall screen, so every row is laid out); a package's test names its screen and
 * sets its AppGlobals. All six packages share one R, so the ids come from one of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class PrescriptionPreviewCases {

    /**
     * Holds five categories: Medicine (one row of two steps, two tags each), one vaccine, one
     * health tag, one template, and Notes with no list. The tests expect Notes to stay hidden.
     * Templates sits at index 3, which editsOpenTheFragmentDialogsAndAreSaved relies on.
     */
    static final String FULL = "[{pres_catg_id:'3',pres_catg_name:'Medicine',arrayList:[[{step_title:'Morning',step_id:'1',"
            + "selected_tag:[{tag_title:'Tab A'},{tag_title:'Tab B'}]},{step_title:'Night',step_id:'2',selected_tag:[{tag_title:'Tab C'},{tag_title:'Tab D'}]}]]},"
            + "{pres_catg_id:'5',pres_catg_name:'Vaccine',vaccine_list:[{label:'RED',vac_type:'ORAL',dose_name:'Polio',"
            + "label_vac_date:'01-01-2025',label_given_date:'02-01-2025',due_date:'At birth'}]},"
            + "{pres_catg_id:'7',pres_catg_name:'Health',health_array_list:[{tag_title:'Diet',description:'Less salt'}]},"
            + "{pres_catg_id:'9',pres_sub_catg_id:'2',pres_catg_name:'Templates',template_array_list:[{template_id:'11',template_name:'Fever',template_alias_name:'Fever kit'}]},"
            + "{pres_catg_id:'8',pres_catg_name:'Notes'}]";

    /**
     * A fresh server for each test, set in startBackend and stopped in stopBackend.
     */
    protected Backend backend;

    protected abstract Class<? extends Activity> screen();

    /** Points the package's BASE_URL at url and puts add_user_log back to its start value (true). */
    protected abstract void setGlobals(String url);

    /**
     * The order matters. The backend must exist before its URL can be given to setGlobals, and
     * inline network and permissions must be in place before any start() builds the activity.
     */
    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        setGlobals(backend.url());
        Screens.runNetworkInline();
        Screens.grantAllPermissions();
    }

    @After
    public void stopBackend() {
        // Reapplying the globals after the test puts back whatever the screen changed, so the next
        // test starts from the same values.
        setGlobals(backend.url());
        backend.stop();
    }

    @Test
    public void previewShowsEachFilledCategorySmallAndZoomedLarge() {
        View root = start(FULL);
        List<String> shown = texts(root);
        for (String s : new String[]{"Medicine", "Morning", "Night", "Tab A", "Tab D", "Vaccine", "Polio", "At birth", "Due- 01-01-2025",
                "Given- 02-01-2025", "Health", "Diet", "Less salt", "Templates", "Fever kit"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertFalse(shown.contains("Notes"));
        // The Polio text's parent is the vaccine row. Label RED is checked against the circlered
        // background and type ORAL against the dropper image.
        View vaccineRow = (View) find(root, "Polio").getParent();
        assertEquals(R.drawable.circlered, shadowOf(vaccineRow.findViewById(R.id.llimg).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dropper, shadowOf(((ImageView) vaccineRow.findViewById(R.id.vaccineimg)).getDrawable()).getCreatedFromResId());

        root.findViewById(R.id.zoom).performClick();
        Screens.idle();
        // The zoomed view opens in a dialog, so its texts come from the dialog's window, not from
        // root. The template shows there with three leading spaces.
        List<String> zoomed = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(zoomed.toString(), zoomed.contains("   Fever kit") && zoomed.contains("Polio") && zoomed.contains("Tab B"));
    }

    @Test
    public void deletesAreSavedAndKeptOnTheNextStart() {
        View root = start(FULL);
        // The vaccine category empties with rows after it: they stay, and their deletes still reach their own saved category.
        ((View) find(root, "Polio").getParent()).performLongClick();
        menu(R.id.action_template_delete);
        List<String> shown = texts(root);
        assertTrue(shown.toString(), !shown.contains("Vaccine") && shown.contains("Diet") && shown.contains("Fever kit"));
        ((View) find(root, "Diet").getParent()).performLongClick();
        menu(R.id.action_tag_delete);
        find(root, "Fever kit").performLongClick();
        menu(R.id.action_template_delete);
        // Only Medicine is expected to remain, so the empty Notes category is not among what is
        // saved either.
        JsonArray saved = saved();
        assertEquals(1, saved.size());
        // The path is category 0, then row 0 of arrayList, then step 1 (Night), then its second
        // tag. It must still read Tab D, showing the other deletes left Medicine untouched.
        assertEquals("Tab D", saved.get(0).getAsJsonObject().getAsJsonArray("arrayList").get(0).getAsJsonArray().get(1)
                .getAsJsonObject().getAsJsonArray("selected_tag").get(1).getAsJsonObject().get("tag_title").getAsString());

        // A short click on a tag opens its popup. Deleting Tab A also drops Tab C, the tag in the
        // same position under Night, while Tab B stays.
        find(root, "Tab A").performClick();
        menu(R.id.action_template_delete);
        shown = texts(root);
        assertTrue(shown.toString(), shown.contains("Tab B") && !shown.contains("Tab A") && !shown.contains("Tab C") && !shown.contains("Fever kit"));

        // A long click on the category title deletes the whole category with no menu, so only an
        // idle follows. start(null) then shows it is gone after a restart too.
        find(root, "Medicine").performLongClick();
        Screens.idle();
        assertEquals(0, saved().size());
        assertFalse(texts(start(null)).contains("Medicine"));
    }

    @Test
    public void unevenRowsKeepTheirColumnsAndAnEmptiedMedicineBlockGoesAlone() {
        View root = start("[{pres_catg_id:'3',pres_catg_name:'Medicine',arrayList:[[{step_title:'Noon',selected_tag:[{tag_title:'Tab C'}]}],"
                + "[{step_title:'Morning',selected_tag:[{tag_title:'Tab A'},{tag_title:'Tab B'}]},{step_title:'Night',selected_tag:[{tag_title:'Tab A'}]}]]}]");
        // Tab B's parent holds just Morning's two tags.
        assertEquals(Arrays.asList("Tab A", "Tab B"), texts((View) find(root, "Tab B").getParent()));
        // Night has one tag, so its missing second column shows "-", matching the two columns of
        // Morning above it.
        assertEquals(Arrays.asList("Night", "Tab A", "-"), texts((View) find(root, "Night").getParent()));

        // Tab C is the only tag in the Noon row, so deleting it removes that row. The Medicine
        // header and the other row stay.
        find(root, "Tab C").performClick();
        menu(R.id.action_template_delete);
        List<String> shown = texts(root);
        assertTrue(shown.toString(), !shown.contains("Noon") && shown.contains("Medicine") && shown.contains("Morning") && shown.contains("Tab B"));
    }

    @Test
    public void editsOpenTheFragmentDialogsAndAreSaved() {
        View root = start(FULL);
        find(root, "Fever kit").performLongClick();
        menu(R.id.action_template_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The edit dialog is filled from template_name (Fever), not from the alias shown in the
        // list (Fever kit).
        assertEquals("Fever", ((EditText) dialog.findViewById(R.id.template_alias)).getText().toString());
        ((EditText) dialog.findViewById(R.id.template_alias)).setText("Fever plan");
        dialog.findViewById(R.id.save).performClick();
        Screens.idle();

        ((View) find(root, "Diet").getParent()).performLongClick();
        menu(R.id.action_tag_edit);
        dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.tag_title);
        assertEquals("Less salt", ((EditText) dialog.findViewById(R.id.tag_description)).getText().toString());
        title.setText("Diet plan");
        ((EditText) dialog.findViewById(R.id.tag_description)).setText("No sugar");
        dialog.findViewById(R.id.save).performClick();
        Screens.idle();

        List<String> shown = texts(start(null));
        assertTrue(shown.toString(), shown.contains("Fever plan") && shown.contains("Diet plan") && shown.contains("No sugar"));
        // The edited alias is saved back in place, in the Templates entry at index 3 of the saved
        // list.
        assertEquals("Fever plan", saved().get(3).getAsJsonObject().getAsJsonArray("template_array_list").get(0)
                .getAsJsonObject().get("template_alias_name").getAsString());
    }

    @Test
    public void emptyListShowsNothingAndEmptyingTheZoomClosesIt() {
        // An empty JSON array gives no rows. Opening the zoom on it must leave no dialog showing.
        View root = start("[]");
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.prescription_list)).getChildCount());
        root.findViewById(R.id.zoom).performClick();
        Screens.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        root = start("[{pres_catg_id:'9',pres_catg_name:'Templates',template_array_list:[{template_id:'11',template_alias_name:'Fever kit'}]}]");
        root.findViewById(R.id.zoom).performClick();
        Screens.idle();
        Dialog zoom = ShadowDialog.getLatestDialog();
        // This is the only template. Deleting it from the zoomed copy empties the list, and the
        // checks below expect the dialog to close, the saved list to be empty and the main list to
        // drop it.
        find(zoom.getWindow().getDecorView(), "   Fever kit").performClick();
        menu(R.id.action_template_delete);
        assertFalse(zoom.isShowing());
        assertEquals(0, saved().size());
        assertFalse(texts(root).contains("Fever kit"));
    }

    /**
     * The screen reads and writes its prescription JSON in this preferences file.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Parses the saved string; getAsJsonArray throws if the stored value is not a JSON array.
     */
    private JsonArray saved() {
        return JsonParser.parseString(prefs().getString("tab_prescription_data", "")).getAsJsonArray();
    }

    /** Starts the screen on the saved prescription json (null keeps what is saved). */
    private View start(String json) {
        // commit is synchronous, so the JSON is stored before the activity reads it during setup.
        if (json != null) {
            prefs().edit().putString("tab_prescription_data", json).commit();
        }
        // Each call builds a new activity. The decor view it returns does not include dialogs,
        // which have their own windows.
        Activity activity = Robolectric.buildActivity(screen()).setup().get();
        Screens.idle();
        return activity.getWindow().getDecorView();
    }

    /**
     * Calls the latest popup's listener directly with the item found by id, rather than clicking a
     * menu view. The idle afterwards lets any posted save and refresh run.
     */
    private static void menu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Screens.idle();
    }

    /**
     * Collects texts in depth-first order. isShown also requires every ancestor to be visible.
     * Empty texts are kept, so a "-" placeholder and a blank field both appear.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first visible TextView whose text equals the given text exactly, searched
     * depth-first. "   Fever kit" and "Fever kit" do not match each other. Returns null when there
     * is no match, which makes callers fail at their next call.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
