/*
 * Shows the courier's active services as a scrolling list and opens a detail screen for the one
 * tapped. The adapter reads the model list on every bind and count, and each bound row gets a
 * listener that copies that row's full record into an Intent. The detail screen starts through the
 * hosting activity for a result, so the adapter only works inside a MenuPrincipal.
 */
package co.com.syretro.superagil.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.DetalleServicioActivo;
import co.com.syretro.superagil.MenuPrincipal;
import co.com.syretro.superagil.Model.ActivosModel;
import co.com.syretro.superagil.R;

import java.util.List;

public class AdapterActivos extends RecyclerView.Adapter<AdapterActivos.AdapterActivosViewHolder> {

    /**
     * Used both to build the Intent and, through a cast, to start it; anything other than a
     * MenuPrincipal throws a ClassCastException on the first tap.
     */
    Context context;
    /**
     * Held by reference, so changes to the caller's list show up only after the caller notifies
     * the adapter.
     */
    List<ActivosModel> activosModels;

    public AdapterActivos(Context context, List<ActivosModel> activosModels) {
        this.context = context;
        this.activosModels = activosModels;
    }

    @NonNull
    @Override
    public AdapterActivosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activos, parent, false);
        AdapterActivosViewHolder viewHolder = new AdapterActivosViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterActivosViewHolder holder, int position) {
        // Final so the click listener captures this row's item; the listener is replaced on every
        // bind, so a recycled row never opens the item it showed before.
        final ActivosModel activosModelList = activosModels.get(position);
        holder.tvCliente.setText(activosModelList.getCliente());
        holder.tvRecogida.setText(activosModelList.getRecogida());
        holder.tvEntrega.setText(activosModelList.getEntrega());
        holder.tvHora.setText(activosModelList.getHora());
        holder.btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving screen finds each value only under these exact, case-sensitive key
                // strings, and its result comes back to MenuPrincipal under request code 1.
                Intent intent = new Intent(context, DetalleServicioActivo.class);
                intent.putExtra("Id", activosModelList.getId());
                intent.putExtra("Cliente", activosModelList.getCliente());
                intent.putExtra("Recogida", activosModelList.getRecogida());
                intent.putExtra("Entrega", activosModelList.getEntrega());
                intent.putExtra("Hora", activosModelList.getHora());
                intent.putExtra("Telefono", activosModelList.getTelefono());
                intent.putExtra("LatR", activosModelList.getLat_r());
                intent.putExtra("LonR", activosModelList.getLong_r());
                intent.putExtra("LatE", activosModelList.getLat_e());
                intent.putExtra("LonE", activosModelList.getLong_e());
                intent.putExtra("Observaciones", activosModelList.getObservaciones());
                intent.putExtra("Estado", activosModelList.getEstado());
                intent.putExtra("IdCliente", activosModelList.getIdcliente());
                intent.putExtra("tvValorSer", activosModelList.getTarifa());
                intent.putExtra("txtIdayvuelta", activosModelList.getIdayvuelta());
                intent.putExtra("txtGratis", activosModelList.getSergratis());
                intent.putExtra("txtMetodoPago", activosModelList.getMetodo_pago());
                ((MenuPrincipal)context).startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activosModels.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding a recycled row only sets text.
     */
    public class AdapterActivosViewHolder extends RecyclerView.ViewHolder {

        CardView contGeneral;
        TextView tvCliente, tvRecogida, tvEntrega, tvHora;
        AppCompatButton btnVer;

        public AdapterActivosViewHolder(@NonNull View itemView) {
            super(itemView);

            contGeneral = (CardView) itemView.findViewById(R.id.contGeneral);
            tvCliente = (TextView) itemView.findViewById(R.id.tvCliente);
            tvRecogida = (TextView) itemView.findViewById(R.id.tvRecogida);
            tvEntrega = (TextView) itemView.findViewById(R.id.tvEntrega);
            tvHora = (TextView) itemView.findViewById(R.id.tvHora);
            btnVer = (AppCompatButton) itemView.findViewById(R.id.btnVer);
        }
    }
}
