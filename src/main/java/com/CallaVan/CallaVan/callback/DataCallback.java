/*
 * Result callback with one success path and separate error and failure paths, no request code.
 */
package com.CallaVan.CallaVan.callback;

public interface DataCallback<T> {
    void onSuccess(T result);

    void onError(String errorMsg);

    void onFailure(String failureMsg);
}
