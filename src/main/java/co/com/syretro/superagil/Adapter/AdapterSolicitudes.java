/*
 * Lists open service requests and lets the courier apply for one or open its details. Tapping
 * accept shows a confirmation dialog, but only when the request is not blocked. Confirming posts
 * the application on a worker thread, and the exact reply decides which Snackbar appears and
 * whether the lists reload. The fragment passed in supplies the courier id, the loading indicator
 * and the pending-list reload. The hosting activity, which must be a MenuPrincipal, supplies the
 * Snackbar anchor, the tabs and the active-list reload. A second Volley-based path posts the same
 * form and handles the same replies.
 */
package co.com.syretro.superagil.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.InicioApp;
import co.com.syretro.superagil.Menu.Solicitudes;
import co.com.syretro.superagil.MenuPrincipal;
import co.com.syretro.superagil.Model.ServiciosModel;
import co.com.syretro.superagil.PostulaServicio;
import co.com.syretro.superagil.R;
import co.com.syretro.superagil.Webservices.Webservices;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterSolicitudes extends RecyclerView.Adapter<AdapterSolicitudes.AdapterSolicitudesViewHolder> {

    Context context;
    /**
     * Shared with the worker thread: both the request body and the UI callbacks read the courier
     * id and the loading view from it.
     */
    Solicitudes solicitudesFra;
    List<ServiciosModel> serviciosModels;
    /**
     * Both fields are set only by postulaServicio, which replaces them on each call.
     */
    RequestQueue queue;
    StringRequest stringRequest;
    /**
     * Set while an application is in flight. The HTTP path and both Volley listeners set it back
     * to false.
     */
    boolean send_ser = false;

    public AdapterSolicitudes(Context context, List<ServiciosModel> serviciosModels, Solicitudes solicitudesFra) {
        this.context = context;
        this.serviciosModels = serviciosModels;
        this.solicitudesFra = solicitudesFra;
    }

    @NonNull
    @Override
    public AdapterSolicitudesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_servicios, parent, false);
        AdapterSolicitudesViewHolder viewHolder = new AdapterSolicitudesViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterSolicitudesViewHolder holder, int position) {
        final ServiciosModel serviciosModelList = serviciosModels.get(position);
        holder.tvCliente.setText(serviciosModelList.getCliente());
        holder.tvRecogida.setText(serviciosModelList.getRecogida());
        holder.tvEntrega.setText(serviciosModelList.getEntrega());
        holder.tvHora.setText(serviciosModelList.getHora());
        holder.btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value "No" opens the dialog; with any other value the tap does
                // nothing, and a null value throws.
                if (serviciosModelList.getBloqueo().equals("No")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Esta seguro que desea postularse a este servicio?").setTitle("¡Alerta!")
                            .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The indicator is shown even when an application is already
                                    // running and no new one starts; it is hidden when the running
                                    // one finishes.
                                    solicitudesFra.loadSolicitudes.setVisibility(View.VISIBLE);
                                    // The flag is checked and set before the call, so a second
                                    // confirm cannot send a duplicate postulation. The request
                                    // runs on a worker thread, off the UI thread.
                                    if (!send_ser) {
                                        send_ser = true;
                                        new Thread(new Runnable() {
                                            public void run() {
                                                postulaServicioHttp(serviciosModelList.getId());
                                            }
                                        }).start();
                                    }
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                    dialog.dismiss();
                                }
                            });
                    // Create the AlertDialog object
                    AlertDialog dialog = builder.create();
                    // The window is kept non-focusable while it is shown, so the immersive flags
                    // on its decor view take effect before the dialog has focus. Focus is given
                    // back after show() so the buttons still respond.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        });
        holder.btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Accion" is always "Aceptar" here; the details screen returns to MenuPrincipal
                // under request code 1.
                Intent intent = new Intent(context, PostulaServicio.class);
                intent.putExtra("Id", serviciosModelList.getId());
                intent.putExtra("Cliente", serviciosModelList.getCliente());
                intent.putExtra("Recogida", serviciosModelList.getRecogida());
                intent.putExtra("Entrega", serviciosModelList.getEntrega());
                intent.putExtra("Hora", serviciosModelList.getHora());
                intent.putExtra("Telefono", serviciosModelList.getTelefono());
                intent.putExtra("LatR", serviciosModelList.getLat_r());
                intent.putExtra("LonR", serviciosModelList.getLong_r());
                intent.putExtra("LatE", serviciosModelList.getLat_e());
                intent.putExtra("LonE", serviciosModelList.getLong_e());
                intent.putExtra("Observaciones", serviciosModelList.getObservaciones());
                intent.putExtra("Accion", "Aceptar");
                intent.putExtra("txtIdayVuelta", serviciosModelList.getIdayvuelta());
                intent.putExtra("txtMetodoPago", serviciosModelList.getMetodo_pago());
                ((MenuPrincipal)context).startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Posts the service id and this courier's id as a form body, synchronously on the calling
     * worker thread. The outcome is decided by an exact match on the whole response body, and
     * shown on the UI thread.
     */
    public void postulaServicioHttp(String id_servicio) {
        URL url;
        HttpURLConnection urlConnection;
        // Stays empty on a non-200 status or any exception, and the UI step treats an empty result
        // as an error.
        String responseText = "";

        HashMap<String, String> postDataParams=new HashMap<>();
        postDataParams.put("txtServicio", id_servicio);
        // The courier id is read from the fragment when the request is sent, not when the adapter
        // is built.
        postDataParams.put("txtMensajero", solicitudesFra.id_mensajero);

        try {
            url = new URL(Webservices.URL_POSTULA_SERVICIO);
            urlConnection = (HttpURLConnection) url.openConnection();
            // A read or connect timeout of 15 seconds each throws, and the exception leaves the
            // result empty.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            // The body is form-encoded UTF-8. Closing the writer and the stream finishes it before
            // getResponseCode sends the request and waits for the reply.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();
            int responseCode=urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String temp;

                // readLine drops line breaks, so a reply of "A" followed by a newline still
                // compares equal to "A".
                while ((temp = bufferedReader.readLine()) != null) {
                    responseText += temp;
                }
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared on the worker thread before the UI step runs, so a new confirmation
        // may start while this result is still being shown.
        send_ser = false;

        // The result is copied to a final local for the Runnable. Views may only be touched on the
        // main thread, so the result is shown through runOnUiThread.
        final String resultado = responseText;
        ((MenuPrincipal)context).runOnUiThread(new Runnable() {
            public void run() {
                solicitudesFra.loadSolicitudes.setVisibility(View.INVISIBLE);
                // Any other non-empty reply only hides the indicator and shows no message.
                if (resultado.isEmpty()) {
                    alerta("Error, intentelo de nuevo.", ((MenuPrincipal)context).contViewP);
                } else if (resultado.equals("A")) {
                    // On success, the pending and active lists are reloaded and the second tab is
                    // selected. getTabAt(1) requires at least two tabs. The pending list is this
                    // adapter's fragment, whichever tab the courier moved to meanwhile.
                    alerta("Servicio asignado exitosamente.", ((MenuPrincipal)context).contViewP);
                    solicitudesFra.getServiciosPendientes();
                    ((MenuPrincipal)context).tabLayout.getTabAt(1).select();
                    ((MenuPrincipal)context).reloadActivosUser();
                } else if (resultado.equals("P")) {
                    alerta("El servicio ya fue asignado a otro mensajero.", ((MenuPrincipal)context).contViewP);
                } else if (resultado.equals("C")) {
                    alerta("El servicio fue cancelado.", ((MenuPrincipal)context).contViewP);
                }
            }
        });
    }
    /**
     * Joins each pair as key=value with "&" between them; ids 12 and 7 give
     * "txtServicio=12&txtMensajero=7" or the two pairs in the other order, as HashMap iteration
     * dictates.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            // URLEncoder applies form encoding, so spaces become "+" and reserved characters
            // become %XX escapes.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Posts the same form as postulaServicioHttp through a new Volley queue built on the
     * application context; Volley calls both listeners on the main thread.
     */
    public void postulaServicio(final String id_servicio) {
        queue = Volley.newRequestQueue(InicioApp.getAppContext());
        // Clears the queue's cache so a cached reply is never reused.
        queue.getCache().clear();
        stringRequest = new StringRequest(Request.Method.POST, Webservices.URL_POSTULA_SERVICIO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        send_ser = false;
                        // The pending list reloads before the reply is checked, so it refreshes
                        // even when the service was taken or cancelled.
                        solicitudesFra.getServiciosPendientes();
                        if (response.equals("A")) {
                            alerta("Servicio asignado exitosamente.", ((MenuPrincipal)context).contViewP);
                            ((MenuPrincipal)context).reloadPendientes();
                            ((MenuPrincipal)context).tabLayout.getTabAt(1).select();
                            ((MenuPrincipal)context).reloadActivosUser();
                        } else if (response.equals("P")) {
                            alerta("El servicio ya fue asignado a otro mensajero.", ((MenuPrincipal)context).contViewP);
                        } else if (response.equals("C")) {
                            alerta("El servicio fue cancelado.", ((MenuPrincipal)context).contViewP);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network failure or non-success status lands here and shows the
                        // generic connection message.
                        send_ser = false;
                        alerta(context.getString(R.string.alert_conexion), ((MenuPrincipal)context).contViewP);
                        Log.i("ResultadoRegistroerror", "error");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("txtServicio", id_servicio);
                params.put("txtMensajero", solicitudesFra.id_mensajero);
                return params;
            }
        };
        // With a maximum retry count of -1, DefaultRetryPolicy reports a failure after the first
        // attempt instead of retrying.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Shows a short white Snackbar with grey, centred text, anchored to the given view; it must be
     * called on the main thread.
     */
    public void alerta(String mensaje, View view) {
        Snackbar snackbar = Snackbar.make(view,mensaje,Snackbar.LENGTH_SHORT);
        View snackView = snackbar.getView();
        // snackbar_text is the Material library's id for the Snackbar's message view.
        TextView txt1 = (TextView) snackView.findViewById(R.id.snackbar_text);
        txt1.setTextColor(context.getResources().getColor(R.color.md_grey_600));
        snackView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Text alignment exists only from API 17, so older devices centre the text with gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            txt1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            txt1.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    @Override
    public int getItemCount() {
        return serviciosModels.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets text and listeners.
     */
    public class AdapterSolicitudesViewHolder extends RecyclerView.ViewHolder {

        CardView contGeneral;
        TextView tvCliente, tvRecogida, tvEntrega, tvHora;
        AppCompatButton btnAceptar, btnVer;

        public AdapterSolicitudesViewHolder(@NonNull View itemView) {
            super(itemView);

            contGeneral = (CardView) itemView.findViewById(R.id.contGeneral);
            tvCliente = (TextView) itemView.findViewById(R.id.tvCliente);
            tvRecogida = (TextView) itemView.findViewById(R.id.tvRecogida);
            tvEntrega = (TextView) itemView.findViewById(R.id.tvEntrega);
            tvHora = (TextView) itemView.findViewById(R.id.tvHora);
            btnAceptar = (AppCompatButton) itemView.findViewById(R.id.btnAceptar);
            btnVer = (AppCompatButton) itemView.findViewById(R.id.btnVer);
        }
    }
}
