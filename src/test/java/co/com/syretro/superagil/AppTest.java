package co.com.syretro.superagil;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What every test needs: Firebase started as the host starts the manifest's provider, and waits
 * for replies and broadcasts on the paused main looper.
 */
public abstract class AppTest {

    protected Context context;

    @Before
    public void startFirebase() {
        context = RuntimeEnvironment.getApplication();
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            app.delete();
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "co.com.syretro.superagil.firebaseinitprovider");
    }

    /**
     * Runs the main looper until the snackbar shows this message, or fails after ten seconds.
     */
    protected static String esperarAlerta(Activity activity, String mensaje) throws InterruptedException {
        String visto = null;
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            TextView texto = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            visto = texto == null ? null : texto.getText().toString();
            if (mensaje.equals(visto)) {
                return visto;
            }
            Thread.sleep(100);
        }
        return visto;
    }
}
