/*
 * Hosts the community section, with five tab labels above a ViewPager that holds five community
 * fragments in the same order and a bar under the tabs marking the current one. onCreateView
 * inflates the layout once, then binds the tabs, sizes the bar to a fifth of the screen width and
 * builds the pager. A tab click logs an analytics event, recolors the labels and moves the pager.
 * The page-change listener slides the bar while the pager scrolls and recolors the labels when a
 * page is selected, keeping currIndex as the shared record of the selected page. onResume and
 * onPause report the session to analytics.
 */
package com.example.lbquitsmoke.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.adapter.CommunityFragmentPagerAdapter;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EFragment;

@EFragment
public class FragmentInteract extends BaseFragment {
	/**
	 * Tab indices run 0 to 4 in this order, matching the click listeners and the fragment order in
	 * the pager.
	 */
	private TextView view_hot, view_new_story, view_smokers_circle, view_tease;
	private TextView view_feedback;
	/**
	 * Used as the underline: its width is set to a fifth of the screen, and its leftMargin is
	 * moved during page scrolls.
	 */
	private TextView barText;// 下方的线条
	/**
	 * Changed only in onPageSelected; onPageScrolled reads it to tell which way the bar is moving.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When rootView is already set, the earlier view is returned and none of the setup below
		// runs again, so the tabs, the bar and the pager fragments are not rebuilt.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.interact_fragment, container,
					false);
			
			view_hot = (TextView) rootView.findViewById(R.id.tv_hot);
			view_new_story = (TextView) rootView.findViewById(R.id.tv_new_story);
			view_smokers_circle = (TextView) rootView.findViewById(R.id.tv_smokers_circle);
			view_tease = (TextView) rootView.findViewById(R.id.tv_tease);
			view_feedback = (TextView) rootView.findViewById(R.id.tv_feedback);
			barText = (TextView) rootView.findViewById(R.id.cursor);
			mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
			
			// The views must be bound before these run. The bar is sized before the pager is
			// attached so that its scroll callbacks use the final width.
			InitTextView();
			InitTextBar();
			InitViewPager();
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	/**
	 * 初始化头标
	 */
	public void InitTextView() {		
		// Each txListener logs its analytics event and recolors the tabs when its tab is clicked.
		view_hot.setOnClickListener(new txListener(0));
		view_new_story.setOnClickListener(new txListener(1));
		view_smokers_circle.setOnClickListener(new txListener(2));
		view_tease.setOnClickListener(new txListener(3));
		view_feedback.setOnClickListener(new txListener(4));
		
		// The highlight starts on tab 0 to match the first page.
		view_hot.setTextColor(getResources().getColor(R.color.main_blue_color));
		view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
		view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
		view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
		view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
	}
	
	/**
	 * 初始化下方线条宽度
	 */
	public void InitTextBar() {
		Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Dividing by five gives one tab slot. A 1080 px screen gives 216 px, and integer division
		// drops any remainder, so 1082 px also gives 216.
		int tabLineLength = displayMetrics.widthPixels / 5;
		ViewGroup.LayoutParams lp = barText.getLayoutParams();
		lp.width = tabLineLength;
		barText.setLayoutParams(lp);
	}

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		// A new set of fragments is made on each call. The list order must stay hot, new story,
		// smokers circle, tease, feedback so that pager positions match the tab indices.
		fragmentList = new ArrayList<>();
		Fragment hotFragment = new CommunityHotFragment();
		Fragment newStoryFragment = new CommunityNewStoryFragment();
		Fragment smokeCircleFragment = new CommunitySmokeCircleFragment();
		Fragment teaseFragment = new CommunityTeaseFragment();
		Fragment feedbackFragment = new CommunityFeedbackFragment();
		fragmentList.add(hotFragment);
		fragmentList.add(newStoryFragment);
		fragmentList.add(smokeCircleFragment);
		fragmentList.add(teaseFragment);
		fragmentList.add(feedbackFragment);
		// The pages are managed by the activity's support fragment manager.
		mPager.setAdapter(new CommunityFragmentPagerAdapter(
				getActivity().getSupportFragmentManager(), fragmentList));
		// Page 0 matches the highlight set in InitTextView and the starting currIndex of 0.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Click handler for one tab: onClick logs the tab's analytics event, recolors the tabs and
	 * switches the page.
	 */
	public class txListener implements View.OnClickListener {
		/**
		 * Holds the tab index 0 to 4 chosen when the listener is built. An index outside that
		 * range logs no event and recolors nothing, but it is still passed to setCurrentItem.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tab 0 sends its event with an empty map. Tabs 1 to 4 attach labelled nickname, user
			// id and grade values and differ only in their event id and which label turns blue.
			if (index == 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				MobclickAgent.onEvent(getActivity(), "SHEQU_RM", map);
				view_hot.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (index == 1) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getActivity()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getActivity()));
				map.put("Grade", "用户等级：" + SaveUserInfo.getGrade(getActivity()));
				MobclickAgent.onEvent(getActivity(), "SHEQU_XXS", map);
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (index == 2) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getActivity()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getActivity()));
				map.put("Grade", "用户等级：" + SaveUserInfo.getGrade(getActivity()));
				MobclickAgent.onEvent(getActivity(), "SHEQU_YMQ", map);
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (index == 3) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getActivity()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getActivity()));
				map.put("Grade", "用户等级：" + SaveUserInfo.getGrade(getActivity()));
				MobclickAgent.onEvent(getActivity(), "SHEQU_TC", map);
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (index == 4) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getActivity()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getActivity()));
				map.put("Grade", "用户等级：" + SaveUserInfo.getGrade(getActivity()));
				MobclickAgent.onEvent(getActivity(), "SHEQU_FK", map);
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.main_blue_color));
			}
			// onPageSelected then sets the same colors.
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The cast only works while barText sits inside a LinearLayout.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
			//根据arg0来改变状态获取左边的距离
			if (currIndex == arg0){
				// getWidth() is 0 before layout, so a scroll at that point leaves the bar at
				// margin 0.
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * arg1);
			} else if (currIndex > arg0){
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1-arg1)*barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		/**
		 * The scroll state is not used; position and selection alone drive the tab bar.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		// 具体确定哪个ViewPager被选中需要根据这个位置来判断
		@Override
		public void onPageSelected(int arg0) {
			// Tab clicks reach this too, through setCurrentItem, so currIndex follows both swipes
			// and clicks.
			currIndex = arg0;
			
			if (currIndex == 0) {
				view_hot.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (currIndex == 1) {
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (currIndex == 2) {
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (currIndex == 3) {
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.main_blue_color));
				view_feedback.setTextColor(getResources().getColor(R.color.hint_text_color));
			} else if (currIndex == 4) {
				view_hot.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_new_story.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_smokers_circle.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_tease.setTextColor(getResources().getColor(R.color.hint_text_color));
				view_feedback.setTextColor(getResources().getColor(R.color.main_blue_color));
			}
		}
	}
}
