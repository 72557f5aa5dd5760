/*
 * Holds the running application object and its context in static fields, set once in onCreate, so
 * other code can reach them without a Context; both getters return null before that runs.
 */
package co.com.syretro.superagil;

import android.content.Context;

import com.orm.SugarApp;

public class InicioApp extends SugarApp {
    private static InicioApp mInstance;
    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // super.onCreate runs first so that SugarApp's own startup runs before this object is
        // published.
        this.setAppContext(getApplicationContext());
    }

    public static InicioApp getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context mAppContext) {
        InicioApp.mAppContext = mAppContext;
    }
}
