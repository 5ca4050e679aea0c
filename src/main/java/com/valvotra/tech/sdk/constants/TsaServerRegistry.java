/*
 * Process-wide map from TSA server issuer to URL. The setter swaps in the whole map, so any caller
 * holding an earlier map keeps seeing that one.
 */
package com.valvotra.tech.sdk.constants;

import java.util.concurrent.ConcurrentHashMap;

public class TsaServerRegistry {

    public static ConcurrentHashMap<String, String> getTsaServers() {
        return tsaServers;
    }

    private static ConcurrentHashMap<String, String> tsaServers = new ConcurrentHashMap<>();

    public static void setTsaServers(ConcurrentHashMap<String, String> tsaServersMap) {
        tsaServers = tsaServersMap;
    }

}
