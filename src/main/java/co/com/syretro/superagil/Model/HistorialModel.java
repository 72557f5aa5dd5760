/*
 * Plain holder for one finished service: the constructor stores all ten values as given and the
 * getters return them unchanged, with nothing checked or converted.
 */
package co.com.syretro.superagil.Model;

/**
 * One finished service as returned by the history endpoint.
 */
public class HistorialModel {

    String id;
    String cliente;
    String recogida;
    String entrega;
    String hora;
    String observaciones;
    String estado;
    /**
     * The service's amount as a whole number, which the history screen formats for display.
     */
    int pago;
    /**
     * Marker string; the screens show their free and round-trip markers only when the value is
     * exactly "Si".
     */
    String gratis;
    String idayvuelta;

    /**
     * Parameter order matches the JSON keys read in Historial.getHistorial.
     */
    public HistorialModel(String id, String cliente, String recogida, String entrega, String hora,
                          String observaciones, String estado, int pago, String gratis, String idayvuelta) {
        this.id = id;
        this.cliente = cliente;
        this.recogida = recogida;
        this.entrega = entrega;
        this.hora = hora;
        this.observaciones = observaciones;
        this.estado = estado;
        this.pago = pago;
        this.gratis = gratis;
        this.idayvuelta = idayvuelta;
    }

    public String getCliente() {
        return cliente;
    }

    public String getRecogida() {
        return recogida;
    }

    public String getEntrega() {
        return entrega;
    }

    public String getHora() {
        return hora;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getEstado() {
        return estado;
    }

    public int getPago() {
        return pago;
    }

    public String getGratis() {
        return gratis;
    }

    public String getIdayvuelta() {
        return idayvuelta;
    }
}
