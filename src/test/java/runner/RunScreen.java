/*
 * Drives one screen from a file of arguments and prints what the screen ends up showing, one fact
 * per line. The first line of the file names the activity class and each later line is an option
 * word or one of its values. A first pass applies extras and preferences before the activity
 * exists. A second pass replays the clicks in order once the activity is set up. The app reaches
 * the local Backend through its package's BASE_URL, which is set by reflection before launch.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.Backend;
import testsupport.Screens;

/**
 * The start command's runner (run.sh), not a test: the normal test run skips it. Reads
 * target/run-args.txt, starts the server stand-in, launches the activity and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunScreen {

    @Test
    public void run() throws Exception {
        List<String> args = Files.readAllLines(Paths.get("target/run-args.txt"));
        Class<? extends Activity> activityClass = Class.forName(args.get(0)).asSubclass(Activity.class);
        // The app package is the first four dot-separated parts of the class name. For example,
        // com.zenralix.mbroadcast.thinappthirtyone.tabmodule.TabCanvasActivity gives
        // com.zenralix.mbroadcast.thinappthirtyone. A name with fewer than four parts throws here.
        String[] parts = args.get(0).split("\\.");
        String appPackage = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
        Backend backend = Backend.start();
        // BASE_URL is a public static field, so null is the receiver. The activity's server calls
        // now go to the backend's local port instead of the app's own server.
        Class.forName(appPackage + ".AppGlobals").getField("BASE_URL").set(null, backend.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, activityClass);
        // Each option takes a fixed number of following lines: --es key text, --ei key integer,
        // --pref file key value, and --click id. The index is advanced past them with ++i.
        for (int i = 1; i < args.size(); i++) {
            String option = args.get(i);
            if (option.equals("--es")) {
                intent.putExtra(args.get(++i), args.get(++i));
            } else if (option.equals("--ei")) {
                intent.putExtra(args.get(++i), Integer.parseInt(args.get(++i)));
            } else if (option.equals("--pref")) {
                SharedPreferences.Editor editor = context.getSharedPreferences(args.get(++i), Context.MODE_PRIVATE).edit();
                String key = args.get(++i), value = args.get(++i);
                // The value's prefix picks the type. "int:5" stores the int 5, "bool:true" stores
                // true, and any other value, such as "5", is stored whole as a string.
                if (value.startsWith("int:")) {
                    editor.putInt(key, Integer.parseInt(value.substring(4)));
                } else if (value.startsWith("bool:")) {
                    editor.putBoolean(key, Boolean.parseBoolean(value.substring(5)));
                } else {
                    editor.putString(key, value);
                }
                // commit writes synchronously, so the preference is in place before the activity
                // reads it during setup.
                editor.commit();
            } else if (!option.equals("--click")) {
                throw new IllegalArgumentException("unknown option " + option);
            } else {
                // Clicks need a live activity, so this pass only skips the id. The second loop
                // performs them.
                i++;
            }
        }
        // Both calls come before the activity is built, so server calls made while it is created
        // run at once and their answers wait on the main looper.
        Screens.runNetworkInline();
        Screens.grantAllPermissions();
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Idling delivers the answers and other posted work, so the screen is settled before any
        // click.
        Screens.idle();
        // Clicks run in file order, with an idle after each, so the result of one click (a dialog,
        // say) can be the target of the next.
        for (int i = 1; i < args.size(); i++) {
            if (args.get(i).equals("--click")) {
                click(activity, args.get(++i));
                Screens.idle();
            }
        }
        View root = activity.getWindow().getDecorView();
        print(root, "view");
        // Only the most recent dialog is checked, and only if it is still showing. Its texts go on
        // one line after "dialog:".
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder texts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog:" + texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            // An explicit intent prints the target class. An implicit one prints its action and
            // data instead.
            System.out.println("started: " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction() + " " + started.getData()));
        }
        System.out.println("finished: " + (activity.isFinishing() ? "yes" : "no"));
        // The screenshot is taken after all printing, from the same decor view.
        screenshot(root);
        backend.stop();
    }

    /**
     * Looks up the id by its resource name in the app's package. A showing dialog is searched
     * first, so its view wins over one with the same id behind it. A name found in neither place
     * throws.
     */
    private static void click(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the screen");
        }
        System.out.println("click: " + idName);
        view.performClick();
    }

    /**
     * Resource ids carry a nonzero top byte, so getResourceEntryName can name them. A code-set id
     * such as 42 has a zero top byte and would have no entry to look up.
     */
    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        // An id set in code (not a resource) is printed as its number.
        return (view.getId() & 0xff000000) == 0 ? String.valueOf(view.getId())
                : view.getResources().getResourceEntryName(view.getId());
    }

    /**
     * This is a depth-first walk. A view that is not VISIBLE hides its whole subtree. A TextView
     * with empty text prints nothing.
     */
    private static void print(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so it is tested first. It prints its last loaded URL and
        // its children are not walked.
        if (view instanceof WebView) {
            System.out.println("webview " + name(view) + ": " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(label + " " + name(view) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }

    /**
     * Follows the same visibility and order rules as print, but gathers the texts into one buffer
     * instead of printing each line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The leading space separates the texts, so two labels give " OK Cancel" after
            // "dialog:".
            texts.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * NATIVE graphics mode makes draw produce real pixels. The image is written to
     * target/screen.png, replacing any earlier one.
     */
    private static void screenshot(View root) throws Exception {
        // A width of 0 means the window was never laid out. In that case it is measured and laid
        // out at exactly 480 by 800, otherwise its own size is used.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
