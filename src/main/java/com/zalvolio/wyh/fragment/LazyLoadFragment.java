/*
 * Calls lazyLoad each time a page's view exists and its user-visible hint is true, and calls
 * stopLoad when a page that had loaded becomes hidden. onViewCreated and setUserVisibleHint both
 * lead into one check, because the hint can arrive before or after the view is created.
 * onDestroyView clears both flags, so a recreated view loads again.
 */
package com.zalvolio.wyh.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvolio.wyh.BaseFragment;

/**
 * 懒加载Fragment：ViewPager里的页面在视图已创建且对用户可见时才加载，
 * 每次切换到该页都会调用lazyLoad()，切走时调用stopLoad()
 */
public abstract class LazyLoadFragment extends BaseFragment {
    /**
     * 视图是否已创建
     */
    private boolean isInit = false;
    /**
     * 当前是否已加载（可见）
     */
    private boolean isLoad = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isInit = true;
        isCanLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCanLoadData();
    }

    /**
     * 视图已创建时，可见则加载，不可见则停止
     */
    private void isCanLoadData() {
        // A hint that arrives before the view exists is ignored here and acted on later by
        // onViewCreated.
        if (!isInit) {
            return;
        }
        if (getUserVisibleHint()) {
            lazyLoad();
            isLoad = true;
        } else if (isLoad) {
            stopLoad();
            isLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        isLoad = false;
    }

    /**
     * 页面可见时加载数据
     */
    protected abstract void lazyLoad();

    /**
     * 页面不可见时停止加载，子类按需覆盖
     */
    protected void stopLoad() {
    }
}
