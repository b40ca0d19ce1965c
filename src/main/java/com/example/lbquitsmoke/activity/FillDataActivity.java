/*
 * Shows the user's smoking record in a WebView and lets them add today's figures. Two galleries
 * turn the selected position into the suppressed and smoked counts, which are kept as strings in
 * suppress_count and Smoke_count. Pressing confirm shows a full-window popup, then MyThread
 * uploads the counts. MyHandler runs on the main looper, parses the reply, shows its message and,
 * if the network is still up, starts UpdateUserDateThread, whose handler saves the refreshed user
 * info. The popup field is shared by these steps, so createPopUp runs before each thread whose
 * handler dismisses it.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.FillDataS2C;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 功能：戒烟记录
 */
public class FillDataActivity extends Activity implements View.OnClickListener {
	Button btn_sure_fill;
	// 返回按钮
	ImageView btn_back, img_tbn_close;
	TextView btn_text_filldata;
	public String reportURL; // 设置URL
	WebView webView_smoke_record;
	// 标题
	TextView txt_title, txt_curr_time, txt_stop_day, tv_suppress_num,
			tv_smorke_num;
	private Context mContext;
	RelativeLayout rel_dialog, loading_over;
	ActivityStack activityStack;
	/**
	 * Page name sent to MobclickAgent; onResume and onPause both pass this same name.
	 */
	private final String mPageName = "JIEYANJL";
	private View mErrorView;
	boolean mIsErrorPage; // 是否是错误页
	private WebSettings mWebSettings;
	public String create_time;
	/**
	 * Day number shown in the dialog, computed once in initView from the registration time.
	 */
	int diffDay;
	/**
	 * Read from the "REPORT" intent extra, or 0 when the extra is absent. onPageFinished hides the
	 * dialog for 0, opens it filled in for 1, and leaves it as it is for any other value.
	 */
	int REPORT;// 监听从挑战按钮进来的
	Gallery gallery_suppress, gallery_smoke;
	public String user_id, encryption_key;
	/**
	 * Counts sent by the upload, as decimal strings of the selected gallery positions; onCreate
	 * sets both to "0" before any selection arrives.
	 */
	public String suppress_count, Smoke_count;
	Integer[] integer;
	
	/**
	 * Full-window progress popup, replaced by each createPopUp call and dismissed by both
	 * handlers; popupUI holds its inflated layout.
	 */
	private PopupWindow popup;
	private View popupUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_smokenum);
		mContext = this;
		initView();
		/** ####### 抑制图片 ##### */
		Gallery gallery_suppress = (Gallery) findViewById(R.id.gallery_suppress);
		gallery_suppress.setAdapter(new SuppressImageAdapter(this));
		setTitle("Gallery 实现循环浏览图片");
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		suppress_count = "0";
		Smoke_count = "0";

		// With fling callbacks off, selection events arrive only once the gallery settles, so a
		// fast swipe does not write every passing position into the count.
		gallery_suppress.setCallbackDuringFling(false);
		// Position n stores n as the suppressed count, so the 31 suppress images give counts from
		// 0 to 30; selecting the fourth image uploads suppress_count=3.
		gallery_suppress
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						System.out.println("item = " + position);
						suppress_count = position + "";

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
		/** ####### 抽烟图片 ##### */
		Gallery gallery_smoke = (Gallery) findViewById(R.id.gallery_smoke);
		gallery_smoke.setAdapter(new SmokeImageAdapter(this));
		setTitle("Gallery 实现循环浏览图片");

		gallery_smoke.setCallbackDuringFling(false);
		// Same mapping for the smoked count: the 21 smoke images give counts from 0 to 20.
		gallery_smoke
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						System.out.println("item = " + position);
						Smoke_count = position + "";

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
	}

	/**********************************
	 * 抑制图片资源：
	 * Gallery 同样是创建一个自定义的 Adapter（SuppressImageAdapter），
	 * 创建 Gallery 中所需要显示的数据源，这里我们使用的是Android的图片文件。
	 **********************************/
	@SuppressWarnings("deprecation")
	public class SuppressImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		/**
		 * Position i shows drawable i, and the array length sets the range of selectable counts,
		 * so adding or removing an entry changes the highest count that can be uploaded.
		 */
		private Integer[] mImageIds = { R.drawable.aadapter_gallery_shap,
				R.drawable.abca_adapter_gallery_shap,
				R.drawable.adba_adapter_gallery_shap,
				R.drawable.aeba_adapter_gallery_shap,
				R.drawable.afba_adapter_gallery_shap,
				R.drawable.agba_adapter_gallery_shap,
				R.drawable.ahba_adapter_gallery_shap,
				R.drawable.arba_adapter_gallery_shap,
				R.drawable.ajba_adapter_gallery_shap,
				R.drawable.akba_adapter_gallery_shap,
				R.drawable.alba_adapter_gallery_shap,
				R.drawable.aqba_adapter_gallery_shap,
				R.drawable.awba_adapter_gallery_shap,
				R.drawable.atba_adapter_gallery_shap,
				R.drawable.ayba_adapter_gallery_shap,
				R.drawable.auba_adapter_gallery_shap,
				R.drawable.aiba_adapter_gallery_shap,
				R.drawable.aoba_adapter_gallery_shap,
				R.drawable.apba_adapter_gallery_shap,
				R.drawable.azba_adapter_gallery_shap,
				R.drawable.axba_adapter_gallery_shap,
				R.drawable.aceea_adapter_gallery_shap,
				R.drawable.adeea_adapter_gallery_shap,
				R.drawable.aeeea_adapter_gallery_shap,
				R.drawable.afeea_adapter_gallery_shap,
				R.drawable.ageea_adapter_gallery_shap,
				R.drawable.aheea_adapter_gallery_shap,
				R.drawable.areea_adapter_gallery_shap,
				R.drawable.aeeja_adapter_gallery_shap,
				R.drawable.akeea_adapter_gallery_shap,
				R.drawable.aaeea_adapter_gallery_shap };

		public SuppressImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mImageIds.length;
		}

		/**
		 * Returns the position itself, not the drawable; getItemId does the same, so item ids are
		 * 0-based positions.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on every call without using convertView. The view id is the
		 * drawable resource id, and the view is 250 by 130 pixels with 60 pixels of padding on
		 * each side, leaving 130 pixels of width that FIT_XY stretches the image to fill.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(mImageIds[position]);
			iv.setId(mImageIds[position]);
			iv.setLayoutParams(new Gallery.LayoutParams(250, 130));
			iv.setPadding(60, 0, 60, 0);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// 为iv设置背景
			iv.setBackgroundResource(mGalleryItemBackground);
			return iv;
		}
	}

	/**********************************
	 * 抽烟图片资源：
	 * Gallery 同样是创建一个自定义的 Adapter（SmokeImageAdapter），创建
	 * Gallery 中所需要显示的图片数据。
	 **********************************/
	public class SmokeImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		/**
		 * Same layout as the suppress list but with 21 entries, so smoked counts run from 0 to 20.
		 */
		private Integer[] mImageIds = { R.drawable.adapter_gallery_shap,
				R.drawable.abc_adapter_gallery_shap,
				R.drawable.adb_adapter_gallery_shap,
				R.drawable.aeb_adapter_gallery_shap,
				R.drawable.afb_adapter_gallery_shap,
				R.drawable.agb_adapter_gallery_shap,
				R.drawable.ahb_adapter_gallery_shap,
				R.drawable.arb_adapter_gallery_shap,
				R.drawable.ajb_adapter_gallery_shap,
				R.drawable.akb_adapter_gallery_shap,
				R.drawable.alb_adapter_gallery_shap,
				R.drawable.aqb_adapter_gallery_shap,
				R.drawable.awb_adapter_gallery_shap,
				R.drawable.atb_adapter_gallery_shap,
				R.drawable.ayb_adapter_gallery_shap,
				R.drawable.aub_adapter_gallery_shap,
				R.drawable.aib_adapter_gallery_shap,
				R.drawable.aob_adapter_gallery_shap,
				R.drawable.apb_adapter_gallery_shap,
				R.drawable.azb_adapter_gallery_shap,
				R.drawable.axb_adapter_gallery_shap };

		public SmokeImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds each view the same way as SuppressImageAdapter.getView: a new ImageView per call,
		 * keyed by the drawable id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(mImageIds[position]);
			iv.setId(mImageIds[position]);
			iv.setLayoutParams(new Gallery.LayoutParams(250, 130));
			iv.setPadding(60, 0, 60, 0);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// 为iv设置背景
			iv.setBackgroundResource(mGalleryItemBackground);
			return iv;
		}
	}

	/**
	 * Starts the analytics page and session for mPageName and resumes the push service; onPause
	 * undoes each of these calls.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
	}

	/**
	 * Pushes the activity onto the shared ActivityStack on every start, including each return from
	 * the stopped state.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
	}

	/**
	 * Error toast used by both handlers when a request returns null.
	 */
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}

	/**
	 * Must run after setContentView, since it looks up every view by id, wires the click listeners
	 * and starts the web page load.
	 */
	public void initView() {
		REPORT = getIntent().getIntExtra("REPORT", 0);
		btn_sure_fill = (Button) findViewById(R.id.btn_sure_fill);
		img_tbn_close = (ImageView) findViewById(R.id.img_tbn_close);
		rel_dialog = (RelativeLayout) findViewById(R.id.rel_dialog);
		btn_text_filldata = (TextView) findViewById(R.id.btn_text_filldata);
		webView_smoke_record = (WebView) findViewById(R.id.webView_smoke_record);

		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		txt_curr_time = (TextView) findViewById(R.id.txt_curr_time);
		txt_stop_day = (TextView) findViewById(R.id.txt_stop_day);
		tv_suppress_num = (TextView) findViewById(R.id.tv_suppress_num);
		tv_smorke_num = (TextView) findViewById(R.id.tv_smorke_num);
		loading_over = (RelativeLayout) findViewById(R.id.loading_over);
		

		// 监听事件
		btn_sure_fill.setOnClickListener(this);
		img_tbn_close.setOnClickListener(this);
		btn_text_filldata.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		//当前时间
		String NowCurrentTime = ToolUtils.GetCurrentTime();
		System.out.println("获取当前时间====="+NowCurrentTime);
		txt_curr_time.setText(NowCurrentTime);
		create_time = SaveUserInfo.getRegistTime(getApplicationContext());
		// Adds one so that a difference of zero days reads as day 1; a difference of 4 shows "戒烟第
		// 5 天".
		diffDay = ToolUtils.getDiffDay(create_time, getApplicationContext())+1;
		txt_title.setText(getResources().getString(R.string.smoke_recoder));
		
		Log.i("今日已抽==============",SaveUserInfo
				.getTodaySmokeNum(getApplicationContext())+"");

		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		
		// Passes user_id and encryption_key to the record page as query parameters, in the form
		// base?user_id=...&encryption_key=....
		String reportURL = ServerCommand.LB_SMOKE_RECODE + "?user_id="
				+ user_id+"&"+"encryption_key=" + encryption_key;
		
		// 获取WebView--设置
		WebSettings settings = webView_smoke_record.getSettings();
		// Turns on JavaScript, DOM storage, the web database and the app cache, with the database
		// and cache files kept in the app's private "database" and "cache" directories.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true); // 开启DOM缓存关闭的话H5自身的一些操作是无效的
		settings.setDatabaseEnabled(true); // 开启数据库缓存
		String dbPath = getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dbPath);
		settings.setAppCacheEnabled(true); // 设置有效的浏览器缓存加快浏览速度
		String appCaceDir = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCaceDir);

		// 获取url
		webView_smoke_record.loadUrl(reportURL);
		// loadUrl returns at once and loading continues later on the UI thread, so the client set
		// here still gets this page's error and finish callbacks.
		webView_smoke_record.setWebViewClient(webClient);
	}

	/** 显示错误页 */
	protected void showErrorPage() {
		// Hides the fill dialog, then removes children from the WebView's parent until only its
		// last child remains, and puts the error view in front of it at index 0 with MATCH_PARENT
		// size.
		rel_dialog.setVisibility(View.GONE);
		RelativeLayout webParentView = (RelativeLayout) webView_smoke_record
				.getParent();

		initErrorPage(); // 初始化自定义错误页
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webParentView.addView(mErrorView, 0, lp);
		mIsErrorPage = true;
	}

	/** 隐藏错误页 */
	protected void hideErrorPage() {
		// Removes every child of the WebView's parent except the last one, which drops the error
		// view that showErrorPage inserted at index 0.
		LinearLayout webParentView = (LinearLayout) webView_smoke_record
				.getParent();
		mIsErrorPage = false;

		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	/** 初始化自定义错误页 */
	protected void initErrorPage() {
		// Inflates the error layout only once, so repeated errors reuse the same view instance.
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.activity_url_error, null);
		}
	}

	WebViewClient webClient = new WebViewClient() {

		// Any load error replaces the page area with the error view.
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The loading overlay is hidden as soon as the page finishes, whatever the REPORT
			// value.
			loading_over.setVisibility(View.GONE);
			if(REPORT==0){
				rel_dialog.setVisibility(View.GONE);
			}else if(REPORT==1){
				// The quit day and today's counts, as the button fills them.
				txt_stop_day.setText("戒烟第\t"+diffDay+"\t天");
				tv_suppress_num.setText("今日已压制\t"+SaveUserInfo.getSuppressNum(getApplicationContext())+"\t支");
				tv_smorke_num.setText("今日已抽烟\t"+SaveUserInfo.getMyNum(getApplicationContext())+"\t支");
				rel_dialog.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * 功能：
	 * 创建PopupWindow
	 */
	public void createPopUp(){
		 // Inflates layout_upload with a null root. The window is anchored on the activity's
		 // content view, so it can only be shown while the activity still has a window.
		 LayoutInflater inflate = LayoutInflater.from(getApplicationContext()); 
		 View parent = this.findViewById(android.R.id.content);
		 popupUI = inflate.inflate(R.layout.layout_upload,null);  
		//弹出框
		popup = new PopupWindow(
				popupUI, BLApplication.getWindowSize().x,
				 BLApplication.getWindowSize().y);
		// The popup is sized to the x and y from BLApplication.getWindowSize() and centred on the
		// content view.
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	 }
	
	@Override
	public void onClick(View v) {
		// Routes clicks by view id: back finishes the screen, the record text opens the fill
		// dialog, the close icon hides the dialog and the confirm button uploads.
		switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
			case R.id.btn_text_filldata:
				// Logs an analytics event with the nickname and user id. It then fills the dialog
				// with the day number and with today's suppressed and smoked counts read from
				// SaveUserInfo, and shows it.
				HashMap<String, String> map1 = new HashMap<String, String>();
		        map1.put("NickName", "用户昵称："+SaveUserInfo.getNickName(this));
		        map1.put("UserID", "用户ID："+SaveUserInfo.getUserId(this));
		        MobclickAgent.onEvent(this, "JIEYANJILU_BT", map1);
				txt_stop_day.setText("戒烟第\t"+diffDay+"\t天");
				tv_suppress_num.setText("今日已压制\t"+SaveUserInfo.getSuppressNum(getApplicationContext())+"\t支");
				tv_smorke_num.setText("今日已抽烟\t"+SaveUserInfo.getMyNum(getApplicationContext())+"\t支");
				SaveUserInfo.getMyNum(getApplicationContext());
				rel_dialog.setVisibility(View.VISIBLE);
				break;
			case R.id.img_tbn_close:
				rel_dialog.setVisibility(View.GONE);
				break;
			case R.id.btn_sure_fill:
				HashMap<String, String> map = new HashMap<String, String>();
		        map.put("NickName", "用户昵称："+SaveUserInfo.getNickName(this));
		        map.put("UserID", "用户ID："+SaveUserInfo.getUserId(this));
		        MobclickAgent.onEvent(this, "JIEYANJILU_BTYZ", map);
				// Without a network, an alert is shown and neither the popup nor the upload thread
				// is started.
				if (!ToolUtils.checkNet(this)) {
					ToolUtils.alertDialog(this);
					return;
				}
				// The popup is created before the thread starts, so MyHandler has a popup to
				// dismiss when the reply arrives.
				createPopUp();
				thread = new MyThread();
				thread.start();
				break;
            default:
                break;
		}
	}

	private class MyThread extends Thread {
		@Override
		public void run() {
			// A plain Thread has no looper, so myLooper returns null here and the handler is bound
			// to the main looper; handleMessage then runs on the UI thread, where it may change
			// views.
			Looper curLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curLooper == null) {
				mHandler = new MyHandler(mainLooper);
			} else {
				mHandler = new MyHandler(curLooper);
			}
			// 需要上传的信息
			String dataString = "user_id="
					+ SaveUserInfo.getUserId(getApplicationContext())
					+ "&suppress_count="+suppress_count+"&"
					+ "smoked_count="
					+ Smoke_count+"&"
					+ "encryption_key=" + encryption_key
					+ "&app_version_code="
					+ String.valueOf(ToolUtils.getAppVersionCode(getApplicationContext()))
					+ "&app_type=1";
			// Sends a form string such as
			// user_id=..&suppress_count=3&smoked_count=0&encryption_key=..&app_version_code=..&app_type=1
			// to the supplement endpoint. A null result is passed on unchanged, and MyHandler
			// treats it as a failure.
			Object data = MklHttpClient
					.getUrl("/user/signForSupplement?",
							dataString);
			mHandler.removeMessages(0);
			// Wraps the result as the obj of a what-0 message, so the handler receives it on its
			// own looper.
			Message m = mHandler.obtainMessage(0, data);
			mHandler.sendMessage(m);
		}
	}

	/**
	 * These hold the most recent upload thread and the handler it created; each confirm press
	 * replaces both.
	 */
	Thread thread;
	MyHandler mHandler = null;

	private class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		/**
		 * When a reply arrives, it is parsed as FillDataS2C, its msginfo is shown as a toast, and
		 * BLApplication.challengeBoo is set before the user info is refreshed.
		 */
		@Override
		public void handleMessage(Message msg) {
			// A null obj means the request gave no reply. In that case the popup is closed, the
			// error toast is shown and nothing is parsed.
			if (msg.obj == null) {
				popup.dismiss();
				showDialog();
			} else {
				FillDataS2C response = JSON.parseObject(msg.obj.toString(),
						FillDataS2C.class);
				Log.i("msg=======", response.msg + "");
				Log.i("msg=======", response.msginfo);
				DisplayUtil.showToast(response.msginfo,
						getApplicationContext());
				// 更新用户数据
				BLApplication.challengeBoo = true;
				popup.dismiss();
				rel_dialog.setVisibility(View.GONE);
				webView_smoke_record.setVisibility(View.VISIBLE);
				// If the network has dropped in the meantime, an alert is shown and the refresh is
				// skipped, leaving the popup closed.
				if (!ToolUtils.checkNet(getApplicationContext())) {
					ToolUtils.alertDialog(getApplicationContext());
					return;
				}
				// A screen closed while the upload ran has no window left to show a popup on.
				if (!isFinishing()) {
					createPopUp();
				}
				// The refresh thread's handler dismisses the popup once the new user info arrives.
				updateUserDateThread = new UpdateUserDateThread();
				updateUserDateThread.start();
			}
		}
	};

	// 更新用户数据
	Thread updateUserDateThread;
	UpdateUserDateHandler updateUserDateHandler = null;

	/**
	 * Handles the refreshed user info, closing the popup, and on success the dialog too.
	 */
	private class UpdateUserDateHandler extends Handler {
		public UpdateUserDateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				popup.dismiss();
				showDialog();
			} else {
				// Parses the reply as LoginMsgS2C and stores it through SaveUserInfo, then hides
				// the dialog and shows the web page.
				LoginMsgS2C response = JSON.parseObject(msg.obj.toString(),
						LoginMsgS2C.class);
				Log.i("msg=======", response.msg + "");
				Log.i("msg=======", response.msginfo);
				popup.dismiss();
				SaveUserInfo.saveUserInfo(getApplicationContext(), response);
				rel_dialog.setVisibility(View.GONE);
				webView_smoke_record.setVisibility(View.VISIBLE);
			}
		}
	};

	// 获取最新用户数据
	private class UpdateUserDateThread extends Thread {
		@Override
		public void run() {
			// Same looper choice as MyThread: this thread has no looper, so the reply is handled
			// on the main thread.
			Looper curLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curLooper == null) {
				updateUserDateHandler = new UpdateUserDateHandler(mainLooper);
			} else {
				updateUserDateHandler = new UpdateUserDateHandler(curLooper);
			}
			// Uses the user_id and encryption_key fields set in initView; the call blocks only
			// this worker thread, not the UI.
			Object obj = updateUserData(encryption_key, user_id);
			updateUserDateHandler.removeMessages(0);

			Message m = updateUserDateHandler.obtainMessage(0, obj);
			updateUserDateHandler.sendMessage(m);
		}
	}

	/**
	 * 获取更新用户数据序列化数据
	 */
	Object updateUserData(String encryption_key, String user_id) {
		// Returns the LBDataManager result unchanged; a null result makes UpdateUserDateHandler
		// show the error toast.
		return LBDataManager.updateUserInfo(encryption_key, user_id);
	};

}
