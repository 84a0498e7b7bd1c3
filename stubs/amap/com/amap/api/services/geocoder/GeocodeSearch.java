/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (search SDK). Plain stand-in for a
 * server: the SDK asks AMap's geocoding servers; this one asks Android's own android.location.Geocoder
 * (which Robolectric's ShadowGeocoder answers with what a test set) for "<city><name>".
 * getFromLocationNameAsyn always answers on the main looper with a non-null GeocodeResult:
 * code 1000 with the places found (an empty list when none, as the SDK does); code 1901 and an empty
 * list for a query without a name; code 1804 and an empty list when the geocoder is missing or fails.
 * Reverse geocoding is not offered (nothing calls it).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    private static final int MAX_RESULTS = 10;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        String name = query != null ? query.getLocationName() : null;
        if (name == null || name.trim().isEmpty()) {
            answer(query, Collections.<Address>emptyList(), AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
            return;
        }
        if (!Geocoder.isPresent()) {
            answer(query, Collections.<Address>emptyList(), AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
            return;
        }
        String city = query.getCity();
        // The city goes in front of the name unless the name already contains it, whereas the SDK
        // sends the city to its server as a separate field.
        String text = city != null && !city.isEmpty() && !name.contains(city) ? city + name : name;
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        answer(query, addresses, AMapException.CODE_AMAP_SUCCESS);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        answer(query, Collections.<Address>emptyList(), AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                    }
                });
            } else {
                answer(query, geocoder.getFromLocationName(text, MAX_RESULTS), AMapException.CODE_AMAP_SUCCESS);
            }
        } catch (Exception e) {
            answer(query, Collections.<Address>emptyList(), AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        }
    }

    private void answer(final GeocodeQuery query, List<Address> addresses, final int code) {
        final List<GeocodeAddress> places = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                if (address.hasLatitude() && address.hasLongitude()) {
                    places.add(new GeocodeAddress(new LatLonPoint(address.getLatitude(), address.getLongitude()),
                            formatAddress(address), address.getAdminArea(),
                            address.getLocality() != null ? address.getLocality() : address.getAdminArea(),
                            address.getSubLocality()));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(query, places), code);
                }
            }
        });
    }

    private static String formatAddress(Address address) {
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

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
