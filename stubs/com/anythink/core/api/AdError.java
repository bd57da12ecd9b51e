package com.anythink.core.api;

/**
 * Stand-in for the TopOn ad network SDK: why an ad failed.
 */
public class AdError {
    private final String code;

    public AdError(String code) {
        this.code = code;
    }

    /**
     * The SDK's AdError also carries a description.
     */
    public String getCode() {
        return code;
    }
}
