/*
 * Holds the fixed web addresses the app's network calls use, each built by joining a shared host
 * root, and for most a service folder, with a script or folder name.
 */
package co.com.syretro.superagil.Webservices;

public class Webservices {

    /**
     * Every other address starts with this root, and it ends in a slash because the others are
     * appended without one.
     */
    public static final String IP_URL = "https://admin.courier-platform.example/";
    public static final String PROJECT = "webservices/";

    /**
     * Only this address skips PROJECT, so it sits directly under the host root rather than the
     * service folder.
     */
    public static final String URL_IMGEN = IP_URL+"public/mensajerosLayout/files/";
    /**
     * Ends in a slash, unlike the script addresses below, so it names a folder.
     */
    public static final String URL_MP3_ZONE = IP_URL+PROJECT+"zonasmp3/";
    /**
     * These are compile-time constants, so Java copies their values into any class that uses them,
     * and changing one means rebuilding those classes.
     */
    public static final String URL_LOGIN = IP_URL+PROJECT+"LoginSoyMensajero.php";
    public static final String URL_CHANGE_STATE_SERVICE = IP_URL+PROJECT+"setEstadoServicioSagilV2.php";
    public static final String URL_UPDATE_STATE_MENSA = IP_URL+PROJECT+"setStateSuperAgil.php";
    public static final String URL_GET_SERVICIOS_ACTIVOS= IP_URL+PROJECT+"getServiciosActivosSuperAgil.php";
    public static final String URL_CANCELA_SER_MENSAJERO = IP_URL+PROJECT+"cancelaServicioSuperAgil.php";
    public static final String URL_FINALIZA_SERVICIO = IP_URL+PROJECT+"setFinalizadoSuperAgil.php";
    public static final String URL_HISTORIAL_MENSAJEROS = IP_URL+PROJECT+"getHistorialSuperAgil.php";
    public static final String URL_POSTULA_SERVICIO = IP_URL+PROJECT+"postulaMensajero.php";
    public static final String URL_GET_SERVICIOS = IP_URL+PROJECT+"getServiciosSuperAgil.php";
    public static final String URL_UPDATE_PRICE_SER = IP_URL+PROJECT+"updatePriceSer.php";
    public static final String URL_GET_SER_VALI_CANT = IP_URL+PROJECT+"getCantSerValiSa.php";
    public static final String URL_INFO_MENSAJERO= IP_URL+PROJECT+"infoMensaSuperAgil.php";
    public static final String URL_GET_CANT_CURRENT_SER= IP_URL+PROJECT+"getCantBackground.php";
}
