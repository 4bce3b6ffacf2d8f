package com.windmill.sdk.models;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): what it tells of a shown ad.
 */
public class AdInfo {

    /**
     * The eCPM, in cents as text, that the stand-in reports for its ads; empty by default, so the
     * adapters keep the configured sortPrice.
     */
    public static String reportedECPM = "";

    private final String eCPM = reportedECPM;

    public String geteCPM() {
        return eCPM;
    }
}
