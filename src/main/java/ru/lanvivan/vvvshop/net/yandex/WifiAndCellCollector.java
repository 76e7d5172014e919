package ru.lanvivan.vvvshop.net.yandex;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evtato.android.commons.log.AppLog;

import ru.lanvivan.vvvshop.R;

/**
 * Finds the device's position for the "near me" lists and maps.
 * While collecting (between startCollect and stopCollect) it listens to the network and GPS
 * providers of Android's LocationManager; requestMyLocation (called on a worker thread) reports the
 * freshest position known, waiting a little for one if none is known yet (and a provider is on), to the
 * LbsLocationListener.
 */
public class WifiAndCellCollector implements LocationListener {

    private static final long MIN_TIME = 10 * 1000;
    private static final float MIN_DISTANCE = 10;
    // how long requestMyLocation waits for a first position
    private static final long WAIT_TIME = 1000;

    private final Context context;
    private final LbsLocationListener listener;
    private final String uuid;
    private final LocationManager locationManager;

    private final Object lock = new Object();
    private Location lastLocation;
    private boolean collecting;

    public WifiAndCellCollector(Context context, LbsLocationListener listener, String uuid) {
        this.context = context;
        this.listener = listener;
        this.uuid = uuid;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startCollect() {
        if (collecting || locationManager == null) return;
        collecting = true;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    AppLog.e("flipcat", "no permission for " + provider + ": " + e.getMessage());
                }
            }
        }
    }

    public void stopCollect() {
        if (!collecting || locationManager == null) return;
        collecting = false;
        locationManager.removeUpdates(this);
    }

    /**
     * Reports the device's position to the listener; blocks up to a second while none is known.
     */
    public void requestMyLocation() {
        Location location = findLocation();
        // with every provider off no position is coming: no need to wait for one
        if (location == null && isAnyProviderEnabled()) {
            synchronized (lock) {
                try {
                    lock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            location = findLocation();
        }

        LbsInfo info = new LbsInfo();
        if (location != null) {
            info.lbsLatitude = String.valueOf(location.getLatitude());
            info.lbsLongtitude = String.valueOf(location.getLongitude());
            info.lbsPrecision = String.valueOf(location.getAccuracy());
        } else {
            info.isError = true;
            info.errorMessage = context.getString(isAnyProviderEnabled()
                    ? R.string.not_define_error : R.string.location_service_disable);
        }
        AppLog.d("flipcat", "requestMyLocation (" + uuid + "): " + info.lbsLatitude + ", " + info.lbsLongtitude
                + " +-" + info.lbsPrecision);
        listener.onLocationChange(info);
    }

    // the newest of the position received while collecting and the providers' last known ones
    private Location findLocation() {
        Location best;
        synchronized (lock) {
            best = lastLocation;
        }
        if (locationManager == null) return best;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                AppLog.e("flipcat", "no permission for " + provider + ": " + e.getMessage());
            }
        }
        return best;
    }

    // the providers that find a position of their own (the passive one only passes on theirs)
    private boolean isAnyProviderEnabled() {
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (lock) {
            lastLocation = location;
            lock.notifyAll();
        }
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
