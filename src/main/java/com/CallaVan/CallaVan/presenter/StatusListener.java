package com.CallaVan.CallaVan.presenter;

public interface StatusListener {

    /**
     * type selects which login or bind channel the code and message belong to.
     */
    void onCodeResult(int type, int code, String msg);

    /**
     * Like onCodeResult, for channels that need one extra string.
     */
    void onDetailResult(int type, int code, String msg,String ThirdInfo);
}
