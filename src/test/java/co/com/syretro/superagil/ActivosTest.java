/*
 * Drives the active-services tab through the real login, menu, list and detail screens, against
 * the HTTP backend that AppTest starts for each test. The first test checks the active list for
 * courier 1010. The second opens that service's detail and finishes it, then hands the detail's
 * result back to the menu by hand. It then follows the effects: a success snackbar, an empty
 * active list, the history flagged for reload, and the service in today's history.
 */
package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Menu.Activos;
import co.com.syretro.superagil.Menu.Historial;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivosTest extends AppTest {

    @Test
    public void theActiveListShowsTheCouriersServices() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        // Selecting the second tab shows the Activos page that lista looks up.
        menu.tabLayout.getTabAt(1).select();
        RecyclerView activos = lista(menu, Activos.class, R.id.rvSolicitudes);

        // The backend gives this courier exactly one active service.
        assertEquals(1, activos.getAdapter().getItemCount());
        assertEquals("Ferretería El Tornillo", texto(fila(activos, 0), R.id.tvCliente));
        assertEquals("Calle 105 # 10-20", texto(fila(activos, 0), R.id.tvRecogida));
    }

    @Test
    public void finishingAServiceReloadsActivasAndShowsItInTodaysHistory() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        menu.tabLayout.getTabAt(1).select();
        final RecyclerView activos = lista(menu, Activos.class, R.id.rvSolicitudes);
        fila(activos, 0).findViewById(R.id.btnVer).performClick();
        // Robolectric records the launch instead of starting the activity, so the test builds the
        // detail screen itself from the recorded intent. The menu launches it with request code 1.
        ShadowActivity.IntentForResult pedido = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1, pedido.requestCode);

        final DetalleServicioActivo detalle = Robolectric.buildActivity(DetalleServicioActivo.class, pedido.intent).setup().get();
        assertEquals("Valor del servicio: $25.000", texto(detalle.getWindow().getDecorView(), R.id.tvValorServicio));
        // Both markers show because the row put "Si" into the txtGratis and txtIdayvuelta extras.
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.tvGratis).getVisibility());
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.tvIdayvuelta).getVisibility());
        detalle.findViewById(R.id.btnAccion).performClick();
        // The reply arrives asynchronously, so the test polls until the detail calls finish before
        // it reads the result.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return detalle.isFinishing();
            }
        });
        assertEquals("X", shadowOf(detalle).getResultIntent().getStringExtra("txtResponse"));

        // Robolectric does not deliver results on its own; this call runs the menu's
        // onActivityResult with the detail's reply.
        shadowOf(menu).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(detalle).getResultIntent());
        esperarAlerta(menu, "Servicio finalizado exitosamente.");
        // The empty-list image sits two levels above the RecyclerView. It turns visible once the
        // reload returns no active services.
        final View sinServicios = ((View) activos.getParent().getParent()).findViewById(R.id.imgNoServices);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return sinServicios.getVisibility() == View.VISIBLE;
            }
        });
        // The "Si" in txtReloadActivos made the menu mark the history for reload.
        assertTrue(menu.reload_historial);

        menu.tabLayout.getTabAt(2).select();
        final RecyclerView historial = lista(menu, Historial.class, R.id.rvServicios);
        // The history page loads asynchronously when its tab opens, so the test waits for the
        // finished service's row.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return historial.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Ferretería El Tornillo", texto(fila(historial, 0), R.id.tvCliente));
    }
}
