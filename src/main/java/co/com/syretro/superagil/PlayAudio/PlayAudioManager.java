package co.com.syretro.superagil.PlayAudio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays a clip from a URL: the zone announcements that MenuPrincipal plays when TextToSpeech is
 * off.
 */
public class PlayAudioManager {

    /**
     * Prepares the clip without blocking, plays it once ready and releases the player at its end.
     */
    public static void playAudio(Context context, String url) throws IOException {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, Uri.parse(url));
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.prepareAsync();
    }
}
