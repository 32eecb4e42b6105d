// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). No positioning
// service is rebuilt: from start() until stop() it reports, on the main thread, the newest last
// known position that Android's LocationManager holds (so a run or test can set it), once and then
// every scan span. While no provider has a fix, nothing is reported. Where an address is asked for,
// it is made from the coordinates as GeoCoder makes it, since there is no geocoding service.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context mContext;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;

	private Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			reportLocation();
			if (mStarted && mOption.scanSpan > 0) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mRequest);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mRequest);
	}

	private void reportLocation() {
		Location fix = lastKnownLocation();
		if (fix == null) {
			return;
		}
		String addr = null;
		if (mOption.isNeedAddress) {
			addr = GeoCoder.addressOf(fix.getLatitude(), fix.getLongitude());
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), addr);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/** The newest fix among the providers, or null when none has one. */
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			Location fix;
			try {
				fix = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				fix = null;
			}
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best;
	}
}
