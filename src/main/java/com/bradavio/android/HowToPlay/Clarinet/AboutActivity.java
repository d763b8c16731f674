/*
 * Displays the static about screen by inflating the about layout when the activity is created; it
 * keeps no state.
 */
package com.bradavio.android.HowToPlay.Clarinet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AboutActivity extends Activity { 
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	Log.d("WorldFinalCountDownAbout", "on create about");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
