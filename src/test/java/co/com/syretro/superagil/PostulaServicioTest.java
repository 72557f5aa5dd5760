/*
 * Robolectric tests of the service screen. ver taps "Ver" on the first pending service and
 * captures the PostulaServicio launch. That screen shows the client, notes and an "Aceptar"
 * button. Applying finishes it with RESULT_OK and txtResponse "A", and handing that result back to
 * the menu alerts success and moves the pager to Activas. With the stub stopped, applying alerts a
 * connection error and the screen stays open.
 */
package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import co.com.syretro.superagil.Menu.Solicitudes;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PostulaServicioTest extends AppTest {

    @Test
    public void applyingFromTheServiceScreenReturnsAToTheMenu() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        ShadowActivity.IntentForResult pedido = ver(menu);
        final PostulaServicio postula = Robolectric.buildActivity(PostulaServicio.class, pedido.intent).setup().get();
        assertEquals("Farmacia Central", texto(postula.getWindow().getDecorView(), R.id.tvCliente));
        assertEquals("Paquete frágil", texto(postula.getWindow().getDecorView(), R.id.tvObservaciones));
        assertEquals("Aceptar", texto(postula.getWindow().getDecorView(), R.id.btnAccion));

        postula.findViewById(R.id.btnAccion).performClick();
        // Finishing happens only after the network answer, so the test polls isFinishing instead
        // of checking right after the click.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return postula.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(postula).getResultCode());
        assertEquals("A", shadowOf(postula).getResultIntent().getStringExtra("txtResponse"));

        // The result is delivered with the original request intent so the menu sees the same
        // request code, 1, that it used to start the screen.
        shadowOf(menu).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(postula).getResultIntent());
        esperarAlerta(menu, "Servicio asignado exitosamente.");
        // Index 1 is the Activas tab.
        assertEquals(1, menu.viewPager.getCurrentItem());
    }

    @Test
    public void aNetworkErrorAlertsAndKeepsTheScreen() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        PostulaServicio postula = Robolectric.buildActivity(PostulaServicio.class, ver(menu).intent).setup().get();
        // The stub is stopped only after the screen was built, so the screen's own load succeeds
        // and only the apply request fails.
        stopStub();

        postula.findViewById(R.id.btnAccion).performClick();
        esperarAlerta(postula, context.getString(R.string.alert_conexion));
        assertFalse(postula.isFinishing());
    }

    /**
     * Taps "Ver" on the first pending service; MenuPrincipal starts the screen for request code 1.
     */
    private static ShadowActivity.IntentForResult ver(MenuPrincipal menu) throws Exception {
        // Row 0 of the Solicitudes list is the first pending service.
        fila(lista(menu, Solicitudes.class, R.id.rvSolicitudes), 0).findViewById(R.id.btnVer).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(PostulaServicio.class.getName(), pedido.intent.getComponent().getClassName());
        assertEquals(1, pedido.requestCode);
        return pedido;
    }
}
