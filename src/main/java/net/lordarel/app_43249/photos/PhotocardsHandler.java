/*
 * An Android Handler subclass that adds no behaviour of its own.
 */
package net.lordarel.app_43249.photos;

import android.os.Handler;

public class PhotocardsHandler extends Handler {
}
