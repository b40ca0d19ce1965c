/*
 * Shows a full-screen splash for three seconds, then either routes a returning user onward or runs
 * a four-page guide. A worker thread sleeps and posts MSG_SUCCESS to mHandler, which reads the
 * saved guide and login flags on the UI thread: with the guide already seen it opens MainActivity
 * for a logged-in user with a stored name and password, or the login screen otherwise. Without
 * that flag it builds the pager and its dot indicators, and the last page's button records the
 * guide as seen and opens registration.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{
	private ViewPager vp;

	/**
	 * Page views in display order; a view's index here is also its pager position and its dot
	 * index.
	 */
	private List<View> views;
	private ImageView[] dots;
	/**
	 * Index of the dot currently shown as selected.
	 */
	private int currentIndex;
	@ViewById(R.id.iv_start_lanbai)
	Button iv_start_lanbai;
	@ViewById(R.id.rel_img_background)
	RelativeLayout rel_img_background;
	@ViewById(R.id.lll)
	LinearLayout lll;
	private Context mContext;
	private final String mPageName = "YDYActivity";
	private PagerAdapter padapter;
	/**
	 * Must stay equal to the case 1 label in mHandler.
	 */
	private int MSG_SUCCESS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Analytics is configured here, before onResume calls onPageStart; automatic activity
		// timing is off, so page time comes from the onPageStart and onPageEnd pairs.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Start state: only the splash background is visible, and the guide button and dots stay
		// hidden until the handler chooses a branch.
		rel_img_background.setVisibility(View.VISIBLE);
		iv_start_lanbai.setVisibility(View.GONE);
		lll.setVisibility(View.GONE);
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					// The sleep runs off the UI thread so the splash keeps drawing; an interrupt
					// only logs and still posts the message early.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		
	}
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// onPause finishes this activity, so by the time the message arrives the screen
				// may already be closing and must not open another one.
				if(isFinishing()){
					break;
				}
				if(SaveUserInfo.getGuidBoo(getApplicationContext()) == true){
					// All three must hold, the saved login flag and a non-null user name and
					// password in BLApplication; any one missing sends the user to login.
					if(SaveUserInfo.getLoginBoo(getApplicationContext()) == true &&
							BLApplication.getInstance().getUserName() != null &&
							BLApplication.getInstance().getPassword() != null){
						/*跳转到首页面，并结束本activity*/
						Intent 	intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}else {
						/*跳转到登录面，并结束本activity*/
						Intent 	intent = new Intent(getApplicationContext(), LoginActivity_.class);
						startActivity(intent);
						finish();
					}
				}else {
					// Switching from splash to guide hides the background and shows the dot
					// container that initDots reads.
					rel_img_background.setVisibility(View.GONE);
					iv_start_lanbai.setVisibility(View.GONE);
					lll.setVisibility(View.VISIBLE);
					/*引导页*/
					initViews();
					initDots();
				}
				break;

			default:
				break;
			}
		}
		
	};
	private void initViews() {
		LayoutInflater.from(this);
		
		views = new ArrayList<View>();
		// 初始化引导图片列表
		View what_new = View.inflate(this, R.layout.what_new_one, null);
		View what_new_two = View.inflate(this, R.layout.what_new_two, null);
		View what_new_three = View.inflate(this, R.layout.what_new_three, null);
		View what_new_four = View.inflate(this, R.layout.what_new_four, null);
		views.add(what_new);
		views.add(what_new_two);
		views.add(what_new_three);
		views.add(what_new_four);
		
		// The start button is looked up inside the fourth page's inflated layout, not in the
		// activity's own layout.
		Button btn = (Button)what_new_four.findViewById(R.id.iv_start_lanbai);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Saving the flag first means the next launch takes the routing branch instead of
				// showing the guide again.
				SaveUserInfo.saveGuidBoo(getApplicationContext(), true);
				Intent intent = new Intent(getApplicationContext(), RegistFirstPage_.class);
				startActivity(intent);
				finish();
				
			}
		});
		//初始化Adapter
		padapter = new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the same view instance that instantiateItem added for this position.
				container.removeView(views.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position), 0);
				// The page view itself is the key object, so isViewFromObject is a plain identity
				// check.
				return views.get(position);
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// Returns 0 before initViews has built the list.
				return  views != null ? views.size() : 0;
			}
			
		};
		
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(padapter);
		//绑定回调
		vp.setOnPageChangeListener(this);
	}
	
	/**
	 * 初始化点
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.lll);

		// The dots are the first views.size() children of the lll container, so its layout needs
		// at least four ImageView children; enabled means unselected and disabled means selected.
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);//都设为灰色
		}
		
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);//设置为白色，即选中状态
	}
	
	/**
	 * 设置当前引导页
	 */
	private void setCurrentDot(int position) {
		// Out-of-range or unchanged positions are ignored; moving from 0 to 2 disables dots[2],
		// re-enables dots[0] and sets currentIndex to 2.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}
		
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		
		currentIndex = position;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		setCurrentDot(arg0);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		// Finishing on pause means leaving this screen at any point ends it, and it is not resumed
		// later.
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(mContext);
		JPushInterface.onResume(this);
		
	}
}
