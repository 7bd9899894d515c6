/*
 * Shows the apps available to an account in a swipeable gallery and launches the chosen one.
 * onCreate wires up the views, then calls getApps, which takes the credentials from the intent
 * extras or saved preferences and posts them from a worker thread. The response becomes a
 * MoroConnectModel. The worker only chooses between the dataReady and error runnables and posts
 * them to handler, and those runnables make every view change. Selection events keep
 * currentPosition, the page control and the name label in step, and both the launch button and a
 * gallery tap call launchApp.
 */
package net.lordarel.app_43249.moroconnect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.startup.Main;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.events.OnItemSelectedAdapter;
import net.lordarel.framework.AbstractGalleryActivity;
import net.lordarel.framework.AbstractGalleryImageView;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;
import net.lordarel.views.MoroGallery;
import net.lordarel.views.PageControl;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoroConnectGallery extends AbstractGalleryActivity implements OnItemClickListener {
    public static final String TAG = MoroConnectGallery.class.getName();
    
    /**
     * Replaced wholesale by onDataReady; positions from the gallery, the launch button and the
     * selection listener all index into this list.
     */
    private List<DataRow> items = new ArrayList<DataRow>();
    /**
     * Index of the selected gallery item, used by the launch button; reset to 0 when nothing is
     * selected.
     */
    private int currentPosition = 0;
    private MoroGallery gallery;
    private MoroConnectModel moroConnectModel;

    private RelativeLayout contentWrapper;
    private TextView appName;
    private RelativeLayout progress;
    private PageControl pageControl;
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        getWindow().setFormat( PixelFormat.RGBA_8888 );
        setContentView(R.layout.moro_connect_gallery);
        
        MoroConnectBuilder.actionBar(this.getSupportActionBar(), this.findViewById(R.id.abs__action_bar_title), getString(R.string.apps));
        
        this.progress = (RelativeLayout) this.findViewById(R.id.progress_wrapper);
        MoroConnectBuilder.progress(this.progress);
        this.contentWrapper = (RelativeLayout)this.findViewById(R.id.content_wrapper);
        this.pageControl = (PageControl)this.findViewById(R.id.page_control);
        
        this.gallery = (MoroGallery) findViewById(R.id.gallery);
        gallery.setVisibility(View.VISIBLE);
        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(new OnAppSelectedListener());

        // FIT_CENTER is set before the adapter is attached, and makeImageView applies it to every
        // icon load.
        this.galleryAdapter = new MoroConnectGalleryAdapter(this);
        this.galleryAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        gallery.setAdapter(this.galleryAdapter);
        
        MoroButton launchBtn = (MoroButton)findViewById(R.id.launch_btn);
        ViewBuilder.button(launchBtn, getString(R.string.launch_app), new Runnable() {
            public void run() {
                // Launch the currently selected app
                launchApp(currentPosition);
            }
        });
        launchBtn.setTint(Color.argb(255, 64, 31, 148));
        
        this.appName = (TextView)this.findViewById(R.id.app_name);
        MoroConnectBuilder.titleText(this.appName, "");
        
        TextView info = (TextView)this.findViewById(R.id.info);
        MoroConnectBuilder.info(info, getString(R.string.shake_device));
        
        // Called last, so every view the result runnables touch has already been looked up.
        getApps();
    }
    
    private void getApps() {
        String username, password;
        
        // Without extras the screen reuses credentials saved by an earlier visit; with extras the
        // new ones overwrite them.
        if (extras == null) {
            username = this.prefMan.getString("moro_connect_username");
            password = this.prefMan.getString("moro_connect_password");
        } else {
            // Capture credentials
            username = this.extras.getString(IntentExtras.get("username"));
            password = this.extras.getString(IntentExtras.get("password"));
            
            // Check for the "_dev" suffix
            String devSuffix = "";
            // A "_dev" suffix switches to the development server. For example "ann_dev" (length 7)
            // ends in "_dev", becomes "ann" and sets moro_connect_morodev; a username of exactly
            // "_dev" is not longer than 4, so it is kept whole and the flag is cleared.
            if (username.length() > 4)
                devSuffix = username.substring(username.length() - 4);
            if (devSuffix.equalsIgnoreCase("_dev")) {
                username = username.substring(0, username.length() - 4);
                this.prefMan.setBoolean("moro_connect_morodev", true);
            }
            else
                this.prefMan.setBoolean("moro_connect_morodev", false);
            this.prefMan.setString("moro_connect_username", username);
            this.prefMan.setString("moro_connect_password", password);
        }
        
        // Both values must be non-empty before any request is made; otherwise the error message is
        // shown at once.
        if (!Utils.isEmpty(username) && !Utils.isEmpty(password)) {
            
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));
            
            ThreadFactory.newThread(new Runnable() {
                public void run() {
                    HttpClient httpClient = HttpClient.get();
                    
                    String url;
                    // The flag stored above chooses the base URL; the moro_connect_url path is the
                    // same for both.
                    if (prefMan.getBoolean("moro_connect_morodev"))
                        url = Strings.build(new String[]{getString(R.string.base_morodev_url), getString(R.string.moro_connect_url)});
                    else
                        url = Strings.build(new String[]{getString(R.string.base_ssl_url), getString(R.string.moro_connect_url)});
                    
                    byte[] bytes = httpClient.postRequestGetBytes(url, params);
                    try {
                        // If the model cannot be built from the response bytes, the exception is
                        // logged and reported through onDataError.
                        moroConnectModel = new MoroConnectModel(bytes);
                        onDataReady();
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        onDataError();
                    }
                }
            }, Strings.build(new String[]{TAG, "->", "loadWebView()"})).start();
            
        } else {
            handler.post(error);
        }
    }
    
    
    public void onDataError() {
        handler.post(this.error);
    }
    
    /**
     * Runs on the worker thread, so it only chooses a runnable. A single app counts only if its ID
     * is non-empty, two or more are accepted as they are, and an empty list falls through to the
     * error message.
     */
    public void onDataReady() {
        items = moroConnectModel.getData();
        DataRow app;
        if (items.size() == 1) {
            app = items.get(0);
            if (!Utils.isEmpty(app.getValue(MoroConnectModel.ID))) {
                handler.post(dataReady);
                return;
            }    
        } else if (items.size() > 1) {
            handler.post(dataReady);
            return;
        }
         
        handler.post(this.error);
    }
    
    //
    // Runnable dataReady
    //
    private Runnable dataReady = new Runnable() {
        public void run() {
            
            galleryAdapter.setItems(items);
            
            int appCount = items.size();
            // The page control is set up only when there is more than one app to page through.
            if (appCount > 1) {
                pageControl.setPageCount(appCount);
                pageControl.setCurrentPage(0);
            }
            
            // Progress is swapped for content only after setItems, so the gallery stays hidden
            // until it has data.
            progress.setVisibility(View.GONE);
            contentWrapper.setVisibility(View.VISIBLE);
        }
    };
    
    //
    // Runnable error
    //
    private Runnable error = new Runnable() {
        public void run() {
           
            // contentWrapper stays hidden, so only the no_apps message remains.
            progress.setVisibility(View.GONE);
            
            TextView message = (TextView) findViewById(R.id.message);
            MoroConnectBuilder.titleText(message, getString(R.string.no_apps));
            message.setVisibility(View.VISIBLE);
        }
    };
    
    private class OnAppSelectedListener extends OnItemSelectedAdapter {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's current view is recorded from the first selection only; later
            // selections leave it unchanged here.
            if(galleryAdapter.getCurrentView() == null) {
                galleryAdapter.setCurrentView((AbstractGalleryImageView)view);
            }   
            currentPosition = position;
            pageControl.setCurrentPage(currentPosition);
            
            // The position indexes items, the same list dataReady gave the adapter, so the name
            // matches the shown page.
            DataRow app = items.get(position);
            
            appName.setText(app.getValue(MoroConnectModel.NAME));
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            currentPosition = 0;
        }
    }
    
    //
    // void onItemClick(AdapterView<?>, View, int, long)
    //
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        launchApp(position);
    } 
    
    //
    // void launchApp(int)
    //
    private void launchApp(int position) {
        try {
            // Both caches are emptied before switching apps. Any failure, including an
            // out-of-range position while items is empty, is caught below and shown as a short
            // error toast.
            ImageAccess.clearCache();
            DataAccess.clearCache();
            DataRow app = this.items.get(position);
            
            // Main receives the app's ID, name, tier and loader image URL under the IntentExtras
            // keys.
            Intent intent = new Intent(this.context, Main.class);
            intent.putExtra(IntentExtras.get("appId"), app.getValue(MoroConnectModel.ID));
            intent.putExtra(IntentExtras.get("name"), app.getValue(MoroConnectModel.NAME));
            intent.putExtra(IntentExtras.get("tier"), app.getValue(MoroConnectModel.TIER));
            intent.putExtra(IntentExtras.get("splash_url"), app.getValue(MoroConnectModel.LOADER_IMG));
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
        }
    }
}
