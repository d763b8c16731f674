/*
 * Plays a pitch by looping one recorded 16-bit mono sample in a static AudioTrack, with the
 * playback rate scaled from the sample's known frequency. An optional second, higher sample takes
 * over when the needed rate would exceed 48000. Call `init` after construction, with `ref_rate`
 * already set, before `play`, and call `release` when done. Muting blocks `play` and pauses both
 * tracks.
 */
package com.bradavio.android.HowToPlay.lib;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

public class PlaySound {
	/**
	 * The frequencies are the pitches recorded in the matching resources; a `resourceHi` of 0
	 * means there is no high sample.
	 */
	private final int resource_id, ref_frequency, resourceHi, ref_frequencyHi;
	/**
	 * The rate the raw samples were recorded at; it is used both to create the tracks and as the
	 * base of the playback rate.
	 */
	public int ref_rate = 8000;
	public float correction = 1f;
	private AudioTrack audioTrack;
	private AudioTrack audioTrackHi;
	Handler handler = new Handler();
	boolean muted = false;
	Activity parent;
	
	public PlaySound(Activity parent, int resource, int frequency, int resourceHi, int frequencyHi) {
		this.parent = parent;
		resource_id = resource;
		ref_frequency = frequency;
		this.resourceHi = resourceHi;
		ref_frequencyHi = frequencyHi;
	}

	public void init() {
		// The static buffer is 16384 bytes, which is 8192 samples.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				ref_rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 16384, AudioTrack.MODE_STATIC);

		loadFile(resource_id, audioTrack);
		
		if (resourceHi != 0) {
			audioTrackHi = new AudioTrack(AudioManager.STREAM_MUSIC,
					ref_rate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 16384, AudioTrack.MODE_STATIC);
	
			loadFile(resourceHi, audioTrackHi);
		}
	}

	private void loadFile(int resource, AudioTrack track) {
		int len;
		byte[] buf = new byte[16384];
		int read_bytes = 0;
		InputStream is = parent.getResources().openRawResource(resource);
		try {
			while ((len = is.read(buf)) > 0) {
				track.write(buf, 0, len);
				read_bytes += len;
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// loop end is given in frames of 16-bit samples
		track.setLoopPoints(0, read_bytes / 2, -1);
	}

	public void play(float value) {
		if(muted) {
			return;
		}
		// Both tracks are paused first, so only the chosen one sounds.
		stop();
		// For example, `ref_rate` 8000, reference 440 and value 880 give 16000, playing the sample
		// an octave up.
		float rate = ref_rate * value / ref_frequency * correction;
		// switch to the high sample above the maximum playback rate
		if(audioTrackHi != null && rate > 48000f) {
			// The rate is rescaled to the high sample: with a high reference of 1760 and value
			// 3520, the rate of 64000 becomes 64000×440/1760 = 16000.
			audioTrackHi.setPlaybackRate(Math.round(rate * ref_frequency
					/ ref_frequencyHi));
			audioTrackHi.play();
		} else if(audioTrack != null) {
			audioTrack.setPlaybackRate(Math.round(rate));
			audioTrack.play();
		}
	}
	
	public void stop() {
		if (audioTrack != null)
			audioTrack.pause();
		if (audioTrackHi != null)
			audioTrackHi.pause();
	}
	
	public void release() {
		if (audioTrack != null)
			audioTrack.release();
		if (audioTrackHi != null)
			audioTrackHi.release();
	}
	
	/**
	 * Unmuting does not resume playback; the next `play` call does.
	 */
	public boolean toggleMute() {
		muted = !muted;
		if(muted) {
			stop();
		}
		return muted;
	}
	
	public boolean isMuted() {
		return muted;
	}
}
