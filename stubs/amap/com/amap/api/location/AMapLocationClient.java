/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationClient. Plain stand-in for a device: the SDK
 * locates through GPS, Wi-Fi and cell towers and its own servers; this one reports the fix that
 * Android's own LocationManager knows (getLastKnownLocation of the providers the mode allows; under
 * Robolectric a test or the start sets it through ShadowLocationManager), the newest one first.
 *
 * - startLocation posts a fix to the listeners on the main looper, then again every interval
 *   (at least 1000 ms) until stopLocation, or only once when the option says isOnceLocation.
 * - Fails the way the SDK does: errorCode 12 (ERROR_CODE_FAILURE_LOCATION_PERMISSION) without
 *   ACCESS_FINE/COARSE_LOCATION; with no fix, 14 in GPS-only mode (Device_Sensors), else 13
 *   (ERROR_CODE_FAILURE_NOWIFIANDAP); errorInfo says why, latitude/longitude are 0.
 * - City and address: the SDK reverse-geocodes on its servers. Here android.location.Geocoder is asked
 *   (Robolectric's ShadowGeocoder answers what a test set); when it knows nothing, the fix's extras
 *   "city" and "address" are used; otherwise both are "" as in the SDK.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            AMapLocation location = locate();
            for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Adds a listener (the SDK keeps every listener set this way). */
    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The option is copied: later changes to it need another call. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option.copy() : new AMapLocationClientOption();
        if (started) {
            handler.removeCallbacks(locateTask);
            handler.post(locateTask);
        }
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(locateTask);
        handler.post(locateTask);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private AMapLocation locate() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限 (no location permission)");
        }
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : providers(option.getLocationMode())) {
                Location fix;
                try {
                    fix = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限 (" + e.getMessage() + ")");
                } catch (IllegalArgumentException e) {
                    fix = null; // no such provider on this device
                }
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        }
        if (best == null) {
            if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
                return failure(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "GPS定位失败，卫星信号不足 (no GPS fix)");
            }
            return failure(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，未获得WIFI列表和基站信息，且GPS当前不可用 (no fix)");
        }
        AMapLocation location = new AMapLocation(best);
        geocode(location, best.getExtras());
        return location;
    }

    private static String[] providers(AMapLocationClientOption.AMapLocationMode mode) {
        switch (mode) {
            case Device_Sensors:
                return new String[]{LocationManager.GPS_PROVIDER};
            case Battery_Saving:
                return new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            default:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        }
    }

    @SuppressWarnings("deprecation")
    private void geocode(AMapLocation location, Bundle extras) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    location.setCity(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
                    location.setAddress(addressLine(address));
                    return;
                }
            } catch (Exception e) {
                // the geocoder is unreachable: fall back to the extras
            }
        }
        if (extras != null) {
            location.setCity(extras.getString("city"));
            location.setAddress(extras.getString("address"));
        }
    }

    private static String addressLine(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getFeatureName()}) {
            if (part != null && line.indexOf(part) < 0) {
                line.append(part);
            }
        }
        return line.toString();
    }

    private static AMapLocation failure(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(errorCode);
        location.setErrorInfo(errorInfo);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
