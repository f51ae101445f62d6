package cn.finalteam.galleryfinal;

import android.content.Context;
import android.widget.AbsListView;

/**
 * Stand-in for the photo picker library's grid scroll listener (served by no registry), which
 * would pause thumbnail loading while the grid scrolls; the loader here loads at once, so it does
 * nothing.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    public PauseOnScrollListener(Context context, boolean pauseOnScroll, boolean pauseOnFling) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
