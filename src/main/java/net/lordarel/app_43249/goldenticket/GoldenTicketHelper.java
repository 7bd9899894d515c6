/*
 * execute fetches the ticket off the UI thread and marks it viewed there, then posts show to the
 * main looper's handler; a fetch error posts done instead. show builds an AlertDialog and calls
 * done when it is dismissed, so a shown ticket and a failed fetch both end in done. done releases
 * the image loader and finishes an activity that was started for a result. Because done destroys
 * bitmapMgr, one helper serves one ticket.
 */
package net.lordarel.app_43249.goldenticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.AppSections;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Shows a golden ticket (a prize the server hands out, e.g. after a share or on the home feed):
 * fetches it by id, marks it viewed so it shows once, and shows its title, image and body in a
 * dialog over the activity; a ticket with a url offers to open it. When the ticket is closed, an
 * activity that was started for a result (the share screen) has done its work and finishes.
 */
public class GoldenTicketHelper {
	public static final String TAG = GoldenTicketHelper.class.getName();

	private final Activity activity;
	/**
	 * Bound to the main looper, so results arriving on any thread reach the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BitmapManager bitmapMgr = new BitmapManager(GoldenTicketHelper.class.getSimpleName());

	public GoldenTicketHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * May be called from any thread.
	 */
	public void execute(final String goldenTicketId) {
		String url = ConfigManager.get().getGoldenTicketUrl(goldenTicketId);
		// getFreshData is used rather than getData, so a held copy is not reused.
		DataAccess.newInstance().getFreshData(url, AppSections.GOLDEN_TICKET, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				// getFirst returns the single row that GoldenTicketModel builds from the feed's
				// root.
				final DataRow ticket = ((GoldenTicketModel) data).getFirst();
				// Marked before the dialog is posted, so the ticket counts as viewed even if
				// nothing ends up shown.
				ContentManager.newInstance().markViewed(goldenTicketId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(ticket);
					}
				});
			}

			@Override
			public void onDataError(Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						done();
					}
				});
			}
		});
	}

	private void show(DataRow ticket) {
		// Nothing is shown over an activity that is finishing.
		if (activity.isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
				.setTitle(ticket.getValue(R.string.K_TITLE))
				.setMessage(ticket.getValue(R.string.K_BODY))
				.setPositiveButton(R.string.ok, null);
		String imageUrl = ticket.getValue(R.string.K_IMAGE);
		if (!Utils.isEmpty(imageUrl)) {
			ImageView image = new ImageView(activity);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 8 dp, converted to pixels for the current screen.
			int padding = Utils.pix(8);
			image.setPadding(padding, padding, padding, padding);
			bitmapMgr.loadBitmap(new BitmapManager.Parameters(imageUrl, image));
			builder.setView(image);
		}
		final String link = ticket.getValue(R.string.K_URL);
		if (!Utils.isEmpty(link)) {
			// The more button runs the link, and like any AlertDialog button it also dismisses the
			// dialog, so done follows.
			builder.setNeutralButton(R.string.more, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new LaunchActionHelper(activity, link, AppSections.GOLDEN_TICKET).run();
				}
			});
		}
		AlertDialog dialog = builder.create();
		// Dismissal covers OK, more, back and a tap outside, so every way the dialog closes ends
		// in done.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				done();
			}
		});
		dialog.show();
	}

	private void done() {
		bitmapMgr.destroy();
		// Only an activity started for a result has a calling activity; one launched plainly stays
		// open.
		if (activity.getCallingActivity() != null && !activity.isFinishing())
			activity.finish();
	}
}
