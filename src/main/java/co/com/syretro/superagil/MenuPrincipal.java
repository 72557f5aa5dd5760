/*
 * Runs the main screen: a ViewPager of three fragment pages (pending requests, active services,
 * history) tied to a TabLayout whose custom tab views are restyled on every selection. While the
 * activity is resumed, mReceiver handles local notification broadcasts, and onActivityResult
 * handles results of screens started with request code 1. Both either reload the visible page at
 * once or set a flag (bandera_reload for page 0, reload_new_active for page 1, reload_historial
 * for page 2) that tabListener acts on when that tab is next selected. view_solicitudes and
 * view_activos, kept by tabListener, choose between those paths and must match the current page
 * for the casts of instantiateItem results to hold. New services and requests are announced by
 * TextToSpeech once its init succeeds, otherwise by an MP3 fetched from a URL, and id_s_v keeps
 * the same id from being spoken again.
 */
package co.com.syretro.superagil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import co.com.syretro.superagil.Menu.Activos;
import co.com.syretro.superagil.Menu.Historial;
import co.com.syretro.superagil.Menu.Solicitudes;
import co.com.syretro.superagil.PlayAudio.PlayAudioManager;
import co.com.syretro.superagil.Webservices.Webservices;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuPrincipal  extends AppCompatActivity{

    ImageView btnPerfil;
    /**
     * The last runnable posted by repeatVozServicio; each call overwrites it, and the runnable
     * hands it to removeCallbacks when it stops repeating.
     */
    Runnable myRunnable;
    PlayAudioManager playAudioManager;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public RelativeLayout contViewP;
    public int tabBackgroundResId = R.drawable.background_tab_sel;
    /**
     * True while page 0 is selected. The receiver and onActivityResult read it to choose between
     * reloading Solicitudes now and deferring that reload with bandera_reload.
     */
    public boolean view_solicitudes = true;
    /**
     * Same role as view_solicitudes for page 1: it decides between reloading Activos now and
     * deferring the reload with reload_new_active.
     */
    public boolean view_activos = false;
    /**
     * Pending reload of page 0, set when a change arrives while another page is shown; tabListener
     * clears it after reloading Solicitudes when tab 0 is selected.
     */
    public boolean bandera_reload = false;
    /**
     * Pending history reload, read when tab 2 is selected; unlike the other two flags, tabListener
     * does not clear it.
     */
    public boolean reload_historial = false;
    /**
     * Id of the service or request last announced, empty until the first announcement. It is
     * shared by the new-assignment and new-request branches of mReceiver, so an id stored by one
     * can silence the other.
     */
    String id_s_v = "";
    private TextToSpeech textToSpeech;
    /**
     * Written only by the TextToSpeech init callback; it stays false until that callback reports
     * success with a usable language, so any earlier announcement goes through playVoiceGoogle.
     */
    public boolean tts_enabled=false;
    public boolean load_repeat=false;
    public boolean pause_repeat=false;
    /**
     * Pending reload of page 1; tabListener clears it once Activos has reloaded on selection of
     * tab 1.
     */
    public boolean reload_new_active=false;
    /**
     * Counter for repeatVozServicio; the new-assignment branch of mReceiver resets it to 0 so each
     * new assignment gets the full run of repeats.
     */
    int repeat_new_ser=0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        if(getCurrentFocus()!=null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            hiddeButtonNav();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so notification broadcasts reach mReceiver only
        // between onResume and onPause, while the pager is on screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the TextToSpeech engine created in onCreate.
        textToSpeech.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hiddeButtonNav();
        IntentFilter filter = new IntentFilter("syretro.superagil_TARGET_NOTIFICATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        // Apart from onCreate, only tabListener changes view_solicitudes, so this restores it when
        // the pager sits on page 0 but the flag is false; otherwise broadcasts would defer the
        // Solicitudes reload instead of running it.
        if (viewPager!=null) {
            if ((viewPager.getCurrentItem() == 0) && (!view_solicitudes)){
                view_solicitudes = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. Together with the fullscreen
        // flag this removes the title and status bar, and FLAG_KEEP_SCREEN_ON keeps the display on
        // while this screen is visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_menu_principal);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        contViewP= (RelativeLayout) findViewById(R.id.contViewP);

        btnPerfil = (ImageView) findViewById(R.id.btnPerfil);
        btnPerfil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MenuPrincipal.this,Perfil.class);
                // Request code 1 is the one onActivityResult checks. Perfil sets no result, so its
                // return changes nothing.
                startActivityForResult(intent, 1);
            }
        });

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.md_white_1000));

        // The adapter must be in place before setupWithViewPager, which creates one tab per
        // adapter page; setupTabIcons then needs those tabs to exist.
        setupViewPager(viewPager);
        // Adds the pager-syncing tab listener before tabListener. TabLayout calls its listeners
        // last-added first, so tabListener runs before the pager moves and uses the tab's position.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(tabListener);
        setupTabIcons();
        hiddeButtonNav();

        // Init is asynchronous: onInit runs later, and tts_enabled stays false until then. A
        // failed init, or Spanish (Mexico) lacking data or support, leaves announcements on the
        // MP3 path and shows a toast.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(new Locale("spa","MEX"));

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        tts_enabled=false;
                        Toast.makeText(getApplicationContext(), "Lenguaje no soportado", Toast.LENGTH_SHORT).show();
                    } else {
                        tts_enabled=true;
                    }

                } else {
                    tts_enabled=false;
                    Toast.makeText(getApplicationContext(), "Error al iniciar TTS", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returns the flags to the starting state: page 0 shown and no deferred reloads.
        view_solicitudes = true;
        view_activos = false;
        bandera_reload=false;
        reload_historial = false;
        allVolumenAlarm();
    }

    /**
     * Both helpers send an intent for BackGroundNotification through startService; only the action
     * string set on the intent tells starting apart from stopping.
     */
    private void startService() {
        Intent serviceIntent = new Intent(getApplicationContext(), BackGroundNotification.class);
        serviceIntent.setAction("startLocationService");
        startService(serviceIntent);
        Toast.makeText(this, "Servicio iniciado", Toast.LENGTH_SHORT).show();
    }
    private void stopService() {
        Intent serviceIntent = new Intent(getApplicationContext(), BackGroundNotification.class);
        serviceIntent.setAction("stopLocationService");
        startService(serviceIntent);
        Toast.makeText(this, "Servicio finalizado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the notification broadcast registered in onResume. Each intent is checked in order
     * for four "Si" flags (edit, cancel, new assignment, new request), and more than one can act
     * on the same intent. equals is called on each of those four extras, so the sender has to
     * include all of them; any value other than "Si" means no.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String txtreload = intent.getStringExtra("txtReloadServicios");
            String txt_zona = intent.getStringExtra("txtZona");
            String txtPlayzone = intent.getStringExtra("txtPlayZona");
            String txt_id_s = intent.getStringExtra("txtId");
            String new_active = intent.getStringExtra("txtReloadActivosNew");
            String update_active = intent.getStringExtra("txtReloadCancela");
            String edit_servicio = intent.getStringExtra("txtReloadEdit");

            // Edit and cancel are handled alike. With Solicitudes shown it reloads now and Activos
            // is marked for later; with Activos shown it reloads now and Solicitudes is marked;
            // with Historial shown both are marked.
            if (edit_servicio.equals("Si")){
                alerta("Uno de sus servicios ha sido modificado.",contViewP);
                if (view_solicitudes) {
                    // The cast holds because view_solicitudes is true only while page 0, the
                    // Solicitudes fragment, is current; instantiateItem returns that page's
                    // existing fragment instance.
                    Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    solicitudes.getServiciosPendientes();
                    reload_new_active = true;
                } else if (view_activos){
                    Activos activos = (Activos) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    activos.loadSolicitudes.setVisibility(View.VISIBLE);
                    activos.getServiciosActivos();
                    bandera_reload = true;
                } else {
                    reload_new_active = true;
                    bandera_reload = true;
                }
            }

            if (update_active.equals("Si")){
                alerta("Uno de sus servicios ha sido cancelado.",contViewP);
                if (view_solicitudes) {
                    Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    solicitudes.getServiciosPendientes();
                    reload_new_active = true;
                } else if (view_activos){
                    Activos activos = (Activos) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    activos.loadSolicitudes.setVisibility(View.VISIBLE);
                    activos.getServiciosActivos();
                    bandera_reload = true;
                } else {
                    reload_new_active = true;
                    bandera_reload = true;
                }
            }

            // A new assignment restarts the repeat count, then speaks unless txtId matches id_s_v.
            // Example: with id_s_v empty and txtId "7", "7" is stored and announced; a later "7"
            // stays silent; a later "9" is announced, but id_s_v stays "7" because this branch
            // writes it only when empty.
            if (new_active.equals("Si")){
                alerta("Nuevo servicio asignado.",contViewP);
                repeat_new_ser=0;
                if(id_s_v.isEmpty()){
                    id_s_v = txt_id_s;
                    if(tts_enabled){
                        playServicio("Nuevo servicio");
                    } else {
                        playVoiceGoogle("nuevoservicio.mp3");
                    }
                    repeatVozServicio();
                } else {
                    if(!id_s_v.equals(txt_id_s)){
                        if(tts_enabled){
                            playServicio("Nuevo servicio");
                        } else {
                            playVoiceGoogle("nuevoservicio.mp3");
                        }
                        repeatVozServicio();
                    }
                }
                // Activos reloads now only if it is shown; otherwise reload_new_active defers the
                // reload to the next selection of tab 1.
                if (view_activos){
                    Activos activos = (Activos) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    activos.loadSolicitudes.setVisibility(View.VISIBLE);
                    activos.getServiciosActivos();
                } else {
                    reload_new_active = true;
                }
            }

            // A new request is spoken as "Mensajero" plus the zone or, with TTS off, as the MP3
            // named by txtPlayZona. Here a differing txtId replaces id_s_v. Example: with id_s_v
            // "7", txtId "9" is announced and "9" is stored; a second "9" does nothing, not even
            // the alert. A request stored here as "5" also mutes a later new-assignment broadcast
            // for "5", though its alert and reload still run.
            if (txtreload.equals("Si")) {
                pause_repeat=true;
                if(id_s_v.isEmpty()){
                    id_s_v = txt_id_s;
                    alerta("Se ha registrado una nueva solicitud.",contViewP);

                    //tts

                    if(tts_enabled){
                        playServicio("Mensajero "+txt_zona);
                    } else {
                        playVoiceGoogle(txtPlayzone);
                    }

                    if (view_solicitudes) {
                        Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                        solicitudes.getServiciosPendientes();
                    } else {
                        bandera_reload=true;
                    }
                } else {
                    if(!id_s_v.equals(txt_id_s)){
                        id_s_v = txt_id_s;
                        alerta("Se ha registrado una nueva solicitud.",contViewP);

                        //tts
                        if(tts_enabled){
                            playServicio("Mensajero "+txt_zona);
                        } else {
                            playVoiceGoogle(txtPlayzone);
                        }

                        if (view_solicitudes) {
                            Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                            solicitudes.getServiciosPendientes();
                        } else {
                            bandera_reload=true;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results under request code 1 that came back with RESULT_OK are handled: those of
        // PostulaServicio and DetalleServicioActivo. Every extra read below is dereferenced.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

            String txtResponse = data.getStringExtra("txtResponse");
            String txtReload = data.getStringExtra("txtReload");
            String txtReload_active = data.getStringExtra("txtReloadActivos");

            // A changed active service reloads Activos when it is shown and marks the history for
            // reload. With another page shown it only sets reload_new_active, and reload_historial
            // keeps its value.
            if ((!txtReload_active.isEmpty()) && (txtReload_active.equals("Si"))){
                if (view_activos){
                    Activos activos = (Activos) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    activos.loadSolicitudes.setVisibility(View.VISIBLE);
                    activos.getServiciosActivos();
                    reload_historial = true;
                } else {
                    reload_new_active = true;
                }
            }

            if ((!txtReload.isEmpty()) && (txtReload.equals("Si"))){
                if (view_solicitudes) {
                    Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    solicitudes.getServiciosPendientes();
                } else {
                    bandera_reload=true;
                }
            }

            if(!txtResponse.isEmpty()){
                // "A" means the service was assigned: the pending list reloads, tab 1 is selected,
                // then Activos reloads. The select must come first, because it moves the pager at
                // once through the tab listener, so reloadActivosUser finds the Activos page as
                // the current item. With another page shown only bandera_reload is set, and
                // Activos is not reloaded here.
                if(txtResponse.equals("A")){
                    alerta("Servicio asignado exitosamente.",contViewP);
                    if (view_solicitudes) {
                        Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                        solicitudes.getServiciosPendientes();
                        tabLayout.getTabAt(1).select();
                        reloadActivosUser();
                    } else {
                        bandera_reload=true;
                    }
                } else if (txtResponse.equals("P")) {
                    alerta("El servicio ya fue asignado a otro mensajero.",contViewP);
                    if (view_solicitudes) {
                        Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                        solicitudes.getServiciosPendientes();
                    } else {
                        bandera_reload=true;
                    }
                } else if (txtResponse.equals("C")) {
                    alerta("El servicio fue cancelado.",contViewP);
                    if (view_solicitudes) {
                        Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                        solicitudes.getServiciosPendientes();
                    } else {
                        bandera_reload=true;
                    }
                } else if (txtResponse.equals("X")) {
                    // "X" only shows the message; any reload for it comes from the two "Si" extras
                    // handled above.
                    alerta("Servicio finalizado exitosamente.",contViewP);
                }
            }
        }
    }

    /**
     * Reloads the current page as Solicitudes, so it must be called only while page 0 is current;
     * on another page the cast throws ClassCastException.
     */
    public void reloadPendientes(){
        Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        solicitudes.getServiciosPendientes();
    }

    /**
     * Same contract for page 1: the current page must be Activos. The loader is made visible
     * before the fetch starts.
     */
    public void reloadActivosUser(){
        Activos activos = (Activos) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        activos.loadSolicitudes.setVisibility(View.VISIBLE);
        activos.getServiciosActivos();
    }

    /**
     * Plays the given file name appended to Webservices.URL_MP3_ZONE. Exceptions from playback are
     * printed and dropped, so they do not escape into mReceiver.
     */
    public void playVoiceGoogle(String zona_play){
        try {
            PlayAudioManager.playAudio(MenuPrincipal.this, Webservices.URL_MP3_ZONE+zona_play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the new-service announcement every 3 seconds on a Handler of the calling thread
     * while repeat_new_ser is 3 or less. Trace after mReceiver resets the counter to 0: runs at 3,
     * 6, 9 and 12 s play and raise it to 4; the run at 15 s stops and resets it to 0. That makes
     * four repeats after the immediate announcement, five in all. Each call starts its own chain,
     * and all chains share the one counter.
     */
    public void repeatVozServicio(){
        final Handler handler = new Handler();
        handler.postDelayed(myRunnable = new Runnable() {
            @Override
            public void run() {
                if(repeat_new_ser<=3){
                    if(tts_enabled){
                        playServicio("Nuevo servicio");
                    } else {
                        playVoiceGoogle("nuevoservicio.mp3");
                    }
                    repeat_new_ser++;
                    handler.postDelayed(this,3000);
                } else {
                    handler.removeCallbacks(myRunnable);
                    repeat_new_ser=0;
                }
            }
        }, 3000);
    }

    /**
     * QUEUE_ADD appends to whatever is already being spoken, so repeats and request announcements
     * play one after another instead of cutting each other off. Callers check tts_enabled first.
     */
    public void playServicio(String mensaje){
        textToSpeech.speak(mensaje, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Restyles all three tabs on every selection: the selected tab gets #FFFFFF text, its _blanco
     * icon and back_one; the others get #0B9FD3 text, the _azul icon and back_two.
     * tabLayout.getChildAt(0) is the strip holding the tab views in order, so its child i is tab
     * i. The listener also updates view_solicitudes and view_activos and runs any reload deferred
     * for the newly selected page.
     */
    TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();

            hiddeButtonNav();

            if (position == 0) {
                TabLayout.Tab myTab = tabLayout.getTabAt(0);
                TextView txtTabTile = (TextView) myTab.getCustomView().findViewById(R.id.tvMenu);
                txtTabTile.setText("Solicitudes");

                if (tab != null) {
                    txtTabTile.setTextColor(Color.parseColor("#FFFFFF"));
                    myTab.getCustomView().findViewById(R.id.imgIcon).setBackgroundResource(R.mipmap.icon_solicitudes_blanco);
                    ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                    View vgTab = vg.getChildAt(0);
                    vgTab.setBackgroundResource(R.drawable.back_one);
                    view_solicitudes = true;

                    // Runs the deferred reload and clears the flag, so later selections of tab 0
                    // do not fetch again.
                    if(bandera_reload==true) {
                        Solicitudes solicitudes = (Solicitudes) viewPager.getAdapter().instantiateItem(viewPager, position);
                        solicitudes.loadSolicitudes.setVisibility(View.VISIBLE);
                        solicitudes.getServiciosPendientes();
                        bandera_reload=false;
                    }
                }
            } else {
                TabLayout.Tab myTab = tabLayout.getTabAt(0);
                TextView txtTabTile = (TextView) myTab.getCustomView().findViewById(R.id.tvMenu);
                txtTabTile.setText("Solicitudes");
                if (tab != null) {
                    txtTabTile.setTextColor(Color.parseColor("#0B9FD3"));
                    myTab.getCustomView().findViewById(R.id.imgIcon).setBackgroundResource(R.mipmap.icon_solicitudes_azul);
                    ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                    View vgTab = vg.getChildAt(0);
                    vgTab.setBackgroundResource(R.drawable.back_two);
                    view_solicitudes = false;
                }
            }

            //Activos
            if (position == 1) {
                TabLayout.Tab myTab = tabLayout.getTabAt(1);
                TextView txtTabTile = (TextView) myTab.getCustomView().findViewById(R.id.tvMenu);
                txtTabTile.setText("Activas");
                if (tab != null) {
                    txtTabTile.setTextColor(Color.parseColor("#FFFFFF"));
                    myTab.getCustomView().findViewById(R.id.imgIcon).setBackgroundResource(R.mipmap.icon_activos_blanco);
                    ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                    View vgTab = vg.getChildAt(1);
                    vgTab.setBackgroundResource(R.drawable.back_one);
                    view_activos = true;

                    if (reload_new_active){
                        Activos activos = (Activos) viewPager.getAdapter().instantiateItem(viewPager, position);
                        activos.loadSolicitudes.setVisibility(View.VISIBLE);
                        activos.getServiciosActivos();
                        reload_new_active = false;
                    }
                }
            } else {
                TabLayout.Tab myTab = tabLayout.getTabAt(1);
                TextView txtTabTile = (TextView) myTab.getCustomView().findViewById(R.id.tvMenu);
                txtTabTile.setText("Activas");
                if (tab != null) {
                    txtTabTile.setTextColor(Color.parseColor("#0B9FD3"));
                    myTab.getCustomView().findViewById(R.id.imgIcon).setBackgroundResource(R.mipmap.icon_activos_azul);
                    ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                    View vgTab = vg.getChildAt(1);
                    vgTab.setBackgroundResource(R.drawable.back_two);
                    view_activos = false;
                }
            }

            if (position == 2) {
                TabLayout.Tab myTab = tabLayout.getTabAt(2);
                TextView txtTabTile = (TextView) myTab.getCustomView().findViewById(R.id.tvMenu);
                txtTabTile.setText("Historial");
                if (tab != null) {
                    txtTabTile.setTextColor(Color.parseColor("#FFFFFF"));
                    myTab.getCustomView().findViewById(R.id.imgIcon).setBackgroundResource(R.mipmap.icon_historial_blanco);
                    ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                    View vgTab = vg.getChildAt(2);
                    vgTab.setBackgroundResource(R.drawable.back_one);

                    // reload_historial is set only after Activos reloads from a DetalleServicioActivo
                    // result. Historial clears it once the history has loaded.
                    if(reload_historial==true) {
                        // The list and the empty-state image are hidden and the loader is shown
                        // before fetching, so old history does not stay on screen during the
                        // reload.
                        Historial historial = (Historial) viewPager.getAdapter().instantiateItem(viewPager, position);
                        historial.loadServicios.setVisibility(View.VISIBLE);
                        historial.imgNoHistorial.setVisibility(View.INVISIBLE);
                        historial.rvServicios.setVisibility(View.INVISIBLE);
                        historial.getHistorial();
                    }
                }
            } else {
                TabLayout.Tab myTab = tabLayout.getTabAt(2);
                TextView txtTabTile = (TextView) myTab.getCustomView().findViewById(R.id.tvMenu);
                txtTabTile.setText("Historial");
                if (tab != null) {
                    txtTabTile.setTextColor(Color.parseColor("#0B9FD3"));
                    myTab.getCustomView().findViewById(R.id.imgIcon).setBackgroundResource(R.mipmap.icon_historial_azul);
                    ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                    View vgTab = vg.getChildAt(2);
                    vgTab.setBackgroundResource(R.drawable.back_two);
                }
            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }


        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Shows a short Snackbar on the given view, with a white background and centered grey text.
     */
    public void alerta(String message,View view){
        Snackbar snackbar = Snackbar.make(view, message,
                Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.md_grey_600));

        sbView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1), so older devices center the
        // text with gravity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Hides the status and navigation bars in non-sticky immersive mode. A swipe brings the bars
     * back and clears these flags, so they are set again on touch, on resume and on tab changes.
     */
    public void hiddeButtonNav(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar to fullscreen
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
    /**
     * Moving the pager to page 0 makes the page-change listener select tab 0, which runs
     * tabListener and updates the view flags.
     */
    public void showSolicitudes() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Inflates a row_tab custom view for each tab with its icon and label. The arrays are indexed
     * by tab position, so they must match the three pages added in setupViewPager, in that order.
     * Tab 0 is styled as selected and the others as unselected, matching what tabListener draws.
     */
    private void setupTabIcons() {
        int[] tabIcons = {
                R.mipmap.icon_solicitudes_blanco,
                R.mipmap.icon_activos_azul,
                R.mipmap.icon_historial_azul
        };

        String[] titleTabs = {
                "Solicitudes",
                "Activas",
                "Historial"
        };

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = getLayoutInflater().inflate(R.layout.row_tab, null);
                view.findViewById(R.id.imgIcon).setBackgroundResource(tabIcons[i]);
                TextView txtTabTile = (TextView) view.findViewById(R.id.tvMenu);
                txtTabTile.setText(titleTabs[i]);
                tab.setCustomView(view);

                ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                View vgTab = vg.getChildAt(i);

                if(i==0) {
                    vgTab.setBackgroundResource(R.drawable.back_one);
                    txtTabTile.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    vgTab.setBackgroundResource(R.drawable.back_two);
                    txtTabTile.setTextColor(Color.parseColor("#0B9FD3"));
                }

                // Clicks on the custom view are forwarded to tab.select(), which follows the same
                // selection path as a tap on the tab.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tab != null) {
                            tab.select();
                        }
                    }
                });
            }
        }
        tabLayout.getTabAt(0).select();
    }

    /**
     * Fixes the page order: 0 Solicitudes, 1 Activos, 2 Historial. Every position check and cast
     * in this class relies on it.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Solicitudes(), "Solicitudes");
        adapter.addFrag(new Activos(), "Activas");
        adapter.addFrag(new Historial(), "Historial");

        viewPager.setPageTransformer(false, new FadePageTransformer());
        viewPager.setAdapter(adapter);
    }

    /**
     * Scales each page by its distance from the center and leaves alpha unchanged. Worked values
     * of scaleFactor: position 0 gives 1/2 + 0.5 = 1.0, position ±0.5 gives 0.25 + 0.5 = 0.75, and
     * position ±1 gives 0.5.
     */
    private static class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            float scaleFactor = Math.abs(Math.abs(position) - 1) / 2 + 0.5f;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }

    /**
     * Holds the fragments created in setupViewPager in page order, and getItem hands back those
     * same instances.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Titles are stored but null is returned, so setupWithViewPager leaves the tabs without
         * text; the labels come from the custom views built in setupTabIcons.
         */
        @Override
        public CharSequence getPageTitle(int position){
            return null;
        }
    }

    private void allVolumenAlarm(){
    }
}
