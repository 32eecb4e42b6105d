/*
 * Plays the default notification sound on loop together with a repeating vibration, and stops both
 * after ten seconds; the work runs on a new thread so the caller is not blocked.
 */
package com.fenvatia.imdemo.controller.clock;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class RingtoneController {

	private static Uri getDefaultRingtoneUri(Context ctx, int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(ctx, type);
	}
	private Ringtone getDefaultRingtone(Context ctx, int type) {
		return RingtoneManager.getRingtone(ctx, RingtoneManager.getActualDefaultRingtoneUri(ctx, type));
    }
	
	// 播放铃声并振动，10秒后停止
	private static void playRingTone(final Context ctx, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// create returns null when the sound can't be prepared; the vibration still runs
				// in that case.
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, getDefaultRingtoneUri(ctx, type));
				if (mMediaPlayer != null) {
					mMediaPlayer.setLooping(true);
					mMediaPlayer.start();
				}

				Vibrator vv = (Vibrator) ctx.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				vv.vibrate(1000);
				// This patterned call replaces the one-second buzz: wait 100 ms, vibrate 100 ms,
				// wait 100 ms, vibrate 1000 ms, then repeat from index 0 until cancel.
				vv.vibrate(new long[]{100, 100, 100, 1000}, 0);
				try {
					Thread.sleep(1000 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally{
					// The finally block stops and releases the player and cancels vibration even
					// when the sleep is interrupted.
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					vv.cancel();
				}
				
			}
		}).start();
	}
	
	public static void playDefaultRingTone(Context ctx) {
		playRingTone(ctx, RingtoneManager.TYPE_NOTIFICATION);
	}
}
