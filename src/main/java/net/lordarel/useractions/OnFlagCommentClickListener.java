/*
 * Reports a comment as inappropriate after the user confirms. execute checks the network and
 * refuses ids this listener has already flagged. It then shows a yes/no dialog. On yes, the id is
 * recorded and flagComment sends a GET to the flag URL on a worker thread, then posts a
 * confirmation toast to the handler.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.actionbarsherlock.R;

import java.util.ArrayList;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

public class OnFlagCommentClickListener extends MoroActionListener {

    private static final int DIALOG_CONFIRM = 1;
    public static final String TAG = OnFlagCommentClickListener.class.getName();

    private String commentId;
    /**
     * Ids flagged through this listener instance; held only in memory, so the list ends with the
     * instance.
     */
    private ArrayList<String> flaggedComments = new ArrayList<String>();

    public OnFlagCommentClickListener(Activity activity, String commentId) {
        super(activity);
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

        // Stored in a field because the confirm dialog and the worker thread read commentId later.
        commentId = listCommentId;
        if(flaggedComments.contains(commentId))
        {
            MoroToast.makeText(R.string.comment_already_flagged, Toast.LENGTH_SHORT, 215132);
            return;
        }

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
                .setMessage(R.string.flag_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog_, int whichButton) {
                        dialog_.dismiss();
                        // The id is recorded before the request is sent, so a second flag of the
                        // same comment is refused even while the first is in flight.
                        flaggedComments.add(commentId);
                        flagComment();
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
        }
        dialogs.put(id, dialog);
        return dialog;
    }

    private Runnable commentFlagged = new Runnable() {
        public void run() {
            MoroToast.makeText(R.string.comment_flagged, Toast.LENGTH_SHORT, 215132);
        }
    };

    private void flagComment()
    {

        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {

                String url = ConfigManager.get().getFlagCommentUrl(commentId);
                HttpClient httpClient = HttpClient.get();
                // The response is not examined; the confirmation toast is posted once this call
                // returns.
                httpClient.makeHttpGetRequestGetString(url);
                handler.post(commentFlagged);
            }
        }, Strings.build(TAG, "->", "flagComment()")).start();
    }
}
