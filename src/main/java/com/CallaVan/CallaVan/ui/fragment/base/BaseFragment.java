package com.CallaVan.CallaVan.ui.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.util.Result;
import com.CallaVan.CallaVan.widget.loading.StateLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutId(), binds the @Bind fields and
 * runs the set-up hooks; onLazyLoad runs once, the first time the fragment is shown to the user.
 * The loading, error and network-retry display covers the view getLoadingView() returns.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Tag of the requests the fragments send.
     */
    protected static final String REQUEST_TYPE = "BaseFragment";

    protected Context context;
    protected String requestTag = getClass().getSimpleName();

    private StateLayout stateLayout;
    private boolean isFirstVisible = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initView();
        View header = createHeaderView();
        if (header != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(header);
            layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            view = layout;
        }
        initListener();
        initData();
        initEvent();
        initOther();
        View loadingView = getLoadingView();
        if (loadingView != null) {
            stateLayout = new StateLayout(context);
            stateLayout.wrap(loadingView);
            if (loadingView == view) {
                view = stateLayout;
            }
        }
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoadOnce();
        } else if (getView() != null) {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoadOnce();
    }

    private void lazyLoadOnce() {
        if (isFirstVisible && getView() != null && getUserVisibleHint()) {
            isFirstVisible = false;
            onLazyLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultEvent(Result result) {
        onMessageEvent(result);
    }

    public void showLoading(String message) {
        if (stateLayout != null) {
            stateLayout.showLoading(message);
        }
    }

    public void hideLoading() {
        if (stateLayout != null) {
            stateLayout.hide();
        }
    }

    /**
     * Shows the message over the loading view; a click on it hides it.
     */
    public void showError(String message) {
        if (stateLayout != null) {
            stateLayout.showMessage(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Shows (or hides) the retry message; a click on it hides it, runs onNetworkRetry() and then
     * listener.
     */
    public void showNetworkError(boolean show, final View.OnClickListener listener) {
        if (stateLayout == null) {
            return;
        }
        if (!show) {
            stateLayout.hide();
            return;
        }
        stateLayout.showRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
                onNetworkRetry();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    protected abstract int getLayoutId();

    protected abstract boolean isEventBusEnabled();

    /**
     * Receives the Result events posted on the EventBus while isEventBusEnabled() is true.
     */
    protected abstract void onMessageEvent(Result result);

    protected void initView() {
    }

    /**
     * A view shown above the layout, or null for none.
     */
    protected View createHeaderView() {
        return null;
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }

    protected void initOther() {
    }

    /**
     * The view the loading, error and retry display covers, or null for none.
     */
    protected View getLoadingView() {
        return null;
    }

    protected void onLazyLoad() {
    }

    protected void onInvisible() {
    }

    protected void onNetworkRetry() {
    }
}
