// Stand-in for cc.solart.turbo.BaseTurboAdapter (TurboRecyclerViewHelper): a RecyclerView adapter over a
// copy of the data list, with header views, an empty view, a load-more footer and item clicks.
package cc.solart.turbo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTurboAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    // Types of the rows the adapter adds itself, far from the types subclasses return.
    private static final int TYPE_HEADER = Integer.MIN_VALUE; // + header index
    private static final int TYPE_EMPTY = Integer.MIN_VALUE / 2;
    private static final int TYPE_LOADING = Integer.MIN_VALUE / 2 + 1;

    protected Context mContext;
    protected List<T> mData;

    private final List<View> headerViews = new ArrayList<>();
    private View emptyView;
    private boolean loading;
    private final List<OnItemClickListener> itemClickListeners = new ArrayList<>();

    public BaseTurboAdapter(Context context) {
        this(context, null);
    }

    public BaseTurboAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    /**
     * @param position adapter position, header views included
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected abstract BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType);

    protected abstract void convert(VH holder, T item);

    protected View inflateItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        notifyItemInserted(headerViews.size() - 1);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public void add(T item) {
        boolean wasEmpty = isShowingEmpty();
        mData.add(item);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(headerViews.size() + mData.size() - 1);
        }
    }

    public void addData(List<T> items) {
        boolean wasEmpty = isShowingEmpty();
        int start = headerViews.size() + mData.size();
        mData.addAll(items);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, items.size());
        }
    }

    public void removeData(List<T> items) {
        mData.removeAll(items);
        notifyDataSetChanged();
    }

    public void resetData(List<T> items) {
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the loading footer; driven by TurboRecyclerView.
     */
    void setLoading(boolean loading) {
        boolean hadFooter = isShowingFooter();
        this.loading = loading;
        int footerPosition = headerViews.size() + mData.size();
        if (!hadFooter && isShowingFooter()) {
            notifyItemInserted(footerPosition);
        } else if (hadFooter && !isShowingFooter()) {
            notifyItemRemoved(footerPosition);
        }
    }

    boolean hasData() {
        return !mData.isEmpty();
    }

    private boolean isShowingEmpty() {
        return mData.isEmpty() && emptyView != null;
    }

    private boolean isShowingFooter() {
        return loading && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        int body = isShowingEmpty() ? 1 : mData.size();
        return headerViews.size() + body + (isShowingFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        if (isShowingEmpty()) {
            return TYPE_EMPTY;
        }
        if (position >= headerViews.size() + mData.size()) {
            return TYPE_LOADING;
        }
        return getDefItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            holder = new BaseViewHolder(detach(headerViews.get(viewType - TYPE_HEADER)));
        } else if (viewType == TYPE_EMPTY) {
            holder = new BaseViewHolder(detach(emptyView));
        } else if (viewType == TYPE_LOADING) {
            holder = new BaseViewHolder(createLoadingView(parent));
        } else {
            final BaseViewHolder itemHolder = onCreateDefViewHolder(parent, viewType);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemHolder.getAdapterPosition() - headerViews.size();
                    if (position < 0 || position >= mData.size()) {
                        return;
                    }
                    for (OnItemClickListener listener : new ArrayList<>(itemClickListeners)) {
                        listener.onItemClick(itemHolder, position);
                    }
                }
            });
            return itemHolder;
        }
        // Header, empty and footer rows each hold one view instance: never recycle them.
        holder.setIsRecyclable(false);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_EMPTY || viewType == TYPE_LOADING
                || (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size())) {
            return;
        }
        convert((VH) holder, mData.get(position - headerViews.size()));
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private View createLoadingView(ViewGroup parent) {
        LinearLayout footer = new LinearLayout(mContext);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        footer.addView(progress);
        TextView text = new TextView(mContext);
        text.setText(R.string.turbo_loading_more);
        text.setPadding(padding, 0, 0, 0);
        footer.addView(text);
        return footer;
    }
}
