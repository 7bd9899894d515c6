/*
 * Base activity for item detail screens built on a ParallaxScrollView. onCreate locks the screen
 * to portrait and, when the social flag is on, inflates a comments row. It then reads the item id
 * from the intent extras and builds the share and comment listeners. Subclasses add web-rendered
 * detail sections and the comments section to the scroll view. Adding the comments section can
 * start a comment fetch through DataAccess, whose callbacks post to the main-thread handler to
 * fill in profile thumbnails or show an "add first comment" button. The action bar is rebuilt with
 * comment, share, favorite and like items. Activity results from picture picking, capture, login
 * and sharing are routed back into those listeners.
 */
package net.lordarel.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;
import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.fanwall.Comments;
import net.lordarel.app_43249.fanwall.CommentsModel;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.AnimationAdapter;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.Anims;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.LikeActionHelper;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroWebViewClient;
import net.lordarel.helpers.ShareActionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.helpers.WebHelper;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.OnCommentClickListener;
import net.lordarel.useractions.OnFavoriteClickListener;
import net.lordarel.useractions.OnLikeClickListener;
import net.lordarel.useractions.OnShareClickListener;
import net.lordarel.useractions.OnUserActionCommentPost;
import net.lordarel.useractions.OnUserActionLiked;
import net.lordarel.views.HeaderTextView;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ParallaxScrollView;
import net.lordarel.views.ProgressView;
import net.lordarel.views.ThreadedImageView;

/**
 *         Parent class for various controller implementations.
 */
public abstract class AbstractParallaxActivity extends AbstractActivityII implements OnDataReadyListener, OnUserActionCommentPost, OnUserActionLiked {
    public final static String TAG_ABS_PARALLAX = AbstractParallaxActivity.class.getName();
    // user actions
    protected OnShareClickListener shareClickListener;
    /**
     * Rebuilt on every init so that it always carries the current itemId, parentId and
     * commentType.
     */
    protected OnCommentClickListener commentClickListener;

    protected BitmapManager bitmapMgr;
    /**
     * Read from the intent extras. It stays null when the activity was started without extras.
     */
    protected String itemId;
    /**
     * Defaults used when the comment listener and the comments URL are built, unless a subclass
     * sets other values before init.
     */
    protected String commentType = "";
    protected String parentId = "0";
    protected ImageView backgroundImageView;
    protected String initiator;

    protected ProgressView progress;
    protected String commentsServiceUrl;
    protected MediaPlayerLayout mediaPlayer;
    /**
     * When true, constructCommentsSection starts a fresh comment fetch as soon as the row is
     * added.
     */
    protected boolean initCommentsEnabled;
    protected String controller;

    // comments
    private HeaderTextView commentsHeader;
    private RelativeLayout commentRow;
    private LinearLayout commentsHolder;
    private ProgressBar commentsProgress;
    private MoroButton viewComments;
    private MoroButton addFirstComment;
    private LinearLayout commentImagesContainer;
    private Animation fadeOut, fadeInCommentHolder;
    /**
     * Set on the data callback thread in onDataReady and read on the main thread by commentsReady.
     */
    private List<DataRow> mComments;
    // end comments

    private View.OnClickListener commentActionListener;
    private View.OnClickListener commentActivityListener;

    private int profileImageSize = Utils.pix(45);
    private int profileImagePadding = Utils.pix(5);
    /**
     * Every view added by constructDetailSection is recorded here, so removeDetailViews can remove
     * exactly those views.
     */
    private ArrayList<View> detailSections = new ArrayList<View>();

    /**
     * will be called when a data call fails.
     */
    protected Runnable error = new Runnable() {
        @Override

        public void run() {
            // Hides only the main progress view. The comments progress bar is handled separately.
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Will be called when the comments have been loaded.
     */
    private Runnable commentsReady = new Runnable() {
        @Override

        public void run() {
            if (Debug.SOCIAL_ENABLED) {
                // as many profile images as fit into the container's width
                int imageLimit = commentImagesContainer.getMeasuredWidth() / (profileImageSize + profileImagePadding * 2);
                // Earlier thumbnails are cleared first, so a reload replaces them instead of
                // adding more.
                commentImagesContainer.removeAllViews();
                viewComments.setText(String.format(getString(R.string.see_all), mComments.size()));
                for(int i = 0; i < mComments.size() && i < imageLimit; i++) {
                    commentImagesContainer.addView(constructProfileView(mComments.get(i).getValue(R.string.K_PROFILE_IMAGE)));
                }
                // Once comments exist, the "add first" button is hidden and the fade-in reveals
                // the comment holder.
                addFirstComment.setVisibility(View.INVISIBLE);
                commentsHolder.startAnimation(fadeInCommentHolder);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // App is set before context is read from it, so context holds the application context.
        App.set(getApplicationContext());
        context = App.get();
        if (Debug.SOCIAL_ENABLED) {
            // The comments row must exist before init and before constructCommentsSection, which
            // adds it to the scroll view.
            createCommentRow();
        }
        init();
    }

    private void createCommentRow() {
        // Inflated with no parent so that it can be added to the scroll view later.
        commentRow = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comment_row, null, false);
        commentsProgress = (ProgressBar) commentRow.findViewById(R.id.progress_bar);
        commentsHolder = (LinearLayout) commentRow.findViewById(R.id.comments_holder);
        commentsHeader = new HeaderTextView(this, getString(R.string.comments), false);
        commentsHeader.setPadding(Utils.pix(16), 0, Utils.pix(16), 0);
        commentImagesContainer = (LinearLayout) commentRow.findViewById(R.id.comment_images_container);
        // The minimum height fits one row of thumbnails, so the row keeps its size while it is
        // empty.
        commentImagesContainer.setMinimumHeight(profileImagePadding * 2 + profileImageSize);
        commentActionListener = new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                commentClickListener.execute();
            }
        };
        commentActivityListener = new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                launchCommentActivity();
            }
        };
        viewComments = (MoroButton) commentRow.findViewById(R.id.view_comments);
        ViewBuilder.button(viewComments, String.format(getString(R.string.see_all), 0), commentActivityListener);
        addFirstComment = (MoroButton) commentRow.findViewById(R.id.add_first);
        ViewBuilder.button(addFirstComment, getString(R.string.post_comment), commentActionListener);
        fadeOut = Anims.newFadeOut();
        // Fill-after keeps each animation's end state, so the faded view stays hidden or shown
        // after the animation ends.
        fadeOut.setFillAfter(true);
        fadeInCommentHolder = Anims.newFadeInSlow();
        fadeInCommentHolder.setFillAfter(true);
        fadeInCommentHolder.setAnimationListener(new AnimationAdapter() {
            @Override

            public void onAnimationStart(Animation animation) {
                commentsProgress.setVisibility(View.INVISIBLE);
                commentsHolder.setVisibility(View.VISIBLE);
                // The whole row becomes a link to the comments screen only once comments have
                // started to appear.
                commentRow.setOnClickListener(commentActivityListener);
            }
        });
    }

    protected void init() {
        // Extras must be read first, because the listeners are built with the resulting itemId.
        processExtras();
        initListeners();
    }

    @Override
    protected void processExtras() {
        super.processExtras();
        if (extras != null) {
            itemId = extras.getString(IntentExtras.get("guid"));
            initiator = extras.getString(IntentExtras.get("initiator"));
        }
    }

    protected void initListeners() {
        if (shareClickListener == null) {
            // An existing share listener is kept and only has its item id updated. The comment
            // listener is always replaced.
            shareClickListener = new OnShareClickListener(this, itemId, null);
        } else {
            shareClickListener.setItemId(itemId);
        }
        commentClickListener = new OnCommentClickListener(this, itemId, parentId, commentType, this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void constructDetailSection(ParallaxScrollView scrollView, String pTitle, String detail) {
        // Both the header and its web view container are recorded in detailSections so they can be
        // removed together.
        String formattedContent = WebHelper.constructWebDetail(detail);
        HeaderTextView detailHeader = new HeaderTextView(this, pTitle, false);
        detailHeader.setPadding(Utils.pix(16), 0, Utils.pix(16), 0);
        scrollView.addView(detailHeader);
        detailSections.add(detailHeader);

        RelativeLayout detailViewContainer = new RelativeLayout(this);
        WebView infoView = new WebView(this);
        detailViewContainer.addView(infoView);
        infoView.setWebViewClient(new MoroWebViewClient(this));
        if (Versions.minHoneycomb()) {
            // On Honeycomb and later, the web view and the scroll view are both switched to
            // software layers.
            infoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebHelper.loadWebPage(infoView, formattedContent);
        // The transparent background lets the screen's own background show behind the detail
        // content.
        infoView.setBackgroundColor(Color.TRANSPARENT);
        detailSections.add(detailViewContainer);
        scrollView.addView(detailViewContainer);
    }

    protected void removeDetailViews(ParallaxScrollView scrollView) {
        for(View generatedView: detailSections) {
            scrollView.removeView(generatedView);
        }
        // The list is cleared so that a later call does not try to remove views that are already
        // gone.
        detailSections.clear();
        scrollView.invalidate();
    }

    /**
     * Adds the header and row built by createCommentRow. Because a view that already has a parent
     * cannot be added again, this runs once unless those views are first removed.
     */
    protected void constructCommentsSection(ParallaxScrollView scrollView) {
        if (Debug.SOCIAL_ENABLED) {
            scrollView.addView(commentsHeader);
            scrollView.addView(commentRow);
            if (initCommentsEnabled) {
                getComments(true);
            }
        }
    }

    protected void launchCommentActivity() {
        // An empty body opens the comments screen without prefilled text.
        launchCommentActivity("");
    }

    protected void launchCommentActivity(String commentBody) {
        Intent intent = new Intent(context, Comments.class);
        intent.putExtra(IntentExtras.get("comment_type"), commentType);
        intent.putExtra(IntentExtras.get("guid"), itemId);
        intent.putExtra(IntentExtras.get("commentBody"), commentBody);
        startActivity(intent);
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be built before onCreate's init has finished, so init runs here in that
        // case to make sure the listeners exist.
        if (!initialized) {init();}
        // The menu is cleared so that each call rebuilds all four items instead of adding
        // duplicates.
        menu.clear();
        MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment), MenuHelper.getResId("ab_comment_icon"), commentClickListener);
        menuHelper.addMenuOption(menu, moroMenuItem);

        moroMenuItem = new MoroMenuItem(getString(R.string.share), MenuHelper.getResId("ab_share_icon"), shareClickListener);
        menuHelper.addMenuOption(menu, moroMenuItem);

        // The favorite flag is stored per controller and item. If it is set, the icon is tinted
        // with the alternate text colour.
        String favKey = Strings.build(new String[]{"favortie", "_", controller, "_", itemId});
        int favIconRes = MenuHelper.getResId("ab_favorite_icon");
        if(prefMan.getBoolean(favKey)) {
            moroMenuItem = new MoroMenuItem(getString(R.string.favorite), ThemeManager.FACTORY.newColoredBitmap(favIconRes, R.string.K_ALT_TEXT_COLOR), new OnFavoriteClickListener(this, itemId, controller, null));
        } else {
            moroMenuItem = new MoroMenuItem(getString(R.string.favorite), favIconRes, new OnFavoriteClickListener(this, itemId, controller, null));
        }

        menuHelper.addMenuOption(menu, moroMenuItem);

        OnLikeClickListener likeListener = new OnLikeClickListener(this, itemId, controller, this);
        moroMenuItem = new MoroMenuItem(getString(R.string.like), MenuHelper.getResId("ab_like_icon"), likeListener);
        LikeActionHelper likeActionHelper = new LikeActionHelper(this, itemId, controller, likeListener);
        // The like item shows the view from LikeActionHelper instead of a plain icon.
        moroMenuItem.setView(likeActionHelper.getView());
        menuHelper.addMenuOption(menu, moroMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 118:
                // Request 118 takes the picture URI from the result intent. The comment flow
                // resumes whether or not a picture was returned.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    commentClickListener.setUploadPictureUri(Strings.getRealPathFromURI(data.getData(), this));
                }
                commentClickListener.execute();
                break;
            case 117:
                // Request 117 reads the URI the comment listener prepared for capture. It is
                // attached only on RESULT_OK, and the comment flow resumes either way.
                Uri capturedImageURI = commentClickListener.getCapturedImageURI();
                if (resultCode == RESULT_OK && capturedImageURI != null) {
                    commentClickListener.setUploadPictureUri(Strings.getRealPathFromURI(capturedImageURI, this));
                }
                commentClickListener.execute();
                break;

            case 207:
                // Request 207 retries the comment only if the user is now logged in.
                if (Utils.isLoggedIn()) {
                    commentClickListener.execute();
                }
                break;
            case 203:
                // For request 203, result codes 125 and 126 end with no action. A logged-in result
                // carrying an account type shares to that type, but does nothing if the type is
                // empty. Any other result is tracked as an Email share.
                if (resultCode == 125 || resultCode == 126) {
                    break;
                } else if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
                    String shareType = data.getStringExtra(IntentExtras.get("accountType"));
                    if (!Utils.isEmpty(shareType)) {
                        shareClickListener.socialShare(shareType);
                    }
                } else {
                    ShareActionHelper.trackShare(itemId, "Email");
                    break;
                }
                break;
        }
    }

    // CALLBACKS START

    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        // A fresh fetch refreshes the comment thumbnails while the comments screen opens with the
        // posted text.
        getComments(true);
        launchCommentActivity(commentBody);
    }

    @Override
    public void onLikedSuccess(String serverResponse) {
        // A successful like is passed to the share listener as a "like" action.
        shareClickListener.execute("like");
    }

    // CALLBACKS END

    // OVERRIDES START

    @Override
    protected void onResume() {
        super.onResume();
        // The media player, when a subclass has set one, is reattached on resume and cleaned up on
        // destroy.
        if (mediaPlayer != null) {mediaPlayer.reattach();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {mediaPlayer.cleanup();}
    }

    // OVERRIDES END

    // CALLBACKS FOR COMMENTS START

    @Override

    public void onDataError(Exception e) {
        // commentsError handler
        if (e != null && Utils.isEqual(e.getMessage(), "Zero Records")) {

            // A "Zero Records" error means the item has no comments. The button is shown and the
            // holder faded out, but only if the button is not already visible.
            if (addFirstComment.getVisibility() != View.VISIBLE) {

                // Posting to the button runs the view changes on the UI thread, whatever thread
                // reported the error.
                addFirstComment.post(new Runnable() {
                    @Override

                    public void run() {

                        addFirstComment.setVisibility(View.VISIBLE);
                        commentsProgress.setVisibility(View.INVISIBLE);
                        commentsHolder.setVisibility(View.INVISIBLE);
                        commentsHolder.startAnimation(fadeOut);
                    }
                });
            }
        } else {
            // Any other error only hides the main progress view.
            handler.post(error);
        }
    }

    @Override
    public void onDataReady(Object data) {
        // Only CommentsModel results are handled here, and any other data object is ignored.
        if (data instanceof CommentsModel) {
            CommentsModel commentsModel = (CommentsModel) data;
            mComments = commentsModel.getData();
            handler.post(commentsReady);
        }
    }

    public void getComments(boolean isFresh) {
        // The URL is rebuilt on each call from the current commentType and itemId.
        commentsServiceUrl = confMan.getCommentsUrl(commentType, itemId,"0", 0);
        // True requests the data through getFreshData, and false through getData. Both report back
        // to this activity's callbacks.
        if(isFresh){
            DataAccess.newInstance().getFreshData(commentsServiceUrl, "Comments", this, null);
        } else {
            DataAccess.newInstance().getData(commentsServiceUrl, "Comments", this);
        }
    }

    private ThreadedImageView constructProfileView(String url) {
        ThreadedImageView image = new ThreadedImageView(this);
        // Each thumbnail is a square of profileImageSize with profileImagePadding around it,
        // matching the slot size used to compute the image limit.
        image.init(profileImagePadding, Integer.valueOf(0), profileImageSize, profileImageSize, false);
        image.setImageUrl(url);
        return image;
    }
    // CALLBACKS FOR COMMENTS END
}
