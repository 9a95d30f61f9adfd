/*
 * Draws a copy of the nearest registered-type item at or above the first visible row, pinned to
 * the top of a RecyclerView, and lets the next such item push it upward as it scrolls in. onDraw
 * first refreshes the header through updateHeader, which follows the adapter and rebuilds the
 * header view only when its position changes, then computes the push offset and clips the canvas;
 * onDrawOver reopens that clip and draws the header. Both callbacks share headerView, headerOffset
 * and clipRect, so onDrawOver depends on onDraw having run in the same frame. Nothing is pinned
 * until registerTypePinnedHeader maps a view type to a matcher.
 */
package com.tordavan.office.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Item decoration that keeps the header of registered view types pinned at the top of a RecyclerView.
 */

public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

  private final SparseArray<HeaderTypeMatcher> pinnedTypes = new SparseArray<>();
  /**
   * Only a full onChanged notification sets the flag; range notifications keep the cached header.
   */
  private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      adapterChanged = true;
    }
  };
  private View headerView;
  private int headerOffset;
  /**
   * -1 means no header has been built; updateHeader compares against it so the view is rebuilt
   * only when the header's adapter position changes.
   */
  private int headerPosition = -1;
  private Rect clipRect;
  private RecyclerView.Adapter adapter;
  private boolean adapterChanged;

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    updateHeader(parent);

    if (headerView != null ) {
      // The header is laid out at 0, so this probes the child one pixel below its bottom, at mid
      // width.
      View childUnderHeader = parent.findChildViewUnder(c.getWidth() / 2, headerView.getTop() + headerView.getHeight()+1);
      if (isPinnedView(parent,childUnderHeader)) {
        // A pinned item coming in from below pushes the header up: with a 48 px header and that
        // item's top at 30, the offset is -18.
        headerOffset = childUnderHeader.getTop() - headerView.getHeight();
      } else {
        headerOffset = 0;
      }
      // The clip is not saved and restored here, so it stays on the canvas while the rows draw and
      // keeps them out of the strip the header covers.
      clipRect = c.getClipBounds();
      clipRect.top = headerOffset + headerView.getHeight();
      c.clipRect(clipRect);
    }
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (headerView != null) {
      c.save();
      // Setting top to 0 and uniting the clip reopens the strip cut off in onDraw, so the header
      // can draw there.
      clipRect.top = 0;
      c.clipRect(clipRect, Region.Op.UNION);
      c.translate(0, headerOffset);
      headerView.draw(c);
      c.restore();
    }
  }

  /**
   * A later call for the same view type replaces its matcher.
   */
  public void registerTypePinnedHeader(int viewType, HeaderTypeMatcher callback) {
    pinnedTypes.put(viewType, callback);
  }

  public interface HeaderTypeMatcher {
    /**
     * Called with each candidate position; returning false lets an item of a registered type
     * scroll like any other row.
     */
    boolean create(RecyclerView parent, int position);
  }

  private int findHeaderPosition(RecyclerView parent, int from) {
    // Positions past the item count and NO_POSITION (-1) give -1.
    if (from > adapter.getItemCount() || from < 0) {
      return -1;
    }

    // Walks back from the first visible position: with headers at 0 and 6 and the first visible
    // row at 4, the result is 0.
    for (int adapterPos = from; adapterPos >= 0; adapterPos--) {
      final int type = adapter.getItemViewType(adapterPos);
      if (isPinnedType(parent,adapterPos,type)) {
        return adapterPos;
      }
    }
    return -1;
  }

  private void reset() {
    headerPosition = -1;
    headerView = null;
  }

  private void updateHeader(RecyclerView parent) {
    updateAdapter(parent);

    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    // With no children laid out, the previous header stays as it was.
    if (layoutManager == null || layoutManager.getChildCount() <= 0) {
      return;
    }

    View child = layoutManager.getChildAt(0);

    final int adapterPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();

    int headerPos = findHeaderPosition(parent,adapterPosition);

    if (headerPos < 0) {
      return;
    }

    if (headerPosition != headerPos) {
      headerPosition = headerPos;
      final int viewType = adapter.getItemViewType(headerPos);
      // The header is a fresh holder created and bound through the adapter, not one of the list's
      // children, so it is not attached to the RecyclerView and is measured and laid out here by
      // hand.
      final RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(parent, viewType);
      adapter.bindViewHolder(viewHolder, headerPos);
      headerView = viewHolder.itemView;

      ViewGroup.LayoutParams lp = headerView.getLayoutParams();
      if (lp == null) {
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
      }

      // Width is fixed to the parent's width minus its horizontal padding.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(
              parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
              View.MeasureSpec.EXACTLY);

      // A fixed lp.height is measured exactly; WRAP_CONTENT at most and MATCH_PARENT exactly the
      // parent's inner height.
      final int oldHeightSpecMode = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED;
      int oldHeightSpecSize = lp.height < 0 ? Integer.MAX_VALUE : lp.height;
      int newHeightSpecMode = oldHeightSpecMode;
      if (oldHeightSpecMode == View.MeasureSpec.UNSPECIFIED) {
        newHeightSpecMode = View.MeasureSpec.EXACTLY;
      }
      final int maxHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
      if (oldHeightSpecSize > maxHeight) {
        oldHeightSpecSize = maxHeight;
      }
      int heightSpec = View.MeasureSpec.makeMeasureSpec(oldHeightSpecSize, newHeightSpecMode);
      headerView.measure(widthSpec, heightSpec);
      // Laid out at the origin; onDrawOver places it by translating the canvas.
      headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }
  }


  private boolean isPinnedType(RecyclerView parent, int adapterPosition, int type) {
    final HeaderTypeMatcher callback = pinnedTypes.get(type);
    // A type counts as pinned only when a matcher is registered for it and that matcher accepts
    // the position.
    return callback != null && callback.create(parent, adapterPosition);
  }

  private boolean isPinnedView(RecyclerView parent, View view) {
    final int adapterPosition = parent.getChildAdapterPosition(view);
    if (adapterPosition == RecyclerView.NO_POSITION) {
      return false;
    }
    final int type = adapter.getItemViewType(adapterPosition);
    return isPinnedType(parent,adapterPosition,type);
  }

  private void updateAdapter(RecyclerView parent) {
    final RecyclerView.Adapter newAdapter = parent.getAdapter();
    // A new adapter or a full change notification drops the cached header and moves the observer
    // to the current adapter.
    if (adapter == newAdapter && !adapterChanged) {
      return;
    }
    reset();
    if (adapter != null) {
      adapter.unregisterAdapterDataObserver(dataObserver);
    }
    adapter = newAdapter;
    if (adapter != null) {
      adapter.registerAdapterDataObserver(dataObserver);
    }
  }
}
