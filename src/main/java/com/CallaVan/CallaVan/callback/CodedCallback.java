/*
 * Result callback whose success path also hands back the request code that started it.
 */
package com.CallaVan.CallaVan.callback;

public interface CodedCallback<T> {

    void onSuccess(int requestCode, T response);

    void onError(String errorMsg);

    void onFailure(String failureMsg);
}
