// Stand-in for cc.solart.turbo.BaseViewHolder (TurboRecyclerViewHelper): the holder that turbo adapters create.
package cc.solart.turbo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
