// Stand-in for the Brightcove player SDK (com.brightcove.player.event): told an event of the
// player.
package com.brightcove.player.event;

public interface EventListener {

	void processEvent(Event event);
}
