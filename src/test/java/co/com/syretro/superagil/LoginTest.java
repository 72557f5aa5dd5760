/*
 * Robolectric tests of the login flow. The manifest's launcher resolves to Login, and submitting
 * blank fields raises the data alert. A valid active account has its profile fields written to the
 * user shared preferences. An inactive account, an unknown account and a stopped stub each produce
 * their own alert and start no other screen. Every test shares the app context and helpers of
 * AppTest.
 */
package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void theAppStartsAtLoginAndAsksForEmptyFields() throws Exception {
        assertTrue(context instanceof InicioApp);
        assertEquals(context, InicioApp.getAppContext());

        // The launch intent is resolved through the package manager, so this checks the activity
        // the manifest declares as launcher rather than building Login by name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the button exists and can take clicks.
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(login instanceof Login);

        // Nothing has been typed, so both fields are empty when the button is clicked.
        login.findViewById(R.id.btnIngresar).performClick();
        esperarAlerta(login, context.getString(R.string.alerta_datos));
    }

    @Test
    public void anActiveCourierLogsInAndIsStored() throws Exception {
        iniciarSesion("1010", "clave1");

        SharedPreferences datos = context.getSharedPreferences(context.getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
        assertEquals("1", datos.getString(context.getString(R.string.id_user), ""));
        assertEquals("Carlos Pérez", datos.getString(context.getString(R.string.name_user), ""));
        assertEquals("3001112233", datos.getString(context.getString(R.string.tel_user), ""));
        assertEquals("mensajero1.png", datos.getString(context.getString(R.string.foto_user), ""));
        assertEquals("Bogotá", datos.getString(context.getString(R.string.ciud_user), ""));
        assertEquals("1010", datos.getString(context.getString(R.string.docu_user), ""));
        assertEquals("Success", datos.getString(context.getString(R.string.session), ""));
    }

    @Test
    public void inactiveAndUnknownAccountsAreRefused() throws Exception {
        // Account 2020 exists but is inactive and gets its own message; 9999 matches no account
        // and gets the generic one.
        intentar("2020", "clave2", "Error, su cuenta se encuentra inactiva.");
        intentar("9999", "clave1", "Error, verifique sus datos");
    }

    @Test
    public void aNetworkErrorAlertsConexion() throws Exception {
        // With the stub stopped, the credentials that succeed in the previous test must yield the
        // connection alert instead of a server message.
        stopStub();
        intentar("1010", "clave1", context.getString(R.string.alert_conexion));
    }

    /**
     * Shared failure check. Each call builds a fresh Login through ingresar, waits for the given
     * alert, requires that no activity was started, and ends with esperarQueSalga on that screen.
     */
    private void intentar(String documento, String clave, String alerta) throws Exception {
        Login login = ingresar(documento, clave);
        esperarAlerta(login, alerta);
        assertNull(shadowOf(login).getNextStartedActivity());
        esperarQueSalga(login);
    }
}
