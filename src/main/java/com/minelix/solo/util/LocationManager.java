/*
 * Fetches the device position once and turns it into a province, city, district and street record
 * that later callers read from mLocationInfo. start picks the best enabled coarse provider. It
 * uses that provider's last known fix if there is one, and otherwise asks for a single update.
 * Either way onLocation reverse-geocodes on a new thread and posts the outcome to the main looper.
 * tryGetLocation answers at once when a record exists and otherwise queues the listener. Queued
 * listeners are called once on the main thread, with the record or null, and the queue is then
 * emptied.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.minelix.library.basis.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 一次性定位: 用系统定位服务取一次位置，再用 Geocoder 得到省份和地址，结果保存在 mLocationInfo
 */
public class LocationManager
{
	private static final String TAG = "LocationManager";

	public interface OnLocationListener
	{
		void onGetLocation(LocationInfo locationInfo);
	}

	public static class LocationInfo
	{
		public String province;
		public String city;
		public String district;
		public String street;

		/**
		 * 省市区街道连在一起，没有的或重复的部分(如直辖市)略过
		 */
		public String getFullAddr()
		{
			StringBuilder sb = new StringBuilder();
			// A part is skipped when it already occurs anywhere in the text so far. For example,
			// province "Beijing", city "Beijing" and district "Haidian" give "BeijingHaidian", and
			// a part contained inside an earlier one is dropped too.
			for (String s : new String[]{province, city, district, street})
			{
				if (s != null && sb.indexOf(s) == -1)
				{
					sb.append(s);
				}
			}
			// Returns null instead of "" when every part is null.
			return sb.length() == 0 ? null : sb.toString();
		}

		@Override
		public String toString()
		{
			return "LocationInfo[" + getFullAddr() + "]";
		}
	}

	/**
	 * Written only by the posted runnable after a successful geocode, so it stays null until then
	 * and after failures.
	 */
	public LocationInfo mLocationInfo;
	Context mContext;
	android.location.LocationManager mSystemLocationManager;
	/**
	 * Listeners waiting for the next geocode outcome; the posted runnable copies and clears this
	 * list.
	 */
	List<OnLocationListener> mListenerList = new ArrayList<OnLocationListener>();
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * True only while a requestSingleUpdate is outstanding, so a second start does not request
	 * again.
	 */
	boolean mIsLocating;

	LocationListener mLocationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			onLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	/**
	 * 开始定位: 先用最近一次已知位置，没有时请求一次新位置
	 */
	public void start(Context context)
	{
		// The application context is kept because the geocoding thread uses it after start has
		// returned.
		mContext = context.getApplicationContext();
		// A failed geocode leaves mLocationInfo null, so a later start can try again.
		if (mIsLocating || mLocationInfo != null)
		{
			return;
		}
		mSystemLocationManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (mSystemLocationManager == null)
		{
			return;
		}
		try
		{
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			// With enabledOnly true this gives null when no enabled provider is available.
			String provider = mSystemLocationManager.getBestProvider(criteria, true);
			if (provider == null)
			{
				Log.d(TAG, "no location provider");
				return;
			}
			// A cached fix, which may be old, is used as it is and no new request is made.
			Location last = mSystemLocationManager.getLastKnownLocation(provider);
			if (last != null)
			{
				onLocation(last);
				return;
			}
			// Set before the request so onLocation clears it when the fix arrives; if
			// requestSingleUpdate throws, the catch clears it instead.
			mIsLocating = true;
			mSystemLocationManager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
		} catch (Exception e)
		{
			// 没有定位权限等
			Log.d(TAG, "start location failed:" + e);
			mIsLocating = false;
		}
	}

	public void stop()
	{
		if (mSystemLocationManager != null)
		{
			// Cancels a pending single update; listeners already queued stay in mListenerList.
			mSystemLocationManager.removeUpdates(mLocationListener);
		}
		mIsLocating = false;
	}

	/**
	 * 已有结果时立即回调，否则等定位完成后回调一次
	 */
	public void tryGetLocation(OnLocationListener listener)
	{
		if (listener == null)
		{
			return;
		}
		// Once a record exists, listeners are answered synchronously on the caller's thread.
		if (mLocationInfo != null)
		{
			listener.onGetLocation(mLocationInfo);
			return;
		}
		// This listener is called once, after the next onLocation finishes geocoding.
		mListenerList.add(listener);
	}

	/**
	 * 地址反查可能耗时，在线程里做，结果回到主线程
	 */
	void onLocation(final Location location)
	{
		// Cleared first so start may run again while geocoding is still in progress.
		mIsLocating = false;
		final Context context = mContext;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				LocationInfo info = null;
				try
				{
					List<Address> list = new Geocoder(context, Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty())
					{
						Address address = list.get(0);
						info = new LocationInfo();
						info.province = address.getAdminArea();
						info.city = address.getLocality();
						info.district = address.getSubLocality();
						info.street = address.getThoroughfare();
					}
				} catch (Exception e)
				{
					Log.d(TAG, "geocode failed:" + e);
				}
				// result stays null when the geocoder returned nothing or threw.
				final LocationInfo result = info;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A failed lookup does not overwrite an earlier stored record, but
						// listeners still receive null.
						if (result != null)
						{
							mLocationInfo = result;
						}
						// Iterating a copy lets a callback call tryGetLocation without a
						// ConcurrentModificationException; if the result was null, such a listener
						// waits for the next result.
						List<OnLocationListener> listeners = new ArrayList<OnLocationListener>(mListenerList);
						mListenerList.clear();
						for (OnLocationListener listener : listeners)
						{
							listener.onGetLocation(result);
						}
					}
				});
			}
		}).start();
	}
}
