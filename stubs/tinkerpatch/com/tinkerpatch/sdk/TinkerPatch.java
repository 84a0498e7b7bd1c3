/*
 * Stand-in for TinkerPatch's com.tinkerpatch.sdk.TinkerPatch (hot-patch service). Plain stand-in for a
 * service that can't be reached here: there is no patch server, so asking for a patch finds none and
 * changes nothing. Unlike the SDK, with() needs no prior init.
 */
package com.tinkerpatch.sdk;

public class TinkerPatch {
    private static final TinkerPatch INSTANCE = new TinkerPatch();

    private TinkerPatch() {
    }

    public static TinkerPatch with() {
        return INSTANCE;
    }

    /** Would ask the patch server for a new patch (immediately when true); there is none. */
    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        return this;
    }
}
