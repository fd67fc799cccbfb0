/*
 * Stitches two 32-byte images cut from one 36-byte strip, the second starting 4 bytes further
 * along. The test checks that Panorama reports a 4-pixel horizontal shift, moves through its
 * statuses, and writes the whole strip back out. SetImage and ProcessSynthesis are refused with -1
 * outside the window between Initialize and Destroy.
 */
package com.evtanor.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PanoramaTest
{
	@Test
	public void stitchesAnImageMovedLeft()
	{
		byte[] first = new byte[32], extended = new byte[36];
		for (int i = 0; i < extended.length; i++)
			extended[i] = (byte) (i * i * 7 + i);
		System.arraycopy(extended, 0, first, 0, first.length);
		// second holds bytes 4..35, so its first byte equals first[4]: the scene has moved 4
		// pixels left relative to the first image.
		byte[] second = Arrays.copyOfRange(extended, 4, 36);

		Panorama.Destroy();
		// Before Initialize, adding an image is refused.
		assertEquals(-1, Panorama.SetImage(first));
		assertEquals(0, Panorama.Initialize());
		assertEquals(0, Panorama.SetImage(first));
		assertEquals(0, Panorama.SetImage(second));
		assertEquals(4, Panorama.GetHorizontalDisplacementInPixel());
		assertEquals(0, Panorama.GetVerticalDisplacementInPixel());
		assertEquals(Panorama.DIRECTION_RIGHT, Panorama.GetDirection());
		assertEquals(Panorama.STATUS_IMAGE_SET, Panorama.GetStatus());
		// The no-argument SetImage ends capture, and the direction drops to still.
		assertEquals(0, Panorama.SetImage());
		assertEquals(Panorama.DIRECTION_STILL, Panorama.GetDirection());

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		assertEquals(0, Panorama.ProcessSynthesis(output));
		assertArrayEquals(extended, output.toByteArray());
		assertEquals(Panorama.STATUS_SYNTHESIS_COMPLETE, Panorama.GetStatus());

		// Destroy returns the status to STATUS_CREATED, after which both calls are refused again.
		assertEquals(0, Panorama.Destroy());
		assertEquals(Panorama.STATUS_CREATED, Panorama.GetStatus());
		assertEquals(-1, Panorama.SetImage());
		assertEquals(-1, Panorama.ProcessSynthesis(output));
	}
}
