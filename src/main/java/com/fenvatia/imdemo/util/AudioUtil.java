/*
 * Plays and records voice messages through one MediaPlayer and one MediaRecorder held in static
 * fields, so every AudioUtil instance drives the same pair. playMedia tears down the previous
 * player through stopPlay before building a new one. Its completion listener releases the player
 * and stops whichever animations are stored in soundPlayer and soundPlayerTo. startRecord likewise
 * ends any running recording through stopRecord, which turns the elapsed time into the value
 * getDuration returns.
 */
package com.fenvatia.imdemo.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.fenvatia.imdemo.view.SoundPlayer;
import com.fenvatia.imdemo.view.SoundPlayerTo;

import java.io.IOException;

/**
 * 语音的播放与录音。播放器与录音器是全局唯一的，各消息条目各自的 AudioUtil 共用同一组状态，
 * 所以点一条语音会停掉另一条正在放的语音。
 */
public class AudioUtil {
	/**
	 * 正在播放的文件，没有在放时为 ""。stopPlay 不清它，调用方据此判断是否点了正在放的那条
	 */
	public static String curFile = "";
	/**
	 * 最后点开的收到的/发出的语音的播放动画，放完时停止
	 */
	public static SoundPlayer soundPlayer;
	public static SoundPlayerTo soundPlayerTo;

	private static MediaPlayer mediaPlayer;
	private static MediaRecorder recorder;
	private static long recordStartTime;
	private static int duration;

	/**
	 * 播放语音文件；放完后清 curFile 并停止播放动画
	 */
	public void playMedia(String file) {
		// Releasing the old player first keeps at most one alive; curFile is then set so callers
		// can tell which file is playing.
		stopPlay();
		curFile = file;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
				curFile = "";
				if (soundPlayer != null) {
					soundPlayer.stop();
				}
				if (soundPlayerTo != null) {
					soundPlayerTo.stop();
				}
			}
		});
		try {
			mediaPlayer.setDataSource(file);
			// prepare is synchronous; any failure here lands in the catch, which releases the
			// player and resets curFile.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			FenvatiaLog.e("AudioUtil", e.toString());
			stopPlay();
			curFile = "";
		}
	}

	public void stopPlay() {
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException on a player that never started, as after a
				// failed prepare; swallowing it lets release still run.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 开始把麦克风录音写进 file（AMR），已在录的先结束
	 */
	public void startRecord(String file) throws IOException {
		stopRecord();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			throw e;
		}
		recordStartTime = System.currentTimeMillis();
	}

	/**
	 * 结束正在进行的录音，并记下它的时长
	 */
	public void stopRecord() {
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when nothing usable was recorded,
				// such as right after start; it is only logged so release still happens.
				recorder.stop();
			} catch (RuntimeException e) {
				FenvatiaLog.e("AudioUtil", e.toString());
			}
			recorder.release();
			recorder = null;
			// Whole seconds, truncated: 2999 ms gives 2.
			duration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
		}
	}

	/**
	 * 最近一次录音的时长（秒），没有录过时为 0
	 */
	public int getDuration() {
		return duration;
	}
}
