// Stand-in for the ADTECH mobile SDK (com.adtech.mobilesdk): how a new banner comes in.
package com.adtech.mobilesdk.model;

public enum AdAnimation {
	TOP_TO_BOTTOM
}
