/*
 * Shows one type of community article in a pull-to-refresh list, with a header whose banner image
 * appears only when the response carries banners. onStart starts the first load once the network
 * check passes, and onRefresh and onLoadMore start a reload or an append. Every request runs the
 * shared run Runnable on a new thread, and run posts its outcome to myHandler. The handler
 * branches on repush (0 first load, 1 refresh, 2 load-more), then rebuilds or extends the adapter,
 * ends the matching indicator and sets repush back to 0. pageNum, pageSizeNum and repush are set
 * on the main thread before a thread starts, and run reads them when it executes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.CommunityDetailActivity;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.CommunityNewStoryAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.CommunityArticleListS2C;
import com.example.lbquitsmoke.net.msg.user.bean.CommunityBannerBean;
import com.example.lbquitsmoke.net.msg.user.bean.CommunityBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.widget.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;

@EFragment
public class CommunityNewStoryFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{

	View view;
	LinearLayout lin_publishBtn;
	ListView listView;
	CommunityNewStoryAdapter communityNewStoryAdapter;
	RelativeLayout rel_nocontent;
	String encryption_key;
	private ImageView img_new_story_header;
	private final String mPageName = "SHEQUXYS";  
	private boolean isShown = true;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ArrayList<CommunityBannerBean> bannerBean = new ArrayList<CommunityBannerBean>();
	private ArrayList<CommunityBean> communityBean = new ArrayList<CommunityBean>();
	/**
	 * Article type sent with every request; this screen always asks for type "1".
	 */
	String COMMUNITYARTICLETYPE = "1";
	/**
	 * pageNum is the page sent to the server and pageSizeNum the rows per page; run reads both
	 * when it executes, so both must be set before its thread starts.
	 */
	int pageNum;
	int pageSizeNum;
	public PullToRefreshLayout refresh_view;
	/**
	 * Mode of the pending request: 0 first load, 1 pull-down refresh, 2 load-more; the handler
	 * puts it back to 0 after a refresh or load-more reply.
	 */
	public  int repush = 0;
	int sum = 0;
	boolean isRun = true;
	boolean bannerBoo = true;
	private PullToRefreshLayout pullToRefreshManager;
	private PullToRefreshLayout pullToLoadManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.communit_fragment_hot,
				container, false);
		lin_publishBtn= (LinearLayout) rootView.findViewById(R.id.lin_publishBtn);
		rel_nocontent = (RelativeLayout) rootView.findViewById(R.id.rel_nocontent);
		// The header is inflated without a parent and kept in view, so the same instance can be
		// removed and added again on each first load.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.community_listview_newstory_header, null);
		img_new_story_header=(ImageView) view.findViewById(R.id.img_new_story_header);
		refresh_view=(PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		//实例化列表viewgroup
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setDividerHeight(30);
		 
		
		return rootView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics span covers the time the screen is
		// resumed.
		MobclickAgent.onPageStart(mPageName);
	}
	
	

	public void initView() {
		lin_publishBtn.setVisibility(View.GONE);
		
		// Read here on the main thread into a field, because run passes it from its worker thread
		// with every request.
		encryption_key = ToolUtils.getEncryptionKey(getActivity());

		pageNum = 1;
		// With pageNum 1 this gives 20, the same size that refresh and load-more use.
		pageSizeNum = pageNum * 20;
		// Each load starts a fresh thread on the one shared run instance.
		new Thread(run).start();
	}


	@Override
	public void onStart() {
		super.onStart();

		// Without a network no request is made and the no-content panel shows over whatever the
		// list already holds.
		if (ToolUtils.checkNet(getActivity())) {
			rel_nocontent.setVisibility(View.GONE);
			bannerBoo=true;
			initView();
			isShown=true;
		}else{
			rel_nocontent.setVisibility(View.VISIBLE);
		}
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	@Override
	public void onStop() {
		isShown=false;
		super.onStop();
		// The handler adds the header on every first load, and onStart starts one each time the
		// screen returns, so removing it here keeps a single header row.
		listView.removeHeaderView(view);
	}
	/**
	 * Runs off the main thread. A null result, or one without a readable list, is sent as what 0;
	 * anything else is sent as what 1 with the raw response in obj.
	 */
	Runnable  run = new Runnable() {
		long startTime  = System.currentTimeMillis();
		long enableTime ;
		@Override
		public void run() {
			// Blocking request on the worker thread: pageSizeNum goes as pagesize and pageNum as
			// page.
			Object result = articleQueryList(encryption_key,COMMUNITYARTICLETYPE,String.valueOf(pageSizeNum),String.valueOf(pageNum));
			
			Message message = new Message();
			if (result == null) {
				message.what = 0;
			}else {
				try {
					// The size is discarded; when list is missing, size() throws and the catch
					// turns that into what 0, so the handler can read response.list without a null
					// check.
					JSON.parseObject(result.toString(), CommunityArticleListS2C.class).list.size();
					message.what =1;
					message.obj = result;
				} catch (RuntimeException e) {
					message.what = 0;
				}
			}
			// The views are touched only in myHandler, which receives this message.
			myHandler.sendMessage(message);
		}
	};
	
	// 接收请求结果
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			 
			if (msg.what == 1) {
				rel_nocontent.setVisibility(View.GONE);
				if (msg.obj == null) {
					return;
				}
				CommunityArticleListS2C response =JSON.parseObject(msg.obj.toString(), CommunityArticleListS2C.class);
				// A first load replaces the banner and the list and builds a new adapter.
				if (repush==0) {
					bannerBean=response.bannerList;
					// A reply that came while the screen was stopped has added the header already.
					listView.removeHeaderView(view);
					// The header is added in both branches, so after a first load row 0 of the
					// list is always the header.
					if (bannerBean!=null&&bannerBean.size()>0) {
						img_new_story_header.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(bannerBean.get(0).imgUrl, img_new_story_header);
					    listView.addHeaderView(view);
					   bannerBoo=false;
					}else{
						img_new_story_header.setVisibility(View.GONE);
						listView.addHeaderView(view);
					}
					// Resetting to 1 makes the next load-more ask for page 2.
					pageNum = 1;
					
					communityBean=response.list;
					System.out.println("返回热帖数据对象为============"+communityBean.toString());
					// 构建适配器
					communityNewStoryAdapter = new CommunityNewStoryAdapter(getActivity(), communityBean);
					// 给ListView绑定adapter
					listView.setAdapter(communityNewStoryAdapter);
					
					communityNewStoryAdapter.notifyDataSetChanged();
				}else if (repush==1) {
					// 当下拉刷新时
					communityBean.clear();
					communityBean = response.list;
					// 构建适配器
					communityNewStoryAdapter =new CommunityNewStoryAdapter(getActivity(), communityBean);
					// 给ListView绑定adapter
					listView.setAdapter(communityNewStoryAdapter);
					communityNewStoryAdapter.notifyDataSetChanged();
					// Success ends the refresh with 0; the failure path below passes 1.
					pullToRefreshManager.refreshFinish(0);
					repush = 0;
				}else if (repush==2) {
					 
					// Appending keeps the earlier pages, and bindData hands the grown list to the
					// same adapter.
					communityBean.addAll(response.list);
					communityNewStoryAdapter.bindData(communityBean);
					// Setting the adapter again moves the list back to the top, so the position is
					// restored right after from BLApplication.offset.
					listView.setAdapter(communityNewStoryAdapter);
					
					//保持Listview最后一个位置显示不变
					listView.setSelection(BLApplication.offset);
					pullToLoadManager.loadmoreFinish(0);
					communityNewStoryAdapter.notifyDataSetChanged();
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
			} else {
				// run only sends what 0 or 1, so this toast is for any other code.
				showDialog();
			}
			// The listeners are set again after every message, success or failure; they read
			// communityBean and bannerBean at click time, so they follow the latest data.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
				
					
						Intent itemIntent = new Intent(getActivity(), CommunityDetailActivity.class);
						// position counts the header as row 0, so row 3 opens
						// communityBean.get(2).
						itemIntent.putExtra("id", String.valueOf(communityBean.get(position-1).id));
						itemIntent.putExtra("type", "community");
						startActivity(itemIntent);
						bannerBoo=false;
					
					
				}
			});
			
			img_new_story_header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent itemIntent = new Intent(getActivity(), CommunityDetailActivity.class);
					// The banner sends its linkUrl as the id with type "communityBanner"; the
					// image is hidden when there is no banner, so get(0) is reached only from a
					// shown banner.
					itemIntent.putExtra("id", String.valueOf(bannerBean.get(0).linkUrl));
					itemIntent.putExtra("type", "communityBanner");
					startActivity(itemIntent);
					bannerBoo=false;
					
				}
			});
		}

	};
	/**
	 * Returns the raw response or null; run treats null as a failed request.
	 */
	public Object articleQueryList(String encryption_key,String type,String pagesize,String page) {
		return LBDataManager.articleQueryList(encryption_key,type,pagesize,page);
	}
	/**
	 * 显示系统错误提示
	 */
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getActivity());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();	
		listView.removeFooterView(img_new_story_header);
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshManager=pullToRefreshLayout;
		repush = 1;
		pageNum = 1;
		// A refresh asks for 20 rows from page 1.
		pageSizeNum = 20;
		// 重新执行一遍后台请求
		new Thread(run).start();
		
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Before the first page has come there is no list to append to.
		if (communityNewStoryAdapter == null) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		// Kept so the handler can end this layout's load-more indicator when the reply comes.
		this.pullToLoadManager=pullToRefreshLayout;
		repush = 2;
		// On failure the handler takes pageNum back down, so the next load-more asks for the same
		// page again.
		pageNum ++;
		// The page size stays 20 while pageNum advances, so page 2 asks for rows 21 to 40.
		pageSizeNum = 20;
		new Thread(run).start();
	}
	
}
