package co.com.syretro.superagil.Model;

/**
 * One of the courier's active services: the pending service's fields plus its state, client id,
 * fare and free marker, as returned by the active services endpoint. Active services carry no
 * bloqueo.
 */
public class ActivosModel extends ServiciosModel {

    String estado;
    String idcliente;
    int tarifa;
    String sergratis;

    /**
     * Parameter order matches the JSON keys read in Activos.getServiciosActivos.
     */
    public ActivosModel(String id, String cliente, String telefono, String recogida, String entrega, String hora,
                        String observaciones, String lat_r, String long_r, String lat_e, String long_e,
                        String distancia, String ciudad, String metodo_pago, String zona, String estado,
                        String idcliente, int tarifa, String idayvuelta, String sergratis) {
        super(id, cliente, telefono, recogida, entrega, hora, observaciones, lat_r, long_r, lat_e, long_e,
                distancia, ciudad, metodo_pago, zona, "", idayvuelta);
        this.estado = estado;
        this.idcliente = idcliente;
        this.tarifa = tarifa;
        this.sergratis = sergratis;
    }

    public String getEstado() {
        return estado;
    }

    public String getIdcliente() {
        return idcliente;
    }

    public int getTarifa() {
        return tarifa;
    }

    public String getSergratis() {
        return sergratis;
    }
}
