/*
 * Checks which native library JNILoader ends up with once the engine loads, and that name matching
 * ignores case. It also checks that a list that failed to load is not remembered, so a later call
 * with another list still loads.
 */
package com.evtanor.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtanor.engine.FaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class JNILoaderTest
{
	@Test
	public void engineFallsBackToOlaAndAFailedListIsTriedAgain() throws Exception
	{
		// Any FaceDetector call makes the engine load its native library first.
		FaceDetector.GetOrientation();
		assertTrue(JNILoader.isLoaded("ola"));
		assertTrue(JNILoader.isLoaded("OLA"));
		assertFalse(JNILoader.isLoaded("ola_acc"));

		// As if nothing had been loaded yet.
		Field instance = JNILoader.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Clearing the static mInstance by reflection resets the loader's record of what is
		// loaded.
		instance.set(null, null);
		// The failed list yields null and leaves nothing marked as loaded, as the next assertion
		// shows.
		assertNull(JNILoader.loadLibrary(new String[] {"ola_acc"}));
		assertFalse(JNILoader.isLoaded("ola"));
		assertNotNull(JNILoader.loadLibrary(new String[] {"ola"}));
		assertTrue(JNILoader.isLoaded("ola"));
	}
}
