/*
 * Builds the portrait home screen when execute is called: it sets the layout and picks a plain
 * black or themed window background by view style. It then runs the gallery task, wires the search
 * and action icons, and gives the launcher strip its glow view and page control. The header image
 * and the grid background are fetched off the UI thread by two AsyncTask inner classes, and each
 * failed fetch starts a fresh task that carries the attempt count on. destroy releases the bitmap
 * manager and nulls the field, so nothing may use it afterwards.
 */
package net.lordarel.app_43249.home;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.useractions.OnCheckinClickListener;
import net.lordarel.useractions.OnQRClickListener;
import net.lordarel.useractions.OnSearchClickListener;
import net.lordarel.views.PageControl;
import net.lordarel.views.ScaledImageView;

class HomeUserInterfaceTask extends HomeTaskAbstract {

    final static String TAG = HomeUserInterfaceTask.class.getName();

    private RelativeLayout windowContainer;
    private ImageView searchButton;

    /**
     * Read once when the task is built; execute takes the small header image URL from it, and the
     * header click link is read from it only when the image arrives.
     */
    private DataRow launcherDataRow = confMan.getData(R.string.K_LAUNCHER_DATA);

    BitmapManager bitmapMgr = new BitmapManager("HomePro Navigation Buttons");

    HomeUserInterfaceTask(AbstractActivityII activity) {
        super(activity);
        bitmapMgr.setQueueRestriction(-1);
    }

    @Override
    public void execute() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.setContentView(R.layout.home_pro);
        windowContainer = (RelativeLayout) activity.findViewById(R.id.home_window_container);

        // Only a case-insensitive match of "coverflow" selects the black background; any other
        // style gets the themed window background and, at the end of execute, the scrolling
        // background from initBackground.
        boolean coverflow = confMan.getValue(R.string.K_HOME_VIEW_STYLE).equalsIgnoreCase("coverflow");

        if(coverflow)
        {
            windowContainer.setBackgroundColor(Color.BLACK);
        }
        else
        {
            ViewBuilder.windowBackground(windowContainer);
        }

        IHomeTask task = new HomeGalleryTask(activity);
        task.execute();

        // An empty URL skips the fetch, so the header view keeps the visibility the layout gives
        // it.
        String url = launcherDataRow.getValue(R.string.HEADER_IMAGE_SMALL);
        if(!Utils.isEmpty(url))
            new HeaderImageOperation(url).execute();

        initActionControls();

        // The grid background URL comes from the theme, not the launcher data; when it is empty
        // the launcher_bg view is never touched.
        url = ThemeManager.get().getBackgroundUrl(R.string.K_GRID_BG);
        if(!Utils.isEmpty(url))
            new GridBackgroundOperation(url).execute();

        LauncherHorizontalView launcher = (LauncherHorizontalView) activity.findViewById(R.id.launcher);

        // init runs after the glow view is set and before the page control is set; keep that order
        // when changing this block.
        launcher.setGlowView((ImageView) activity.findViewById(R.id.click_glow));
        launcher.init();

        launcher.setPageControl((PageControl) activity.findViewById(R.id.page_control));

        //If the user did not choose coverflow, inject Background scroll img
        if (!confMan.getValue(R.string.K_HOME_VIEW_STYLE,"default").equalsIgnoreCase("coverflow"))
        activity.initBackground();
    }

    @Override
    public void destroy() {
        // The field is null afterwards, so destroy may be called only once and nothing may use the
        // manager later.
        bitmapMgr.destroy();
        bitmapMgr = null;
    }

    /**
     * Search shows only when the launcher data marks it enabled; the action icon shows only when
     * the configured type maps to a drawable.
     */
    private void initActionControls() {

        final boolean isSearchEnabled = Utils.isTrue(confMan.getData(R.string.K_LAUNCHER_DATA).getValue(R.string.SEARCH_ENABLED));
        // Zero means no icon was chosen, which holds for any type other than "qr", and for
        // "checkin" with no check-in services; the icon view then stays as the layout defines it.
        int drawable = 0;

        searchButton = (ImageView) activity.findViewById(R.id.search);
        if(isSearchEnabled) {
            searchButton.setOnClickListener(new OnSearchClickListener(activity));
        } else {
            searchButton.setVisibility(View.GONE);
        }

        ImageView icon = (ImageView)activity.findViewById(R.id.action_icon);
        final String type = confMan.getValue(R.string.K_HOME_ACTION_TYPE);
        boolean socialIcon = false;

        if(type.equals("qr")) {
            drawable = R.drawable.ab_qr_icon_light;
            icon.setOnClickListener(new OnQRClickListener(activity));
        } else if(type.equals("checkin")) {
            if(!Utils.isEmpty(confMan.getCheckinServices())) {
                drawable = R.drawable.ab_checkin_icon_light;
                icon.setOnClickListener(new OnCheckinClickListener(activity));
                socialIcon = true;
            }
        }

        if(drawable != 0) {
            icon.setImageDrawable(ThemeManager.FACTORY.newActionBarIcon(drawable));
            icon.setVisibility(View.VISIBLE);
            // With social features off in Debug, a chosen check-in icon is hidden again, though
            // its click listener stays attached; the QR icon is unaffected.
            if(!Debug.SOCIAL_ENABLED)
                if(socialIcon)
                    icon.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the header bitmap on a background thread and places it on the UI thread in
     * onPostExecute; a null result starts a new task for the same URL.
     */
    private class HeaderImageOperation extends AsyncTask<Void, Void, Bitmap>{

        private static final int MAX_ATTEMPTS = 3;
        private String url;
        private ScaledImageView headerImageView;
        private int attempts = 1;

        HeaderImageOperation(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return ImageAccess.get().getImage(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                headerImageView = (ScaledImageView) activity.findViewById(R.id.header_image);
                headerImageView.setImageBitmap(result);
                headerImageView.setAlignCrop(ScaledImageView.AlignCrop.AlignTopCropBottom);
                headerImageView.setScaleType(ImageView.ScaleType.MATRIX);
                headerImageView.setVisibility(View.VISIBLE);

                final String headerLink = launcherDataRow.getValue(R.string.HEADER_URL_LINK);

                if(!Utils.isEmpty(headerLink)) {
                    headerImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new LaunchActionHelper(activity, headerLink,
                                    "Home").run();
                        }
                    });
                }
            } else {
                 // attempts starts at 1 and is compared before it increments: failures at 1, 2 and
                 // 3 each start a retry, and the fourth failure (attempts 4) stops, so at most
                 // four fetches run.
                 if(attempts++ <= MAX_ATTEMPTS) {
                    Log.w(TAG, Strings.build(new String[]{"Retrying image with BitmapManager; url:", url}));
                    // carry the attempt count over so the retries stop
                    HeaderImageOperation retry = new HeaderImageOperation(url);
                    retry.attempts = attempts;
                    retry.execute();
                }
            }
        }


    }

    /**
     * Same fetch-and-retry flow as the header task, applied to the launcher grid background from
     * the theme.
     */
    private class GridBackgroundOperation extends AsyncTask<Void, Void, Bitmap>{

        private static final int MAX_ATTEMPTS = 3;

        private String url;
        private int attempts = 1;
        private ScaledImageView gridImage;

        GridBackgroundOperation(String url) {
            this.url = url;
            // Looked up in the constructor, so each retry created in onPostExecute looks the view
            // up again on the UI thread.
            this.gridImage = (ScaledImageView) activity.findViewById(R.id.launcher_bg);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return ImageAccess.get().getImage(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                // Aligned to the bottom with the top cropped, the opposite of the header image.
                gridImage.setAlignCrop(ScaledImageView.AlignCrop.AlignBottomCropTop);
                gridImage.setImageBitmap(result);
                gridImage.setVisibility(View.VISIBLE);
            } else {
                if(attempts++ <= MAX_ATTEMPTS) {
                    Log.w(TAG, Strings.build(new String[]{"Retrying image with BitmapManager; url:", url}));
                    // carry the attempt count over so the retries stop
                    GridBackgroundOperation retry = new GridBackgroundOperation(url);
                    retry.attempts = attempts;
                    retry.execute();
                }
            }
        }
    }
}
