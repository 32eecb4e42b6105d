/*
 * Loads avatar bitmaps for contacts and for the current account's own avatar away from the calling
 * thread, and hands each result to ImageCallback. Each method builds a Handler on the calling
 * thread and does its slow work on a new thread. It then posts the Bitmap, or null on failure, as
 * message.obj, so the callback runs back on the caller's thread. Results go into ImageCache under
 * the contact key, or under the stored KEY_ENTID value for the own avatar. Later loadDrawable and
 * loadMyDrawable calls read that cache first.
 */
package com.fenvatia.imdemo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;

public class AsyncImageLoader {
	
	/**
	 * Always goes to the network through getFriendAvatar, skipping the cache and the local store;
	 * on IMException the callback gets null.
	 */
	public void loadWebDrawable(final String entCC,
			final ImageCallback imageCallback) {
		
		// new Handler() binds to the calling thread's Looper, so these methods must be called on a
		// thread that has one, such as the main thread, and imageCallback runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, entCC);
			}
		};
		
		new Thread(new Runnable() {
			public void run() {
				try {
					Bitmap tempBitmap = IMManager.getImManager()
							.getFriendController().getFriendAvatar(entCC);
					ImageCache.putBitmap(entCC, tempBitmap);
					Message message = handler.obtainMessage(0, tempBitmap);
					handler.sendMessage(message);
				} catch (IMException e) {
					Message message = handler.obtainMessage(0, null);
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Stops at the first non-null bitmap from ImageCache, then the local friend avatar, then the
	 * network, and caches local and network hits; each path sends exactly one message.
	 */
	public void loadDrawable(final String entCC,
			final ImageCallback imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, entCC);
			}
		};

		new Thread(new Runnable() {
			public void run() {
				Bitmap mBitmap = ImageCache.getBitmap(entCC);
				if (mBitmap != null) {
					Message message = handler.obtainMessage(0, mBitmap);
					handler.sendMessage(message);

				} else {
					Bitmap tempBitmap = IMManager.getImManager()
							.getFriendController().getFriendLocalAvatar(entCC);
					if (tempBitmap != null) {
						ImageCache.putBitmap(entCC, tempBitmap);
						Message message = handler.obtainMessage(0, tempBitmap);
						handler.sendMessage(message);
					} else {
						try {
							tempBitmap = IMManager.getImManager()
									.getFriendController().getFriendAvatar(
											entCC);
						} catch (IMException e) {
							e.printStackTrace();
							Message message = handler.obtainMessage(0, null);
							handler.sendMessage(message);
							// Returning here keeps the null check below from posting a second
							// message for this request.
							return;
						}
						if (tempBitmap != null) {
							ImageCache.putBitmap(entCC, tempBitmap);
							Message message = handler.obtainMessage(0,
									tempBitmap);
							handler.sendMessage(message);
						} else {
							Message message = handler.obtainMessage(0, null);
							handler.sendMessage(message);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Same local-then-network order as loadDrawable but without the cache lookup, so the stored
	 * avatar is re-read and re-cached on every call.
	 */
	public void loadBitmap(final String entCC,
			final ImageCallback imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, entCC);
			}
		};

		new Thread(new Runnable() {
			public void run() {
				Bitmap tempBitmap = IMManager.getImManager()
						.getFriendController().getFriendLocalAvatar(entCC);
				if (tempBitmap != null) {
					ImageCache.putBitmap(entCC, tempBitmap);
					Message message = handler.obtainMessage(0, tempBitmap);
					handler.sendMessage(message);
				} else {
					try {
						tempBitmap = IMManager.getImManager()
								.getFriendController().getFriendAvatar(entCC);
					} catch (IMException e) {
						e.printStackTrace();
						Message message = handler.obtainMessage(0, null);
						handler.sendMessage(message);
						return;
					}
					if (tempBitmap != null) {
						ImageCache.putBitmap(entCC, tempBitmap);
						Message message = handler.obtainMessage(0, tempBitmap);
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage(0, null);
						handler.sendMessage(message);
					}

				}

			}
		}).start();
	}

	/**
	 * The cache and local reads run on the calling thread. On a cache miss the callback can fire
	 * twice: first with the local avatar or null, then with the network avatar if getAvatar
	 * returns one.
	 */
	public void loadMyDrawable(final ImageCallback imageCallback) {

		Bitmap mBitmap = ImageCache.getBitmap(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID));

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, null);
			}
		};
		if (mBitmap != null) {
			Message message = handler.obtainMessage(0, mBitmap);
			handler.sendMessage(message);
		} else {
			String user =SharedPreferenceUtil.getStringValue( SharedPreferenceUtil.KEY_ENT_ACCOUNT);

			// Only the part before the first slash is used as the local avatar key, so an account
			// "abc/xyz" is looked up as "abc".
			if(user.contains("/")){
				user = user.substring(0, user.indexOf("/"));
			}
			Bitmap tempBitmap = IMManager.getImManager().getPersonalController().getLocalAvatar(user);

			if (tempBitmap != null) {
				Message message = handler.obtainMessage(0, tempBitmap);
				handler.sendMessage(message);
			} else {
				Message message = handler.obtainMessage(0, null);
				handler.sendMessage(message);
			}
			
			 new Thread() {
				public void run() {
					try {
						Bitmap tempBitmap = IMManager.getImManager().getPersonalController().getAvatar();
						if(tempBitmap != null){
							ImageCache.putBitmap(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID), tempBitmap);
							Message message = handler.obtainMessage(0,
									tempBitmap);
							handler.sendMessage(message);
						}
					} catch (IMException e) {
						e.printStackTrace();

					}
				}
			}.start();
		}

	}

	/**
	 * When setAvatar succeeds, the bitmap is cached under the KEY_ENTID value so loadMyDrawable
	 * finds it; on failure the callback gets null, and a null bitmap posts nothing at all.
	 */
	public void setMyAvatar(final Bitmap bitmap,
			final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, null);
			}
		};
		new Thread() {
			public void run() {
				if (bitmap != null) {
					boolean setAvatarSuccess = IMManager.getImManager().getPersonalController().setAvatar(bitmap);
					if (setAvatarSuccess) {
						ImageCache.putBitmap(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID), bitmap);
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage(0, null);
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}
	
	
	/**
	 * Network-only, and unlike the other friend lookups it never touches ImageCache.
	 */
	public void loadUserDrawable(final String user,
			final ImageCallback imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, user);
			}
		};
		
		new Thread(new Runnable() {
			public void run() {
				
				Bitmap tempBitmap = null;
				try {
					tempBitmap = IMManager.getImManager().getFriendController().getFriendAvatar(user);
				} catch (IMException e) {
					e.printStackTrace();
					Message message = handler.obtainMessage(0, null);
					handler.sendMessage(message);
				}
				if (tempBitmap != null) {
					Message message = handler.obtainMessage(0, tempBitmap);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(0, null);
					handler.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * The second argument echoes the key the request was made with, so one callback can tell
	 * results apart; it is null for loadMyDrawable and setMyAvatar.
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String entCC);
	}

}
