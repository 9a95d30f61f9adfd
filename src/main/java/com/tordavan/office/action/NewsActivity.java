package com.tordavan.office.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;
import cc.solart.turbo.OnItemClickListener;
import cc.solart.turbo.OnLoadingMoreListener;
import cc.solart.turbo.TurboRecyclerView;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.entity.Notice;
import com.tordavan.office.service.BaseHttpRequest.DefaultResponseListener;
import com.tordavan.office.service.NewsService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 新鲜事列表：下拉刷新第 1 页，滑到底部加载下一页，点击查看详情
 */
public class NewsActivity extends BaseActivity {

	private PullToRefreshView refreshView;
	private TurboRecyclerView recyclerView;
	private NewsListAdapter newsAdapter;
	private NewsService newsService;

	private int currentPage = 1;
	private final ArrayList<Notice> newsList = new ArrayList<Notice>();

	private final String newsListTag = "teacher.tag.network.TAG_NEWS_LIST";

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(RecyclerView.ViewHolder itemHolder, int position) {
			Intent showIntent = new Intent(NewsActivity.this, NewsShowActivity.class);
			showIntent.putExtra("com.tordavan.office.KEY_ID", newsList.get(position).id);
			startActivity(showIntent);
		}
	};

	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			currentPage = 1;
			loadNews();
		}
	};

	private OnLoadingMoreListener loadMoreListener = new OnLoadingMoreListener() {
		@Override
		public void onLoadingMore() {
			currentPage++;
			loadNews();
		}
	};

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.notice_list_layout);
		ActivityStack.addActivity(this);
		this.newsService = new NewsService(this);
		this.refreshView.setOnRefreshListener(refreshListener);
		this.refreshView.setRefreshing(true);
		this.refreshListener.onRefresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.newsService.cancelRequest(newsListTag);
		ActivityStack.removeActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbar_item_refresh:
			this.refreshView.setRefreshing(true);
			this.refreshListener.onRefresh();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setupViews() {
		this.refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		this.recyclerView = (TurboRecyclerView) findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(manager);
		this.recyclerView.addOnLoadingMoreListener(loadMoreListener);

		View empty = getLayoutInflater().inflate(R.layout.empty_message_layout,
				(ViewGroup) this.recyclerView.getParent(), false);
		AppCompatTextView msg = (AppCompatTextView) empty.findViewById(R.id.textview);
		msg.setText(R.string.empty_news_list_message);
		this.newsAdapter = new NewsListAdapter(this, newsList);
		this.newsAdapter.setEmptyView(empty);
		this.newsAdapter.addOnItemClickListener(itemClickListener);
		this.recyclerView.setAdapter(newsAdapter);
	}

	private void loadNews() {
		this.newsService.setOnResponseResultListener(new DefaultResponseListener<Notice>() {
			@Override
			public void onResponseError(Object tag, VolleyError error) {
				if (tag.equals(newsListTag)) {
					if (currentPage == 1) {
						refreshView.setRefreshing(false);
					} else {
						currentPage--;
						recyclerView.loadMoreComplete(null);
					}
					AppResources.showToast(getApplicationContext(), error.getMessage());
					if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
						sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
					}
				}
			}

			@Override
			public void onResponseResultArray(Object tag, ArrayList<Notice> result) {
				if (tag.equals(newsListTag)) {
					// 第 1 页替换列表，之后的页追加；不足 10 条即为最后一页
					boolean clear = currentPage <= 1;
					if (clear) {
						newsList.clear();
					}
					newsList.addAll(result);
					recyclerView.setLoadMoreEnabled(result.size() >= 10);
					if (clear) {
						refreshView.setRefreshing(false);
						newsAdapter.resetData(newsList);
					} else {
						recyclerView.loadMoreComplete(result);
					}
				}
			}
		});
		this.newsService.getNewsList(newsListTag, currentPage);
	}

	/**
	 * 新鲜事列表适配器
	 */
	private static class NewsListAdapter extends BaseTurboAdapter<Notice, BaseViewHolder> {

		NewsListAdapter(Context context, List<Notice> data) {
			super(context, data);
		}

		@Override
		protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
			return new NewsViewHolder(inflateItemView(R.layout.news_list_item_layout, parent));
		}

		@Override
		protected void convert(BaseViewHolder holder, Notice item) {
			NewsViewHolder newsHolder = (NewsViewHolder) holder;
			newsHolder.titleView.setText(item.title);
			newsHolder.authorView.setText(String.format(Locale.getDefault(), "编辑：%s %s发布",
					item.addUserName, item.sendTime));
		}

		static class NewsViewHolder extends BaseViewHolder {
			private final TextView titleView;
			private final TextView authorView;

			NewsViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.news_item_title);
				authorView = (TextView) itemView.findViewById(R.id.news_item_auther);
			}
		}
	}
}
