/*
 * Opens the photocards gallery through the launcher with the age gate passed and one rear camera
 * present. It picks the first card, opens its camera screen and starts the preview by hand.
 * Capture goes through the Lens shadow, which hands over a real JPEG. Share saves the shot, and
 * the dialog's positive button posts it to the stub server's photocards endpoint with the card's
 * id.
 */
package net.lordarel.app_43249.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Strings;
import net.lordarel.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Photocards as the launcher opens them: the gallery lists the stub server's cards, a card opens
 * the camera under its frame, and the framed shot is saved and posted to the photocards gallery.
 */
@Config(shadows = PhotocardsTest.Lens.class)
public class PhotocardsTest extends AppTestBase {

	/** The camera's picture: Robolectric's camera hands the app an empty one. */
	@Implements(Camera.class)
	public static class Lens extends ShadowCamera {
		/**
		 * Encodes a blank 640x480 bitmap as JPEG at quality 80 and passes it straight to the jpeg
		 * callback; the shutter and raw callbacks are never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, picture);
			jpeg.onPictureTaken(picture.toByteArray(), null);
		}
	}

	@Test
	public void aCardFramesAShotThatIsPostedToTheGallery() throws Exception {
		saveStubConfig();
		// The stored "passed" value means the age gate is already answered.
		PreferenceManager.get().setString("age_gate", "passed");
		// The camera feature flag and a rear camera at index 0 let the card screen find a camera
		// to open.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		Camera.CameraInfo rear = new Camera.CameraInfo();
		rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, rear);

		PhotocardsGallery gallery = open(PhotocardsGallery.class, launcherIntent("MRPhotocardsViewController"));
		GridView cards = (GridView) gallery.findViewById(R.id.photos_grid);
		waitFor(() -> cards.getAdapter().getCount() == 3);
		// Position 0 is card c1.
		gallery.onItemClick(cards, null, 0, 0);
		// peek, unlike get, leaves the started intent queued.
		Intent toCard = shadowOf(gallery).peekNextStartedActivity();
		assertEquals("c1", toCard.getStringExtra(IntentExtras.get("id")));

		// the camera's preview under the card's frame, once the frame has come
		Photocards card = openNext(gallery, Photocards.class);
		// The buttons appear only once the card's frame has loaded.
		waitFor(() -> card.findViewById(R.id.button_container).getVisibility() == View.VISIBLE);
		SurfaceView preview = find(card.findViewById(R.id.wrapper), SurfaceView.class);
		// Calls surfaceCreated with the preview's holder, as the system's surface callback would.
		card.surfaceCreated(preview.getHolder());

		card.findViewById(R.id.capture_btn).performClick();
		// Capture is synchronous through Lens, so the share button is visible at once.
		assertEquals(View.VISIBLE, card.findViewById(R.id.share_btn).getVisibility());
		// saved, the app offers to post it to the gallery
		card.findViewById(R.id.share_btn).performClick();
		TextView saveShare = (TextView) card.findViewById(R.id.share_btn);
		// The button's text turns into the capitalized "share" string once the shot is saved, and
		// the post dialog is then the latest dialog.
		waitFor(() -> saveShare.getText().toString().equals(Strings.capitalize(card.getString(R.string.share))));
		AlertDialog post = (AlertDialog) ShadowDialog.getLatestDialog();
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !server.posted("photocards").isEmpty());
		Map<String, Object> posted = server.posted("photocards").get(0);
		// The post names the card the shot was framed with.
		assertEquals("c1", posted.get("photocard_id"));
	}
}
