/*
 * Shows the courier's pending services in a one-column list and reads each service's zone aloud
 * through the hosting MenuPrincipal. The list is fetched from a web service by a POST that carries
 * the courier id read from shared preferences. The first response starts a 10-second poll that
 * asks only for a count, and refetches the full list when that count differs from the list size.
 * The first non-empty list also starts two loops: a voice chain that speaks one zone every 3
 * seconds, and a 9-second cadence that starts a new round once the previous one has ended. All
 * loops share handlerCiclos, the list and the fields termino, cont_pos and cadencia_segundo, and
 * run until onDestroy removes them.
 */
package co.com.syretro.superagil.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.com.syretro.superagil.Adapter.AdapterSolicitudes;
import co.com.syretro.superagil.InicioApp;
import co.com.syretro.superagil.MenuPrincipal;
import co.com.syretro.superagil.Model.ServiciosModel;
import co.com.syretro.superagil.R;
import co.com.syretro.superagil.Webservices.Webservices;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Solicitudes extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{

    RecyclerView rvSolicitudes;

    GridLayoutManager gridLayoutManager;

    ImageView imgNoServices;

    /**
     * Replaced, not cleared, by each successful fetch; the voice chain and the count poll both
     * read whichever list is current.
     */
    List<ServiciosModel> serviciosModels = new ArrayList<>();

    AdapterSolicitudes adapterSolicitudes;

    JSONObject jsonObject;

    JSONArray jsonArray;

    public ProgressBar loadSolicitudes;

    public RelativeLayout contGeneral;

    SharedPreferences sharedPreferences;

    public String id_mensajero = "";

    RequestQueue queue;

    StringRequest stringRequest;

    /**
     * Holds the most recent voice runnable so the chain can remove it once the last zone is
     * spoken.
     */
    Runnable myRunnable;

    /**
     * Runs the polling and voice loops; onDestroy removes all they have queued.
     */
    final Handler handlerCiclos = new Handler();

    SwipeRefreshLayout swipe_layout;

    /**
     * Index of the next service to speak in the current round; reset to 0 at the end of a round,
     * or when a refetch has shrunk the list below it.
     */
    int cont_pos = 0;

    /**
     * True when no voice round is mid-chain; the cadence ticks only count while it is true.
     */
    boolean termino = true;

    /**
     * Idle ticks counted by cadenciaVoz since the last round started; a round starts on the tick
     * that finds it at 3.
     */
    int cadencia_segundo =  0;

    /**
     * Lets only the first response start the count poll, since every call of reloadCheckNewSer
     * adds another poll.
     */
    boolean yaReload = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicitudes, container, false);

        rvSolicitudes = (RecyclerView)view.findViewById(R.id.rvSolicitudes);
        gridLayoutManager = new GridLayoutManager(getActivity(),1);
        rvSolicitudes.setLayoutManager(gridLayoutManager);

        imgNoServices = (ImageView)view.findViewById(R.id.imgNoServices);

        loadSolicitudes = (ProgressBar)view.findViewById(R.id.loadSolicitudes);

        swipe_layout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);

        contGeneral = (RelativeLayout)view.findViewById(R.id.contGeneral);

        swipe_layout.setOnRefreshListener(this);

        loadSolicitudes.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.md_black_1000), PorterDuff.Mode.SRC_IN);

        // The list and the empty-state image both stay hidden until the first response decides
        // which one to show.
        imgNoServices.setVisibility(View.GONE);
        rvSolicitudes.setVisibility(View.GONE);

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_datos_user),
                Context.MODE_PRIVATE);

        // If no user id is stored, an empty id is sent as is.
        id_mensajero = sharedPreferences.getString(getString(R.string.id_user),"");

        // The polling and voice loops start only from this request's response, never from here.
        getServiciosPendientes();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting poll, cadence and voice runnables would keep firing
        // after the fragment is destroyed.
        handlerCiclos.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped by either response listener of getServiciosPendientes.
        loadSolicitudes.setVisibility(View.VISIBLE);
        getServiciosPendientes();
    }

    // Every 10 seconds checks whether the number of pending services has changed
    public void reloadCheckNewSer() {

        // The runnable reposts itself until onDestroy removes it, so every call adds another
        // 10-second poll.
        handlerCiclos.postDelayed(new Runnable() {
            public void run() {

                Log.i("ReloadCont","Entra");

                getCantSerVali();

                handlerCiclos.postDelayed(this, 10000 );
            }
        }, 10000);
    }

    // Every 9 seconds; once a voice round has finished, starts a new one every fourth tick
    public void cadenciaVoz() {

        handlerCiclos.postDelayed(new Runnable() {
            public void run() {

                // While a round is still chaining, termino is false and the tick is skipped
                // without counting. Example: ticks at 9, 18 and 27 seconds raise cadencia_segundo
                // to 1, 2 and 3, and the tick at 36 seconds finds 3, resets it and starts a round.
                if (termino) {

                    // Rounds begin at the first service.
                    cont_pos = 0;

                    if (cadencia_segundo >= 3) {

                        cadencia_segundo = 0;

                        repeatVozServicio();
                    } else {
                        cadencia_segundo++;
                    }

                }

                handlerCiclos.postDelayed(this, 9000 );
            }
        }, 9000);
    }

    public void repeatVozServicio() {

        // With an empty list nothing is posted and termino stays true, so the cadence tries again
        // after four more idle ticks.
        if (serviciosModels.size() > 0) {

            // Each step runs 3 seconds after the previous one. For three services, zones are
            // spoken 3, 6 and 9 seconds after the call; the first two steps leave termino false
            // and repost, and the third resets cont_pos and leaves termino true.
            handlerCiclos.postDelayed(myRunnable = new Runnable() {
                public void run() {
                    try {

                        // Every path that ends the chain leaves the round finished, so the next
                        // cadence tick can start another.
                        termino = true;

                        if (serviciosModels.size() > 0) {

                            // The list may have been replaced by a shorter one during the round;
                            // an index past its end resets cont_pos and ends the chain with
                            // termino true.
                            if (cont_pos < serviciosModels.size()) {

                                // A service with an empty zone is passed over in silence, and
                                // cont_pos still advances.
                                if (!serviciosModels.get(cont_pos).getZona().isEmpty()) {

                                    // While MenuPrincipal reports the repeat as paused or the
                                    // requests view as not showing, speaking is skipped but the
                                    // index still advances.
                                    if (!((MenuPrincipal)getActivity()).pause_repeat && ((MenuPrincipal)getActivity()).view_solicitudes) {
                                        // With text-to-speech enabled, the zone is spoken after a
                                        // fixed word; otherwise a clip is played whose file name
                                        // is the trimmed zone plus .mp3.
                                        if (((MenuPrincipal)getActivity()).tts_enabled) {
                                            ((MenuPrincipal)getActivity()).playServicio("Mensajero " + serviciosModels.get(cont_pos).getZona());
                                        } else {
                                                ((MenuPrincipal) getActivity()).playVoiceGoogle(serviciosModels.get(cont_pos).getZona().trim() + ".mp3");
                                        }
                                    }
                                }

                                cont_pos++;

                                if (cont_pos >= serviciosModels.size()) {

                                    cont_pos = 0;

                                    handlerCiclos.removeCallbacks(myRunnable);

                                } else {
                                    termino = false;
                                    handlerCiclos.postDelayed(this, 3000);
                                }

                            } else {
                                cont_pos = 0;
                            }
                        }

                    } catch (Exception e ) {
                        // An exception ends the chain without reposting; termino was set true at
                        // the start of the step, so the cadence can still start a new round.
                        Toast.makeText(getActivity(),"Error al reproducir audio",Toast.LENGTH_SHORT).show();
                    }
                }
            }, 3000);//3seconds
        }
    }


    public void getCantSerVali() {

        // The queue is built once, from the application context, and shared by both requests.
        if (queue == null) queue = Volley.newRequestQueue(InicioApp.getAppContext());

        // Volley's cache is cleared before each request.
        queue.getCache().clear();

        stringRequest =new StringRequest(Request.Method.POST, Webservices.URL_GET_SER_VALI_CANT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The server answers with a bare number that is compared against the current list
                // size. For example, a reply of 4 while 3 services are shown triggers a full
                // refetch with the spinner visible; a matching count is only logged.
                if (Integer.parseInt(response) != serviciosModels.size()) {
                    loadSolicitudes.setVisibility(View.VISIBLE);
                    getServiciosPendientes();
                } else {
                    Log.i("ResVali","Iguales");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only hides the spinner; the poll keeps running and tries again 10
                // seconds later.
                loadSolicitudes.setVisibility(View.INVISIBLE);
                Log.i("ResultadoRegistroerror", "error");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String ,String>();
                // Both requests identify the courier only by this one form field.
                parametros.put("txtMensajero",id_mensajero);
                return parametros;
            }
        };

        queue.add(stringRequest);
    }

    public void getServiciosPendientes() {

        if (queue == null) queue = Volley.newRequestQueue(InicioApp.getAppContext());

        queue.getCache().clear();

        stringRequest =new StringRequest(Request.Method.POST, Webservices.URL_GET_SERVICIOS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The fragment may have left its activity while the request was out.
                if (getActivity() == null) return;

                loadSolicitudes.setVisibility(View.INVISIBLE);
                swipe_layout.setRefreshing(false);

                    try {

                        jsonArray = new JSONArray(response);

                        // A fresh list is built, so an empty reply leaves the list at size 0 for
                        // the voice chain and the count poll.
                        serviciosModels = new ArrayList<>();

                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = jsonArray.getJSONObject(i);

                                serviciosModels.add(new ServiciosModel(
                                        jsonObject.getString("serid"),
                                        jsonObject.getString("sercliente"),
                                        jsonObject.getString("sertelefono"),
                                        jsonObject.getString("serdirecrecogida"),
                                        jsonObject.getString("serdirecentrega"),
                                        jsonObject.getString("serhoraservicio"),
                                        jsonObject.getString("serobservaciones"),
                                        jsonObject.getString("serlatitudrecogida"),
                                        jsonObject.getString("serlongitudrecogida"),
                                        jsonObject.getString("serlatitudentrega"),
                                        jsonObject.getString("serlongitudentrega"),
                                        jsonObject.getString("serdistancia"),
                                        jsonObject.getString("serciudad"),
                                        jsonObject.getString("serMetodoPago"),
                                        jsonObject.getString("serzona"),
                                        jsonObject.getString("bloqueo"),
                                        jsonObject.getString("seridayvuelta")));

                            }

                            // The adapter is rebuilt on each load and is handed this fragment
                            // along with the new list.
                            adapterSolicitudes = new AdapterSolicitudes(getActivity(),serviciosModels,Solicitudes.this);

                            rvSolicitudes.setAdapter(adapterSolicitudes);

                            rvSolicitudes.setVisibility(View.VISIBLE);

                            imgNoServices.setVisibility(View.GONE);

                            // The load_repeat flag lives on MenuPrincipal, so the voice chain and
                            // cadence start only on the first non-empty load it sees; later loads
                            // just swap the list the loops read.
                            if (!((MenuPrincipal)getActivity()).load_repeat) {

                                termino = true;

                                ((MenuPrincipal)getActivity()).load_repeat = true;

                                repeatVozServicio();

                                cadenciaVoz();

                            }

                            // A successful non-empty load clears any pause set on the activity.
                            if (((MenuPrincipal)getActivity()).pause_repeat) ((MenuPrincipal)getActivity()).pause_repeat = false;

                        } else {
                            // The voice loops, if already running, find the list empty and speak
                            // nothing.
                            imgNoServices.setVisibility(View.VISIBLE);
                            rvSolicitudes.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // Malformed JSON or a missing key is only logged; serviciosModels keeps
                        // whatever was built before the failure, while the view keeps its previous
                        // adapter.
                        e.printStackTrace();
                    }

                // This also runs after a parse failure, so the count poll starts with the first
                // response of any content.
                if (!yaReload) {
                    yaReload = true;
                    reloadCheckNewSer();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch does not start the count poll, because only the success listener
                // starts it.
                loadSolicitudes.setVisibility(View.INVISIBLE);
                swipe_layout.setRefreshing(false);
                Log.i("ResultadoRegistroerror", "error");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String ,String>();
                parametros.put("txtMensajero",id_mensajero);
                return parametros;
            }
        };

        queue.add(stringRequest);
    }

}
