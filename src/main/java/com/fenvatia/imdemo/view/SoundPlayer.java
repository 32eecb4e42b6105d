/*
 * Animates a child image inside this frame while a voice clip plays. play() finds the child,
 * installs an animated drawable and posts a start message, and stop() sets a still frame and posts
 * a stop message. Both messages go through one Handler, so the animation changes happen later, in
 * the order posted, on the looper of the thread that built the view.
 */
package com.fenvatia.imdemo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvatia.entcc.R;

public class SoundPlayer extends FrameLayout {
	AnimationDrawable animation;
	ImageView imageView;

	public final int ANIMATION_START = 1, ANIMATION_STOP = 2;

	/**
	 * The Handler is bound to the constructing thread's looper, so start and stop never run inside
	 * play() or stop() themselves.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case ANIMATION_START:
				if (animation != null) {
					animation.start();
				}
				break;

			case ANIMATION_STOP:
				if (animation != null) {
					animation.stop();

				}
				break;

			}
			return false;
		}
	});

	public SoundPlayer(Context context) {
		super(context);
	}

	public SoundPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void play() {

		imageView = (ImageView) findViewById(R.id.music_play);
		Drawable drawable = getResources().getDrawable(R.drawable.voice_node_playing);
		imageView.setImageDrawable(drawable);
		// The cast needs the resource to be an animation list, and this stored reference is the
		// drawable that the stop message later halts.
		animation = (AnimationDrawable) imageView.getDrawable();
		handler.obtainMessage(ANIMATION_START).sendToTarget();
	}

	public void stop() {
		// This does nothing until play() has set imageView.
		if (imageView != null) {

			imageView.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
			handler.obtainMessage(ANIMATION_STOP).sendToTarget();
		}

	}

}
