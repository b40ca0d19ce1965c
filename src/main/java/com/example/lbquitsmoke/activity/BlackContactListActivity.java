/*
 * Shows the signed-in user's blacklisted contacts. Each time the screen starts, initview reads the
 * encryption key and user id and calls getApplyList on a background thread. That thread asks
 * LBDataManager for the list, parses the JSON with fastjson and hands it to
 * applyContactListUpdateUI on the UI thread. That method either shows the blacklist background for
 * an empty list or builds a MyAdapter for the rows. A row tap opens OtherFriendDetailActivity_ for
 * that user. The row buttons call operationFriend, and a successful operation requests the list
 * again. The encryption key, user id and list are kept in fields shared by these steps.
 */
package com.example.lbquitsmoke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.msg.user.AddDeleteS2C;
import com.example.lbquitsmoke.net.msg.user.ApplyContactListS2C;
import com.example.lbquitsmoke.net.msg.user.bean.ApplyUser;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 黑名单列表
 */
@EActivity(R.layout.apply_contact_list)
@SuppressLint("NewApi")
public class BlackContactListActivity extends Activity {
	/**
	 * Page name sent to MobclickAgent on page start in onResume and on page end in onPause, so
	 * both calls report the same page.
	 */
	private final String mPageName = "GERENSZHMD";
	@ViewById(R.id.img_showbackground)
	public ImageView img_showbackground;
	@ViewById(R.id.btn_back)
	public ImageView btn_back;
	@ViewById(R.id.tv_contact_title)
	public TextView tv_contact_title;
	@ViewById(R.id.apply_listview)
	public ListView apply_listview;
	String friend_flag;
	ActivityStack activityStack;
	String encryption_key;
	/**
	 * Static, so every instance of this activity shares one value, which initview overwrites on
	 * each start.
	 */
	private static String user_id;
	String number;
	String number1;
	String friendData;
	String nearData;
	String totalNumbers;
	/**
	 * Replaced by each successful list response; the item click listener indexes this field by
	 * position, so it must hold the same list the adapter shows.
	 */
	private ArrayList<ApplyUser> applyUserList = new ArrayList<ApplyUser>();
	private ApplyUser applyUser;
	// 申请列表
	String LIST_FLAG = "2";
	private static String IMAGEHOME = null;
	/** 上下文对象 */
	private Context mContext;
	/**
	 * A new adapter is built for each non-empty response instead of reusing this one.
	 */
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept here because the analytics calls in onResume and onPause, which run after onCreate,
		// use it.
		mContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		// Loading in onStart instead of onCreate requests the list again each time the screen
		// becomes visible, for example on return from the detail screen.
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
	}

	@SuppressWarnings({ "deprecation" })
	public void initview() {
		tv_contact_title.setText(getResources().getString(
				R.string.mine_black_list));
		// Both values are kept in fields so that the row buttons can reuse them in operationFriend
		// without reading them again.
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		user_id = SaveUserInfo.getUserId(getApplicationContext());
		getApplyList(encryption_key, user_id, LIST_FLAG);
	}

	/**
	 * 申请列表接口请求
	 */
	@Background
	void getApplyList(String encryption_key, String user_id, String friend_flag) {

		// Runs off the UI thread; a null result counts as a failed request and only shows the
		// error toast, and the current list stays as it is.
		Object result = LBDataManager.getListOrBack(encryption_key, user_id,
				LIST_FLAG);
		if (result == null) {
			showDialog();
		} else {
			ApplyContactListS2C response = JSON.parseObject(result.toString(),
					ApplyContactListS2C.class);
			System.out.println(response.toString());
			applyContactListUpdateUI(response);
		}
	}

	/**
	 * 申请主线程UI更新
	 * 
	 * @param response
	 */
	@SuppressLint("NewApi")
	@UiThread
	void applyContactListUpdateUI(ApplyContactListS2C response) {
		// A msg of 0 means success; any other value only shows the server's msginfo text and
		// leaves the list as it is.
		if (response.msg == 0) {
			applyUserList = response.information_list;
			// An empty list takes the old rows off and shows the blacklist background image.
			if (applyUserList.size() == 0) {
				apply_listview.setAdapter(null);
				img_showbackground.setBackground(getResources().getDrawable(
						R.drawable.blacklist_background));
			} else {
				adapter = new MyAdapter(this, applyUserList);
				adapter.notifyDataSetChanged();
				apply_listview.setAdapter(adapter);
				DisplayUtil.showToast(response.msginfo,
						getApplicationContext());

				// The listener is set again on each response; position maps to the field
				// applyUserList, which this response has just replaced.
				apply_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								startActivity(new Intent(
										getApplicationContext(),
										OtherFriendDetailActivity_.class)
										.putExtra("is_friend", "0")
										.putExtra(
												"other_user_id",
												applyUserList.get(position).other_user_id)
										.putExtra(
												"nickname",
												applyUserList.get(position).nickname));
								// Static flag set once the detail screen has been launched from
								// this list.
								BLApplication.BLACKCONTACTBOO = true;
							}
						});
			}
		} else {
			DisplayUtil.showToast(response.msginfo, getApplicationContext());
		}
	}

	/**
	 * 网络请求失败
	 */
	@UiThread
	void showDialog() {
		DisplayUtil.showToast(
				getResources().getString(R.string.system_error_hint),
				getApplicationContext());
	}

	/**
	 * 返回
	 */
	@Click
	void btn_back() {
		finish();
	}

	/**
	 * 对加好友的好友状态操作： 3：不同意 4：同意
	 */
	@Background
	void operationFriend(String encryption_key, String user_id,
			String other_user_id, String friend_flag) {
		// Called from the row buttons with flag "4" (agree) or "3" (refuse); a null result shows
		// the error toast, otherwise the parsed reply goes to the UI thread.
		Object result = LBDataManager.getOperationFriend(encryption_key,
				user_id, other_user_id, friend_flag);
		if (result == null) {
			showDialog();
		} else {
			AddDeleteS2C response = JSON.parseObject(result.toString(),
					AddDeleteS2C.class);
			System.out.println(response.toString());
			operationFriendUpdateUI(response);
		}
	}

	/**
	 * 对加好友的好友状态操作
	 * 
	 */
	@UiThread
	void operationFriendUpdateUI(AddDeleteS2C response) {
		if (response.msg == 0) {
			// On success the list is fetched again so that the rows show the new state; the server
			// text is shown in both branches.
			getApplyList(encryption_key, user_id, LIST_FLAG);
			DisplayUtil.showToast(response.msginfo, getApplicationContext());
		} else {
			DisplayUtil.showToast(response.msginfo, getApplicationContext());
		}
	}

	/**
	 * 用来显示ListView的Adapter
	 * 
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ApplyUser> applyUserList;
		private LruCache<String, Bitmap> lruCache;

		/**
		 * Configures the shared ImageLoader in the constructor so that its defaults are set before
		 * getView first calls displayImage.
		 */
		public MyAdapter(Context context, ArrayList<ApplyUser> applyUserList) {
			super();
			this.context = context;
			this.lruCache = ImageCache.GetLruCache(context);
			configImageLoader(context);
			this.applyUserList = applyUserList;
		}

		/**
		 * Only swaps the list; the caller must call notifyDataSetChanged for the ListView to
		 * redraw.
		 */
		public void bindData(ArrayList<ApplyUser> applyUserList) {
			this.applyUserList = applyUserList;
		}

		@Override
		public int getCount() {
			return applyUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return applyUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids are not stable when the list changes.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its child views looked up once, then stored as the tag; a
			// recycled row reads them back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_apply_friend, null);
				viewHolder.img_photo = (CircularImage) convertView
						.findViewById(R.id.img_photo);
				viewHolder.rel_show_apply = (RelativeLayout) convertView
						.findViewById(R.id.rel_show_apply);
				viewHolder.tv_nickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				viewHolder.tv_grader = (TextView) convertView
						.findViewById(R.id.tv_grader);
				viewHolder.apply_hint = (TextView) convertView
						.findViewById(R.id.apply_hint);
				viewHolder.btn_agree = (Button) convertView
						.findViewById(R.id.btn_agree);
				viewHolder.btn_pass = (Button) convertView
						.findViewById(R.id.btn_pass);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ApplyUser applyUser = applyUserList.get(position);
			// A null entry returns the row without binding it, so a recycled row keeps what it
			// showed before.
			if (applyUser == null || applyUser.equals("")) {
				return convertView;
			}
			viewHolder.tv_nickname.setText(applyUser.nickname);
			viewHolder.tv_grader.setText(applyUser.user_grade);
			// The panel is hidden on every bind, recycled or new.
			viewHolder.rel_show_apply.setVisibility(View.GONE);
			viewHolder.img_photo.setTag(applyUser.img_url);
			// A reused row first drops the picture and cover of the row it showed before.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.img_photo);
			viewHolder.img_photo.setImageDrawable(null);
			viewHolder.img_photo.setBackgroundDrawable(null);
			// Avatar choice: a non-empty URL is loaded directly. An empty URL with an empty saved
			// create value draws the default cover with corners rounded by 10 as the background.
			// Otherwise the saved photo from SaveUserInfo is loaded.
			if (!applyUser.img_url.equals("")) {
				ImageLoader.getInstance().displayImage(applyUser.img_url,
						viewHolder.img_photo);
			} else {
				if (SaveUserInfo.getPhotoImageCreate(context).equals("")) {
					Drawable mDrawable = context.getResources().getDrawable(
							R.drawable.defaultcovers);
					BitmapDrawable bdmap = (BitmapDrawable) mDrawable;
					Bitmap bitmap = bdmap.getBitmap();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							ToolUtils.toRoundCorner(bitmap, 10));
					viewHolder.img_photo.setBackgroundDrawable(bitmapDrawable);
				} else {
					ImageLoader.getInstance().displayImage(
							SaveUserInfo.getPhotoImage(context),
							viewHolder.img_photo);
				}
			}
			// 同意
			viewHolder.btn_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners are set again on every bind and capture this row's applyUser, so a
					// recycled row acts on the user it now shows; the friend_flag field is written
					// before each call.
					friend_flag = "4";
					operationFriend(encryption_key, user_id,
							applyUser.other_user_id, friend_flag);
				}
			});
			// 不同意
			viewHolder.btn_pass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					friend_flag = "3";
					operationFriend(encryption_key, user_id,
							applyUser.other_user_id, friend_flag);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public CircularImage img_photo;
			public RelativeLayout rel_show_apply;
			public TextView tv_nickname;
			public TextView tv_grader;
			public TextView apply_hint;
			public Button btn_agree;
			public Button btn_pass;
		}

		@SuppressLint("NewApi")
		private void configImageLoader(Context context) {
			// Default options used by every displayImage call in getView: stub, empty and error
			// images, with memory and disc caching.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.build(); // 构建完成
			// Threads run at NORM_PRIORITY - 2, which is 3. File names are MD5 hashes of the URL,
			// only one size of each image stays in memory, and LIFO order loads the most recently
			// requested rows first while scrolling.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.defaultDisplayImageOptions(options)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			// Runs each time a MyAdapter is built, so it runs again on every non-empty list
			// response.
			ImageLoader.getInstance().init(config);
		}
	}
}
