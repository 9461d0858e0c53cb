/*
 * Lets the swipe-to-refresh gesture work only while the scroll view is at its top, rechecking on
 * every scroll; both public fields must be set before the listener is registered.
 */
package com.lorleVia;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class ScrollTopRefreshListener implements ViewTreeObserver.OnScrollChangedListener {

    public ScrollView scrollView;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onScrollChanged() {
        if (this.scrollView.getScrollY() == 0)
            this.refreshLayout.setEnabled(true);

        else
            this.refreshLayout.setEnabled(false);

    }
}
