/*
 * Lists feedback posts of one article type in a pull-to-refresh list, with a publish button that
 * opens the rich-text editor in feedback mode. Each load runs the run Runnable on a new thread,
 * which fetches a page through LBDataManager and posts the raw response to myHandler. myHandler is
 * bound to the looper of the thread that created the fragment and updates the views there. The
 * repush field tells the handler which request a reply belongs to: 0 for the load from onStart, 1
 * for pull-to-refresh and 2 for load-more. The handler sets it back to 0 after a refresh or a
 * load-more. pageNum and pageSizeNum are set just before each thread starts and carry the page to
 * request.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.CommunityDetailActivity;
import com.example.lbquitsmoke.activity.PublishRichTextActivity_;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.CommunityFeedBackAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.CommunityArticleListS2C;
import com.example.lbquitsmoke.net.msg.user.CommunityFeedbackListS2C;
import com.example.lbquitsmoke.net.msg.user.bean.CommunityBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityFeedbackFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * The page name that onResume and onPause report to MobclickAgent.
	 */
	private final String mPageName = "SHEQUFK";
	LinearLayout lin_publishBtn;
	ListView listView;
	private boolean isShown = true;
	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ArrayList<CommunityBean> communityBean = new ArrayList<CommunityBean>();
	int pageNum;
	int pageSizeNum;
	String encryption_key;
	/**
	 * The article type sent with every list request.
	 */
	String COMMUNITYARTICLETYPE = "4";
	public PullToRefreshLayout refresh_view;
	public int repush=0;
	CommunityFeedBackAdapter communityFeedBackAdapter;
	RelativeLayout rel_nocontent;
	int sum=0;
	private TextView tv_hint;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.communit_fragment_hot,
				container, false);
		lin_publishBtn = (LinearLayout) rootView
				.findViewById(R.id.lin_publishBtn);
		rel_nocontent = (RelativeLayout) rootView
				.findViewById(R.id.rel_nocontent);
		tv_hint = (TextView) rootView
				.findViewById(R.id.tv_hint);
		lin_publishBtn.setVisibility(View.VISIBLE);
		listView = (ListView) rootView.findViewById(R.id.listview);
		refresh_view = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view);
		// The fragment itself receives the layout's refresh and load-more callbacks.
		refresh_view.setOnRefreshListener(this);
		listView.setDividerHeight(30);
		return rootView;
	}

	public void initView() {
		tv_hint.setVisibility(View.VISIBLE);
		lin_publishBtn.setBackground(getResources().getDrawable(
				R.drawable.btn_community_publish_background_fackback));
		// The key is set only here, and refresh and load-more reuse it in their requests.
		encryption_key = ToolUtils.getEncryptionKey(getActivity());
		pageNum = 1;
		// The first load asks for 20 items, and refresh and load-more keep that size.
		pageSizeNum = pageNum * 20;
		new Thread(run).start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without a network the placeholder shows and nothing loads, and the publish button gets
		// no listener either. With a network, every onStart reloads the first page.
		if (!ToolUtils.checkNet(getActivity())) {
			rel_nocontent.setVisibility(View.VISIBLE);
			return;
		} else {
			rel_nocontent.setVisibility(View.GONE);

		}
		initView();
		lin_publishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PublishRichTextActivity_.class).putExtra("role", "feedback");
				startActivity(intent);
			}
		});
		isShown = true;
	}

	@Override
	public void onStop() {
		isShown = false;
		super.onStop();
	}

	Runnable run = new Runnable() {
		long startTime = System.currentTimeMillis();
		long enableTime;

		@Override
		public void run() {
			// Runs on the worker thread and reads encryption_key, pageSizeNum and pageNum as they
			// are when it runs, after the caller has set them.
			Object obj = feedBackList(encryption_key, String.valueOf(pageSizeNum), String.valueOf(pageNum));
			Message msg = new Message();
			// A null result becomes what = 0. Otherwise the response is parsed here, and one whose
			// list is missing or unreadable throws, which is caught and sent as what = 0 too.
			if(null == obj){
				msg.what = 0;
			}else{
				try {
					// Parsing as CommunityFeedbackListS2C only checks the response. The raw string
					// is passed on, and the handler parses it again as CommunityArticleListS2C.
					JSON.parseObject(obj.toString(), CommunityFeedbackListS2C.class).list.size();
					msg.what = 1;
					
					  msg.obj = obj;
				} catch (RuntimeException e) {
					msg.what = 0;
				}
			}
			// 发送消息
			myHandler.sendMessage(msg);
		}
	};

	public Object feedBackList(String encryption_key, String pagesize,
			String page) {
		return LBDataManager.articleQueryList(encryption_key,
				COMMUNITYARTICLETYPE, pagesize, page);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				rel_nocontent.setVisibility(View.GONE);
				if (msg.obj == null) {

					return;
				}

				CommunityArticleListS2C res = JSON.parseObject(msg.obj.toString(),
						CommunityArticleListS2C.class);

				// The first load replaces the list, resets pageNum to 1 and builds a new adapter
				// around the page that came back.
				if (repush == 0) {
					pageNum = 1;
					communityBean = res.list;
					// An empty first page shows the placeholder over an empty adapter, so old rows
					// go and a later load-more has an adapter to append to.
					if (communityBean.size() == 0) {
						rel_nocontent.setVisibility(View.VISIBLE);
					} else {
						rel_nocontent.setVisibility(View.GONE);
					}
					System.out.println("返回热帖数据对象为============"+communityBean.toString());
					communityFeedBackAdapter = new CommunityFeedBackAdapter(
							getActivity(), communityBean);
					listView.setAdapter(communityFeedBackAdapter);
					communityFeedBackAdapter.notifyDataSetChanged();

				} else if (repush == 1) {
					// This clears the old list, which the current adapter also holds, and then a
					// new adapter takes the fresh page. refreshFinish gets 0 here, while the
					// failure path passes 1.
					communityBean.clear();
					communityBean = res.list;
					communityFeedBackAdapter = new CommunityFeedBackAdapter(
							getActivity(), communityBean);
					listView.setAdapter(communityFeedBackAdapter);
					communityFeedBackAdapter.notifyDataSetChanged();
					pullToRefreshManager.refreshFinish(0);
					repush = 0;
				} else if (repush == 2) {
					// Appends to the same list object the adapter holds. setAdapter returns the
					// list to the top, so setSelection then moves to the position kept in
					// BLApplication.offset.
					communityBean.addAll(res.list);
					communityFeedBackAdapter.bindData(communityBean);
					listView.setAdapter(communityFeedBackAdapter);
					listView.setSelection(BLApplication.offset);
					pullToLoadManager.loadmoreFinish(0);
					communityFeedBackAdapter.notifyDataSetChanged();
					repush = 0;
				}
				
				
			} else if(msg.what == 0){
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
			}else {
				showDialog();
			}
			// The listener is set again after every reply and reads communityBean at click time,
			// so it always follows the list installed by the latest reply.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
						Intent intent = new Intent(getActivity(),CommunityDetailActivity.class);
						intent.putExtra("id", String.valueOf(communityBean.get(position).id));
						intent.putExtra("type", "community");
						getActivity().startActivity(intent);
				}
			});
		}
	};
	
	void showDialog(){
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getActivity());
	}
	

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshManager = pullToRefreshLayout;
		repush = 1;
		// A refresh always starts over at page 1 with 20 items per page.
		pageNum = 1;
		pageSizeNum = 20;
		new Thread(run).start();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Before the first page has come there is no list to append to.
		if (communityFeedBackAdapter == null) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		this.pullToLoadManager = pullToRefreshLayout;
		repush = 2;
		// pageNum is incremented before the request, so going from page 1 to 2 asks for items 21 to 40.
		pageNum = pageNum + 1;
		pageSizeNum = 20;
		new Thread(run).start();
	}
	/**
	 * 友盟页面统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		// onResume starts and onPause ends the page timing under mPageName, so each time the page
		// is visible gives one start and one end.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
	
	private void updateView(int itemIndex) {  
        //得到第一个可显示控件的位置，  
        int visiblePosition = listView.getFirstVisiblePosition();  
        //只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新  
        if (itemIndex - visiblePosition >= 0) {  
            //得到要更新的item的view  
            View view = listView.getChildAt(itemIndex - visiblePosition);  
            //调用Adapter.getView方法重新填充  
            communityFeedBackAdapter.updateView(view, itemIndex);  
        }  
    }  
}
