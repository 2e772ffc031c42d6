package com.CallaVan.CallaVan.presenter;

public interface StatusListener {

    /**
     * type selects the login or bind channel; requestCode is echoed back with the result.
     */
    void onCodeResult(int type, int requestCode, String credential);

    /**
     * Like onCodeResult, for channels that need one extra string.
     */
    void onDetailResult(int type, int requestCode, String credential,String extra);
}
