/*
 * Both callbacks are empty, so a subclass overriding only onItemSelected silently ignores a
 * selection being cleared.
 */
package net.lordarel.events;

import android.view.View;
import android.widget.AdapterView;

/**
 * An {@link AdapterView.OnItemSelectedListener} that ignores everything, for overriding only what
 * is needed.
 */
public abstract class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
