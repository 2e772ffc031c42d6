package com.CallaVan.CallaVan.widget.state;

/**
 * Loading, message and retry display of an activity (BaseEventActivity).
 */
public interface StateView {

    void showLoading(String message);

    void showLoadingMessage(String message);

    void showRetry();

    void showError(String message);

    void hideLoading();
}
