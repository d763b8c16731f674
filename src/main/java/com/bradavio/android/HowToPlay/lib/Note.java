package com.bradavio.android.HowToPlay.lib;

/**
 * A note by its MIDI number: 60 is middle C, 69 the A of 440 Hz.
 */
public class Note {
	/**
	 * One naming style a row; getScala shows a row and the preference NoteNames picks it.
	 */
	private static final String[][] names = {
			{"C", "D", "E", "F", "G", "A", "B"},
			{"Do", "Re", "Mi", "Fa", "Sol", "La", "Si"}};
	/**
	 * Staff key of each semitone above C: two units a step, an odd one is a sharp. E4 is 64 and F4
	 * 66, so an octave takes 14.
	 */
	private static final int[] keys = {0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12};
	private final int note;

	/**
	 * No note yet: its number lies below every instrument's range.
	 */
	public Note() {
		this(0, 0);
	}

	public Note(int octave, int note) {
		this.note = 12 * octave + note;
	}

	public int toNote() {
		return note;
	}

	/**
	 * The key NoteView places the note by: middle C is 60, B3 58 and C#4 61.
	 */
	public int toKey() {
		return 60 + 14 * Math.floorDiv(note - 60, 12) + keys[Math.floorMod(note, 12)];
	}

	/**
	 * Equal temperament: 440 Hz at 69, twice that an octave up.
	 */
	public float getFrequency() {
		return (float) (440 * Math.pow(2, (note - 69) / 12.0));
	}

	/**
	 * The name and octave, such as C♯4, or D♭4 when flat.
	 */
	public String toString(int style, boolean flat) {
		return toNoteName(style, flat) + (Math.floorDiv(note, 12) - 1);
	}

	/**
	 * The name of the key without the octave, spelt with flats: B♭ for 58.
	 */
	public String toNoteNameB(int style) {
		return toNoteName(style, true);
	}

	private String toNoteName(int style, boolean flat) {
		int key = keys[Math.floorMod(note, 12)];
		// A sharp key is named after the step below it, a flat one after the step above.
		if ((key & 1) == 0)
			return names[style][key >> 1];
		return flat ? names[style][(key + 1) >> 1] + "♭" : names[style][key >> 1] + "♯";
	}

	public static String getScala(int index) {
		return String.join(" ", names[index]);
	}
}
