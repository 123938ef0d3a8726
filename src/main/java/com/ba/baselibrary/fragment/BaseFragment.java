/*
 * Base fragment that builds a fixed frame of three stacked containers and inflates the subclass
 * layout into the content one. BaseNoUiFragment inflates fragment_base and calls onBindView, which
 * finds the containers and then adds getBaseLayoutRes inside the content container.
 */
package com.ba.baselibrary.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ba.baselibrary.R;

public abstract class BaseFragment extends BaseNoUiFragment {

    public FrameLayout mBannerContainer;
    public FrameLayout mContentContainer;
    /**
     * 放置在内容之上的布局
     *
     */
    public FrameLayout mUpperContainer;
    /**
     * 当前用于放置内容的容器
     *
     */
    protected ViewGroup mCurentContainerView;

    @Override
    protected int getBaseNoUiLayoutRes() {
        return R.layout.fragment_base;
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);

        mBannerContainer = view.findViewById(R.id.banner_container_base);
        mContentContainer = view.findViewById(R.id.content_container_base);
        mUpperContainer = view.findViewById(R.id.upper_container_base);
        // Starts as the content container. Subclasses may point it at an inner view so that their
        // later layouts are inflated there instead.
        mCurentContainerView = mContentContainer;

        getLayoutInflater().inflate(getBaseLayoutRes(), mContentContainer, true);
    }

    protected abstract int getBaseLayoutRes();


}
