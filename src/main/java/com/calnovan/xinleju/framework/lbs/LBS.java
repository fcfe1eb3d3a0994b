/*
 * Finds the device's city. A system location provider supplies a position, Geocoder turns it into
 * a city and an address line on a pool thread, and the result is posted to the main thread as an
 * XAddress for java.util.Observer instances. init must run before startLocating, because it
 * supplies the context, LocationManager and ISetting. Each resolved city is saved in the setting,
 * so a later startLocating(true) can report it at once, with coordinates 0, before a fresh fix
 * arrives. stopLocating unregisters the shared listener.
 */
package com.calnovan.xinleju.framework.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calnovan.xinleju.framework.settings.ISetting;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.ThreadPoolManager;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * 定位：用系统的位置服务取得经纬度，再用Geocoder查出城市，以XAddress通知观察者。
 * 最近一次的城市保存在设置里，下次开始定位时先通知它。
 */
public final class LBS extends Observable {

	private static final String TAG = LBS.class.getSimpleName();

	private static final String KEY_CITY = "lbs_city";
	private static final String KEY_ADDRESS = "lbs_address";

	/**
	 * A single shared instance, so the observer list, the listener and the saved city are
	 * process-wide.
	 */
	private static final LBS INSTANCE = new LBS();

	/**
	 * Notifications are posted through this main-thread handler, so observers always run on the UI
	 * thread, even for results resolved on a pool thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Context context;
	private Environment environment;
	private ISetting setting;
	private LocationManager locationManager;

	/**
	 * The one listener that startLocating registers and stopLocating removes. Only position
	 * changes are handled.
	 */
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			resolve(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private LBS() {
	}

	public static LBS getInstance() {
		return INSTANCE;
	}

	/**
	 * The application context is kept when there is one, so this long-lived singleton does not
	 * hold on to the caller's Activity.
	 */
	public void init(Context context, Environment environment, ISetting setting) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.environment = environment;
		this.setting = setting;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerObserever(Observer observer) {
		addObserver(observer);
	}

	public void unRegisterObserever(Observer observer) {
		deleteObserver(observer);
	}

	/**
	 * @param useLast
	 *            先通知上次定位到的城市
	 */
	public void startLocating(boolean useLast) {
		// The cached result is posted before any provider work, so observers may first get the
		// saved city and later a fresh one.
		if (useLast && setting != null) {
			String city = setting.getString(KEY_CITY);
			if (!TextUtils.isEmpty(city)) {
				notifyAddress(new XAddress(city, setting.getString(KEY_ADDRESS), 0, 0));
			}
		}
		if (locationManager == null) {
			return;
		}
		// The network provider is used only if Environment reports a connection and that provider
		// is enabled. Otherwise GPS is requested, even if it is off; the failure then lands in the
		// catch below.
		String provider = environment != null && environment.isNetworkAvailable()
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
				: LocationManager.GPS_PROVIDER;
		try {
			// A cached fix is resolved at once, so observers need not wait for the first update.
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				resolve(last);
			}
			// Updates come at most about every 60 seconds and only after 100 metres of movement.
			// Callbacks arrive on the main looper.
			locationManager.requestLocationUpdates(provider, 60 * 1000L, 100f, listener, Looper.getMainLooper());
		} catch (Exception e) {
			// 没有定位权限或没有这个定位方式
			DebugLog.e(TAG, "startLocating()", e);
		}
	}

	/**
	 * Safe to call before init or more than once. Any exception from removeUpdates is only logged.
	 */
	public void stopLocating() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(listener);
			} catch (Exception e) {
				DebugLog.e(TAG, "stopLocating()", e);
			}
		}
	}

	/**
	 * 在后台查出城市，再回到主线程通知
	 */
	private void resolve(final Location location) {
		// Geocoder lookups block, so they run on the shared executor rather than the calling
		// thread.
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					// Without a city name nothing is saved or notified, so observers hear nothing
					// for this fix.
					if (list == null || list.isEmpty() || TextUtils.isEmpty(list.get(0).getLocality())) {
						return;
					}
					Address found = list.get(0);
					// Uses the first address line when one exists; otherwise the city name doubles
					// as the address.
					String line = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : found.getLocality();
					XAddress address = new XAddress(found.getLocality(), line, location.getLatitude(),
							location.getLongitude());
					// The city and address are saved before the notify is posted, so the next
					// startLocating(true) can replay them.
					if (setting != null) {
						setting.setSetting(KEY_CITY, found.getLocality());
						setting.setSetting(KEY_ADDRESS, line);
					}
					notifyAddress(address);
				} catch (Exception e) {
					DebugLog.e(TAG, "resolve()", e);
				}
			}
		});
	}

	private void notifyAddress(final XAddress address) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// java.util.Observable.notifyObservers does nothing unless the changed flag is
				// set, so this call must come first.
				setChanged();
				notifyObservers(address);
			}
		});
	}
}
