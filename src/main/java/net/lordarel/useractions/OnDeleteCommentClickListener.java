/*
 * Deletes a comment after the user confirms. execute checks the network, stores the comment id and
 * shows a yes/no dialog. On yes, deleteComment sends a GET to the delete URL on a worker thread,
 * then posts commentDeleted to the handler, which tells the callback.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.actionbarsherlock.R;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

public class OnDeleteCommentClickListener extends MoroActionListener {

    private static final int DIALOG_CONFIRM = 1;
    public static final String TAG = OnDeleteCommentClickListener.class.getName();

    private String commentId;

    public OnDeleteCommentClickListener(Activity activity, String commentId, OnUserActionCommentDelete callback) {
        super(callback, activity);
        this.commentId = commentId;
    }

    @Override
    public void execute()
    {
        // Uses the id from the constructor, or the last id passed to execute(String).
        execute(commentId);
    }

    public void execute(String listCommentId)
    {
        if(!Utils.isNetworkUp())
        {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            return;
        }

        // Stored in a field because the worker thread reads commentId when it builds the URL.
        commentId = listCommentId;
        createDialog(DIALOG_CONFIRM).show();
    }

    /**
     * Only DIALOG_CONFIRM builds a dialog; any other id registers and returns null.
     */
    public Dialog createDialog(int id) {

        AlertDialog dialog = null;

        switch (id) {
        case DIALOG_CONFIRM:
            dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_comment)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog_, int whichButton) {
                        dialog_.dismiss();
                        deleteComment();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog_, int whichButton) {
                        dialog_.dismiss();
                    }
                })
                .create();
            break;
        default:
            break;
        }
        dialogs.put(id, dialog);
        return dialog;
    }

    /**
     * Runs on the handler's thread after the request returns; the callback is optional.
     */
    private Runnable commentDeleted = new Runnable() {
        public void run() {
            if(callback != null) ((OnUserActionCommentDelete)callback).onCommentDeletedSuccessfully();
        }
    };

    private void deleteComment()
    {

        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {

                String url = ConfigManager.get().getCommentsDeleteUrl(commentId);
                HttpClient httpClient = HttpClient.get();
                // The response is not examined; commentDeleted is posted in every case once this
                // call returns.
                httpClient.makeHttpGetRequestGetString(url);
                handler.post(commentDeleted);
            }
        }, Strings.build(TAG, "->", "deleteComment()")).start();
    }
}
