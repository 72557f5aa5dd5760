package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import co.com.syretro.superagil.Firebase.MyFirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    static final String ACTION = "syretro.superagil_TARGET_NOTIFICATION";

    @Test
    public void aPushMessageNotifiesAndTheMenuAlerts() throws Exception {
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("superagil@fcm")
                        .addData("gcm.n.e", "1")
                        .addData("gcm.n.body", "Servicio cancelado")
                        .addData("gcm.n.click_action", ACTION)
                        .addData("ReloadCancela", "Si")
                        .build());

        assertEquals("Uno de sus servicios ha sido cancelado.", esperarAlerta(menu, "Uno de sus servicios ha sido cancelado."));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Servicio cancelado", shadowOf(notification).getContentText().toString());
        assertEquals(ACTION, shadowOf(notification.contentIntent).getSavedIntent().getAction());
        assertEquals("android.resource://co.com.syretro.superagil/" + R.raw.notification_sound,
                notificationManager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)).getSound().toString());
    }
}
