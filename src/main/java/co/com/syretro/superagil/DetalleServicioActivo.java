package co.com.syretro.superagil;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.com.syretro.superagil.Webservices.Webservices;

import java.text.DecimalFormat;

/**
 * Shows one of the courier's active services that AdapterActivos sends, and finishes it. The reply
 * ("X" when finished) goes back to MenuPrincipal.onActivityResult with txtReloadActivos "Si", so
 * the menu reloads the active list and marks the history for reload.
 */
public class DetalleServicioActivo extends PostulaServicio {

    DecimalFormat formatea = new DecimalFormat("###,###.##");

    {
        url_servicio = Webservices.URL_FINALIZA_SERVICIO;
        reload_activos = "Si";
    }

    @Override
    protected void mostrarServicio(Intent intent) {
        // This screen's extras use a lower-case v in "txtIdayvuelta".
        mostrarSi(tvIdayvuelta, intent.getStringExtra("txtIdayvuelta"));

        TextView tvEstado = (TextView) findViewById(R.id.tvEstado);
        tvEstado.setText("Estado: " + intent.getStringExtra("Estado"));
        tvEstado.setVisibility(View.VISIBLE);

        // Formatted as AdapterHistorial formats a service's value: 25000 shows as "25.000".
        TextView tvValorServicio = (TextView) findViewById(R.id.tvValorServicio);
        String tvValorSer = formatea.format(intent.getIntExtra("tvValorSer", 0)).replace(',', '.');
        tvValorServicio.setText("Valor del servicio: $" + tvValorSer);
        tvValorServicio.setVisibility(View.VISIBLE);

        TextView tvGratis = (TextView) findViewById(R.id.tvGratis);
        tvGratis.setText("GRATIS (Valor tarifa m\u00ednima, cobrar excedente)");
        mostrarSi(tvGratis, intent.getStringExtra("txtGratis"));

        btnAccion.setText("Finalizar servicio");
    }
}
