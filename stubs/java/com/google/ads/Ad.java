// Stand-in for the AdMob SDK (com.google.ads): what its listener is told about, the ad view that
// loaded or failed.
package com.google.ads;

public interface Ad {
}
