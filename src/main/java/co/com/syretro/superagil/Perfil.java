/*
 * Displays the logged-in courier's name, document, phone and city from the shared preferences file
 * that Login fills, then fetches the photo asynchronously. onCreate sets up a title-less
 * full-screen window before inflating the layout, fills the text views at once, and queues a
 * Volley image request whose listener sets the bitmap when it arrives. The immersive flags are set
 * at the end of onCreate and again in onResume, so the bars are hidden again when the screen comes
 * back.
 */
package co.com.syretro.superagil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.com.syretro.superagil.Webservices.Webservices;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Shows the courier data that Login stored, and the courier's photo from the platform.
 */
public class Perfil extends AppCompatActivity {

    ImageView imgFoto;
    TextView tvNombre, tvDocumento, tvTelefono, tvCiudad;

    SharedPreferences sharedPreferences;
    RequestQueue queue;

    @Override
    protected void onResume() {
        super.onResume();
        hiddeButtonNav();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window features must be requested before setContentView; requesting them
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_perfil);

        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        tvNombre = (TextView) findViewById(R.id.tvNombre);
        tvDocumento = (TextView) findViewById(R.id.tvDocumento);
        tvTelefono = (TextView) findViewById(R.id.tvTelefono);
        tvCiudad = (TextView) findViewById(R.id.tvCiudad);

        // Each missing key falls back to an empty string, so a field whose value was never stored
        // just shows blank.
        sharedPreferences = getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
        tvNombre.setText(sharedPreferences.getString(getString(R.string.name_user), ""));
        tvDocumento.setText(sharedPreferences.getString(getString(R.string.docu_user), ""));
        tvTelefono.setText(sharedPreferences.getString(getString(R.string.tel_user), ""));
        tvCiudad.setText(sharedPreferences.getString(getString(R.string.ciud_user), ""));

        // The placeholder stays when the photo cannot be fetched.
        queue = Volley.newRequestQueue(this);
        // The photo address is the image base URL followed by the stored file name. Max width and
        // height of 0 decode the bitmap at full size. RGB_565 stores each pixel in two bytes
        // instead of four, with no alpha.
        queue.add(new ImageRequest(Webservices.URL_IMGEN + sharedPreferences.getString(getString(R.string.foto_user), ""),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imgFoto.setImageBitmap(response);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("ResultadoFotoerror", "error");
                    }
                }));

        hiddeButtonNav();
    }

    public void hiddeButtonNav() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE keeps the bars hidden until the user swipes them in. The LAYOUT flags keep the
        // content laid out as if the bars were hidden, so it does not jump when they appear.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
