package com.CallaVan.CallaVan.widget.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading, message and retry panel drawn over a content view. Made with an Activity, it lays
 * itself over the activity's whole content the first time it shows; BaseFragment instead puts it
 * in the place of one view with that view inside (wrap).
 */
public class StateLayout extends FrameLayout {
    private static final String RETRY_TEXT = "网络不可用，点击重试";

    private LinearLayout panel;
    private ProgressBar progressBar;
    private TextView messageView;

    public StateLayout(Context context) {
        super(context);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable so touches on the panel do not reach the content under it.
        panel.setClickable(true);
        panel.setVisibility(GONE);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        panel.addView(progressBar);
        panel.addView(messageView);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes target's place (and layout params) in its parent and holds target under the panel.
     */
    public void wrap(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            parent.removeViewAt(index);
            parent.addView(this, index, target.getLayoutParams());
        }
        addView(target, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading(String message) {
        show(true, message, null);
    }

    /**
     * Shows the message; a click on it goes to listener.
     */
    public void showMessage(String message, View.OnClickListener listener) {
        show(false, message, listener);
    }

    public void showRetry(View.OnClickListener listener) {
        show(false, RETRY_TEXT, listener);
    }

    public void hide() {
        panel.setVisibility(GONE);
    }

    private void show(boolean loading, String message, View.OnClickListener listener) {
        if (getParent() == null && getContext() instanceof Activity) {
            ((Activity) getContext()).addContentView(this,
                    new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setText(message);
        panel.setOnClickListener(listener);
        panel.setVisibility(VISIBLE);
    }
}
