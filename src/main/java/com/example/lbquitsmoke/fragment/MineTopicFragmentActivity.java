/*
 * Hosts three fragments (posts, replies and shit) in a ViewPager under three tab labels and a
 * cursor bar one third of the screen wide. A tab click logs an analytics event with the user's
 * nickname and id and switches the page. Swipes and clicks both reach MyOnPageChangeListener,
 * whose onPageSelected recolours the labels and records currIndex, which onPageScrolled uses to
 * slide the bar. onCreate must find the views before the Init methods run, because they use those
 * fields. onStart pushes the activity onto ActivityStack, and onResume and onPause pair
 * MobclickAgent calls for session statistics.
 */
package com.example.lbquitsmoke.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.adapter.CommunityFragmentPagerAdapter;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的社区
 */
public class MineTopicFragmentActivity extends FragmentActivity {
	/**
	 * Fetched and passed this activity on every onStart.
	 */
	ActivityStack activityStack;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Fragment数组
	private TextView barText;// 中间导航条

	private TextView tv_post, tv_reply, tv_shit;
	private TextView unread_topic_number;

	private Context mContext;
	// 友盟统计页面名称
	private final String mPageName = "WDSQActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_fragment);

		mContext = this;
		tv_post = (TextView) this.findViewById(R.id.tv_post);
		tv_reply = (TextView) this.findViewById(R.id.tv_reply);
		tv_shit = (TextView) this.findViewById(R.id.tv_shit);

		unread_topic_number = (TextView) this.findViewById(R.id.unread_topic_number);
		barText = (TextView) this.findViewById(R.id.cursora);

		mPager = (ViewPager) this.findViewById(R.id.viewpager);
		// The bar's width is set here before any page scroll reads barText's width in
		// onPageScrolled.
		InitTextView();
		InitTextBar();
		InitViewPager();

	}

	/* 生命周期 */
	@Override
	public void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
	}

	/* onResume和onPause两个生命周期都调用 */
	@Override
	public void onPause() {
		super.onPause();
		// Each call here matches an onResume call with the same context.
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());

		MobclickAgent.onResume(mContext);
	}

	/**
	 * 初始化头标
	 */
	public void InitTextView() {
		tv_post.setOnClickListener(new txListener(0));
		tv_reply.setOnClickListener(new txListener(1));
		tv_shit.setOnClickListener(new txListener(2));

		// The highlight starts on the first tab, to match the first page.
		tv_post.setTextColor(getResources().getColor(R.color.main_blue_color));
		tv_reply.setTextColor(getResources().getColor(R.color.hint_text_color));
		tv_shit.setTextColor(getResources().getColor(R.color.hint_text_color));

		// 小红点是否显示
		if (SaveUserInfo.getFeebackMeNotLooknum(getApplicationContext()) == 0) {
			unread_topic_number.setVisibility(View.GONE);
		} else {
			unread_topic_number.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 头标点击监听
	 */
	public class txListener implements View.OnClickListener {
		/**
		 * Tab and page number, from 0 to 2, in the order of fragmentList.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		/**
		 * Fires the analytics event, sets the tab colours and switches the page; onPageSelected
		 * then recolours.
		 */
		@Override
		public void onClick(View v) {
			if (index == 0) {
				// Only the event id differs between tabs; the map always carries the labelled
				// nickname and user id.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getApplicationContext()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getApplicationContext()));
				MobclickAgent.onEvent(getApplicationContext(), "GERENWDSH_WDTZ", map);// 我的话题

				tv_post.setTextColor(getResources().getColor(R.color.main_blue_color));
				tv_reply.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_shit.setTextColor(getResources().getColor(R.color.hint_text_color));

			} else if (index == 1) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getApplicationContext()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getApplicationContext()));
				MobclickAgent.onEvent(getApplicationContext(), "GERENWDSH_HFWD", map);// 回复我的

				tv_post.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_reply.setTextColor(getResources().getColor(R.color.main_blue_color));
				tv_shit.setTextColor(getResources().getColor(R.color.hint_text_color));

			} else if (index == 2) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getApplicationContext()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getApplicationContext()));
				MobclickAgent.onEvent(getApplicationContext(), "GERENWDSH_WDTC", map);// 我的吐槽

				tv_post.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_reply.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_shit.setTextColor(getResources().getColor(R.color.main_blue_color));

			}

			// Switching to another page fires onPageSelected, which sets currIndex; clicking the
			// current tab fires nothing, so the colours set above stand.
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 初始化导航条宽度
	 */
	public void InitTextBar() {
		Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		// Integer division drops the remainder: 1080 px gives a 360 px bar, and so does 1081 px.
		int tabLineLength = displayWidth / 3; // cursor的宽度

		ViewGroup.LayoutParams cursor_Params = barText.getLayoutParams();
		cursor_Params.width = tabLineLength;// 初始化滑动条宽度
		barText.setLayoutParams(cursor_Params);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			RelativeLayout.LayoutParams cursor_layoutParams = (RelativeLayout.LayoutParams) barText.getLayoutParams();
			// arg0 is the left visible page and arg1 the fraction scrolled. With a 360 px bar,
			// staying on page 0 at 0.5 gives 0*360 + 360*0.5 = 180; going back from page 2 (arg0
			// 1, arg1 0.25) gives 2*360 - 0.75*360 = 450. When currIndex is below arg0 the margin
			// is left unchanged.
			if (currIndex == arg0) {
				cursor_layoutParams.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * arg1);
			} else if (currIndex > arg0) {
				cursor_layoutParams.leftMargin = (int) (currIndex * barText.getWidth()
						- (1 - arg1) * barText.getWidth());
			}
			barText.setLayoutParams(cursor_layoutParams);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Written here and read by onPageScrolled to choose its formula.
			currIndex = arg0;
			if (currIndex == 0) {
				tv_post.setTextColor(getResources().getColor(R.color.main_blue_color));
				tv_reply.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_shit.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (currIndex == 1) {
				tv_post.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_reply.setTextColor(getResources().getColor(R.color.main_blue_color));
				tv_shit.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (currIndex == 2) {
				tv_post.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_reply.setTextColor(getResources().getColor(R.color.hint_text_color));
				tv_shit.setTextColor(getResources().getColor(R.color.main_blue_color));

			}

		}

	}

	/**
	 * Starts at 0, matching page 0, because no callback fires for the initial page.
	 */
	private int currIndex;

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		fragmentList = new ArrayList<Fragment>();
		// List order fixes page indexes: 0 posts, 1 replies, 2 shit, the same indexes the tab
		// listeners pass to setCurrentItem.
		Fragment postFragment = new MinePostFragment();// 我的帖子
		Fragment replyFragment = new MineReplyFragment();// 我的回复
		Fragment shitFragment = new MineShitFragment();// 我的吐槽

		fragmentList.add(postFragment);
		fragmentList.add(replyFragment);
		fragmentList.add(shitFragment);

		mPager.setAdapter(new CommunityFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		// The listener is set after setCurrentItem(0), so the first page's colours come from
		// InitTextView rather than onPageSelected.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	public void back(View v) {
		// Closes the activity; it takes a View so it can serve as a click handler.
		finish();
	}
}
