/*
 * Gives every subclass activity a StateLayout, created in onCreate, and three updateState
 * overloads that either show one of its states or hide it. The argument types pick the state: a
 * message with a listener shows a message, a listener alone shows a retry, and a message alone
 * shows loading. Passing show as false hides the layout in all three.
 */
package com.CallaVan.CallaVan.ui.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.CallaVan.CallaVan.widget.loading.StateLayout;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Stays null until onCreate runs, so updateState must not be called before super.onCreate has
     * finished.
     */
    private StateLayout stateView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateView = new StateLayout(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    protected void updateState(boolean show, String reload, View.OnClickListener listener) {
        if (stateView == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (show) {
            stateView.showMessage(reload, listener);
        } else {
            stateView.hide();
        }
    }

    /**
     * A caller passing a bare null as the second argument must cast it, because the (boolean,
     * String) overload matches too.
     */
    protected void updateState(boolean show, View.OnClickListener listener) {
        if (stateView == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (show) {
            stateView.showRetry(listener);
        } else {
            stateView.hide();
        }
    }

    protected void updateState(boolean show, String message) {
        if (stateView == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (show) {
            stateView.showLoading(message);
        } else {
            stateView.hide();
        }
    }
}
