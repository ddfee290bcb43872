package com.xiaomi.ad.api;

/**
 * An error from the ad code, given as a numeric id and a message; either getter may throw.
 */
public interface IAdError {
    int getErrorId() throws Exception;

    String getErrorMessage() throws Exception;
}
