/*
 * Fragment that shows the service history for a date range and the total paid in that range. Two
 * EditText fields open a date picker. Each pick stores the date twice, as dd/MM/yyyy in the field
 * and as yyyy-MM-dd in FechaInicio or FechaFin, and then calls getHistorial. getHistorial posts
 * the user id and both dates to the history web service. The response fills a one-column
 * RecyclerView, sums the setpago values into the total label and clears the host's
 * reload_historial flag. The host activity must be a MenuPrincipal, because the picker and
 * response code cast getActivity() to it.
 */
package co.com.syretro.superagil.Menu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Adapter.AdapterHistorial;
import co.com.syretro.superagil.InicioApp;
import co.com.syretro.superagil.MenuPrincipal;
import co.com.syretro.superagil.Model.HistorialModel;
import co.com.syretro.superagil.R;
import co.com.syretro.superagil.Webservices.Webservices;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Historial extends Fragment {

    /**
     * Inflated once and kept, so returning to this fragment reuses the same views and the dates
     * chosen before.
     */
    View view;

    EditText tvInicio,tvFin;

    public ImageView imgNoHistorial;
    public ProgressBar loadServicios;
    public RecyclerView rvServicios;

    /**
     * Captured when the fragment is created; the picker always opens on this date, not on the
     * dates currently chosen.
     */
    public final Calendar c = Calendar.getInstance();
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);

    /**
     * Pieces used to build the dd/MM/yyyy text shown in the date fields.
     */
    private static final String CERO = "0";
    private static final String BARRA = "/";
    private static final String DOS_PUNTOS = ":";

    /**
     * The range in yyyy-MM-dd form, sent as txtInicio and txtFin.
     */
    String FechaInicio = "",FechaFin = "";

    public TextView lblTotalHistorial;

    SharedPreferences sharedPreferences;
    RequestQueue queue;
    StringRequest stringRequest;

    String id_mensajero = "";

    List<HistorialModel> historialModels;
    AdapterHistorial adapterHistorial;
    GridLayoutManager gridLayoutManager;
    JSONArray jsonArray;
    JSONObject jsonObject;

    /**
     * Groups thousands and keeps up to two decimals; its output is post-processed in getHistorial.
     */
    DecimalFormat formatea = new DecimalFormat("###,###.##");

    public Historial() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Runs whenever a date dialog closes, whether a date was picked or the dialog was cancelled,
     * and calls hiddeButtonNav on the host. A pick also calls it directly in onDateSet.
     */
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            ((MenuPrincipal)getActivity()).hiddeButtonNav();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates the layout and sets both dates to today; later calls skip
        // this block and keep the earlier views and range.
        if (view == null) {

            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_historial, container, false);

            tvInicio = (EditText) view.findViewById(R.id.tvInicio);
            tvFin = (EditText) view.findViewById(R.id.tvFin);

            imgNoHistorial = (ImageView) view.findViewById(R.id.imgNoHistorial);
            loadServicios = (ProgressBar) view.findViewById(R.id.loadServicios);
            rvServicios = (RecyclerView) view.findViewById(R.id.rvServicios);

            lblTotalHistorial = (TextView)view.findViewById(R.id.lblTotalHistorial);

            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            rvServicios.setLayoutManager(gridLayoutManager);

            loadServicios.getIndeterminateDrawable().setColorFilter(getResources()
                    .getColor(R.color.md_black_1000), android.graphics.PorterDuff.Mode.SRC_IN);

            // The same day in two forms: yyyy-MM-dd for the request parameters, and dd-MM-yyyy
            // turned into dd/MM/yyyy for display.
            String fechaSql = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            String fechaNormal = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

            tvInicio.setText(fechaNormal.replace('-', '/'));
            tvFin.setText(fechaNormal.replace('-', '/'));
            FechaInicio = fechaSql;
            FechaFin = fechaSql;

        }

        // Listeners, preferences and the request run on every onCreateView, so each return to the
        // fragment reloads the history for the stored range.
        tvInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerFecha("Inicio");
            }
        });

        tvFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerFecha("Fin");
            }
        });

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);

        id_mensajero = sharedPreferences.getString(getString(R.string.id_user),"");

        // The list and the empty image stay hidden until getHistorial's response decides which one
        // to show.
        imgNoHistorial.setVisibility(View.INVISIBLE);
        rvServicios.setVisibility(View.INVISIBLE);

        getHistorial();

        return view;
    }

    /**
     * tipo selects which end of the range the chosen date replaces: "Inicio" sets the start, and
     * any other value sets the end.
     */
    private void obtenerFecha(final String tipo) {
        DatePickerDialog recogerFecha = new DatePickerDialog(getActivity(),R.style.my_dialog_theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                //Esta variable lo que realiza es aumentar en uno el mes ya que comienza en 0 = enero
                final int mesActual = month + 1;
                //Formateo el dia obtenido: antepone el 0 si son menores de 10
                String diaFormateado = (dayOfMonth < 10)? CERO + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                String mesFormateado = (mesActual < 10)? CERO + String.valueOf(mesActual):String.valueOf(mesActual);
                //Muestro la fecha con el formato deseado

                if (tipo.equals("Inicio")){
                    // For dayOfMonth 7 and month 10, mesActual is 11. The field shows "07/11/"
                    // followed by the year, and the request value is the year followed by
                    // "-11-07".
                    tvInicio.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);
                    FechaInicio = year + "-" + mesFormateado + "-" + diaFormateado;

                }else{
                    tvFin.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);
                    FechaFin = year + "-" + mesFormateado + "-" + diaFormateado;
                }

                ((MenuPrincipal)getActivity()).hiddeButtonNav();

                // A new pick reloads at once: the progress bar shows and both result views hide
                // until the response arrives.
                loadServicios.setVisibility(View.VISIBLE);
                rvServicios.setVisibility(View.INVISIBLE);
                imgNoHistorial.setVisibility(View.INVISIBLE);
                getHistorial();

            }
            //Estos valores deben ir en ese orden
            //Pero el mes es devuelto en el tipo número, es decir Enero = 0, Febrero = 1 y así...
            //Por eso cuando obtengamos el valor del mes necesitaremos sumarle 1

        },anio, mes, dia);
        //Muestro el widget
        recogerFecha.setOnDismissListener(mOnDismissListener);
        // The buttons are recolored after show() because getButton returns null until the dialog
        // has been created.
        recogerFecha.show();
        recogerFecha.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        recogerFecha.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);




    }

    public void getHistorial() {
        // The first call builds the queue; each call clears its cache before sending.
        if (queue == null) queue = Volley.newRequestQueue(InicioApp.getAppContext());
        queue.getCache().clear();

        stringRequest = new StringRequest(Request.Method.POST, Webservices.URL_HISTORIAL_MENSAJEROS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // GONE here, unlike INVISIBLE in the error path, so the progress bar gives up its
                // layout space after a parsed response.
                loadServicios.setVisibility(View.GONE);

                try {

                    jsonArray = new JSONArray(response);

                    // An empty array resets the total label to $0 and shows the empty image in
                    // place of the list.
                    if (jsonArray.length() > 0){

                        // Running int sum of setpago over every row in the response.
                        int totalServices = 0;

                        historialModels = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++){

                            jsonObject = jsonArray.getJSONObject(i);

                            historialModels.add(new HistorialModel(
                                    jsonObject.getString("serid"),
                                    jsonObject.getString("sercliente"),
                                    jsonObject.getString("serdirecrecogida"),
                                    jsonObject.getString("serdirecentrega"),
                                    jsonObject.getString("serhoraservicio"),
                                    jsonObject.getString("serobservaciones"),
                                    jsonObject.getString("serestado"),
                                    jsonObject.getInt("setpago"),
                                    jsonObject.getString("sergratis"),
                                    jsonObject.getString("seridavuelta")));

                            // setpago is read a second time for the total, so the total always
                            // matches the per-row payments passed to the models.
                            totalServices +=  jsonObject.getInt("setpago");

                        }

                        adapterHistorial = new AdapterHistorial(getActivity(),historialModels);
                        rvServicios.setAdapter(adapterHistorial);
                        rvServicios.setVisibility(View.VISIBLE);
                        imgNoHistorial.setVisibility(View.GONE);

                        // A total of 1250000 formats as 1,250,000 under a locale that groups with
                        // commas, and the replace turns it into 1.250.000.
                        String strPrice = formatea.format(totalServices).replace( ',', '.' );

                        lblTotalHistorial.setText("Total: $" + strPrice);


                    }else{

                        imgNoHistorial.setVisibility(View.VISIBLE);
                        rvServicios.setVisibility(View.INVISIBLE);

                        lblTotalHistorial.setText("Total: $0");

                    }

                    // The activity's reload flag is cleared only after a response that parses, if
                    // the fragment is still in it.
                    if (getActivity() != null && ((MenuPrincipal)getActivity()).reload_historial){
                        ((MenuPrincipal)getActivity()).reload_historial = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On error only the progress bar is hidden. The list and empty image stay hidden
                // as set before the request, the total label keeps its old text, and
                // reload_historial is left as it was.
                loadServicios.setVisibility(View.INVISIBLE);
                Log.i("ResultadoRegistroerror", "error");

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body; both dates go in yyyy-MM-dd form.
                Map<String, String> map = new HashMap<>();

                map.put("txtMensajero",id_mensajero);
                map.put("txtInicio",FechaInicio);
                map.put("txtFin",FechaFin);
                return map;
            }
        };

        queue.add(stringRequest);
    }




}
