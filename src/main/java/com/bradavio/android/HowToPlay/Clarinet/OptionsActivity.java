/*
 * Shows the preference screen and keeps the summaries of the note-naming and clarinet-family lists
 * in step with their values. Both summaries are rebuilt on create and again on every
 * shared-preference change, because the activity registers itself as the listener.
 */
package com.bradavio.android.HowToPlay.Clarinet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.bradavio.android.HowToPlay.lib.Note;

public class OptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private SharedPreferences prefs;

	  
	
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferences);
	        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        prefs.registerOnSharedPreferenceChangeListener(this);
	        updateSummaries();
	   }
	   
	   private void updateSummaries() {
	     	// Set the note naming summary per user's choice of index
	       	ListPreference notesPreference = (ListPreference)findPreference("NoteNames");
	       	// The stored value must be numeric. The scale text for that index goes on a second
	       	// line under the entry label.
	       	int index = Integer.parseInt(notesPreference.getValue());
	       	String noteScala = Note.getScala(index);
	       	notesPreference.setSummary(notesPreference.getEntry()+"\n"+noteScala);
	    	// Finally set the combo box summary
	       	ListPreference comboPreference = (ListPreference)findPreference("ClarinetFamily");
	    	Integer.parseInt(comboPreference.getValue());
	    	comboPreference.setSummary(comboPreference.getEntry());
	    	
	    }
	   
	   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    	updateSummaries();
	    } // end onSharedPreferenceChanged

}
