package com.CallaVan.CallaVan.ui.activity.base;

import android.os.Bundle;
import android.view.View;

import com.umeng.a.c_2;
import com.CallaVan.CallaVan.widget.state.StateView;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for screens that use the event bus and the shared state view. Subclasses choose bus
 * registration through useEventBus().
 */
public abstract class BaseEventActivity extends BaseActivity implements StateView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only when the subclass opts in. onDestroy checks the same flag, so
        // registration and unregistration stay paired.
        if(useEventBus())
            EventBus.a().a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the c_2.a call in onPause. Each resume is matched by one pause call.
        c_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same condition used in onCreate. useEventBus() must return a
        // constant value for this pairing to hold.
        if(useEventBus())
            EventBus.a().c(this);
    }

    /**
     * Whether this activity registers itself with the event bus.
     */
    protected abstract boolean useEventBus();

    @Override
    public void showLoading(String message) {
        updateState(true, message, null);
    }

    @Override
    public void showLoadingMessage(String message) {
        updateState(true, message, null);
    }

    @Override
    public void showRetry() {
        updateState(true, (View.OnClickListener) null);
    }

    @Override
    public void showError(String message) {
        updateState(true, (String) null);
    }

    @Override
    public void hideLoading() {
        updateState(false, (String) null);
    }
}
