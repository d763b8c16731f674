/*
 * Runs the main screen of the clarinet app, wiring the piano keyboard, note name and frequency
 * labels, note view and clarinet fingering view to the shared activity logic in the base class.
 * onCreate finds the views and builds the sound player from two samples. It then shows a splash
 * dialog while a background thread initialises the note view, the clarinet view and the sound.
 * When that thread finishes, the splash is dismissed and refresh runs on the UI thread, applying
 * the stored preferences to the views.
 */
package com.bradavio.android.HowToPlay.Clarinet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavio.android.HowToPlay.lib.HowToPlayInstrumentActivity;
import com.bradavio.android.HowToPlay.lib.Note;
import com.bradavio.android.HowToPlay.lib.NoteView;
import com.bradavio.android.HowToPlay.lib.PianoView;
import com.bradavio.android.HowToPlay.lib.PlaySound;

public class HowToPlayClarinetActivity extends HowToPlayInstrumentActivity {

	private ClarinetViewSwitcher clarinetViewSwitcher;

	private static final int clarinetSignatureNote = 8;

    public HowToPlayClarinetActivity() {
		// This is the start note of the piano range before transposition, and it equals the
		// switcher's offset.
		referenceNote = 52;
		menuId = R.menu.mainmenu;
	}
    private final int referenceNote;

	@Override
	public void show(Note note) {
		clarinetViewSwitcher.show(note);
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.ADMOB_APP_ID, R.id.adView);
        Log.d("create", "start");

        setContentView(R.layout.main);
        Log.d("create", "stop");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        piano = (PianoView)findViewById(R.id.PianoView);
        piano.setListener(this);
        noteNameView1 = (TextView)findViewById(R.id.NoteNameView1);
        frequencyView = (TextView)findViewById(R.id.FrequencyView);
        noteView = (NoteView)findViewById(R.id.NoteView);
        clarinetViewSwitcher = (ClarinetViewSwitcher)findViewById(R.id.ClarinetViewSwitcher);
        playButton = (ImageView)findViewById(R.id.PlayButton);

       	sound = new PlaySound(this,  R.raw.clarinet220hz, 220, R.raw.clarinet880hz, 880);
       	sound.ref_rate = 8000;
       	// make slider and variant display follow guitar's model
       	SeekBar  seekbar = (SeekBar)findViewById(R.id.SeekBar);
       	final TextView variantView = (TextView)findViewById(R.id.VariantView);
       	final TextView variantViewHdr = (TextView)findViewById(R.id.VariantViewHdr);
       	clarinetViewSwitcher.bindToSeekbar(seekbar, variantView, variantViewHdr);

       	// show a splash screen while the views and sound are loaded in the background
       	mSplash = new Dialog(this, R.style.Theme_Splash);
       	mSplash.setContentView(R.layout.splash);
       	// Because the dialog cannot be cancelled, the user cannot reach the screen before the
       	// views and sound are initialised.
       	mSplash.setCancelable(false);
       	mSplash.show();
       	// These inits run off the UI thread in this order. Refresh is posted back only after all
       	// three return, so it sees initialised views.
       	new Thread(new Runnable() {
       		@Override
       		public void run() {
       			Log.d("create", "async task start");
       			noteView.init();
       			clarinetViewSwitcher.init();
       			sound.init();
       			Log.d("create", "async task finish");
       			runOnUiThread(new Runnable() {
       				@Override
       				public void run() {
       					try {
       						mSplash.dismiss();
       					} catch (IllegalArgumentException e) {
       						// the dialog is no longer attached to a window
       					}
       					// Runs even if dismiss failed, so the preferences are still applied to the
       					// initialised views.
       					refresh();
       				}
       			});
       		}
       	}).start();
		// Starts at once, without waiting for the background loading.
		loadAd();

       	Log.d("create", "onCreate finish");
	}  // end onCreate

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	int item_id = item.getItemId();
    	// Options and about are handled here. Every other item, including mute and sharp/flat,
    	// goes to the base class handler, which receives those two item ids.
    	switch (item_id) {
    	default:
    		return super.onOptionsItemSelected(item, R.id.item_mute, R.id.item_sharp_flat);

    	case R.id.item_options:
           	Intent i = new Intent(HowToPlayClarinetActivity.this, OptionsActivity.class);
           	startActivity(i);	// Start() returns immediately - the method is asynchronous
           	return true;

    	case R.id.item_about:
    		showAbout();
			return true;
    	}
    }


	/*
	 * Change various variables and views to reflect changes in user preferences
	 */
    @Override
    public void refresh() {
    	// Preference values are stored as strings, so a non-numeric value makes parseInt throw
    	// NumberFormatException.
    	noteNameStyle = Integer.parseInt(prefs.getString("NoteNames","0"));
    	clarinetViewSwitcher.setMirror(prefs.getBoolean("Mirror", false));
    	clarinetViewSwitcher.prefs = this.prefs;

    	// See if the offset of the piano must be redrawn because the user made a preference selection
        int newTransposition = Integer.parseInt(prefs.getString("ClarinetFamily", "-2"));
        boolean newConcertMode = prefs.getBoolean("ConcertMode", false);
        // The piano range and signature are rebuilt only when the transposition or concert mode
        // differs from the stored values. The current note is cleared because it was placed on the
        // old range. With the default -2 and concert mode on, the range starts at note 50; with
        // concert mode off it starts at 52.
        if ((Transposition != newTransposition) || (concertMode != newConcertMode)) {
      		mNote = null;
      		Transposition = newTransposition;
      		concertMode = newConcertMode;
      		piano.setRange(new Note(0, referenceNote + ((concertMode)? Transposition: 0)),
      				clarinetViewSwitcher.getRange());
      		/* set up the signature */
    		Note signatureNote = new Note(0, Transposition + 60);
    		// The signature is the name of note 60 plus the transposition, for example note 58 for
    		// the default -2, in the chosen naming style.
    		String signature = signatureNote.toNoteNameB(noteNameStyle);
    		Log.d("signature", signature);
    		clarinetViewSwitcher.setSignature(signature);
        }
    	// Runs on every refresh, whether or not the range changed.
    	forcedPlayUpdate(false);	// add now that we have updated labels and notes
     }	// end refresh

    void showAbout() {
    	Intent intent = new Intent(this, AboutActivity.class);
    	startActivity(intent);
    }

}   // end class HowToPlayClarinetActivity
