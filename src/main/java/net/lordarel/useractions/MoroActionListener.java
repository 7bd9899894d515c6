/*
 * Base for click handlers: menu item, view and list item clicks all call the one abstract execute,
 * so a subclass writes its action once and can be attached as any of the three listener types. The
 * constructor prepares a Handler on the constructing thread's looper, the shared preference
 * manager and an empty dialog map keyed by id.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

import net.lordarel.helpers.PreferenceManager;

public abstract class MoroActionListener implements MenuItem.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	// Handler for loading data async
    protected Handler handler;
    
    // Prefs handler
    protected PreferenceManager prefMan;
    
    // Contains the dialogs
    protected Map<Integer, Dialog> dialogs;
    
    // Optional callback supplied by the client
    protected MoroActionCallback callback;
	
    // Parent Activity;
	protected Activity activity;
	
	public MoroActionListener(Activity activity) {
		handler = new Handler();
		prefMan = PreferenceManager.get();
		dialogs = new HashMap<Integer, Dialog>();
		this.activity = activity;
	}
		
	/**
	 * Runs the other constructor first so the shared fields exist, then keeps the optional
	 * callback; with the one-argument constructor it stays null.
	 */
	public MoroActionListener (MoroActionCallback callback, Activity activity) {	
		this(activity);
		this.callback = callback;
	}

	public boolean onMenuItemClick(MenuItem menuItem) {
		execute();
		// Returning false reports the menu click as not consumed.
		return false;
	}  
	
    public void onClick(View v) {
      execute();	
    }	
    
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
    	execute();
    }
		 
    /**
     * Performs the action for any of the
     * supported click events.
     */
    protected abstract void execute();	  
    
    protected void dismissDialog(int dialogId) {
        // An id with no stored dialog is ignored; nothing here fills the map, so subclasses must
        // put their dialogs in it.
        Dialog d = dialogs.get(dialogId);
        if (d != null)
            d.dismiss();
    }	
	
}
