// Stand-in for cc.solart.turbo.OnItemClickListener (TurboRecyclerViewHelper): a click on a data row.
package cc.solart.turbo;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {

    /**
     * @param position index of the row's item in the adapter's data (header views not counted)
     */
    void onItemClick(RecyclerView.ViewHolder holder, int position);
}
