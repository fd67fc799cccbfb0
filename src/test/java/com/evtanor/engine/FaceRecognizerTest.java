/*
 * Exercises FaceRecognizer end to end. A face found by FaceDetector is tracked with id 1, and
 * registering that id to a person makes later matching return that person. The register, match,
 * merge and unregister calls are checked through the counts in GetDBInfo. The person name lookup
 * is read from a gallery SQLite file under external storage.
 */
package com.evtanor.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognizerTest
{
	@Before
	public void initialize()
	{
		// Destroying first means every test starts from an empty database, whatever earlier tests
		// registered.
		FaceRecognizer.Destroy();
		assertEquals(0, FaceRecognizer.Initialize());
	}

	@Test
	public void tracksTheFrameFaceWithIdOne()
	{
		// The recognizer calls below pick up the face found by this detector call; the array
		// passed here is discarded.
		FaceDetector.FindFaces(new Rect[1], FaceDetectorTest.frame(true));
		Rect[] faces = new Rect[1];
		// info has four slots because ProcessImage writes the face as left, top, right, bottom.
		int[] ids = new int[1], conditions = new int[1], info = new int[4];
		assertEquals(1, FaceRecognizer.ProcessFrameCondition(faces, ids, conditions, new int[1]));
		assertEquals(new Rect(2, 1, 5, 4), faces[0]);
		assertEquals(1, ids[0]);
		assertEquals(FaceRecognizer.FACECONDITION_GOOD, conditions[0]);
		assertEquals(1, FaceRecognizer.ProcessFrame(faces, ids, conditions));
		assertEquals(1, FaceRecognizer.ProcessImage(new int[0], info));
		assertArrayEquals(new int[] {2, 1, 5, 4}, info);

		// Ties tracking id 1 to person 42, so the next frame reports that person with a score of
		// 100.
		FaceRecognizer.RegisterFaceWithPersonId(1, 42);
		int[] persons = new int[1], scores = new int[1];
		assertEquals(1, FaceRecognizer.ProcessFrameExtra(info, ids, conditions, persons, scores, new int[1]));
		assertEquals(42, persons[0]);
		assertEquals(100, scores[0]);
		assertEquals(42, FaceRecognizer.SingleMatchingExtra());
	}

	@Test
	public void registersMatchesAndForgetsFaces()
	{
		assertEquals(0, FaceRecognizer.RegisterFaceWithPersonId(1, 10));
		assertEquals(0, FaceRecognizer.RegisterFaceWithPersonId(2, 20));
		assertEquals(0, FaceRecognizer.RegisterFaceWithPersonId(3, 20));
		// Registering face 1 again moves it to person 30 instead of adding a fourth face, so the
		// counts are three faces and two persons (20 and 30), with 10 left without faces.
		assertEquals(0, FaceRecognizer.RegisterFaceWithPersonId(1, 30));
		assertEquals("faces=3 persons=2", FaceRecognizer.GetDBInfo());
		assertEquals(30, FaceRecognizer.SingleMatching(1));
		assertEquals(-1, FaceRecognizer.SingleMatching(4));

		int[] persons = new int[3];
		// Results follow the input order, with -1 for face 4, which was never registered.
		assertEquals(3, FaceRecognizer.MultipleMatching(new int[] {2, 4, 1}, persons));
		assertArrayEquals(new int[] {20, -1, 30}, persons);

		// Merging person 20 into 30 leaves a single person holding all three faces.
		FaceRecognizer.ChangePersonId(20, 30);
		assertEquals("faces=3 persons=1", FaceRecognizer.GetDBInfo());
		assertEquals(0, FaceRecognizer.UnregisterFace(1));
		// A second unregister of the same face fails with -1.
		assertEquals(-1, FaceRecognizer.UnregisterFace(1));
		FaceRecognizer.UnregisterAllFacesWithPersonId(30);
		assertEquals("faces=0 persons=0", FaceRecognizer.GetDBInfo());
	}

	@Test
	public void readsThePersonNameFromTheGalleryDB()
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/.gallerydb");
		File dbFile = new File(folder, "frgallery.db");
		// Deleting first makes the missing-database case repeatable; the lookup must return null
		// and must not create the file.
		dbFile.delete();
		assertNull(FaceRecognizer.GetPersonNameFromDB(7));
		assertFalse(dbFile.exists());

		folder.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("CREATE TABLE Person(_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("INSERT INTO Person(_id, name) VALUES (?, ?)", new Object[] {7, "Ann"});
		db.close();
		assertEquals("Ann", FaceRecognizer.GetPersonNameFromDB(7));
		// An existing database with no row for the id gives an empty string, unlike the null for a
		// missing file.
		assertEquals("", FaceRecognizer.GetPersonNameFromDB(8));
	}
}
