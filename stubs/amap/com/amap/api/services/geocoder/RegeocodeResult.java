/*
 * Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult (search SDK). The stand-in
 * GeocodeSearch does no reverse geocoding, so this is just the callback's parameter type.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
