package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Webservices.Webservices;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What every test needs: the backend stand-in (stubs/server.py) started fresh, Firebase started
 * as the host starts the manifest's provider, and waits for replies and broadcasts on the paused
 * main looper.
 */
public abstract class AppTest {

    protected Context context;
    /**
     * The menu that iniciarSesion opened, to close it.
     */
    protected ActivityController<MenuPrincipal> menuAbierto;
    private Process stub;

    @Before
    public void startStubAndFirebase() throws Exception {
        stub = new ProcessBuilder("python3", "stubs/server.py", "target/stub/cert.pem", "target/stub/key.pem")
                .redirectErrorStream(true).start();
        assertEquals("ready", new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine());

        // Material keeps the snackbar on screen in a static manager, and LocalBroadcastManager
        // its receivers in a static instance; both outlive the test. The next snackbar would wait
        // behind the old one, and a push would also reach the menus of earlier tests.
        olvidar("com.google.android.material.snackbar.SnackbarManager", "snackbarManager");
        olvidar("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");

        context = RuntimeEnvironment.getApplication();
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            app.delete();
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "co.com.syretro.superagil.firebaseinitprovider");
    }

    private static void olvidar(String clase, String campo) throws Exception {
        Field estatico = Class.forName(clase).getDeclaredField(campo);
        estatico.setAccessible(true);
        estatico.set(null, null);
    }

    @After
    public void stopStub() throws InterruptedException {
        stub.destroy();
        stub.waitFor();
    }

    /**
     * Logs in through Login as a courier does, and opens the MenuPrincipal that it starts.
     */
    protected MenuPrincipal iniciarSesion(String documento, String clave) throws Exception {
        final Login login = ingresar(documento, clave);
        Intent menu = esperar(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(login).getNextStartedActivity();
            }
        });
        assertEquals(MenuPrincipal.class.getName(), menu.getComponent().getClassName());
        menuAbierto = Robolectric.buildActivity(MenuPrincipal.class, menu).setup();
        return menuAbierto.get();
    }

    /**
     * Opens Login, types the document and password and taps Ingresar.
     */
    protected static Login ingresar(String documento, String clave) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.tvCedula)).setText(documento);
        ((EditText) login.findViewById(R.id.tvPassword)).setText(clave);
        login.findViewById(R.id.btnIngresar).performClick();
        return login;
    }

    /**
     * Waits until the menu's fragment of this class has its view, and returns the view.
     */
    protected static View pagina(final MenuPrincipal menu, final Class<? extends Fragment> clase) throws Exception {
        return esperar(new Callable<View>() {
            public View call() {
                for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                    if (clase.isInstance(f) && f.getView() != null) {
                        return f.getView();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Waits until the list with this id on the menu's page shows rows from a reply.
     */
    protected static RecyclerView lista(MenuPrincipal menu, Class<? extends Fragment> clase, int id) throws Exception {
        final RecyclerView lista = (RecyclerView) pagina(menu, clase).findViewById(id);
        return esperar(new Callable<RecyclerView>() {
            public RecyclerView call() {
                return lista.getAdapter() == null ? null : lista;
            }
        });
    }

    /**
     * The view of the list's row at this position, once laid out.
     */
    protected static View fila(final RecyclerView lista, final int posicion) throws Exception {
        return esperar(new Callable<View>() {
            public View call() {
                lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                lista.layout(0, 0, 1080, 4000);
                RecyclerView.ViewHolder holder = lista.findViewHolderForAdapterPosition(posicion);
                return holder == null ? null : holder.itemView;
            }
        });
    }

    protected static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /**
     * Posts a form to one of the platform's files directly, as another courier's app would.
     */
    protected static String postear(String archivo, String formulario) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL(Webservices.IP_URL + Webservices.PROJECT + archivo).openConnection();
        conexion.setDoOutput(true);
        conexion.getOutputStream().write(formulario.getBytes("UTF-8"));
        return new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8")).readLine();
    }

    /**
     * Runs the main looper, its clock a tenth of a second further each time, until the condition
     * gives something other than null or false, and returns it; fails after ten seconds. The
     * clock moving lets a snackbar time out and leave.
     */
    protected static <T> T esperar(Callable<T> condicion) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T valor = condicion.call();
            if (valor != null && !Boolean.FALSE.equals(valor)) {
                return valor;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until the activity's snackbar shows this message.
     */
    protected static void esperarAlerta(final Activity activity, final String mensaje) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                TextView texto = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
                return texto != null && mensaje.equals(texto.getText().toString());
            }
        });
    }

    /**
     * Waits until the activity's snackbar has timed out and left. Material's SnackbarManager holds
     * an alert that waits behind the one on screen only by a weak reference, and alerta keeps no
     * other, so a garbage collection can drop it. A test lets one alert leave before it causes
     * the next.
     */
    protected static void esperarQueSalga(final Activity activity) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) == null;
            }
        });
    }
}
