/*
 * Shows the signed-in user's list of posts of request type "3" and opens a detail screen for a
 * tapped row. Each onStart with a network resets to page 1 and starts a thread running run, which
 * fetches a page through LBDataManager.mineTopic and sends myHandler message 1 with the raw reply
 * or message 0. The handler reads the shared field repush to choose its path: 0 replaces the list,
 * 1 replaces it and ends a pull-down refresh, and 2 appends and ends a load-more. onRefresh and
 * onLoadMore set repush, pageNum and pageSizeNum before starting the same runnable, so these
 * fields are written on the main thread and read by the worker.
 */
package com.example.lbquitsmoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.CommunityDetailActivity;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.MineShitAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.MineCommunityListS2C;
import com.example.lbquitsmoke.net.msg.user.bean.TopicBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;

@EFragment
public class MineShitFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Read in initView and passed to every request by run; both stay null until onStart has run
	 * with a network.
	 */
	String userId, encryption_key;

	MineShitAdapter mineShitAdapter;

	LinearLayout lin_publishBtn;// 发表按钮
	// 刷新控件
	public PullToRefreshLayout refresh_view;
	ListView listView;

	/**
	 * These hold the layouts passed to the last onRefresh and onLoadMore, so the handler can end
	 * that indicator when the reply arrives.
	 */
	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;

	/**
	 * pageNum is the page requested and pageSizeNum the rows per page, 20 on every path.
	 */
	int pageNum, pageSizeNum;
	RelativeLayout rel_nocontent;

	private boolean isShown = true;

	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * The rows on screen, in adapter order; the click listener indexes this list by row position.
	 */
	private ArrayList<TopicBean> topicBean = new ArrayList<TopicBean>();
	/**
	 * Sent as the type argument of each request.
	 */
	String COMMUNITYARTICLETYPE = "3";// 我的吐槽
	String detailType = "shit";// 详情页类型: 吐槽

	View view;
	/**
	 * 0: 普通加载，1: 下拉刷新，2: 加载更多
	 */
	public int repush = 0;
	int sum = 0;
	boolean isRun = true;
	boolean bannerBoo = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mine_fragment_topic, container, false);

		lin_publishBtn = (LinearLayout) rootView.findViewById(R.id.lin_publishBtn);
		rel_nocontent = (RelativeLayout) rootView.findViewById(R.id.rel_nocontent);
		view = LayoutInflater.from(getActivity()).inflate(R.layout.community_listview_newstory_header, null);
		// 刷新
		refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		listView = (ListView) rootView.findViewById(R.id.listview);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/*********** 初始化控件内容 *************/
	public void initView() {
		lin_publishBtn.setVisibility(View.GONE);
		encryption_key = ToolUtils.getEncryptionKey(getActivity());
		userId = SaveUserInfo.getUserId(getActivity());

		pageNum = 1;
		// The first load asks for page 1 with size 20, as refresh and load-more do.
		pageSizeNum = pageNum * 20;
		// The request runs off the main thread, and its result reaches the views only through
		// myHandler.
		new Thread(run).start();
	}

	/***************************** 每次都从网上获取数据 ********************************/
	@Override
	public void onStart() {

		super.onStart();
		// Without a network only the empty panel shows and no request is made, so the list keeps
		// its old rows.
		if (!ToolUtils.checkNet(getActivity())) {
			rel_nocontent.setVisibility(View.VISIBLE);
		} else {
			rel_nocontent.setVisibility(View.GONE);

			bannerBoo = true;
			initView();
			isShown = true;
		}
	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		isShown = false;
		super.onStop();

		listView.removeHeaderView(view);
	}

	// 我的发帖
	public Object mineTopic(String encryption_key, String type, String pagesize, String page, String userId) {
		// The result's toString is expected to be JSON that parses to MineCommunityListS2C.
		return LBDataManager.mineTopic(encryption_key, type, pagesize, page, userId);
	}

	Runnable run = new Runnable() {
		long startTime = System.currentTimeMillis();
		long enableTime;

		@Override
		public void run() {

			Object data = mineTopic(encryption_key, COMMUNITYARTICLETYPE, String.valueOf(pageSizeNum),
					String.valueOf(pageNum), userId);

			Message message = new Message();
			if (data == null) {
				// A null result, or one without a readable list, becomes message 0, which shows the
				// empty panel and ends a refresh or load-more.
				message.what = 0;
			} else {
				try {
					// The size call throws if list is null, and a parse error also throws a
					// RuntimeException, so the handler can parse again without checks.
					JSON.parseObject(data.toString(), MineCommunityListS2C.class).list.size();
					message.what = 1;
					message.obj = data;
				} catch (RuntimeException e) {
					message.what = 0;
				}
			}
			// The worker builds the message but never touches views; handleMessage does that on
			// the handler's thread.
			myHandler.sendMessage(message);
		}
	};

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// run only sends 0 or 1, so the final else branch serves any other value.
			if (msg.what == 1) {
				if (msg.obj == null)
					return;
				// The reply is parsed a second time from the string the worker already checked.
				MineCommunityListS2C response = JSON.parseObject(msg.obj.toString(), MineCommunityListS2C.class);
				/***** 判断发表内容是否为空 ****/
				rel_nocontent.setVisibility(View.GONE);
				// 普通刷新
				if (repush == 0) {
					pageNum = 1;
					topicBean = response.list;
					// An empty first page shows the empty panel over an empty adapter, so old rows
					// go and a later load-more has an adapter to append to.
					if (topicBean.size() == 0) {
						rel_nocontent.setVisibility(View.VISIBLE);
					} else {
						rel_nocontent.setVisibility(View.GONE);
					}
					System.out.println("返回热帖数据对象为============" + topicBean.toString());

					// The adapter is built on the same list object that topicBean holds.
					mineShitAdapter = new MineShitAdapter(getActivity(), topicBean);
					listView.setAdapter(mineShitAdapter);
					mineShitAdapter.notifyDataSetChanged();

				}
				// 下拉刷新
				else if (repush == 1) {
					// This empties the list the old adapter holds before the reference moves to
					// the new page.
					topicBean.clear();
					topicBean = response.list;
					mineShitAdapter = new MineShitAdapter(getActivity(), topicBean);
					listView.setAdapter(mineShitAdapter);
					mineShitAdapter.notifyDataSetChanged();
					pullToRefreshManager.refreshFinish(0);// 刷新完成
					// Resetting to 0 makes the next reply, for example from onStart, take the
					// replace path.
					repush = 0;
				}
				// 加载更多
				else if (repush == 2) {
					// Pages are appended in order: after one load-more 20 + 20 gives 40 rows.
					topicBean.addAll(response.list);
					mineShitAdapter.bindData(topicBean);
					listView.setAdapter(mineShitAdapter);
					// Setting the adapter again can scroll the list back, so the selection is set
					// after it to BLApplication.offset.
					listView.setSelection(BLApplication.offset);
					pullToLoadManager.loadmoreFinish(0);
					mineShitAdapter.notifyDataSetChanged();
					repush = 0;
				}
			} else if (msg.what == 0) {
				rel_nocontent.setVisibility(View.VISIBLE);
				// A failed refresh or load-more ends its indicator, and a failed load-more gives
				// its page back.
				if (repush == 1) {
					pullToRefreshManager.refreshFinish(1);
				} else if (repush == 2) {
					pullToLoadManager.loadmoreFinish(1);
					pageNum--;
				}
				repush = 0;
			} else

				showDialog();

			/****** 初始化listView监听 所有监听需要在这里写好 ******/
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent itemIntent = new Intent(getActivity(), CommunityDetailActivity.class);
					// Row position indexes topicBean directly, so the list and the adapter must
					// keep the same order.
					itemIntent.putExtra("id", String.valueOf(topicBean.get(position).id));
					itemIntent.putExtra("type", detailType);// 吐槽的标志
					startActivity(itemIntent);
					bannerBoo = false;
				}
			});

		}
	};

	/**
	 * 网络环境不正常的情况
	 */
	void showDialog() {
		// Shows the system error string as a toast.
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/** 只对下拉时进行刷新 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Stored so the handler can call refreshFinish on this layout.
		pullToRefreshManager = pullToRefreshLayout;
		repush = 1;
		pageNum = 1;// 下拉刷新page=1
		pageSizeNum = 20;
		new Thread(run).start();

	}

	/********** 上拉加载更多 **********/
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Before the first page has come there is no list to append to.
		if (mineShitAdapter == null) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		// Stored so the handler can call loadmoreFinish on this layout.
		pullToLoadManager = pullToRefreshLayout;
		repush = 2;
		// For example, after two load-mores pageNum is 3, so rows 41 to 60 are asked for.
		pageNum++;
		pageSizeNum = 20;
		new Thread(run).start();

	}
}
