/*
 * Checks that the library list held in Ola_Genernal.OLA_LIBRARY_LIST can be replaced from a plain
 * array or from a string-array resource. The starting list is put back after each test, so other
 * tests see it unchanged.
 */
package com.evtanor.define;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Ola_GenernalTest
{
	/**
	 * Read when the test instance is built, before any test replaces the list, so restoreList has
	 * the starting array to put back.
	 */
	private final String[] defaultList = Ola_Genernal.OLA_LIBRARY_LIST;

	@After
	public void restoreList()
	{
		Ola_Genernal.SetLibraryList(defaultList);
	}

	@Test
	public void setsTheListFromAnArrayOrAStringArrayResource()
	{
		Ola_Genernal.SetLibraryList(new String[] {"ola"});
		assertArrayEquals(new String[] {"ola"}, Ola_Genernal.OLA_LIBRARY_LIST);

		Context context = RuntimeEnvironment.getApplication();
		// Any platform string-array resource works here, because the assertion compares against
		// the same resource read directly.
		Ola_Genernal.SetLibraryList(context, android.R.array.phoneTypes);
		assertArrayEquals(context.getResources().getStringArray(android.R.array.phoneTypes),
				Ola_Genernal.OLA_LIBRARY_LIST);
	}
}
