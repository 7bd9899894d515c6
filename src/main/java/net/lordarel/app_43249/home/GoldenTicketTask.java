/*
 * Reads the stored golden ticket id and hands it to GoldenTicketHelper unless it is empty or
 * already viewed. Message 3 goes to target right after, without waiting for the helper.
 */
package net.lordarel.app_43249.home;

import android.os.Handler;
import android.os.Message;

import net.lordarel.app_43249.goldenticket.GoldenTicketHelper;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.Utils;

/**
 * Shows the golden ticket that the home feed names ("golden_ticket", written by HomeGalleryTask),
 * once: GoldenTicketHelper fetches and shows it and marks it viewed. Completion is reported to
 * target as message 3.
 */
class GoldenTicketTask extends HomeTaskAbstract {

	static final String TAG = GoldenTicketTask.class.getName();

	GoldenTicketTask(AbstractActivityII activity, Handler target) {
		super(activity, target);
	}

	@Override
	public void execute() {
		String goldenTicketId = prefMan.getString("golden_ticket");
		if (!Utils.isEmpty(goldenTicketId) && !ContentManager.newInstance().hasBeenViewed(goldenTicketId)) {
			new GoldenTicketHelper(activity).execute(goldenTicketId);
		}
		// Sent on every path, so the next home task is never held up by the ticket.
		finishTask(3);
	}

	private void finishTask(int message) {
		Message msg = Message.obtain(target, message);
		msg.sendToTarget();
	}
}
