// Stand-in for the Brightcove player SDK (com.brightcove.player.event): hands a player's events to
// the listeners of their type.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;

public class EventEmitter {

	private final List<String> types = new ArrayList<String>();
	private final List<EventListener> listeners = new ArrayList<EventListener>();

	/** Tells the listener the next event of the type only. */
	public void once(String type, EventListener listener) {
		types.add(type);
		listeners.add(listener);
	}

	public void emit(String type) {
		Event event = new Event(type);
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).equals(type)) {
				types.remove(i);
				listeners.remove(i--).processEvent(event);
			}
		}
	}
}
