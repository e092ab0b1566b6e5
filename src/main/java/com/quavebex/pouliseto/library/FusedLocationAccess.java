package com.quavebex.pouliseto.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Device location through the platform's LocationManager. While the listener is on, the enabled
 * providers keep delivering fixes, which become their last known locations.
 */
public class FusedLocationAccess implements LocationListener {
    private static final String TAG = "FusedLocationAccess";

    public static final int REQUEST_LOCATION_PERMISSION = 199;
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private static FusedLocationAccess sInstance;
    private AppCompatActivity mAppCompatActivity;

    /**
     * One instance per process. Every call swaps in the caller's activity, so permission requests
     * go to whichever activity called last.
     */
    public static synchronized FusedLocationAccess getInstance(AppCompatActivity appCompatActivity) {
        if (sInstance == null) {
            sInstance = new FusedLocationAccess();
        }
        sInstance.mAppCompatActivity = appCompatActivity;
        return sInstance;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mAppCompatActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(mAppCompatActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mAppCompatActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the location permission when it is not granted yet.
     */
    public void checkPermission() {
        if (isPermissionGranted()) return;

        ActivityCompat.requestPermissions(mAppCompatActivity,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Listens to every enabled provider; without the permission it does nothing.
     */
    @SuppressLint("MissingPermission")
    public void enableLocationListener() {
        if (!isPermissionGranted()) return;

        LocationManager locationManager = getLocationManager();
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    public void disableLocationListener() {
        getLocationManager().removeUpdates(this);
    }

    /**
     * The newest last known location of the enabled providers, or null without the permission or
     * without any fix.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        if (!isPermissionGranted()) return null;

        Location lastKnownLocation = null;
        LocationManager locationManager = getLocationManager();
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
                lastKnownLocation = location;
            }
        }
        return lastKnownLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "location: " + location);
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
}
