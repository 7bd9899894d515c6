// Stand-in for the Sonic SDK's audio decoder: on a device it records the microphone and decodes
// the inaudible codes (a beacon code and a time index) that a broadcast carries. Nothing records
// here; a test, or whatever plays the part of the microphone, hands a heard code to the running
// detector through hear().
package com.cyberen.sdk.core.internal.audio;

public class SignalDetector {

	public interface Listener {
		void onSignal(long beaconCode, long timeIndex);
	}

	private static SignalDetector gRunning;

	private final Listener mListener;
	private boolean mSecondBand;

	public SignalDetector(Listener listener) {
		mListener = listener;
	}

	/**
	 * The decoder also listens on the second frequency band when this is set.
	 */
	public void setSecondBand(boolean secondBand) {
		mSecondBand = secondBand;
	}

	public void start() {
		synchronized (SignalDetector.class) {
			gRunning = this;
		}
	}

	public void stop() {
		synchronized (SignalDetector.class) {
			if (gRunning == this) {
				gRunning = null;
			}
		}
	}

	/**
	 * A code reaches the microphone: the running detector reports it. Returns false when no
	 * detector is listening.
	 */
	public static boolean hear(long beaconCode, long timeIndex) {
		SignalDetector running;
		synchronized (SignalDetector.class) {
			running = gRunning;
		}
		if (running == null) {
			return false;
		}
		running.mListener.onSignal(beaconCode, timeIndex);
		return true;
	}
}
