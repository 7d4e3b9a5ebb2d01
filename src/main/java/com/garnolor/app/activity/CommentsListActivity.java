/*
 * Shows a hotel's overall and per-aspect scores above a comment list that loads in pages of 10.
 * Pull-to-refresh reloads page 1 and replaces the list, and reaching the last visible item
 * requests the next page and appends it. The listeners and the response callback share three
 * fields: pagenum picks the page, isPullUp tells the callback whether to replace or append, and
 * notContinue stops paging once a short page arrives. Tapping a comment picture opens a viewer
 * with that comment's picture paths and the tapped index.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.CommentsAdapter;
import com.garnolor.app.beam.Comments;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsListActivity extends BaseActivity implements
		View.OnClickListener, CommentsAdapter.CallBack {

	/**
	 * Read from the starting intent, whose extras must be present; it defaults to 0 when the key
	 * is missing.
	 */
	private int hotelId;
	private int pagenum = 1;
	private boolean isPullUp = false;
	/**
	 * Set once an appended page returns fewer than 10 comments, and cleared by any first-page
	 * load.
	 */
	private boolean notContinue = false;

	private TextView allScore;
	private TextView commentCounts;
	private RatingBar allRate;
	private TextView serviceScoretv;
	private TextView enviScoretv;
	private TextView disScoretv;

	private PullToRefreshListView commentList;
	private List<Comments> commentses;
	private CommentsAdapter commentsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		View head = getLayoutInflater().inflate(R.layout.layout_head_comment,
				null);
		hotelId = getIntent().getExtras().getInt("hotelId", 0);
		allScore = (TextView) head.findViewById(R.id.all_score);
		commentCounts = (TextView) head.findViewById(R.id.comment_counts);
		allRate = (RatingBar) head.findViewById(R.id.all_rate);
		serviceScoretv = (TextView) head.findViewById(R.id.service_score);
		enviScoretv = (TextView) head.findViewById(R.id.env_score);
		disScoretv = (TextView) head.findViewById(R.id.dis_score);

		commentList = (PullToRefreshListView) findViewById(R.id.comment_list);
		commentList.getRefreshableView().addHeaderView(head);
		commentsAdapter = new CommentsAdapter(this, R.layout.list_item_comment,
				this);

		commentList.setAdapter(commentsAdapter);
		commentList
				.setOnLastItemVisibleListener(lastItemVisibleListener);

		commentses = new ArrayList<Comments>();
		getComments();
		commentList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						pagenum = 1;
						isPullUp = false;
						getComments();
					}
				});
	}

	private void getComments() {
		RequestDataApi request = new RequestDataApiImpl(this);
		// The page size of 10 must stay in step with the thresholds of 10 in the callback and in
		// lastItemVisibleListener.
		request.getComments(hotelId, pagenum, 10, new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					// Each call rewrites the header scores as well as the comments; the rating bar
					// gets overallScore halved, e.g. 8.6 becomes 4.3 stars, or 0 when the score is
					// missing.
					JSONObject jsonObject = new JSONObject(result);
					// 总评分
					allScore.setText(jsonObject.optString("overallScore")
							+ "分");
					// 总评论数
					commentCounts.setText(jsonObject.optInt("commentCount")
							+ "评论");
					// 星级
					allRate.setRating((float) jsonObject
							.optDouble("overallScore", 0) / 2f);
					// 服务评分
					serviceScoretv.setText(jsonObject.optString("serviceScore")
							+ "分");
					// 环境评分
					enviScoretv.setText(jsonObject.optString("envScore") + "分");
					// 性价比评分
					disScoretv.setText(jsonObject
							.optString("costPerformScore") + "分");
					// 评论列表
					String strComments = jsonObject.optString("comments");
					Gson gson = new Gson();
					ArrayList<Comments> tempComments = gson.fromJson(
							strComments, new TypeToken<ArrayList<Comments>>() {
							}.getType());
					commentList.onRefreshComplete();
					// A first or refreshed load clears the list and re-enables paging; an appended
					// page shorter than 10 marks the end, e.g. for 23 comments the pages hold 10,
					// 10 and 3, and the third one stops further loads.
					if (!isPullUp) {
						notContinue = false;
						commentses.clear();
					} else {
						if (tempComments != null && tempComments.size() < 10) {
							notContinue = true;
						}
					}

					if (tempComments != null && tempComments.size() > 0) {
						commentses.addAll(tempComments);
					}

					commentsAdapter.setItems(commentses);
					commentsAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {
				commentList.onRefreshComplete();
				// Rolls back the increment made in lastItemVisibleListener, so the next attempt
				// asks for the same page again.
				if (isPullUp) pagenum -= 1;
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void itemClick(int bigPosition, int smallPosition) {
		MobclickAgent.onEvent(this, YoumengEvents.COMMENT_LIST_COMMENT_PIC_CLICK.name());
		Bundle bundle = new Bundle();
		// bigPosition selects the comment in commentses and smallPosition selects the picture
		// within it, which the viewer receives as "index".
		bundle.putSerializable("paths", commentses.get(bigPosition).getPictures());
		bundle.putInt("index",smallPosition);
		openActivity(ScanCommentsPicsActivity.class,bundle);
	}

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Fewer than 10 loaded comments means the first page was already the last, so paging
			// stops even though notContinue is set only by appended pages.
			if (notContinue) {
				return;
			}
			if (commentses.size() < 10) {
				return;
			}
			// isPullUp must be set before the request so the callback appends the page instead of
			// replacing the list.
			isPullUp = true;
			pagenum += 1;
			getComments();
		}
	};
}
