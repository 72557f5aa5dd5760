/*
 * Checks the history tab's date-range filter and its row binding. The test starts from today's
 * empty history, then picks a start date and an end date through the date picker and waits for the
 * reloads. It then checks the total, the dd/MM/yyyy fields, the two rows and their markers.
 * Finally it rebinds one row's holder to the other position, to check that views hidden for one
 * row come back for a row that needs them.
 */
package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.com.syretro.superagil.Adapter.AdapterHistorial;
import co.com.syretro.superagil.Menu.Historial;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistorialTest extends AppTest {

    @Test
    public void aPickedRangeShowsItsFinishedServicesAndTotal() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        menu.tabLayout.getTabAt(2).select();
        final View historial = pagina(menu, Historial.class);

        // Nothing was finished today.
        esperarTexto(historial, R.id.lblTotalHistorial, "Total: $0");
        // The empty-history image shows when the reply has no rows.
        assertEquals(View.VISIBLE, historial.findViewById(R.id.imgNoHistorial).getVisibility());

        // From 2 to 3 November, both days included.
        elegir(historial, R.id.tvInicio, 2026, 10, 2);
        // Waits for the load that the start date started to finish, so the total checked next
        // comes from the load that the end date starts.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return historial.findViewById(R.id.loadServicios).getVisibility() != View.VISIBLE;
            }
        });
        elegir(historial, R.id.tvFin, 2026, 10, 3);
        // Thousands are separated by dots, so 1234567 shows as "1.234.567".
        esperarTexto(historial, R.id.lblTotalHistorial, "Total: $1.234.567");
        assertEquals("02/11/2026", texto(historial, R.id.tvInicio));
        assertEquals("03/11/2026", texto(historial, R.id.tvFin));

        RecyclerView lista = lista(menu, Historial.class, R.id.rvServicios);
        // Only the two services finished within the range come back.
        assertEquals(2, lista.getAdapter().getItemCount());
        View gratis = fila(lista, 0);
        assertEquals("Óptica Visión", texto(gratis, R.id.tvCliente));
        assertEquals("Valor del servicio: $12.000", texto(gratis, R.id.tvValorServicio));
        assertEquals(View.VISIBLE, gratis.findViewById(R.id.tvGratis).getVisibility());
        // The free row has no round-trip marker and no notes, so the notes label is hidden.
        assertEquals(View.GONE, gratis.findViewById(R.id.tvIdayvuelta).getVisibility());
        assertEquals(View.GONE, gratis.findViewById(R.id.lblObservaciones).getVisibility());
        View idaYVuelta = fila(lista, 1);
        assertEquals(View.GONE, idaYVuelta.findViewById(R.id.tvGratis).getVisibility());
        assertEquals(View.VISIBLE, idaYVuelta.findViewById(R.id.tvIdayvuelta).getVisibility());
        assertEquals("Entregar en portería", texto(idaYVuelta, R.id.lblObservaciones));

        // The row without notes, reused for the one with notes, shows them.
        AdapterHistorial adapter = (AdapterHistorial) lista.getAdapter();
        // Calls onBindViewHolder with the first row's holder and position 1, as RecyclerView does
        // when it recycles a view. This checks that binding sets visibility both ways.
        adapter.onBindViewHolder((AdapterHistorial.AdapterHistorialViewHolder) lista.getChildViewHolder(gratis), 1);
        assertEquals(View.VISIBLE, gratis.findViewById(R.id.lblTitulo).getVisibility());
        assertEquals(View.VISIBLE, gratis.findViewById(R.id.lblObservaciones).getVisibility());
        assertEquals("Entregar en portería", texto(gratis, R.id.lblObservaciones));
    }

    /**
     * Taps a date field and sets the date in the picker it opens.
     */
    private static void elegir(View historial, int campo, int anio, int mes, int dia) {
        historial.findViewById(campo).performClick();
        // Tapping a date field opens a DatePickerDialog, and getLatestDialog returns it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(anio, mes, dia);
        // The positive button makes the dialog report the chosen date to its listener, which
        // reloads the history.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void esperarTexto(final View vista, final int id, final String texto) throws Exception {
        // Polls until the view's text equals the expected string exactly; it times out otherwise.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return texto.equals(texto(vista, id));
            }
        });
    }
}
