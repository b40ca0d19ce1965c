/*
 * Shows a community web page (post detail, feedback detail, experience help or a banner link) in a
 * WebView and lets that page upload an image from the gallery or the camera. onCreate builds the
 * page URL from the "id" and "type" extras plus the stored user id and encryption key, and
 * setWebView configures the WebView and loads that URL. When the page asks for a file, the chrome
 * client keeps the page's ValueCallback in mUploadMessage and shows rel_dialog, whose buttons
 * start the gallery or the camera. onActivityResult sends camera shots through CropImageActivity,
 * then hands a Uri back to the callback, or null on cancel, and clears it. Load errors replace the
 * web content with an inflated error layout.
 */
package com.example.lbquitsmoke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CropImageActivity;
import com.example.lbquitsmoke.net.ServerCommand;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

/**
 * 帖子详情
 *
 */
@SuppressLint("JavascriptInterface")
public class CommunityDetailActivity extends Activity {

	WebView webViewTree;
	RelativeLayout loading_over;
	RelativeLayout rel_dialog;
	ImageView btn_back;
	Button btn_GoToImg;
	Button btn_GoToPhone;
	Button btn_cancel;
	ActivityStack activityStack;
	TextView tree;
	/**
	 * Analytics page name; onCreate overwrites it for each type before onResume reports it.
	 */
	private String mPageName = "HYSQActivity";
	private String url = "http://10.6.4.190:8090/lb/image/modifyImg";
	/**
	 * Static, so the values from the latest onCreate are shared by every instance of this
	 * activity.
	 */
	private static String user_id;
	private static String encryption_key;
	private View mErrorView;
	// 表明当前加载的页面是否为错误页面。
	boolean mIsErrorPage;

	private WebSettings mWebSettings;
	private Context mContext;
	private LruCache<String, Bitmap> lruCache;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_tree);
		mContext = this;
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		btn_back = (ImageView) findViewById(R.id.btn_back);
		webViewTree = (WebView) findViewById(R.id.webViewTree);
		loading_over = (RelativeLayout) findViewById(R.id.loading_over);
		rel_dialog = (RelativeLayout)findViewById(R.id.rel_dialog);
		btn_GoToImg = (Button)findViewById(R.id.btn_GoToImg);
		btn_GoToPhone =(Button)findViewById(R.id.btn_GoToPhone);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		tree = (TextView)findViewById(R.id.tree);
		//获取传过来带的 不同的id
		String ids = getIntent().getStringExtra("id");
		//获取传过来的类型
		String type = getIntent().getStringExtra("type");
		String urlCommunityDetail = null;
		//根据类型拼接不同界面的地址
		if (!ids.equals("")) {
			if(type.equals("community")){
					urlCommunityDetail = ServerCommand.LB_ARTICLE_DETAIL
							+ "id="+ids+"&" 
							+"userId="+ user_id + "&"
		            		+ "encryption_key=" + encryption_key ;
					tree.setText("贴子详情");
					mPageName = "TZXQActivity";
			}else if(type.equals("feedback")){
					urlCommunityDetail = ServerCommand.LB_FEEDBACK_DETAIL 
							+ "id="+ids+"&" 
							+"userId="+ user_id + "&"
		            		+ "encryption_key=" + encryption_key ;
					tree.setText("反馈详情");
					mPageName = "FKXQActivity";
			}else if(type.equals("shit")){
				urlCommunityDetail = ServerCommand.LB_TEASTE_LIST 
						+ SaveUserInfo.getUserId(getApplicationContext()) +"&"
	            		+ "ridiculeTopicId=" + ids +"&" 
	            		+ "encryption_key=" + encryption_key;
				tree.setText("吐嘈详情");
				mPageName = "TCXQActivity";
			}else if(type.equals("experience")){
				urlCommunityDetail = ServerCommand.LB_USERCENTER_SCROE 
						+ "encryption_key=" + encryption_key;
				tree.setText("如何获取经验");
				mPageName = "GERENRHHQJY";
			}else if(type.equals("communityBanner")){
				// For banners the id extra is itself the base URL, so only the userId and key
				// parameters are appended to it.
				urlCommunityDetail = ids+"&"
						+"userId="+ user_id + "&"
						+ "encryption_key=" + encryption_key ;
				tree.setText("贴子详情");
				mPageName = "TZXQActivity";
			}
			
			setWebView(urlCommunityDetail);
		
		}
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		// Hidden each time the screen starts; it becomes visible only when the page requests a
		// file through changeHeadImg.
		rel_dialog.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Lets the page run its own jscallbynativewithparam handler before the activity
				// closes.
				webViewTree.loadUrl("javascript:jscallbynativewithparam()");
				finish();
			}
		});
		
		btn_GoToImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The gallery is started with FLAG_MODIFY_FINISH, so the picked image's Uri goes
				// straight to the page callback without passing through the crop screen.
				rel_dialog.setVisibility(View.GONE);
				   //打开图库
			    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			    i.addCategory(Intent.CATEGORY_OPENABLE);
			    i.setType("image/*");
			    startActivityForResult(Intent.createChooser(i,"File Chooser"), FLAG_MODIFY_FINISH); // 打开图库
			}
		});
		btn_GoToPhone.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				rel_dialog.setVisibility(View.GONE);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						localTempImageFileName = "";
						// Timestamp-based name, for example time 123 gives "123headicon.png". It
						// is kept in the static localTempImageFileName because the camera writes
						// to this file and onActivityResult must rebuild the same path.
						localTempImageFileName = String.valueOf((new Date())
								.getTime())
								+ "headicon"
								+ ".png";

						File filePath = FILE_PIC_SCREENSHOT;
						// mkdirs creates every missing folder below external storage, so the
						// camera has a directory to write into.
						if (!filePath.exists()) {
							filePath.mkdirs();
						}

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						File f = new File(filePath, localTempImageFileName);

						Uri u = Uri.fromFile(f);

						intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);

						// EXTRA_OUTPUT makes the camera save the full image to this file instead
						// of returning only a thumbnail in the result Intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, FLAG_CHOOSE_PHONE);

					} catch (ActivityNotFoundException e) {
						ToolUtils.showToast(getApplicationContext(), "没有可用的相机");
						// Answering the page with null ends its pending file request so the input
						// can be used again.
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				}
				
			}
		});
		
		// A tap on the dimmed area outside the buttons counts as cancelling the page's file
		// request.
		rel_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_dialog.setVisibility(View.GONE);
				mUploadMessage.onReceiveValue(null);
	            mUploadMessage = null;
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_dialog.setVisibility(View.GONE);
				mUploadMessage.onReceiveValue(null);
	            mUploadMessage = null;
			}
		});


	}

	private void setWebView(String url) {
		// JavaScript, DOM storage and the database are enabled because the loaded pages rely on
		// scripts and the two JS bridges added below.
		WebSettings webSettings = webViewTree.getSettings();
		// 激活执行JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		// 设置不能进行缩放处理
		webSettings.setBuiltInZoomControls(false);

		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 加快页面平滑
		webSettings.setEnableSmoothTransition(true);

		// The app cache goes into the private "netCache" directory and is capped at 5 * 1024 *
		// 1024 = 5,242,880 bytes.
		String appCachePath = this.getApplicationContext().getDir("netCache",
				Context.MODE_PRIVATE).getAbsolutePath();
		// 开启Application缓存
		webSettings.setAppCacheEnabled(true);
		// 设置缓存路径
		webSettings.setAppCachePath(appCachePath);
		// 设置缓存大小
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		// 打开本地缓存提供JS调用
		webSettings.setDomStorageEnabled(true);
		// 开启数据库支持
		webSettings.setDatabaseEnabled(true);
		String dir = this.getDir("databases", Context.MODE_PRIVATE).getPath();
		// 设置数据库缓存路径
		webSettings.setDatabasePath(dir);

		// 设置WebViewClient 处理各种通知比如错误，处理页面的加载
		webViewTree.setWebViewClient(webClient);
		// 设置WebChromeClient
		webViewTree.setWebChromeClient(new MyWebClient());
		// Both clients are attached before loadUrl so errors and the finish event of the first
		// load are seen.
		webViewTree.loadUrl(url);
		
		webViewTree.addJavascriptInterface(jsCallJavaMethod, "InterfaceTest");
		// Exposes this activity to page scripts under the name "MyTest"; only methods marked
		// @JavascriptInterface, here javaFunction, can be called from the page.
		webViewTree.addJavascriptInterface(this, "MyTest");
	}
	JsCallJavaInterface jsCallJavaMethod;
	public interface JsCallJavaInterface {
		@JavascriptInterface
		void javaFunction();
	}
	/**
	 * Chrome client whose openFileChooser overloads are how the WebView reports a tapped file
	 * input on older platform versions.
	 */
	public class MyWebClient extends WebChromeClient {
		
	    /**
	     * All three overloads do the same thing: store the page's callback for onActivityResult
	     * and show the gallery/camera choice.
	     */
	    public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
	    	mUploadMessage = uploadMsg;
	    	changeHeadImg();
	    }
	    
	    public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ){
	    	
	    	mUploadMessage = uploadMsg;
	    	changeHeadImg();
	    }
	    
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {  
	    	
	    	mUploadMessage = uploadMsg;
	    	changeHeadImg();
	    }  
	    
	    
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage();
		}

		public void onPageFinished(WebView view, String url) {
			loading_over.setVisibility(View.GONE);
		}
	}

	public void changeHeadImg() {
		rel_dialog.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides the loading overlay once a page finishes and swaps in the error view when loading
	 * fails.
	 */
	WebViewClient webClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading_over.setVisibility(View.GONE);
		}
	};
	
	

	/**
	 * 显示加载错误时的页面
	 */
	protected void showErrorPage() {
		RelativeLayout webParentView = (RelativeLayout) webViewTree.getParent();

		initErrorPage();
		// Keeps only the parent's last child, then inserts the error view at index 0, so the
		// parent ends up with two children; for example children [a, b, c] become [error, c].
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webParentView.addView(mErrorView, 0, lp);
		mIsErrorPage = true;
	}

	/**
	 * 显示web页面
	 */
	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) webViewTree.getParent();
		mIsErrorPage = false;

		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	/**
	 * 初始化ErrorPage
	 */
	protected void initErrorPage() {
		// Inflated once and reused on later errors.
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.activity_url_error, null);
		}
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
	/**
	 * FLAG_CHOOSE_PHONE marks camera results and FLAG_MODIFY_FINISH marks gallery and crop
	 * results; onActivityResult dispatches on these codes.
	 */
	static private final int FLAG_CHOOSE_IMG = 5;
	static private final int FLAG_MODIFY_FINISH = 7;
	
		private static int CAMERA_REQUEST_CODE = 1;
		private static int GALLERY_REQUEST_CODE = 2;
		private static int CROP_REQUEST_CODE = 3;
		private static final int FLAG_CHOOSE_PHONE = 6;
		private String path;
		private final static int FILECHOOSER_RESULTCODE = 1; 

	 private ValueCallback<Uri> mUploadMessage;  
	
	 
	 /**
	  * Moves an image through the steps: a camera shot (FLAG_CHOOSE_PHONE) goes to
	  * CropImageActivity, and a result under FLAG_MODIFY_FINISH hands data.getData() to the page.
	  * Any non-OK result with a pending callback answers null.
	  */
	 public void onActivityResult( int requestCode, int resultCode,Intent data ) {  
		 
			if(requestCode==FLAG_CHOOSE_IMG && resultCode==RESULT_OK){  //打开相册后返回
				if (data != null) {
					
					Uri uri = data.getData();

					// A Uri with an authority is a content Uri, so the file path is read from the
					// MediaStore DATA column; otherwise the Uri's own path is used.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							Toast.makeText(getApplicationContext(), "\u037c\u01ac\u00fb\ufffd\u04b5\ufffd",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// 光标移动至开头 获取图片路径
						cursor.moveToFirst();
						path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						
						Log.i("InformationActivity", "path=" + path);
						
						Intent intent = new Intent(CommunityDetailActivity.this,
								CropImageActivity.class);
						intent.putExtra("path", path);
						intent.setData(uri);
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
						
					} else {
						Log.i("InformationActivity", "path=" + uri.getPath());
						Intent intent = new Intent(CommunityDetailActivity.this,
								CropImageActivity.class);
						intent.putExtra("path", uri.getPath());
						startActivityForResult(intent, FLAG_MODIFY_FINISH);

					}
				}
			}else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
				// Rebuilds the file the camera wrote, using the static name set before the capture
				// started.
				File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
				Intent intent = new Intent(CommunityDetailActivity.this,
						CropImageActivity.class);
				
				Uri u = Uri.fromFile(f);
				intent.putExtra("path", f.getAbsolutePath());

				intent.setData(u);
				// The page gets the cropped picture, once the crop comes back.
				startActivityForResult(intent, FLAG_MODIFY_FINISH);
			}else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
				if (data != null) {
					// Result from the gallery or the crop screen; the Uri carried in data is what
					// the page receives.
					path = data.getStringExtra("path");
					
					if (mUploadMessage != null) {
		                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
		                mUploadMessage.onReceiveValue(result);
		                mUploadMessage = null;
		            }  
				}
			}else if (resultCode != RESULT_OK && mUploadMessage != null) {
				// Gallery, camera or crop cancelled: the page's file input is answered too.
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
			
	    } 
	 
	public static final String IMAGE_PATH = "My_weixin";
	/**
	 * Evaluated once when the class loads, so every instance shares these directories.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	/**
	 * Static, so the name set before the camera starts is still available when its result arrives,
	 * even if this activity instance has been recreated in the same process.
	 */
	private static String localTempImageFileName = "";
	
	
	
	/**
	 * Called by page scripts as MyTest.javaFunction(message) and shows the message as a toast.
	 */
	@JavascriptInterface  
    public void javaFunction(final String message) {

        //子线程要显示一个消息框，所以要使用UI线程的handler，不然的话，会发生异常。  
        runOnUiThread(new Runnable() {  
          
            @Override  
            public void run() {  
                ToolUtils.showToast(getApplicationContext(), message);  
            }  
        });
		 

    } 
}
