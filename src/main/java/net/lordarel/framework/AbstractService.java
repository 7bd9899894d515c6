/*
 * Base for background services in the app. onCreate sets the application context in App and then
 * fetches the config manager. Every data callback is an empty method, so subclasses override only
 * the ones they need. Binding is not supported, so subclasses run only as started services.
 */
package net.lordarel.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.lordarel.config.ConfigManager;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PreferenceManager;

/**
 *         A base service with empty data callbacks.
 */
public abstract class AbstractService extends Service implements OnDataReadyListener {
    public final static String TAG_ = AbstractService.class.getName();
    /**
     *       The applications configuration manager.
     */
    protected ConfigManager confMan;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, and the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // App is given the context before ConfigManager.get is called in the same method.
        App.set(getApplicationContext());
        confMan = ConfigManager.get();
    }

    /**
     * Handler bound to the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Handles saving data to device.
     */
    protected PreferenceManager prefMan = PreferenceManager.get();

    /**
     * Service context
     */
    protected Context context = this;
    
    /**
     * The empty overloads let a subclass handle only the callback variant it uses.
     */
    @Override
    public void onDataError(Exception e) {
    }
    
    @Override
    public void onDataError(Exception e, String requestID) {
    }
    
    @Override
    public void onDataError(Exception e, String requestID, Object plusOneVals) {
    }
    
    @Override
    public void onDataReady(Object data) {        
    }
    
    @Override
    public void onDataReady(Object data, String requestID) {
    }
    
    @Override
    public void onDataReady(Object data, String requestID, Object plusOneVals) {
    }
}
