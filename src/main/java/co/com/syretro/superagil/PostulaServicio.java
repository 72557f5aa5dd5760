/*
 * Displays a service passed in the launching intent's extras. When the button is tapped, it posts
 * the service id and the stored courier id to url_servicio and returns the server's raw reply as
 * the activity result. Subclasses reuse this flow: they reassign url_servicio and reload_activos
 * in an instance initializer and override mostrarServicio. onCreate calls mostrarServicio after
 * filling the shared fields. Nothing is sent until the button is tapped.
 */
package co.com.syretro.superagil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import co.com.syretro.superagil.Webservices.Webservices;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a pending service that AdapterSolicitudes sends and applies for it. The reply ("A", "P"
 * or "C") goes back to MenuPrincipal.onActivityResult as txtResponse.
 */
public class PostulaServicio extends AppCompatActivity {

    /**
     * Bound once in onCreate. mostrarServicio overrides use them, so they are set before it runs.
     */
    TextView tvCliente, tvTelefono, tvRecogida, tvEntrega, tvHora, tvObservaciones, tvMetodoPago, tvIdayvuelta;
    AppCompatButton btnAccion;
    ProgressBar loadServicio;
    RelativeLayout contGeneral;

    SharedPreferences sharedPreferences;
    RequestQueue queue;
    StringRequest stringRequest;

    /**
     * Taken from the "Id" extra and posted as txtServicio.
     */
    String id_servicio = "";
    /**
     * Read from preferences after mostrarServicio runs, so an override cannot use it yet.
     */
    String id_mensajero = "";
    /**
     * The address the button posts to, and the txtReloadActivos value sent back with the reply.
     */
    String url_servicio = Webservices.URL_POSTULA_SERVICIO;
    /**
     * Empty here, so applying for a service does not ask the menu to reload the active list.
     */
    String reload_activos = "";
    /**
     * Blocks a second request while one is in flight; both response listeners reset it.
     */
    boolean send = false;

    @Override
    protected void onResume() {
        super.onResume();
        hiddeButtonNav();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which inflates the layout into the window configured
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_servicio);

        contGeneral = (RelativeLayout) findViewById(R.id.contGeneral);
        tvCliente = (TextView) findViewById(R.id.tvCliente);
        tvTelefono = (TextView) findViewById(R.id.tvTelefono);
        tvRecogida = (TextView) findViewById(R.id.tvRecogida);
        tvEntrega = (TextView) findViewById(R.id.tvEntrega);
        tvHora = (TextView) findViewById(R.id.tvHora);
        tvObservaciones = (TextView) findViewById(R.id.tvObservaciones);
        tvMetodoPago = (TextView) findViewById(R.id.tvMetodoPago);
        tvIdayvuelta = (TextView) findViewById(R.id.tvIdayvuelta);
        btnAccion = (AppCompatButton) findViewById(R.id.btnAccion);
        loadServicio = (ProgressBar) findViewById(R.id.loadServicio);
        // SRC_IN keeps the spinner's shape and replaces its colour with black.
        loadServicio.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.md_black_1000), PorterDuff.Mode.SRC_IN);

        Intent intent = getIntent();
        // The extra keys must match the ones the launching adapter puts into the intent.
        id_servicio = intent.getStringExtra("Id");
        tvCliente.setText(intent.getStringExtra("Cliente"));
        tvTelefono.setText(intent.getStringExtra("Telefono"));
        tvRecogida.setText(intent.getStringExtra("Recogida"));
        tvEntrega.setText(intent.getStringExtra("Entrega"));
        tvHora.setText(intent.getStringExtra("Hora"));
        tvObservaciones.setText(intent.getStringExtra("Observaciones"));
        tvMetodoPago.setText(intent.getStringExtra("txtMetodoPago"));
        // Hook for the fields whose keys or wording differ per screen; DetalleServicioActivo reads
        // other keys here.
        mostrarServicio(intent);

        sharedPreferences = getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
        id_mensajero = sharedPreferences.getString(getString(R.string.id_user), "");

        btnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while a request is in flight are ignored.
                if (!send) {
                    send = true;
                    enviarServicio(v);
                }
            }
        });

        hiddeButtonNav();
    }

    /**
     * The extras that this screen reads under its own keys: the round-trip marker and the button's
     * label.
     */
    protected void mostrarServicio(Intent intent) {
        // The key is spelled with a capital V here, unlike the subclass's "txtIdayvuelta".
        mostrarSi(tvIdayvuelta, intent.getStringExtra("txtIdayVuelta"));
        btnAccion.setText(intent.getStringExtra("Accion"));
    }

    /**
     * Shows the marker only for the exact value "Si", as AdapterHistorial does.
     */
    void mostrarSi(TextView marcador, String valor) {
        // The constant goes first, so a null extra gives GONE rather than throwing. Any other
        // spelling, such as "si", also hides the marker.
        marcador.setVisibility("Si".equals(valor) ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the service and courier ids, and returns the reply to MenuPrincipal. A network error
     * keeps this screen open.
     */
    private void enviarServicio(final View view) {
        loadServicio.setVisibility(View.VISIBLE);
        // Each tap builds its own queue, and clear() empties that queue's cache before the request
        // is added.
        queue = Volley.newRequestQueue(this);
        queue.getCache().clear();

        stringRequest = new StringRequest(Request.Method.POST, url_servicio,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply text counts as success: it goes back unchanged with RESULT_OK,
                        // and the menu decides what "A", "P", "C" or "X" mean. txtReload is always
                        // empty from this screen.
                        loadServicio.setVisibility(View.INVISIBLE);
                        send = false;
                        Intent data = new Intent();
                        data.putExtra("txtResponse", response);
                        data.putExtra("txtReload", "");
                        data.putExtra("txtReloadActivos", reload_activos);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the screen stays open and send is cleared, so the courier can tap
                // again. The alert is anchored on the tapped button's view.
                loadServicio.setVisibility(View.INVISIBLE);
                send = false;
                alerta(getString(R.string.alert_conexion), view);
                Log.i("ResultadoRegistroerror", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("txtServicio", id_servicio);
                map.put("txtMensajero", id_mensajero);
                return map;
            }
        };
        queue.add(stringRequest);
    }

    public void alerta(String mensaje, View view) {
        // Styles the snackbar as grey text on white, found through Material's snackbar_text id.
        Snackbar snackbar = Snackbar.make(view, mensaje, Snackbar.LENGTH_SHORT);
        View layout = snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.md_grey_600));
        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // setTextAlignment exists only from API 17; older versions centre the text through
        // gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        snackbar.show();
    }

    public void hiddeButtonNav() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
