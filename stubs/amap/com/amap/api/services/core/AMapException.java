/*
 * Stand-in for AMap's com.amap.api.services.core.AMapException (search SDK): only the result codes the
 * stand-in searches answer with.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    private static final long serialVersionUID = 1L;

    /** The search succeeded. */
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The geocoding service could not be reached. */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1804;
    /** A query was missing or had no points / name. */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
