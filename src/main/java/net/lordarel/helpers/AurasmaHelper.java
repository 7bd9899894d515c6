/*
 * startAurasma only shows a long toast built from the no_aurasma string resource.
 */
package net.lordarel.helpers;

import android.content.Context;
import android.widget.Toast;

import com.actionbarsherlock.R;

public class AurasmaHelper {

	public static final String TAG = AurasmaHelper.class.getName();
	
	public static void startAurasma(Context context) {
		MoroToast.makeText(R.string.no_aurasma, Toast.LENGTH_LONG);
	}
}
