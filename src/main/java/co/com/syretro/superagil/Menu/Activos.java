/*
 * Fragment that lists active services for the user id stored under R.string.id_user. On creation
 * it reads that id from shared preferences and posts it to the active-services web service. It
 * then fills a one-column RecyclerView from the returned JSON array, or shows an empty-state
 * image. A pull-to-refresh repeats the same request through getServiciosActivos, which builds a
 * new adapter each time. Both response callbacks hide the progress bar and stop the swipe
 * indicator, so a load ends the same way whether it succeeds or fails.
 */
package co.com.syretro.superagil.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.com.syretro.superagil.Adapter.AdapterActivos;
import co.com.syretro.superagil.InicioApp;
import co.com.syretro.superagil.Model.ActivosModel;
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

public class Activos extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView rvSolicitudes;
    ImageView imgNoServices;
    public ProgressBar loadSolicitudes;
    SwipeRefreshLayout swipe_layout;

    SharedPreferences sharedPreferences;
    RequestQueue queue;
    StringRequest stringRequest;

    /**
     * Sent as txtMensajero. It is empty if the preference is missing, and the request still goes
     * out with that empty value.
     */
    String id_mensajero = "";

    List<ActivosModel> activosModels;
    AdapterActivos adapterActivos;
    GridLayoutManager gridLayoutManager;
    /**
     * Kept as fields and overwritten by every response; only read inside onResponse.
     */
    JSONArray jsonArray;
    JSONObject jsonObject;

    public Activos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activos, container, false);

        rvSolicitudes = (RecyclerView)view.findViewById(R.id.rvSolicitudes);
        // A span count of 1 makes the grid a single vertical list.
        gridLayoutManager = new GridLayoutManager(getActivity(),1);
        rvSolicitudes.setLayoutManager(gridLayoutManager);

        imgNoServices = (ImageView)view.findViewById(R.id.imgNoServices);
        loadSolicitudes = (ProgressBar) view.findViewById(R.id.loadSolicitudes);

        swipe_layout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        swipe_layout.setOnRefreshListener(this);


        loadSolicitudes.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.md_black_1000), android.graphics.PorterDuff.Mode.SRC_IN);

        // The list and the empty image both start hidden, so only the progress bar shows until the
        // first response decides which one appears.
        imgNoServices.setVisibility(View.GONE);
        rvSolicitudes.setVisibility(View.GONE);

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);

        id_mensajero = sharedPreferences.getString(getString(R.string.id_user),"");

        getServiciosActivos();


        return view;
    }

    public void getServiciosActivos() {
        // The first load builds the queue, and each load clears its cache, so a refresh never
        // shows a stored response.
        if (queue == null) queue = Volley.newRequestQueue(InicioApp.getAppContext());
        queue.getCache().clear();

        stringRequest = new StringRequest(Request.Method.POST, Webservices.URL_GET_SERVICIOS_ACTIVOS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loadSolicitudes.setVisibility(View.INVISIBLE);
                swipe_layout.setRefreshing(false);

                try {

                    // A malformed body, a missing key or a non-integer sertotaltarifa throws
                    // JSONException and drops the whole response. The views then keep their
                    // previous visibility, which on the first load means neither the list nor the
                    // empty image shows.
                    jsonArray = new JSONArray(response);

                    if (jsonArray.length() > 0){

                        // A new list and adapter are built on every load, so refreshed data
                        // replaces the old rows instead of appending to them.
                        activosModels = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++){

                            jsonObject = jsonArray.getJSONObject(i);

                            activosModels.add(new ActivosModel(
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
                                    jsonObject.getString("serestado"),
                                    jsonObject.getString("seridcliente"),
                                    jsonObject.getInt("sertotaltarifa"),
                                    jsonObject.getString("seridayvuelta"),
                                    jsonObject.getString("sergratis")

                            ));

                        }

                        adapterActivos = new AdapterActivos(getActivity(),activosModels);
                        rvSolicitudes.setAdapter(adapterActivos);
                        rvSolicitudes.setVisibility(View.VISIBLE);
                        imgNoServices.setVisibility(View.GONE);



                    }else{

                        // An empty array shows the empty-state image in place of the list.
                        imgNoServices.setVisibility(View.VISIBLE);
                        rvSolicitudes.setVisibility(View.GONE);


                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadSolicitudes.setVisibility(View.INVISIBLE);
                swipe_layout.setRefreshing(false);
                Log.i("ResultadoRegistroerror", "error");

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("txtMensajero",id_mensajero);

                return map;
            }
        };

        queue.add(stringRequest);
    }

    @Override
    public void onRefresh() {
        // The swipe indicator is already showing; the progress bar is shown as well, and both
        // response callbacks hide it again.
        loadSolicitudes.setVisibility(View.VISIBLE);
        getServiciosActivos();
    }
}
