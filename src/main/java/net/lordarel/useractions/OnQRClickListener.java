/*
 * Opens the QRLaunch screen from the given activity, with no extras and no network check.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.content.Intent;

import net.lordarel.app_43249.qrcodes.QRLaunch;
import net.lordarel.helpers.App;

public class OnQRClickListener extends MoroActionListener {

	public OnQRClickListener(Activity activity) {	
		super(activity);
	}


	@Override
	public void execute() {
		// The intent is built on the application context but started by the activity.
		Intent intent = new Intent(App.get(), QRLaunch.class);		
		activity.startActivity(intent);
	}
	
}
