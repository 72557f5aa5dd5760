package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Menu.Activos;
import co.com.syretro.superagil.Menu.Solicitudes;
import co.com.syretro.superagil.Webservices.Webservices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SolicitudesTest extends AppTest {

    @Test
    public void thePendingListShowsAndThePollReloadsItWhenTheCountChanges() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        final RecyclerView lista = lista(menu, Solicitudes.class, R.id.rvSolicitudes);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Farmacia Central", texto(fila(lista, 0), R.id.tvCliente));

        // Another courier takes both services; the next poll finds the count changed.
        assertEquals("A", postear("postulaMensajero.php", "txtServicio=101&txtMensajero=3"));
        assertEquals("A", postear("postulaMensajero.php", "txtServicio=102&txtMensajero=3"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        final View sinServicios = ((View) lista.getParent().getParent()).findViewById(R.id.imgNoServices);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return sinServicios.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, lista.getVisibility());
    }

    @Test
    public void applyingFromTheListSelectsAndReloadsActivas() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        aceptar(lista(menu, Solicitudes.class, R.id.rvSolicitudes), 0);
        esperarAlerta(menu, "Servicio asignado exitosamente.");

        assertEquals(1, menu.viewPager.getCurrentItem());
        assertTrue(menu.view_activos);
        final RecyclerView activos = lista(menu, Activos.class, R.id.rvSolicitudes);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return activos.getAdapter().getItemCount() == 2;
            }
        });
    }

    @Test
    public void aBlockedServiceOpensNoDialogAndATakenOneAlerts() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        RecyclerView lista = lista(menu, Solicitudes.class, R.id.rvSolicitudes);

        fila(lista, 1).findViewById(R.id.btnAceptar).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals("A", postear("postulaMensajero.php", "txtServicio=101&txtMensajero=3"));
        aceptar(lista, 0);
        esperarAlerta(menu, "El servicio ya fue asignado a otro mensajero.");
        assertEquals(0, menu.viewPager.getCurrentItem());
    }

    @Test
    public void eachPendingZoneIsAnnouncedByClipOrBySpeech() throws Exception {
        final List<ShadowMediaPlayer> reproductores = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> reproductores.add(shadow));
        String norte = Webservices.URL_MP3_ZONE + "Norte.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(norte), new ShadowMediaPlayer.MediaInfo(500, 0));

        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        lista(menu, Solicitudes.class, R.id.rvSolicitudes);

        // TextToSpeech is not ready yet, so the first zone plays its clip.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, reproductores.size());
        assertEquals(DataSource.toDataSource(norte), reproductores.get(0).getDataSource());

        // Android's Locale takes the 3-letter country of Locale("spa", "MEX"), the host's does
        // not, so the test gives the engine's answer itself.
        menu.tts_enabled = true;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Mensajero Sur", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    private static void aceptar(RecyclerView lista, int posicion) throws Exception {
        fila(lista, posicion).findViewById(R.id.btnAceptar).performClick();
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
