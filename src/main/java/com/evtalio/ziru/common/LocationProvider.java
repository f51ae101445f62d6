/*
 * Returns the device's last known position as a "latitude-longitude" string. getInstance keeps one
 * shared instance together with a static activity. getLocation gets the LocationManager from that
 * activity, and getCoordinates then picks the network provider if it is listed, otherwise GPS, and
 * formats the last known fix. With no fix the result is "0-0".
 */
package com.evtalio.ziru.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evtalio.ziru.device.permission.PermissionResultListener;
import com.evtalio.ziru.util.AppLogger;

import java.util.List;

public class LocationProvider implements PermissionResultListener {

	private static LocationProvider instance;
	private static Activity activity;
	LocationManager locationManager;

	private LocationProvider() {
	}

	public static synchronized LocationProvider getInstance(Activity a) {
		// The activity is stored only when the instance is first created. A later call with a
		// different activity returns the same instance, still bound to the first activity.
		if (instance == null || activity != a) {
			synchronized (LocationProvider.class) {
				if (instance == null) {
					instance = new LocationProvider();
					activity = a;
				}
			}
		}
		return instance;
	}

	private String findBestProvider(LocationManager locationManager) {
		// getProviders(false) lists providers whether or not they are enabled. Network is
		// preferred over GPS, and null is returned when neither is listed.
		List<String> allProviders = locationManager.getProviders(false);
		if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		return null;
	}

	private String getCoordinatesFor(String coarseLocation) {
		return getCoordinates();
	}

	// Returns "latitude-longitude" of the last known location, or "0-0"
	@NonNull
	private String getCoordinates() {
		String bestProvider = findBestProvider(locationManager);
		Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
		StringBuffer location = new StringBuffer();
		if (lastKnownLocation != null) {
			
			double latitude = lastKnownLocation.getLatitude();
			double longitude = lastKnownLocation.getLongitude();
			
			// Appending "0" to each double's text adds a trailing zero: latitude 31.2 and
			// longitude 121.5 give "31.20-121.50".
			location.append(latitude+"0").append("-").append(longitude+"0");
		} else {
			location.append("0-0");
		}
		return location.toString();
	}

	public String getLocation() {
		// getCoordinates reads this field, so it must be assigned here first; it is reassigned on
		// every call.
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		locationManager.getAllProviders();

		String location = getCoordinatesFor(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (TextUtils.isEmpty(location)) {
			location = "0-0";
		}
		AppLogger.logDebug("location======" + location);
		return location;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}
}
