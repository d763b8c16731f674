package com.bradavio.android.HowToPlay.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

/**
 * The screen shared by the instruments: joins the piano, the staff, the chart, the sound and the
 * menu. The subclass finds the views in onCreate, shows the chart and applies the options in
 * refresh.
 */
public abstract class HowToPlayInstrumentActivity extends Activity implements PianoView.Listener {
	protected int menuId;
	protected SharedPreferences prefs;
	protected PianoView piano;
	protected TextView noteNameView1, frequencyView;
	protected NoteView noteView;
	protected ImageView playButton;
	protected PlaySound sound;
	protected Dialog mSplash;
	protected int noteNameStyle = 0;
	/**
	 * Semitones from the written note to the sounding one. No family has this value, so the first
	 * refresh sets the piano's range and the signature.
	 */
	protected int Transposition = Integer.MIN_VALUE;
	/**
	 * The piano shows sounding notes rather than written ones.
	 */
	protected boolean concertMode = false;
	/**
	 * The piano's note, or null before a key is touched.
	 */
	protected Note mNote;
	private boolean playing = false;
	private int adAppId, adViewId;

	public abstract void show(Note note);

	public abstract void refresh();

	protected void onCreate(Bundle savedInstanceState, int adAppId, int adViewId) {
		super.onCreate(savedInstanceState);
		this.adAppId = adAppId;
		this.adViewId = adViewId;
	}

	protected void loadAd() {
		MobileAds.initialize(this, getString(adAppId));
		((AdView) findViewById(adViewId)).loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the options may have changed while another screen was shown
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		setPlaying(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sound.release();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(menuId, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item, int muteId, int sharpFlatId) {
		int id = item.getItemId();
		if (id == muteId) {
			item.setChecked(sound.toggleMute());
		} else if (id == sharpFlatId) {
			noteView.switchFlatMode();
		} else {
			return super.onOptionsItemSelected(item);
		}
		forcedPlayUpdate(false);
		return true;
	}

	public void onNote(Note note) {
		mNote = note;
		forcedPlayUpdate(false);
	}

	/**
	 * The play button's onClick: starts the sound of mNote, or stops it.
	 */
	public void togglePlay(View view) {
		if (playing)
			setPlaying(false);
		else
			forcedPlayUpdate(true);
	}

	private void setPlaying(boolean play) {
		playing = play;
		playButton.setBackgroundColor(play ? Color.GREEN : Color.LTGRAY);
		if (!play)
			sound.stop();
	}

	/**
	 * Brings the staff, the name, the frequency, the chart and the sound up to date with mNote;
	 * play starts the sound. The chart takes the written note, the frequency and the sound the
	 * sounding one.
	 */
	protected void forcedPlayUpdate(boolean play) {
		if (mNote == null)
			return;
		Note written = concertMode ? new Note(0, mNote.toNote() - Transposition) : mNote;
		Note sounding = new Note(0, written.toNote() + Transposition);
		noteView.showNote(mNote, noteNameView1, noteNameStyle);
		frequencyView.setText(String.format(Locale.US, "%.2f Hz", sounding.getFrequency()));
		show(written);
		if (play)
			setPlaying(true);
		if (playing)
			sound.play(sounding.getFrequency());
	}
}
