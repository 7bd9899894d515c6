// Stand-in for the Brightcove player SDK (com.brightcove.player.event): an event of the player,
// by its type, e.g. "didSetVideo".
package com.brightcove.player.event;

public class Event {

	/**
	 * The type is dropped here; the SDK's Event keeps it for getType().
	 */
	public Event(String type) {
	}
}
