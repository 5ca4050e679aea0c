/*
 * Exposes a fixed SDK version string through a static getter, with no instance state.
 */
package com.valvotra.tech.sdk.version;

public final class SdkVersion {

    private static final String version = "2.0.19";

    public static final String getVersion() {
        return version;
    }
}
