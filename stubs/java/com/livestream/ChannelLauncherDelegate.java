// Stand-in for the Livestream SDK (com.livestream): told the information of the channel that a
// ChannelLauncher asked for.
package com.livestream;

public interface ChannelLauncherDelegate {

	/** The info is Serializable, to be handed to VideoScreen. */
	void channelInformationReceived(Object info);

	void channelInformationOnError(Exception error);
}
