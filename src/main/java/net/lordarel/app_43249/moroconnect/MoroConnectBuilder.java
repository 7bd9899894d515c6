/*
 * Static styling helpers for the app-picker screens. Each takes an existing view, applies fixed
 * colours, text sizes, gravity and padding, and returns the same view so calls can be chained. The
 * text helpers treat null content as an empty string. actionBar hides the home, up and logo
 * elements, sets the title and styles the title view, then applies the branded background.
 */
package net.lordarel.app_43249.moroconnect;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import net.lordarel.app_43249.R;
import net.lordarel.helpers.App;

public class MoroConnectBuilder {
    public static final String TAG = MoroConnectBuilder.class.getName();
    
    public static TextView info(TextView txtView, String content) {
        txtView.setTextColor(Color.GRAY);
        if (content==null) content = "";
        txtView.setText(content);
        // setTextSize(float) uses scaled-pixel units, so this size and the others in this class
        // follow the user's font scale.
        txtView.setTextSize((float)12.0);
        txtView.setGravity(Gravity.CENTER_VERTICAL);
        return txtView;
    }
    
    public static TextView title(TextView txtView, String content) {
        txtView.setTextColor(Color.WHITE);
        if (content==null) content = "";
        txtView.setText(content);
        txtView.setTypeface(Typeface.DEFAULT_BOLD);
        txtView.setTextSize((float)14.0);
        txtView.setShadowLayer((float)1.0, (float)1.0, (float)1.0, Color.BLACK);
        txtView.setGravity(Gravity.CENTER_VERTICAL);
        return txtView;
    }
    
    public static TextView editText(TextView txtView) {    
        txtView.setTextColor(Color.DKGRAY);
        txtView.setBackgroundColor(Color.WHITE);
        txtView.setTextSize((float)13.0);
        // Padding values are raw pixels, not density-independent units.
        txtView.setPadding(7,5,5,5);
        txtView.setGravity(Gravity.CENTER_VERTICAL);
        return txtView;
    }

    public static TextView titleText(TextView txtView, String content) {
        txtView.setTextColor(Color.WHITE);
        txtView.setTypeface(Typeface.DEFAULT_BOLD);
        if (content==null) content = "";
        txtView.setText(content);
        txtView.setTextSize((float)16.0);
        return txtView;
    }
    
    public static RelativeLayout progress(RelativeLayout rl) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.DKGRAY);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius((float)10.0);
        // The rounded dark-grey box and 15-pixel inset frame the loading indicator; a new drawable
        // is built on each call, so no two layouts share one.
        rl.setBackgroundDrawable(shape);
        rl.setPadding(15,15,15,15);
        return rl;
    }
    
    //==================//
    // ActionBar fonts  //
    //==================//
    public static TextView actionBarText(TextView txtView) {
        txtView.setTypeface(Typeface.DEFAULT_BOLD);
        txtView.setTextSize(14);
        txtView.setTextColor(Color.WHITE);
        txtView.setGravity(Gravity.LEFT);
        txtView.setGravity(Gravity.CENTER_VERTICAL);
        txtView.setPadding(10, 0, 0, 0);
        return txtView;
    }

    //
    // ActionBar actionBar(ActionBar, View, String)
    //
    public static ActionBar actionBar(ActionBar ab, View title, String titleContent) {
        // A null action bar is returned as is, with nothing applied.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowHomeEnabled(false);

            ab.setTitle(titleContent);

            if (title != null) {
                // The title view is cast to TextView, so callers must pass a TextView or null.
                actionBarText((TextView)title);
            }

            Drawable d = App.get().getResources().getDrawable(R.drawable.moro_connect_ab);
       
            ab.setBackgroundDrawable(d);
        }
        return ab;
    }
}
