/*
 * Robolectric tests of the main menu. The first test checks that selecting a tab moves the
 * ViewPager, flips the view_activos and view_solicitudes flags, and restyles all three tabs. The
 * selected tab gets white text, the back_one background and a white icon; the others get #0B9FD3
 * text, back_two and a blue icon. The second test closes a logged-in menu while its Solicitudes
 * and Historial pages still have loads running. It then checks that speech was shut down and lets
 * the late answers and timers run against the closed screens.
 */
package co.com.syretro.superagil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.syretro.superagil.Menu.Historial;
import co.com.syretro.superagil.Menu.Solicitudes;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest extends AppTest {

    @Test
    public void selectingATabMovesThePagerAndRestylesTheTabs() {
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        // A freshly built menu must show tab 0 as the selected one.
        assertTabSelected(menu, 0, R.mipmap.icon_solicitudes_blanco);

        menu.tabLayout.getTabAt(1).select();
        // Runs the work that the selection posted to the main looper, so the pager and styles have
        // settled before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals(1, menu.viewPager.getCurrentItem());
        assertTrue(menu.view_activos);
        assertFalse(menu.view_solicitudes);
        assertTabSelected(menu, 1, R.mipmap.icon_activos_blanco);
        assertTab(menu, 0, "Solicitudes", "#0B9FD3", R.drawable.back_two, R.mipmap.icon_solicitudes_azul);
        assertTab(menu, 2, "Historial", "#0B9FD3", R.drawable.back_two, R.mipmap.icon_historial_azul);
    }

    @Test
    public void closingTheMenuReleasesSpeechAndStopsItsPagesWork() throws Exception {
        MenuPrincipal menu = iniciarSesion("1010", "clave1");
        lista(menu, Solicitudes.class, R.id.rvSolicitudes);
        menu.tabLayout.getTabAt(2).select();
        pagina(menu, Historial.class);
        // The history, reloading as after a picked date, and a pulled reload are still loading
        // when the menu closes.
        ((Historial) menu.viewPager.getAdapter().instantiateItem(menu.viewPager, 2)).getHistorial();
        ((Solicitudes) menu.viewPager.getAdapter().instantiateItem(menu.viewPager, 0)).onRefresh();
        // The menu is closed through menuAbierto, whose pause, stop and destroy drive the menu's
        // lifecycle.
        menuAbierto.pause().stop().destroy();

        // The most recently created TextToSpeech must be shut down by the time destroy returns.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        // Their answers, the polls and the voice rounds find no screen; a round would start by
        // now.
        for (int i = 0; i < 4; i++) {
            // The real sleep lets background answers arrive. Each idle then advances 10 s of
            // looper time, about 40 s over the four passes, and the test has nothing more to
            // assert, so it fails only if a late callback throws.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
    }

    private static void assertTabSelected(MenuPrincipal menu, int position, int icon) {
        // Titles are indexed by position, so position must be 0, 1 or 2.
        String[] titles = {"Solicitudes", "Activas", "Historial"};
        assertTab(menu, position, titles[position], "#FFFFFF", R.drawable.back_one, icon);
    }

    private static void assertTab(MenuPrincipal menu, int position, String title, String color, int background, int icon) {
        TabLayout.Tab tab = menu.tabLayout.getTabAt(position);
        TextView tvMenu = (TextView) tab.getCustomView().findViewById(R.id.tvMenu);
        assertEquals(title, tvMenu.getText().toString());
        assertEquals(Color.parseColor(color), tvMenu.getCurrentTextColor());
        View imgIcon = tab.getCustomView().findViewById(R.id.imgIcon);
        // Drawables are compared by the resource id that the shadow records at creation, since the
        // drawable objects themselves cannot be compared.
        assertEquals(icon, shadowOf(imgIcon.getBackground()).getCreatedFromResId());
        // The TabLayout's first child is taken as the strip that holds one view per tab, in tab
        // order.
        View tabView = ((ViewGroup) menu.tabLayout.getChildAt(0)).getChildAt(position);
        assertEquals(background, shadowOf(tabView.getBackground()).getCreatedFromResId());
    }
}
