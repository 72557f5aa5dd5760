/*
 * Signs a user in: checks the document number and password fields, posts them with the Firebase
 * messaging token to the login web service, and on an active account saves the returned profile to
 * private SharedPreferences before opening MenuPrincipal. The send flag lets only one request be
 * pending at a time and is reset by both the success and error callbacks. The screen stays full
 * screen and immersive, and hiddeButtonNav is applied again on resume and on touches.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import co.com.syretro.superagil.Webservices.Webservices;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    ProgressBar loadInfo;
    JSONObject jsonObject;
    JSONArray jsonArray;

    /**
     * True while a login request is in flight; the click handler ignores further taps until a
     * callback clears it.
     */
    boolean send = false;
    EditText tvCedula, tvPassword;
    AppCompatButton btnIngresar;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    RequestQueue queue;
    StringRequest stringRequest;
    /**
     * Stays empty until the token task succeeds, so a login sent earlier carries an empty token.
     */
    String token_firebase = "";
    private static final String TAG = "Login";

    @Override
    protected void onResume() {
        super.onResume();
        hiddeButtonNav();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        //loading
        loadInfo = (ProgressBar) findViewById(R.id.loadInfo);
        loadInfo.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.md_black_1000), PorterDuff.Mode.SRC_IN);

        tvCedula = (EditText) findViewById(R.id.tvCedula);
        tvPassword = (EditText) findViewById(R.id.tvPassword);
        btnIngresar = (AppCompatButton) findViewById(R.id.btnIngresar);

        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank fields only raise an alert. The spinner is shown on every valid tap, even
                // one dropped because a request is already pending.
                if (!tvCedula.getText().toString().isEmpty() && !tvPassword.getText().toString().isEmpty()) {
                    loadInfo.setVisibility(View.VISIBLE);
                    if (!send) {
                        send = true;
                        // The values are trimmed before sending, but the emptiness check above
                        // uses the untrimmed text, so a field of spaces passes it.
                        IngresarLogin(tvCedula.getText().toString().trim(), tvPassword.getText().toString().trim(), v);
                    }
                } else {
                    alerta(getString(R.string.alerta_datos),v);
                }
            }
        });


        //Obteniendo tocken firebase
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the token stays empty and login still works, only without a token.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Log.d(TAG, "FCM registration token received");
                token_firebase = token;
            }
        });

        hiddeButtonNav();

    }

    private void IngresarLogin(final String documento, final String password, final View view) {

        // The first attempt creates the queue, and each clears its cache, so no cached login
        // response is reused.
        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.getCache().clear();

        stringRequest = new StringRequest(Request.Method.POST, Webservices.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadInfo.setVisibility(View.INVISIBLE);
                        try {
                            jsonArray = new JSONArray(response);
                            //Resultado de Obtener DATA
                            if (jsonArray.length() > 0) {
                                // Only the first element is read. Any other Estado than "A" counts
                                // as inactive, and an empty array as wrong credentials.
                                jsonObject = jsonArray.getJSONObject(0);
                                if (jsonObject.getString("Estado").equals("A")) {
                                    // commit writes the values synchronously, so the profile and
                                    // the session marker are stored before the next screen opens.
                                    sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
                                    editor = sharedPreferences.edit();
                                    editor.putString(getString(R.string.id_user), jsonObject.getString("Id"));
                                    editor.putString(getString(R.string.name_user), jsonObject.getString("Nombre"));
                                    editor.putString(getString(R.string.tel_user), jsonObject.getString("Telefono"));
                                    editor.putString(getString(R.string.foto_user), jsonObject.getString("Foto"));
                                    editor.putString(getString(R.string.ciud_user), jsonObject.getString("Ciudad"));
                                    editor.putString(getString(R.string.docu_user), jsonObject.getString("Documento"));
                                    editor.putString(getString(R.string.session), "Success");
                                    editor.commit();
                                    screenMain();
                                } else {
                                    alerta("Error, su cuenta se encuentra inactiva.", view);
                                }
                            } else{
                                alerta("Error, verifique sus datos", view);
                            }
                        } catch (JSONException e) {
                            // A missing key throws here as well as malformed JSON, so both are
                            // shown to the user as a connection alert.
                            e.printStackTrace();
                            alerta(getString(R.string.alert_conexion), view);
                        }
                        // This is reached on every branch, including after screenMain, so another
                        // tap can send a new request.
                        send = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadInfo.setVisibility(View.INVISIBLE);
                // The flag is cleared for network and HTTP errors too; without this the button
                // would stay locked for good.
                send = false;
                alerta(getString(R.string.alert_conexion), view);
                Log.i("ResultadoRegistroerror", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these form fields when it builds the request body, so
                // token_firebase is read at send time, not when the request was created.
                Map<String, String> map = new HashMap<String, String>();
                map.put("txtDocumento", documento);
                map.put("txtPassword", password);
                map.put("txtTokenUsuario", token_firebase);
                return map;
            }
        };
        queue.add(stringRequest);
    }


    //DisMiss Teclado
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while a view has focus hides the keyboard and restores the immersive flags,
        // which the keyboard can disturb. The event is still passed on, so the touch works as
        // usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            hiddeButtonNav();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void alerta(String mensaje, View view) {

        Snackbar snackbar = Snackbar.make(view, mensaje, Snackbar.LENGTH_SHORT);
        // Get the Snackbar's layout view
        View layout = snackbar.getView();
        // snackbar_text is the Material Snackbar's own message view, used here to recolour the
        // text grey on a white bar.
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.md_grey_600));
        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // setTextAlignment exists only from API 17, so older devices centre the text with gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        snackbar.show();
    }


    public void screenMain() {
        startActivity(new Intent(this, MenuPrincipal.class));
        // finish removes the login screen from the back stack, so Back from the menu does not
        // return here.
        finish();
    }

    public void hiddeButtonNav() {
        View decorView = getWindow().getDecorView();
        // With plain IMMERSIVE (not sticky) a swipe brings the bars back and clears these flags,
        // which is why they are set again on resume and on touches.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
    }

}
