/*
 * Keeps a message but no error code.
 */
package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for IronSource's error type, an ad service that is not rebuilt here.
 */
public class IronSourceError {
    private final String message;

    public IronSourceError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
