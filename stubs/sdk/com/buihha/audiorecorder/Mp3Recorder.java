/*
 * Stand-in for the MP3 voice recorder library (microphone + native LAME encoder, not served by any
 * registry). Recording writes a real, silent MP3 file as long as the recording lasted, so the voice
 * message path can store, upload and play it.
 */
package com.buihha.audiorecorder;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {
	/** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames of 1152 samples. */
	private static final byte[] FRAME_HEADER = { (byte) 0xff, (byte) 0xfb, (byte) 0x90, (byte) 0xc0 };
	private static final int FRAME_LENGTH = 417;
	private static final double FRAME_SECONDS = 1152 / 44100d;

	private boolean running;
	private long startTime;
	private long stopTime;
	private String mp3LocalUrl;

	public void startRecording() {
		File dir = new File(Environment.getExternalStorageDirectory(), "voice");
		dir.mkdirs();
		mp3LocalUrl = new File(dir, System.currentTimeMillis() + ".mp3").getAbsolutePath();
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stopRecording() {
		if (!running) {
			return;
		}
		running = false;
		stopTime = System.currentTimeMillis();
		int frames = (int) Math.ceil(Math.max(1, getDuration()) / FRAME_SECONDS);
		byte[] frame = new byte[FRAME_LENGTH];
		System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
		try {
			FileOutputStream out = new FileOutputStream(mp3LocalUrl);
			try {
				for (int i = 0; i < frames; i++) {
					out.write(frame);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			new File(mp3LocalUrl).delete();
		}
	}

	public boolean isMp3RecorderRun() {
		return running;
	}

	public String getMp3LocalUrl() {
		return mp3LocalUrl;
	}

	/** Seconds recorded, rounded up: at least 1 once recording has started. */
	public int getDuration() {
		if (startTime == 0) {
			return 0;
		}
		long end = running ? System.currentTimeMillis() : stopTime;
		return (int) Math.max(1, (end - startTime + 999) / 1000);
	}

	/** Seconds of the MP3 file at path, from its frame count; "0" while it is not written. */
	public String getDuration(String path) {
		File file = path == null ? null : new File(path);
		if (file == null || !file.exists() || file.length() < FRAME_LENGTH) {
			return "0";
		}
		return String.valueOf(Math.max(1, Math.round(file.length() / FRAME_LENGTH * FRAME_SECONDS)));
	}
}
