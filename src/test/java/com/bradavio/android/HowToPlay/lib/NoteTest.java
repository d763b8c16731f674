/*
 * Checks Note's names, staff keys and frequencies against worked MIDI numbers.
 */
package com.bradavio.android.HowToPlay.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoteTest {

	@Test
	public void namesSpellSharpsFlatsOctavesAndStyles() {
		assertEquals("C4", new Note(0, 60).toString(0, false));
		assertEquals("C♯4", new Note(0, 61).toString(0, false));
		assertEquals("D♭4", new Note(0, 61).toString(0, true));
		// 47 is a natural, so flat spelling leaves B unchanged, and its octave is floorDiv(47, 12)
		// − 1 = 2.
		assertEquals("B2", new Note(0, 47).toString(0, true));
		assertEquals("Sol♯5", new Note(0, 80).toString(1, false));
		assertEquals("C D E F G A B", Note.getScala(0));
	}

	@Test
	public void signatureIsTheKeyOfTheFamily() {
		assertEquals("B♭", new Note(0, 60 - 2).toNoteNameB(0));
		// 57 is a white key, so flat spelling gives a plain A.
		assertEquals("A", new Note(0, 60 - 3).toNoteNameB(0));
	}

	@Test
	public void staffKeysTakeFourteenAnOctave() {
		assertEquals(60, new Note(0, 60).toKey());
		assertEquals(61, new Note(0, 61).toKey());
		assertEquals(66, new Note(0, 65).toKey());
		assertEquals(74, new Note(0, 72).toKey());
		// For 47: 60 + 14 × floorDiv(−13, 12) + 12 = 60 − 28 + 12 = 44.
		assertEquals(44, new Note(0, 47).toKey());
	}

	@Test
	public void frequencyIsEqualTemperament() {
		assertEquals(440f, new Note(0, 69).getFrequency(), 0.01f);
		// 60 lies nine semitones below 69: 440 × 2^(−9/12) ≈ 261.63.
		assertEquals(261.63f, new Note(0, 60).getFrequency(), 0.01f);
	}
}
