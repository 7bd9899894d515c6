/*
 * Shows a grid of launcher buttons, one per tab entry from the config manager, over the screen's
 * themed background. It also keeps an embedded media player in step with the activity: onCreate
 * wires the layout, background and adapter, while onResume and onDestroy only forward to the
 * player.
 */
package net.lordarel.app_43249;

import android.os.Bundle;
import android.widget.GridView;

import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;

public class More extends AbstractActivityII {
    public static final String TAG = More.class.getName();
    private GridView grid;
    private MediaPlayerLayout mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        configActionBar(getString(R.string.more));
        ViewBuilder.windowBackground(findViewById(R.id.container));

        // Set the background image.
        super.initBackground();

        grid = (GridView) findViewById(R.id.grid);

        // The adapter is told whether a background image exists before items are set, because it
        // picks each button's alpha from that flag when it builds every cell.
        MoreListAdapter listAdapter = new MoreListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());
        listAdapter.setItems(confMan.getTabData());
        grid.setAdapter(listAdapter);
        grid.setSelector(ThemeManager.FACTORY.newTransparentDrawable());

        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null)
            mediaPlayer.reattach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.cleanup();
    }
}
