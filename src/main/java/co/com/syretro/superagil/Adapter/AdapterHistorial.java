/*
 * Shows the courier's past services as a read-only list, one card per model entry. Each bind fills
 * the card's text and switches the optional parts on or off: notes, the free-service banner and
 * the round-trip marker. Every optional part is set both ways on each bind, because a recycled
 * card still carries the state of the row it showed before. The fee is formatted with grouping and
 * then shown with dots as separators.
 */
package co.com.syretro.superagil.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Model.HistorialModel;
import co.com.syretro.superagil.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterHistorial extends RecyclerView.Adapter<AdapterHistorial.AdapterHistorialViewHolder> {

    Context context;
    List<HistorialModel> historialModels;
    /**
     * One formatter is shared by every row: it groups thousands, keeps at most two decimals and
     * drops trailing zeros.
     */
    DecimalFormat formatea = new DecimalFormat("###,###.##");

    public AdapterHistorial(Context context, List<HistorialModel> historialModels) {
        this.context = context;
        this.historialModels = historialModels;
    }

    @NonNull
    @Override
    public AdapterHistorialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_historial, parent, false);
        AdapterHistorialViewHolder viewHolder = new AdapterHistorialViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterHistorialViewHolder holder, int position) {
        HistorialModel historialModel = historialModels.get(position);
        holder.tvCliente.setText(historialModel.getCliente());
        holder.tvEntrega.setText(historialModel.getEntrega());
        holder.tvRecogida.setText(historialModel.getRecogida());
        // getObservaciones must not be null. An empty string hides both the title label and the
        // text; a recycled row shows them again for notes.
        if (historialModel.getObservaciones().isEmpty()) {
            holder.lblTitulo.setVisibility(View.GONE);
            holder.lblObservaciones.setVisibility(View.GONE);
        } else {
            holder.lblTitulo.setVisibility(View.VISIBLE);
            holder.lblObservaciones.setVisibility(View.VISIBLE);
            holder.lblObservaciones.setText(historialModel.getObservaciones());
        }
        holder.tvHora.setText(historialModel.getHora());
        holder.lblEstado.setText(historialModel.getEstado());
        // Only the exact, case-sensitive value "Si" shows the banner; any other value hides it,
        // and a null value throws here.
        if (historialModel.getGratis().equals("Si")) {
            holder.tvGratis.setVisibility(View.VISIBLE);
            holder.tvGratis.setText("GRATIS (Valor tarifa m\u00ednima, cobrar excedente)");
        } else {
            holder.tvGratis.setVisibility(View.GONE);
        }
        // Where the grouping symbol is a comma, a fee of 15000 formats as "15,000" and becomes
        // "15.000"; a fee of 2500.5 gives "2,500.5".
        String tvValorSer = formatea.format(historialModel.getPago()).replace(',', '.');
        holder.tvValorServicio.setText("Valor del servicio: $"+tvValorSer);
        // As with the free banner, only "Si" shows the marker, and the else branch hides it again
        // on a recycled card.
        if (historialModel.getIdayvuelta().equals("Si")) {
            holder.tvIdayvuelta.setVisibility(View.VISIBLE);
        } else {
            holder.tvIdayvuelta.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return historialModels.size();
    }

    /**
     * Caches the card's views once, so binding only sets text and visibility.
     */
    public class AdapterHistorialViewHolder extends RecyclerView.ViewHolder {

        CardView contGeneral;
        TextView tvCliente, tvRecogida, tvEntrega, tvHora, lblTitulo, lblObservaciones, lblEstado, tvValorServicio, tvIdayvuelta, tvGratis;

        public AdapterHistorialViewHolder(@NonNull View itemView) {
            super(itemView);

            contGeneral = (CardView) itemView.findViewById(R.id.contGeneral);
            tvCliente = (TextView) itemView.findViewById(R.id.tvCliente);
            tvRecogida = (TextView) itemView.findViewById(R.id.tvRecogida);
            tvEntrega = (TextView) itemView.findViewById(R.id.tvEntrega);
            tvHora = (TextView) itemView.findViewById(R.id.tvHora);
            lblTitulo = (TextView) itemView.findViewById(R.id.lblTitulo);
            lblObservaciones = (TextView) itemView.findViewById(R.id.lblObservaciones);
            lblEstado = (TextView) itemView.findViewById(R.id.lblEstado);
            tvValorServicio = (TextView) itemView.findViewById(R.id.tvValorServicio);
            tvIdayvuelta = (TextView) itemView.findViewById(R.id.tvIdayvuelta);
            tvGratis = (TextView) itemView.findViewById(R.id.tvGratis);
        }
    }
}
