/*
 * Drives the clarinet activity through Robolectric the way the system launches it, then acts on it
 * with made-up touches, menu clicks and option changes, and checks the labels, the chart switcher
 * and the audio tracks. Each test calls start() first, because it builds the activity, waits out
 * the splash and fills the controller, activity and switcher fields that the helpers use.
 * Preferences written before start() are read by the first refresh, and ones changed later reach
 * the screen on resume. Piano positions are given in white-key widths of the written range, so the
 * touched note follows from PianoView's key layout.
 */
package com.bradavio.android.HowToPlay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradavio.android.HowToPlay.Clarinet.AboutActivity;
import com.bradavio.android.HowToPlay.Clarinet.ClarinetViewSwitcher;
import com.bradavio.android.HowToPlay.Clarinet.HowToPlayClarinetActivity;
import com.bradavio.android.HowToPlay.Clarinet.OptionsActivity;
import com.bradavio.android.HowToPlay.Clarinet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each job of the clarinet screen, launched as Android launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class HowToPlayInstrumentActivityTest {
	// white keys of the written range E3..A7, and the index of some among them
	private static final int WHITES = 32, F3 = 1, G6 = 23;
	private ActivityController<HowToPlayClarinetActivity> controller;
	private HowToPlayClarinetActivity activity;
	private ClarinetViewSwitcher switcher;
	/**
	 * These are the test application's default preferences; a test that writes here before start()
	 * sets the options that the first refresh applies.
	 */
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(HowToPlayClarinetActivity.class).setup();
		activity = controller.get();
		switcher = activity.findViewById(R.id.ClarinetViewSwitcher);
		Dialog splash = ShadowDialog.getLatestDialog();
		// Waits at most 1000 rounds of 10 ms, about ten seconds, idling the main looper each round
		// so the work the loading posted can run and close the splash; the assert then fails
		// rather than the test hanging.
		for (int i = 0; i < 1000 && splash.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(splash.isShowing());
	}

	private void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends a down and then an up at the same spot: the piano reacts to the down only, while
		// the up completes a tap for views that handle clicks.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Touches the piano at a fraction of a white key's width from its left and of its height. */
	private void touchPiano(float whiteKeys, float height) {
		// F3 + 0.5 is the middle of F3 and F3 + 1 is the edge between F3 and G3, where the black
		// F♯3 straddles; a height of 0.9 lies below the black keys, which reach 60%, and 0.3 lies
		// within them.
		touch(activity.piano, whiteKeys * activity.piano.getWidth() / WHITES,
				height * activity.piano.getHeight());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String shownFingering() {
		return ((InstrumentView) switcher.getCurrentView()).mFingering;
	}

	private int playState(String track) {
		// Reads a private field of the sound object by its name, so "audioTrack" and
		// "audioTrackHi" must match those field names.
		return ((AudioTrack) ReflectionHelpers.getField(activity.sound, track)).getPlayState();
	}

	@Test
	public void startLoadsTheScreenBehindTheSplash() throws Exception {
		start();
		assertEquals("B♭", switcher.mSignature);
		assertEquals(1, switcher.getChildCount());
		assertTrue(activity.piano.getWidth() > 0 && activity.noteView.getHeight() > 0);
		// No key has been touched yet, so mNote is null and forcedPlayUpdate returns before it
		// sets any name.
		assertEquals("", text(R.id.NoteNameView1));
		View window = activity.getWindow().getDecorView();
		// Draws the whole window into a bitmap, so any view that throws while drawing fails the
		// test.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aTouchedKeyShowsItsNameFrequencyAndFingering() throws Exception {
		start();
		touchPiano(F3 + 0.5f, 0.9f);
		assertEquals("F3", text(R.id.NoteNameView1));
		// the B♭ clarinet's written F3 sounds E♭3
		assertEquals("155.56 Hz", text(R.id.FrequencyView));
		// The fingering rows start at the lowest written note, E3 = 52, so F3 = 53 is row 1.
		assertEquals(switcher.fingering[53 - 52][0], shownFingering());
	}

	@Test
	public void aBlackKeyLiesOverTheEdgeOfItsWhiteNeighbours() throws Exception {
		start();
		touchPiano(F3 + 1, 0.3f);
		assertEquals("F♯3", text(R.id.NoteNameView1));
		touchPiano(F3 + 1, 0.9f);
		// At 90% of the height the touch falls on the F3/G3 edge at x = 2 widths; RectF.contains
		// leaves out the right edge, so G3 gets it rather than F3.
		assertEquals("G3", text(R.id.NoteNameView1));
		// no black key lies between E and F
		touchPiano(F3 - 0.05f, 0.3f);
		assertEquals("E3", text(R.id.NoteNameView1));
	}

	@Test
	public void theVariantLabelStepsThroughFingeringsKeptPerNote() throws Exception {
		start();
		touchPiano(F3 + 0.5f, 0.9f);
		// The label reads variant/count; the choice of the second variant stays with F3 while G3
		// is shown and is still there on return, and a further click wraps round to the first.
		assertEquals("1/2", text(R.id.VariantView));
		activity.findViewById(R.id.VariantView).performClick();
		assertEquals("2/2", text(R.id.VariantView));
		assertEquals(switcher.fingering[1][1], shownFingering());
		touchPiano(F3 + 1.5f, 0.9f);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.SeekBar).getVisibility());
		touchPiano(F3 + 0.5f, 0.9f);
		assertEquals("2/2", text(R.id.VariantView));
		activity.findViewById(R.id.VariantView).performClick();
		assertEquals("1/2", text(R.id.VariantView));
	}

	@Test
	public void theOvertoneFollowsTheShownVariantOfAModel() throws Exception {
		start();
		// model 0 keeps the first and third variants of E3, flagged ' ' and '1'
		switcher.flags = "12";
		// The fields are replaced after start, so only these fingerings apply to E3.
		switcher.fingering[0] = new String[] {" h0", "2h1", "1h2"};
		switcher.mOvertoneView = new TextView(activity);
		touchPiano(F3 - 0.5f, 0.9f);
		activity.findViewById(R.id.VariantView).performClick();
		assertEquals("2/2", text(R.id.VariantView));
		// The shown fingering is the third string without its first character, and that character
		// becomes the overtone text.
		assertEquals("h2", shownFingering());
		assertEquals("1", switcher.mOvertoneView.getText().toString());
	}

	@Test
	public void theMirrorOptionAndATapMirrorTheChart() throws Exception {
		prefs.edit().putBoolean("Mirror", true).commit();
		start();
		assertTrue(switcher.isMirrored());
		touch(switcher, 10, 10);
		assertFalse(switcher.isMirrored());
	}

	@Test
	public void playSoundsTheNoteUntilPlayedAgainOrLeft() throws Exception {
		start();
		touchPiano(F3 + 0.5f, 0.9f);
		activity.playButton.performClick();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, playState("audioTrack"));
		activity.playButton.performClick();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, playState("audioTrack"));
		// The third click plays again, so playing is still set when G6 is touched and its sound
		// starts at once.
		activity.playButton.performClick();
		// F6 sounds above 1320 Hz, beyond the low sample's rate of 48000
		touchPiano(G6 + 0.5f, 0.9f);
		// Written G6 = 91 sounds 89, F6, on the B♭ clarinet: 440 × 2^(20/12) ≈ 1396.91 Hz.
		assertEquals("1396.91 Hz", text(R.id.FrequencyView));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, playState("audioTrackHi"));
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, playState("audioTrack"));
		// Pausing runs onPause, which stops the sound on whichever track holds it.
		controller.pause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, playState("audioTrackHi"));
	}

	@Test
	public void muteSilencesUntilToggledBack() throws Exception {
		start();
		touchPiano(F3 + 0.5f, 0.9f);
		activity.playButton.performClick();
		// Mute leaves playing set, so the sound stays paused even for a new note, and it plays
		// again on unmute without another click on play.
		shadowOf(activity).clickMenuItem(R.id.item_mute);
		assertTrue(activity.sound.isMuted());
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, playState("audioTrack"));
		touchPiano(F3 + 1.5f, 0.9f);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, playState("audioTrack"));
		shadowOf(activity).clickMenuItem(R.id.item_mute);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, playState("audioTrack"));
	}

	@Test
	public void theMenuAndATapOnTheStaffSpellWithFlats() throws Exception {
		start();
		touchPiano(F3 + 1, 0.3f);
		// The black key is 61; after the menu switches to flat spelling it reads G♭3.
		shadowOf(activity).clickMenuItem(R.id.item_sharp_flat);
		assertEquals("G♭3", text(R.id.NoteNameView1));
		// A tap on the staff switches the spelling back.
		touch(activity.noteView, 10, 10);
		assertEquals("F♯3", text(R.id.NoteNameView1));
	}

	@Test
	public void optionsSetNamesFamilyAndConcertMode() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.item_options);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing the screen acts out leaving it for the options; resume then runs refresh, which
		// reads the new values.
		controller.pause();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		ListPreference names = (ListPreference) options.findPreference("NoteNames");
		assertTrue(names.getSummary().toString().endsWith("C D E F G A B"));
		// "1" picks the second naming row, and "-3" the A clarinet's transposition.
		names.setValue("1");
		((ListPreference) options.findPreference("ClarinetFamily")).setValue("-3");
		((CheckBoxPreference) options.findPreference("ConcertMode")).setChecked(true);
		assertTrue(names.getSummary().toString().endsWith("Do Re Mi Fa Sol La Si"));
		assertEquals("A clarinet", options.findPreference("ClarinetFamily").getSummary());
		controller.resume();
		// The signature is note 60 − 3 = 57, spelt in the second naming style.
		assertEquals("La", switcher.mSignature);
		// the A clarinet's concert piano starts on C♯3; its first white key D3 is written F3
		touchPiano(0.5f, 0.9f);
		// Concert mode: the touched D3 = 50 sounds as itself and is written 50 + 3 = 53, so the
		// name is D3's in the second style, the frequency is D3's and the chart uses F3's row.
		assertEquals("Re3", text(R.id.NoteNameView1));
		assertEquals("146.83 Hz", text(R.id.FrequencyView));
		assertEquals(switcher.fingering[53 - 52][0], shownFingering());
	}

	@Test
	public void theFirstRefreshSetsTheCClarinetsSignature() throws Exception {
		// A transposition of 0 still differs from the field's starting value, so the first refresh
		// sets the signature, C for note 60.
		prefs.edit().putString("ClarinetFamily", "0").commit();
		start();
		assertEquals("C", switcher.mSignature);
	}

	@Test
	public void aboutOpensFromTheMenu() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.item_about);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertTrue(about.findViewById(android.R.id.content).isShown());
	}

	@Test
	public void theBannerGetsItsAdRequest() throws Exception {
		start();
		// AdView.loadAd sets the text "Ad", so this text shows that loadAd got its request.
		assertEquals("Ad", text(R.id.adView));
	}
}
