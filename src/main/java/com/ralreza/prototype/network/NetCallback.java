/*
 * Receives a request's reply fields, or the exception that stopped it.
 */
package com.ralreza.prototype.network;

public interface NetCallback {
    void onSuccess(int code, String msg, byte[] data, String cacheKey);

    void onFailure(Exception e);
}
