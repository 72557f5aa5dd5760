/*
 * Holds one pending service as delivered by the service-list web service, each field kept as the
 * raw string from the JSON. Solicitudes builds one object per array element, passing the seventeen
 * values in the constructor's order, and reads the zone to decide what to speak. Every field has a
 * plain getter and setter, with no checks or conversion.
 */
package co.com.syretro.superagil.Model;

public class ServiciosModel {

    String id;
    String cliente;
    String telefono;
    String recogida;
    String entrega;
    String hora;
    String observaciones;
    /**
     * Coordinates are stored as text and never parsed here, so any numeric conversion, and its
     * failure, happens in the code that reads them.
     */
    String lat_r;
    String long_r;
    String lat_e;
    String long_e;
    /**
     * Kept as text; its unit and format are whatever the server sends.
     */
    String distancia;
    String ciudad;
    String metodo_pago;
    /**
     * Read aloud by Solicitudes. An empty value is passed over in silence.
     */
    String zona;
    /**
     * Kept as the server's string; nothing here interprets it.
     */
    String bloqueo;
    String idayvuelta;


    /**
     * Parameter order follows the JSON keys Solicitudes reads, from serid first through
     * seridayvuelta last. Since all seventeen are strings, swapping two arguments at a call still
     * compiles.
     */
    public ServiciosModel(String id, String cliente, String telefono, String recogida, String entrega, String hora,
                          String observaciones, String lat_r, String long_r, String lat_e, String long_e,
                            String distancia, String ciudad, String metodo_pago, String zona, String bloqueo, String idayvuelta) {

        this.id = id;
        this.cliente = cliente;
        this.telefono = telefono;
        this.recogida = recogida;
        this.entrega = entrega;
        this.hora = hora;
        this.observaciones = observaciones;
        this.lat_r = lat_r;
        this.long_r = long_r;
        this.lat_e = lat_e;
        this.long_e = long_e;
        this.distancia = distancia;
        this.ciudad = ciudad;
        this.metodo_pago = metodo_pago;
        this.zona = zona;
        this.bloqueo = bloqueo;
        this.idayvuelta = idayvuelta;
    }

    /**
     * Returns the serid value exactly as received.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getRecogida() {
        return recogida;
    }

    public void setRecogida(String recogida) {
        this.recogida = recogida;
    }

    public String getEntrega() {
        return entrega;
    }

    public void setEntrega(String entrega) {
        this.entrega = entrega;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getLat_r() {
        return lat_r;
    }

    public void setLat_r(String lat_r) {
        this.lat_r = lat_r;
    }

    public String getLong_r() {
        return long_r;
    }

    public void setLong_r(String long_r) {
        this.long_r = long_r;
    }

    public String getLat_e() {
        return lat_e;
    }

    public void setLat_e(String lat_e) {
        this.lat_e = lat_e;
    }

    public String getLong_e() {
        return long_e;
    }

    public void setLong_e(String long_e) {
        this.long_e = long_e;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getMetodo_pago() {
        return metodo_pago;
    }

    public void setMetodo_pago(String metodo_pago) {
        this.metodo_pago = metodo_pago;
    }

    /**
     * Solicitudes calls isEmpty and trim on this value, and uses it both in spoken text and as a
     * file name with .mp3 appended.
     */
    public String getZona() {
        return zona;
    }

    /**
     * Assigns the value as given, without checks; an empty string here makes Solicitudes skip this
     * service when speaking.
     */
    public void setZona(String zona) {
        this.zona = zona;
    }

    public String getBloqueo() {
        return bloqueo;
    }

    public void setBloqueo(String bloqueo) {
        this.bloqueo = bloqueo;
    }

    public String getIdayvuelta() {
        return idayvuelta;
    }

    public void setIdayvuelta(String idayvuelta) {
        this.idayvuelta = idayvuelta;
    }
}
