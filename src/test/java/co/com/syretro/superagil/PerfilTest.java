/*
 * Robolectric test of the profile screen. After login, the profile button starts Perfil for a
 * result. Perfil is then built with that same intent, and its name, document, phone and city must
 * match the stored courier. The photo arrives asynchronously, so the test polls the ImageView
 * until it holds a BitmapDrawable and then checks that bitmap's 64-pixel width.
 */
package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest extends AppTest {

    @Test
    public void theProfileShowsTheStoredCourierAndThePhoto() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        menu.findViewById(R.id.btnPerfil).performClick();
        // The button must start Perfil for a result, so the pending request is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult pedido = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Perfil.class.getName(), pedido.intent.getComponent().getClassName());

        Perfil perfil = Robolectric.buildActivity(Perfil.class, pedido.intent).setup().get();
        View vista = perfil.getWindow().getDecorView();
        assertEquals("Carlos Pérez", texto(vista, R.id.tvNombre));
        assertEquals("1010", texto(vista, R.id.tvDocumento));
        assertEquals("3001112233", texto(vista, R.id.tvTelefono));
        assertEquals("Bogotá", texto(vista, R.id.tvCiudad));

        final ImageView foto = (ImageView) perfil.findViewById(R.id.imgFoto);
        // The callable returns null until the ImageView holds a bitmap, which is how esperar knows
        // the photo has not loaded yet.
        BitmapDrawable cargada = esperar(new Callable<BitmapDrawable>() {
            public BitmapDrawable call() {
                return foto.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) foto.getDrawable() : null;
            }
        });
        assertEquals(64, cargada.getBitmap().getWidth());
    }
}
