/*
 * Adds optional event bus registration and analytics session tracking to the BaseActivity state
 * handling, and maps the StateView calls onto its updateState overloads. Subclasses choose
 * registration through useEventBus, which is read once in onCreate and again in onDestroy. It must
 * return the same value both times, or unregister would not match register.
 */
package com.CallaVan.CallaVan.ui.activity.base;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.CallaVan.CallaVan.widget.state.StateView;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseEventActivity extends BaseActivity implements StateView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(useEventBus())
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause. Each resume is matched by one pause call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(useEventBus())
            EventBus.getDefault().unregister(this);
    }

    /**
     * Whether this activity registers itself with the event bus.
     */
    protected abstract boolean useEventBus();

    /**
     * showLoading, showLoadingMessage and showError all go through the message-and-listener
     * overload with no listener.
     */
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
        // The cast selects the retry overload, since a bare null would fit both two-argument
        // overloads.
        updateState(true, (View.OnClickListener) null);
    }

    @Override
    public void showError(String message) {
        updateState(true, message, null);
    }

    @Override
    public void hideLoading() {
        // hide() runs whatever the message is, so the cast null only selects an overload.
        updateState(false, (String) null);
    }
}
