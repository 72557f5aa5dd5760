/*
 * Runs as a started service that, on the start action, turns itself into a foreground service
 * showing a low-importance ongoing notification, and on the stop action removes that notification
 * and stops. onStartCommand is the only entry point, and binding is refused. A null intent or any
 * other action changes nothing, and every call still returns START_STICKY.
 */
package co.com.syretro.superagil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps an ongoing notification while the app works in the background. MenuPrincipal sends the
 * action "startLocationService" to start it and "stopLocationService" to stop it.
 */
public class BackGroundNotification extends Service {

    /**
     * The same id must be used when creating the channel and when building the notification, so
     * the notification lands in this channel.
     */
    private static final String CHANNEL_ID = "superagil_segundo_plano";
    /**
     * Push notifications use id 0.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service that the system recreates gets a null intent, so the action is read
        // only when an intent is present.
        String action = intent == null ? null : intent.getAction();
        if ("startLocationService".equals(action)) {
            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists does not add a second one, so repeated start actions are harmless here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        "Segundo plano", NotificationManager.IMPORTANCE_LOW));
            }
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Servicio en segundo plano activo")
                    .setOngoing(true)
                    .build();
            // Promoting the service to the foreground ties it to this notification. Its id stays
            // apart from the push notifications' id, so neither replaces the other.
            startForeground(NOTIFICATION_ID, notification);
        } else if ("stopLocationService".equals(action)) {
            // Passing true removes the ongoing notification as well as leaving the foreground.
            stopForeground(true);
            stopSelf();
        }
        // Asks the system to recreate the service after it is killed, which is why a null intent
        // is handled above.
        return START_STICKY;
    }
}
