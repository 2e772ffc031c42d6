package com.CallaVan.CallaVan.widget.base;

/**
 * Loading and error display of a screen that a presenter drives.
 */
public interface StateView {

    void showLoading(String message);

    void hideLoading();

    void showError(String message);
}
