/*
 * Receives Firebase Cloud Messaging messages and copies the reload flags and service details from
 * the data payload into instance fields. When a notification payload is present, it passes that
 * payload's body and click action to sendNotification. sendNotification broadcasts those fields
 * inside the app through LocalBroadcastManager and posts a high-priority system notification;
 * tapping it launches an activity with the same intent. A field is only overwritten when its key
 * arrives, so a message without that key carries the value left by an earlier message on this
 * service instance, or the initial "No" or empty string.
 */
package co.com.syretro.superagil.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.com.syretro.superagil.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG ="MyFirebaseMsgService";

    /**
     * Click action of the latest notification payload, used as the action of both the broadcast
     * and the launch intent.
     */
    String action;

    /**
     * Reload flags start at "No" and the service details start empty; each is replaced only when
     * its data key arrives and is never reset afterwards.
     */
    String reload_servicios = "No";

    String zonaServicio = "";

    String id_servicio = "";

    String zona_mp3 = "";

    String reload_activos_new = "No";

    String reload_cancelar = "No";

    String reload_edit = "No";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            if (remoteMessage.getData() != null) {
                // All four service fields are copied together, keyed on ReloadServicios alone, so
                // Zona, IdServicio and PlayZone are read whenever that key is present.
                if (remoteMessage.getData().get("ReloadServicios")!= null) {

                    reload_servicios = remoteMessage.getData().get("ReloadServicios").toString();

                    zonaServicio = remoteMessage.getData().get("Zona").toString();

                    id_servicio = remoteMessage.getData().get("IdServicio").toString();

                    zona_mp3 = remoteMessage.getData().get("PlayZone").toString();

                }
                if (remoteMessage.getData().get("ReloadActivosNew")!= null) {

                    reload_activos_new = remoteMessage.getData().get("ReloadActivosNew").toString();


                }
                if (remoteMessage.getData().get("ReloadCancela")!= null) {

                    reload_cancelar = remoteMessage.getData().get("ReloadCancela").toString();


                }
                if (remoteMessage.getData().get("ReloadEdita")!= null) {

                    reload_edit = remoteMessage.getData().get("ReloadEdita").toString();


                }

            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            // Data-only messages never reach sendNotification, so the values just stored are only
            // broadcast once a message with a notification payload arrives.
            action = remoteMessage.getNotification().getClickAction();

            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification().getBody(),action);

        }

        // Also if you intend on generating your own notifications as a result of a received FCM
        // message, here is where that should be initiated. See sendNotification method below.
    }


    private void sendNotification(String messageBody,String accion){

        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.notification_sound);

        // The intent carries the click action, so only receivers registered for that action get
        // the extras below, and the same intent is reused to launch an activity on tap.
        Intent intent = new Intent(accion);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("txtReloadServicios", reload_servicios);
        intent.putExtra("txtZona", zonaServicio);
        intent.putExtra("txtPlayZona", zona_mp3);
        intent.putExtra("txtId", id_servicio);
        intent.putExtra("txtReloadActivosNew", reload_activos_new);
        intent.putExtra("txtReloadCancela", reload_cancelar);
        intent.putExtra("txtReloadEdit", reload_edit);

        // Goes only to receivers registered in this process through LocalBroadcastManager, not to
        // other apps.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // FLAG_ONE_SHOT allows this PendingIntent to be sent only once. FLAG_UPDATE_CURRENT puts
        // this message's extras in one still unsent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // This id ties the builder to the channel created further down on Android O and later.
        String channelId = getString(R.string.default_notification_channel_id);

        // The vibration pattern waits 1000 ms and then vibrates for 1000 ms; the light blinks
        // blue, 300 ms on and 1000 ms off.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[] { 1000, 1000})
                        .setLights(Color.BLUE, 300, 1000)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setOnlyAlertOnce(false)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX);


        // Custom sound from res/raw. On Android O and later, the channel's sound set below is what
        // plays.
        notificationBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);

        // setColor only has an effect from Lollipop on; the small icon is the same in both
        // branches.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setColor(32768);
        }else{
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel whose id already exists does not change its importance or sound,
            // so these settings only take effect the first time the channel is created.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            channel.enableLights(true);
            channel.enableVibration(true);

            channel.setSound(soundUri, audioAttributes);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Called with a refreshed registration token, which is passed on to sendRegistrationToServer.
     */
    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token received");

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(s);
    }
    private void sendRegistrationToServer(String token) {
        // TODO: Implement this method to send token to your app server.
    }
}
