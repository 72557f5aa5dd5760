package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Menu.Activos;
import co.com.syretro.superagil.Menu.Solicitudes;
import co.com.syretro.superagil.Webservices.Webservices;

import com.android.volley.NetworkDispatcher;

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
        assertEquals(3, lista.getAdapter().getItemCount());
        assertEquals("Farmacia Central", texto(fila(lista, 0), R.id.tvCliente));
        long hilos = hilosDeRed();

        // Another courier takes every service; the next poll finds the count changed.
        for (String servicio : new String[] {"101", "110", "102"}) {
            assertEquals("A", postear("postulaMensajero.php", "txtServicio=" + servicio + "&txtMensajero=3"));
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        final View sinServicios = ((View) lista.getParent().getParent()).findViewById(R.id.imgNoServices);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return sinServicios.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, lista.getVisibility());
        // The poll and the reload it started sent their requests through the page's one queue.
        assertEquals(hilos, hilosDeRed());
    }

    @Test
    public void applyingFromTheListSelectsAndReloadsActivas() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        aceptar(lista(menu, Solicitudes.class, R.id.rvSolicitudes), 0);
        // The request goes out off the main thread, so the confirm returns before its answer,
        // and the courier may move to another tab meanwhile.
        assertEquals(0, menu.viewPager.getCurrentItem());
        menu.tabLayout.getTabAt(2).select();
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

        fila(lista, 2).findViewById(R.id.btnAceptar).performClick();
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
        // The service with no zone is passed over in silence, and the round goes on.
        ShadowTextToSpeech voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(voz.getLastSpokenText());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Mensajero Sur", voz.getLastSpokenText());
    }

    @Test
    public void aRoundCutShortByAReloadLetsTheNextRoundStart() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        final RecyclerView lista = lista(menu, Solicitudes.class, R.id.rvSolicitudes);
        menu.tts_enabled = true;
        ShadowTextToSpeech voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Mensajero Norte", voz.getLastSpokenText());

        // Another courier takes the other two, and a pull shows the one left before the round's
        // next turn.
        assertEquals("A", postear("postulaMensajero.php", "txtServicio=110&txtMensajero=3"));
        assertEquals("A", postear("postulaMensajero.php", "txtServicio=102&txtMensajero=3"));
        ((Solicitudes) menu.viewPager.getAdapter().instantiateItem(menu.viewPager, 0)).onRefresh();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return lista.getAdapter().getItemCount() == 1;
            }
        });
        voz.clearLastSpokenText();

        // The next round begins on the fourth 9-second cadence tick, 36 s after the first began.
        ShadowLooper.idleMainLooper(37, TimeUnit.SECONDS);
        assertEquals("Mensajero Norte", voz.getLastSpokenText());
    }

    /**
     * Volley's network threads now running.
     */
    private static long hilosDeRed() {
        return Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof NetworkDispatcher).count();
    }

    private static void aceptar(RecyclerView lista, int posicion) throws Exception {
        fila(lista, posicion).findViewById(R.id.btnAceptar).performClick();
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the confirm and the dialog's dismissal, and nothing queued behind them.
        while (confirmar.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
