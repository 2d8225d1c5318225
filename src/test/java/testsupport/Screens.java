package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the screen tests share: the app's server calls run inline (their answers arrive when the
 * main looper is idled), and the permissions a user grants.
 */
public final class Screens {

    private Screens() {
    }

    public static void runNetworkInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void grantAllPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
