/*
 * Has no layout of its own. It starts an external scanner for a result and, when a scan comes
 * back, runs LaunchActionHelper on the scanned text. It finishes in every case: after a result,
 * after a cancel, or when no scanner is installed.
 */
package net.lordarel.app_43249.qrcodes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.constants.AppSections;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivity;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

/**
 * Scans a QR code with the device's barcode scanner and opens what it holds the way the app opens
 * links (LaunchActionHelper). Opened for a locked item ("id"), the link is opened as an unlock, which
 * the item's detail screen carries out for the item the code names. Without a scanner a toast says
 * so.
 */
public class QRLaunch extends AbstractActivity {

	public static final String TAG = QRLaunch.class.getName();

	/**
	 * The intent action of the external scanner. Its "SCAN_MODE" extra limits scanning to QR
	 * codes.
	 */
	private static final String SCAN = "com.google.zxing.client.android.SCAN";
	private static final int REQUEST_SCAN = 1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation, the scanner started by the first instance still delivers its result
		// to onActivityResult.
		if (savedInstanceState != null) {
			// the scanner is already open
			return;
		}
		if (!Utils.isIntentAvailable(SCAN, null)) {
			MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		Intent intent = new Intent(SCAN);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, REQUEST_SCAN);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancel, another request code or a missing intent just closes the screen.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			// Only the presence of the "id" extra matters here; its value is not read.
			boolean forLockedItem = extras != null && extras.containsKey(IntentExtras.get("id"));
			new LaunchActionHelper(this, data.getStringExtra("SCAN_RESULT"), forLockedItem ? "unlock" : AppSections.QR_LAUNCH).run();
		}
		finish();
	}
}
