/*
 * Robolectric tests of push handling. recibir builds a RemoteMessage with a notification payload
 * plus data pairs and hands it straight to the messaging service's onMessageReceived. The first
 * test checks the posted notification: its text, its tap action, and the channel sound taken from
 * a raw resource. A second message must replace the first notification's tap extras, and each
 * message must add exactly one alert view to the open menu. The second test pushes a new request
 * while Activas is showing. bandera_reload must then be set, selecting Solicitudes must clear it,
 * and the list reloads to two entries.
 */
package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Firebase.MyFirebaseMessagingService;
import co.com.syretro.superagil.Menu.Solicitudes;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Must equal the click action put in each message, since the notification's tap intent is
     * checked against it.
     */
    static final String ACTION = "syretro.superagil_TARGET_NOTIFICATION";

    @Test
    public void aPushMessageNotifiesAndTheMenuAlerts() throws Exception {
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        // Each view added under the menu's content frame counts as one alert.
        final List<View> alertas = new ArrayList<>();
        ((ViewGroup) menu.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                alertas.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // The data pairs are key then value, so this sends ReloadCancela = Si.
        recibir("Servicio cancelado", "ReloadCancela", "Si");
        esperarAlerta(menu, "Uno de sus servicios ha sido cancelado.");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages are read from notification id 0, so the second one takes the first one's
        // place.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Servicio cancelado", shadowOf(notification).getContentText().toString());
        assertEquals(ACTION, shadowOf(notification.contentIntent).getSavedIntent().getAction());
        // The expected sound is an android.resource URI made of the package name and the raw
        // resource id.
        assertEquals("android.resource://co.com.syretro.superagil/" + R.raw.notification_sound,
                notificationManager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)).getSound().toString());

        // A second message, the first notification still untapped: a tap carries the new values.
        esperarQueSalga(menu);
        recibir("Servicio modificado", "ReloadEdita", "Si");
        esperarAlerta(menu, "Uno de sus servicios ha sido modificado.");
        // txtReloadCancela must read "No" although the first message sent "Si", so the old tap's
        // extras must not carry over.
        Intent toque = shadowOf(shadowOf(notificationManager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Si", toque.getStringExtra("txtReloadEdit"));
        assertEquals("No", toque.getStringExtra("txtReloadCancela"));

        // Each message was alerted once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three more seconds let any repeated alert appear; the count must still be exactly two.
        assertEquals(2, alertas.size());
    }

    @Test
    public void aRequestPushedWhileActivasShowsReloadsSolicitudesOnSelection() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        final RecyclerView lista = lista(menu, Solicitudes.class, R.id.rvSolicitudes);
        menu.tabLayout.getTabAt(1).select();

        // Another courier takes service 101 before the push, so the reloaded list drops from three
        // entries to two.
        assertEquals("A", postear("postulaMensajero.php", "txtServicio=101&txtMensajero=3"));
        recibir("Nueva solicitud", "ReloadServicios", "Si", "Zona", "Norte", "IdServicio", "101", "PlayZone", "Norte.mp3");
        esperarAlerta(menu, "Se ha registrado una nueva solicitud.");
        // The menu was on Activas when the request arrived, so the reload is only flagged.
        assertTrue(menu.bandera_reload);

        menu.tabLayout.getTabAt(0).select();
        // Selecting the tab clears the flag at once; the list reload itself completes later and is
        // polled.
        assertFalse(menu.bandera_reload);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return lista.getAdapter().getItemCount() == 2;
            }
        });
    }

    /**
     * Delivers a message with a notification payload, whose click action is the menu's, and these
     * data pairs.
     */
    private static void recibir(String cuerpo, String... datos) {
        // The "gcm.n." keys form the notification payload: "e" = "1" marks it as present, and it
        // carries the body text and the click action.
        RemoteMessage.Builder mensaje = new RemoteMessage.Builder("superagil@fcm")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.body", cuerpo)
                .addData("gcm.n.click_action", ACTION);
        // The data arrive as alternating keys and values; an odd count would overrun the array at
        // datos[i + 1].
        for (int i = 0; i < datos.length; i += 2) {
            mensaje.addData(datos[i], datos[i + 1]);
        }
        // setupService creates the service and runs onCreate, and the message is then delivered by
        // a direct call, with no messaging backend involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(mensaje.build());
    }
}
