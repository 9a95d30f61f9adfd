// Stand-in for cc.solart.turbo's load-more listener (TurboRecyclerViewHelper): the list reached its end.
package cc.solart.turbo;

public interface OnLoadingMoreListener {

    /**
     * Called once per load; the list stays in its loading state until TurboRecyclerView.loadMoreComplete.
     */
    void onLoadingMore();
}
