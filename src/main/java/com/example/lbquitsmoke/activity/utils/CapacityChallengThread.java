/*
 * startThead sets the flag and runs the loop on a new thread. The loop records and sends a level
 * after each read. It stops when the flag is cleared, the time is up or a read fails, and the
 * AudioRecord is released whenever the loop leaves.
 */
package com.example.lbquitsmoke.activity.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Measures the microphone level for the lung challenge: about every 100 ms it sends what 1 with
 * arg1 = decibels (10*log10 of the mean square amplitude). When the recording ends by itself
 * (after MAX_TIME, or when the microphone cannot be read) it sends what 0; stopThead() ends it
 * without a message.
 */
public class CapacityChallengThread implements Runnable {

	private static final int SAMPLE_RATE = 44100;
	private static final long MAX_TIME = 30000;
	private final Handler handler;
	/**
	 * volatile, so the loop sees a stopThead call made from another thread.
	 */
	private volatile boolean isRun;

	public CapacityChallengThread(Handler handler) {
		this.handler = handler;
	}

	public void startThead() {
		isRun = true;
		new Thread(this).start();
	}

	public void stopThead() {
		isRun = false;
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// The buffer size is in bytes and each 16-bit sample takes two, so the short buffer holds
		// half as many entries.
		short[] buffer = new short[bufferSize / 2];
		long start = System.currentTimeMillis();
		boolean ended = false;
		try {
			audioRecord.startRecording();
			while (isRun && !ended) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read < 0) {
					ended = true;
				} else {
					long sum = 0;
					for (int i = 0; i < read; i++) {
						// Each square fits in an int (at most 32768 squared), and the sum is a
						// long so that many squares don't overflow.
						sum += buffer[i] * buffer[i];
					}
					double mean = read == 0 ? 0 : sum / (double) read;
					// E.g. samples of amplitude 100 give a mean square of 10000 and so 40 dB; a
					// mean of 1 or less reports 0, so log10 is never taken of 0.
					int decibel = mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
					handler.sendMessage(handler.obtainMessage(1, decibel, 0));
					// Checked after each send, so the last level is still delivered before the 30
					// s limit ends the loop.
					ended = System.currentTimeMillis() - start >= MAX_TIME;
					Thread.sleep(100);
				}
			}
		} catch (IllegalStateException e) {
			ended = true; // the microphone could not be started
		} catch (InterruptedException e) {
			ended = true;
		} finally {
			audioRecord.release();
		}
		// isRun is still true here only when the loop ended by itself, so what 0 is sent then and
		// not after stopThead.
		if (ended && isRun) {
			isRun = false;
			handler.sendEmptyMessage(0);
		}
	}
}
