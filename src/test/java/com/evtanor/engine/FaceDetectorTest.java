/*
 * Drives FaceDetector on tiny synthetic bitmaps. A white 8x6 frame, optionally holding a black 3x3
 * block, must yield exactly that block as one face. ProcessFrame must then report what the last
 * FindFaces call found. The version string and the orientation round trip are also checked.
 */
package com.evtanor.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest
{
	/** White, with a black block at Rect(2, 1, 5, 4) when withFace. */
	static Bitmap frame(boolean withFace)
	{
		// Both loops are inclusive (x 2..4, y 1..3), so nine pixels go black; with Rect's
		// exclusive right and bottom edges that is the rectangle named above.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		// With withFace false the loop condition fails at once, leaving the frame plain white.
		for (int y = 1; withFace && y <= 3; y++)
			for (int x = 2; x <= 4; x++)
				bitmap.setPixel(x, y, Color.BLACK);
		return bitmap;
	}

	@Test
	public void versionIsTheJarVersionThenTheNativeOne()
	{
		assertEquals("OlaEngineAcc.jar 1.03/ola stand-in 1.0", FaceDetector.GetLibraryVersion());
	}

	@Test
	public void findsTheBlockAndTracksItInTheFrame()
	{
		Rect[] faces = new Rect[1];
		assertEquals(0, FaceDetector.FindFaces(faces, frame(false)));
		assertEquals(0, FaceDetector.ProcessFrame(faces));

		assertEquals(1, FaceDetector.FindFaces(faces, frame(true)));
		assertEquals(new Rect(2, 1, 5, 4), faces[0]);
		// Cleared so the next assertion shows that ProcessFrame writes the rectangle itself,
		// rather than FindFaces' value merely staying in place.
		faces[0] = null;
		assertEquals(1, FaceDetector.ProcessFrame(faces));
		assertEquals(new Rect(2, 1, 5, 4), faces[0]);
		// With no room in the output array the call reports zero faces, even though the frame
		// holds the block.
		assertEquals(0, FaceDetector.FindFaces(new Rect[0], frame(true)));
	}

	@Test
	public void orientationComesBackAsSet()
	{
		assertEquals(0, FaceDetector.SetOrientation(FaceDetector.IMAGE_ORIENTATION_CW90));
		assertEquals(FaceDetector.IMAGE_ORIENTATION_CW90, FaceDetector.GetOrientation());
		// Puts the orientation back to normal so later tests start from it.
		FaceDetector.SetOrientation(FaceDetector.IMAGE_ORIENTATION_NORMAL);
	}
}
