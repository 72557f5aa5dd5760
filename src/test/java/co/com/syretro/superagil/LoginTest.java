package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(login instanceof Login);

        login.findViewById(R.id.btnIngresar).performClick();
        assertEquals(context.getString(R.string.alerta_datos), esperarAlerta(login, context.getString(R.string.alerta_datos)));
    }
}
