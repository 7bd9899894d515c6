/*
 * Lets a user write and post a comment, optionally with a photo. execute first checks the network,
 * then opens the compose dialog if the user is logged in, or a chooser of configured login
 * services if not. From the compose dialog, the photo button saves the text and opens a chooser
 * that starts a camera or gallery activity; the chosen picture comes back through
 * setUploadPictureUri. commentBody and uploadPictureUri carry state across these dialogs. On Post,
 * postComment shows a progress dialog, sends the request on a worker thread, and hands the outcome
 * back to the handler as commentPosted or commentFailed.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.R;

import java.util.ArrayList;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.App;
import net.lordarel.helpers.DialogOptionsListAdapter;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.LocationHelper;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.MultipartPostRequest;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnCommentClickListener extends MoroActionListener{
    /**
     * Dialog ids; launchDialog registers each built dialog under its id, the same id the
     * dismissDialog calls pass.
     */
    private static final int DIALOG_POST_COMMENT = 1;
    private static final int DIALOG_POSTING = 2;
    private static final int DIALOG_LOGIN = 3;
    private static final int DIALOG_CHOOSE_PHOTO_SOURCE = 4;
    private ImageButton photoButton;
    /**
     * Content row created just before the camera is started; callers read it back through
     * getCapturedImageURI.
     */
    private Uri capturedImageURI;
    public static final String TAG = OnCommentClickListener.class.getName();
    private DialogOptionsListAdapter optionsListAdapter;
    /**
     * When non-empty, postComment sends a multipart upload with this picture instead of a plain
     * form post.
     */
    private String uploadPictureUri;

    /**
     * These three values go into getCommentsPostUrl when the comment is sent.
     */
    private String commentType = "0", itemId="0", parentId="0";
    /**
     * Outlives the compose dialog so text survives a trip to the photo chooser; it is null until
     * first set, which the text field shows as empty.
     */
    private String commentBody;

    public OnCommentClickListener(Activity activity, String itemId, String parentId, String type, OnUserActionCommentPost callback) {
        super(callback, activity);
        this.itemId = itemId;
        this.parentId = parentId;
        commentType = type;
    }

    /**
     * The button is only marked when the compose dialog has already been built at least once.
     */
    public void setUploadPictureUri(String uri)
    {
        if(photoButton != null) photoButton.setPressed(true);
        this.uploadPictureUri = uri;
    }

    public void setCommentType(String type)
    {
        commentType = type;
    }

    public void setParentId(String id)
    {
        parentId = id;
    }

    public void setItemId(String id)
    {
        itemId = id;
    }

    /**
     * Replaces the target item, then runs the normal network and login checks.
     */
    public void execute(String _itemId)
    {
        itemId = _itemId;
        execute();
    }

    @Override
    public void execute()
    {
        // Checked before any dialog is built, so an offline user sees only the toast.
        if(!Utils.isNetworkUp())
        {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            return;
        }

        if(Utils.isLoggedIn())
        {
            launchDialog(DIALOG_POST_COMMENT);
        }
        else
        {
            launchDialog(DIALOG_LOGIN);
        }
    }

    private void launchDialog(int id)
    {
        // No dialog is built or registered for an activity that is going away.
        if(activity.isFinishing()) return;

        LayoutInflater factory = LayoutInflater.from(activity);

        // Stays null only on paths that return before the registration at the end.
        AlertDialog dialog = null;
        switch (id)
        {
            case DIALOG_POST_COMMENT:

                final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
                final EditText postCommentTxt = (EditText) postCommentView.findViewById(R.id.post_comment_text);
                // Restores the text saved before the photo chooser was opened, or of a failed post.
                postCommentTxt.setText(commentBody);

                final Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);

                // Kept in a field so setUploadPictureUri can mark it pressed after a picture is
                // picked.
                photoButton = (ImageButton) postCommentView.findViewById(R.id.photo);
                photoButton.setVisibility(View.VISIBLE);
                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The text is saved before dismissal because the next compose dialog is
                        // built from scratch and restores only commentBody.
                        commentBody = postCommentTxt.getText().toString();
                        dismissDialog(DIALOG_POST_COMMENT);
                        launchDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
                    }
                });

                clearText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        postCommentTxt.setText("");
                    }
                });
                String title = App.get().getString(R.string.post_comment);
                final AlertDialog postCommentDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setView(postCommentView)
                        .setPositiveButton(R.string.post,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface p_dialog, int whichButton) {

                                        // A comment needs text or a picture; for example, empty
                                        // text with a picture set passes. The test uses the
                                        // untrimmed text, while the body sent is trimmed.
                                        if(Utils.isEmpty(postCommentTxt.getText().toString())
                                                && Utils.isEmpty(uploadPictureUri))
                                        {
                                            MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                                            // Returning still closes the dialog, since AlertDialog
                                            // buttons dismiss it on click; the typed text is not
                                            // saved into commentBody here.
                                            return;
                                        }

                                        commentBody = postCommentTxt.getText().toString().trim();
                                        // The field is cleared after its text is copied; a
                                        // reopened dialog starts blank unless the post failed.
                                        postCommentTxt.setText("");
                                        postComment();
                                    }
                                }
                        )
                        .setNegativeButton(R.string.no_thanks,
                                new DialogInterface.OnClickListener() {
                                    // Discards both the field and the saved text, so the next
                                    // compose dialog opens blank.
                                    public void onClick(DialogInterface p_dialog, int whichButton) {
                                        postCommentTxt.setText("");
                                        commentBody = "";
                                        dismissDialog(DIALOG_POST_COMMENT);
                                    }
                                }
                        )
                        .create();

                // Shows the soft keyboard while the comment field has focus and hides it
                // otherwise.
                postCommentTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus)
                        {
                            postCommentDialog.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        else
                        {
                            postCommentDialog.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    }
                });

                dialog = postCommentDialog;
                break;

            case DIALOG_POSTING:
                // Not cancellable, so it stays up until commentPosted or commentFailed dismisses
                // it.
                ProgressDialog progressDialog = createProgressDialog(R.string.posting, false);

                dialog = progressDialog;
                break;

            case DIALOG_LOGIN:
               // One option per configured share service, each with an icon looked up by the
               // lower-cased service name.
               optionsListAdapter = new DialogOptionsListAdapter(activity);
               ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
               for (String s : ConfigManager.get().getShareServices())
               {
                   options.add(optionsListAdapter.new OptionItem(s, MenuHelper.getSocialIconResId(s.toLowerCase())));
               }
               // With no services configured there is nothing to log in with: a toast is shown and
               // no dialog is registered.
               if(options.size() > 0)
               {
                   optionsListAdapter.setItems(options);

                   AlertDialog loginDialog = new AlertDialog.Builder(activity)
                           .setTitle(R.string.login_btn)
                           .setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(activity, optionsListAdapter, 207))
                           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int whichButton) {
                                   dismissDialog(DIALOG_LOGIN);
                               }
                           })
                           .create();

                   dialog = loginDialog;
               }
               else
               {
                   MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT, 215132);
                   return;
               }
               break;

            case DIALOG_CHOOSE_PHOTO_SOURCE:
                optionsListAdapter = new DialogOptionsListAdapter(activity);
                options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
                // Order matters: position 0 is taken as the camera and any other position as the
                // gallery by OnSelectPhotoOptionClickListener.
                options.add(optionsListAdapter.new OptionItem(App.get().getString(R.string.take_photo), null));
                options.add(optionsListAdapter.new OptionItem(App.get().getString(R.string.choose_photo), null));
                optionsListAdapter.setItems(options);
                AlertDialog photoDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.select_image_source)
                        .setSingleChoiceItems(optionsListAdapter, -1, new OnSelectPhotoOptionClickListener())
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelling goes back through execute, which repeats the network
                                // and login checks and reopens the compose dialog with the saved
                                // commentBody.
                                execute();
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog = photoDialog;
                break;

            default:
                return;
        }

        // Replaces any earlier dialog registered under the same id.
        dialogs.put(id, dialog);
        dialog.show();
    }

    /**
     * Starts the camera for position 0 when the device has one, else the gallery; the chooser
     * closes in every case, and the compose dialog is not reopened here.
     */
    private class OnSelectPhotoOptionClickListener implements android.content.DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if(which==0)//take pic
            {
                if(Utils.isCameraAvailable())
                {
                    startCameraIntent();
                }
                else
                {
                    // No activity is started, so the user must tap the comment action again to
                    // return to the compose dialog.
                    MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
                }
            }
            else//choose photo
            {
                startGalleryIntent();
            }
            dialog.dismiss();
        }
    }

    /**
     * Runs on the handler's thread after the post succeeds. The callback must get commentBody
     * before it is cleared, so these steps keep this order.
     */
    private Runnable commentPosted = new Runnable() {

        @Override
        public void run() {
            if(callback != null)
            {
                ((OnUserActionCommentPost)callback).onCommentPostedSuccessfully(commentBody);
            }
            commentBody = "";
            uploadPictureUri = null;
            dismissDialog(DIALOG_POSTING);
        }
    };

    /**
     * Runs instead of commentPosted when the post failed; commentBody and uploadPictureUri are
     * kept, so reopening the compose dialog offers the same comment again.
     */
    private Runnable commentFailed = new Runnable() {

        @Override
        public void run() {
            dismissDialog(DIALOG_POSTING);
            MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Shows the progress dialog on the calling thread, then builds and sends the request on a new
     * thread. commentPosted is posted when the server took the comment, else commentFailed.
     */
    private void postComment()
    {
        // Runs on the calling thread before the worker starts, so the progress dialog is
        // registered before either result runnable can dismiss it.
        launchDialog(DIALOG_POSTING);

        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {

                // Form fields: the body always, plus lat and lon only when a recent location is
                // known.
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("body", commentBody));
                Location location = LocationHelper.getRecentLocation();
                if (location != null) {
                    params.add(new BasicNameValuePair("lat", Double
                            .toString(location.getLatitude())));
                    params.add(new BasicNameValuePair("lon", Double
                            .toString(location.getLongitude())));
                }

                String url = ConfigManager.get().getCommentsPostUrl(commentType, itemId, parentId);
                boolean failed = false;
                // With a picture, the upload counts as a success only when it returns http201; any
                // other return code is a failure.
                if(!Utils.isEmpty(uploadPictureUri))
                {
                    MultipartPostRequest mpr = new MultipartPostRequest(url, params, uploadPictureUri, "image");

                    MultipartPostRequest.ReturnCode retCd = mpr.upload();
                    if(!retCd.equals(MultipartPostRequest.ReturnCode.http201))
                    {
                        failed = true;
                    }
                }
                else
                {
                    HttpClient httpClient = HttpClient.get();
                    // Without a picture, a null response from the post means failure.
                    failed = httpClient.postRequest(url, params) == null;
                }

                // Moves the outcome from the worker thread to the handler's thread, where the
                // dialogs and toasts are handled.
                handler.post(failed ? commentFailed : commentPosted);
            }
        }, Strings.build(TAG, "->postComment()")).start();
    }

    /**
     * Builds a spinner-style dialog with the given message; it is returned unshown and
     * unregistered.
     */
    private ProgressDialog createProgressDialog(int textResId, boolean cancellable)
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(textResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancellable);
        return dialog;
    }

    public Uri getCapturedImageURI()
    {
        return capturedImageURI;
    }

    private void startGalleryIntent() {
        // Asks any app that can provide content of an image type to return one, using request code
        // 118.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 118);
    }

    private void startCameraIntent() {
        // The content row is inserted before launch and passed as EXTRA_OUTPUT, so the camera
        // writes the photo to capturedImageURI.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);
        ContentValues values = new ContentValues();
        capturedImageURI = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
        try {
            activity.startActivityForResult(cameraIntent, 117);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed, the error is only logged and the user sees nothing.
            Log.e(TAG, "", e);
        }
    }
}
