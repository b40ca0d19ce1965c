/*
 * Shows a share screen for one of three shared results and sends a link to it through the WeChat
 * SDK. BLApplication.ShareTyple, which this code only reads, chooses the layout: 1 shows a
 * lung-capacity score, 2 shows a PK web page, and any other value shows the user's avatar plus the
 * PK page. initView builds the share URL from that same value, and every button, and the page's
 * JavaScript through jsfunctionUrlFtype, goes through wechatShare. onCreate must create the WeChat
 * API and configure the global ImageLoader before initView runs, because initView may already
 * display the avatar.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WachartShareActivity extends Activity {
	
	private IWXAPI wxApi;
	private LruCache<String, Bitmap> lruCache;
	int diffDay;
	private RelativeLayout relMain,relVecatical, relPkshare;
	private CircularImage img_photo_id;
	private TextView tv_nickname, tv_stop_smoke_day, tv_health_scroe,tv_defeat,tv_precent,tv_precent_challage;
	private TextView challenge_vital_score,tv_vacitcal_num;
	WebView webView_pkshare;
	private String shareURL,user_id;
	String encryption_key;
	String create_time;
	Button share_to_pk_btn ,share_to_vacital_btn,share_to_main_btn;
	ImageView imageView3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wachart_share);
		// The same app id string is passed to both calls; registering it lets sendReq reach the
		// installed WeChat client.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		lruCache = ImageCache.GetLruCache(getApplicationContext());
		// ImageLoader is a process-wide singleton, so this init must come before initView's
		// displayImage calls.
		configImageLoader();
		initView();
	}

	private void initView() {
		// The stored user id is Base64-decoded here, and the decoded value is what goes into every
		// share and page URL.
		user_id = ToolUtils.getFromBASE64(SaveUserInfo.getUserId(getApplicationContext()));
		diffDay = SaveUserInfo.getSumQuitSmoke(getApplicationContext());
		encryption_key=ToolUtils.getEncryptionKey(getApplicationContext());
		share_to_pk_btn=(Button)findViewById(R.id.share_to_pk_btn);
		relMain = (RelativeLayout) findViewById(R.id.rel_main);
		relVecatical= (RelativeLayout) findViewById(R.id.rel_vecatical);
		relPkshare= (RelativeLayout) findViewById(R.id.rel_pkshare);
		webView_pkshare=(WebView) findViewById(R.id.webView_pkshare);
		imageView3=(ImageView) findViewById(R.id.imageView3);
		img_photo_id=(CircularImage) findViewById(R.id.img_photo_id);

		//肺活量
		if(BLApplication.ShareTyple == 1){
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.VISIBLE);
			relPkshare.setVisibility(View.GONE);

			tv_precent_challage= (TextView) findViewById(R.id.tv_precent_challage);
			challenge_vital_score= (TextView) findViewById(R.id.challenge_vital_score);
			tv_vacitcal_num= (TextView) findViewById(R.id.tv_vacitcal_num);

			// The helper's integer result is shown with a percent sign appended.
			int discription=ToolUtils.getDescriptTwoNum(BLApplication.discription);
			tv_precent_challage.setText(discription+"%");
			challenge_vital_score.setText(BLApplication.vital_score);
			// The shown capacity is the score times 80, so a vital_score of "5" displays 400.
			// Integer.valueOf throws NumberFormatException if vital_score is not a plain integer.
			int capacity=Integer.valueOf(BLApplication.vital_score) * 80;
			tv_vacitcal_num.setText(String.valueOf(capacity));
		}
		//PK分享页
		else if(BLApplication.ShareTyple == 2){
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.VISIBLE);
			initWebview();
		}
		else{
			//显示头像
			if (!BLApplication.firstPhotoImage && !SaveUserInfo.getPhotoImage(getApplicationContext()).equals("")) {
				ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(getApplicationContext()), img_photo_id);
			} else if(SaveUserInfo.getPhotoImageCreate(getApplicationContext()).equals("")){
				BitmapDrawable bdmap = (BitmapDrawable) getResources().getDrawable(R.drawable.photo_placeholder_small);
				Bitmap bitmap = bdmap.getBitmap();
				BitmapDrawable d = new BitmapDrawable(ToolUtils.toRoundCorner(bitmap, 10));
				img_photo_id.setBackgroundDrawable(d);
			}else{
				ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(getApplicationContext()), img_photo_id);
			}
			
			// This branch hides the extra image and the PK button. INVISIBLE keeps the button's
			// space in the layout, where GONE would remove it.
			imageView3.setVisibility(View.GONE);
			share_to_pk_btn.setVisibility(View.INVISIBLE);
			//战PK分享页
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.VISIBLE);
			initWebview();
		}
		
		// The share link is assigned only for types 1, 2 and 3. Type 3 adds the encryption key and
		// ShareTypleID to the PK-specific endpoint.
		if(BLApplication.ShareTyple == 1){
			shareURL=ServerCommand.LB_SHARE_VITALCAPACITY + "user_id=" + user_id;
		}else if(BLApplication.ShareTyple == 2){
			shareURL=ServerCommand.LB_PKSHARE+ "user_id=" + user_id;
			}else if(BLApplication.ShareTyple == 3){
				shareURL=ServerCommand.LB_PKSHARE_PK+ "user_id=" + user_id+ "&"+"encryption_key="+encryption_key
						+"&typeId="+BLApplication.ShareTypleID;
			}
		
		share_to_vacital_btn=(Button) findViewById(R.id.share_to_vacital_btn);
		share_to_vacital_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNet(getApplicationContext())) {
				     ToolUtils.alertDialog(getApplicationContext());
				} else {
					// WachartTyple 1 maps to flag 0, which sends to a chat session. Any other
					// value maps to flag 1, which posts to the timeline. The other two button
					// listeners repeat this logic exactly.
					if (BLApplication.WachartTyple == 1) {
						wechatShare(0,"","");
					} else {
						wechatShare(1,"","");
					}
					// isShare is set right after sendReq is handed off, not when WeChat confirms
					// the share.
					BLApplication.isShare=true;
				}
				
			}
		});
		
		share_to_main_btn=(Button) findViewById(R.id.share_to_main_btn);
		share_to_main_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNet(getApplicationContext())) {
				     ToolUtils.alertDialog(getApplicationContext());
				} else {
					if (BLApplication.WachartTyple == 1) {
						wechatShare(0,"","");
					} else {
						wechatShare(1,"","");
					}
					BLApplication.isShare=true;
				}
			}
		});
		
		share_to_pk_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNet(getApplicationContext())) {
				     ToolUtils.alertDialog(getApplicationContext());
				} else {
					if (BLApplication.WachartTyple == 1) {
						wechatShare(0,"","");
					} else {
						wechatShare(1,"","");
					}
					BLApplication.isShare=true;
				}
			}
		});
	}
	
	//微信分享
	private void wechatShare(int flag,String title,String summary) {
		// The toast appears only when the API object exists and reports no WeChat install.
		// Otherwise the message is built and sent.
		if (wxApi != null && !wxApi.isWXAppInstalled()) {
			DisplayUtil.showToast("您还未安装微信客户端呢", getApplicationContext());
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			webpage.webpageUrl = shareURL;
			// Types 1 and 2 use fixed texts built from the score or the quit-day count. Type 3
			// uses the caller's title and summary. The buttons pass empty strings, which type 3
			// uses as they are.
			if(BLApplication.ShareTyple == 1){
				msg.title = "我在肺活量测试中得了"+BLApplication.vital_score+"分！";
				msg.description = "刚刚与外星人肺活量比赛中我战绩显赫，你也来试一下。";
			}else if(BLApplication.ShareTyple == 2){
				msg.title = "我已经成功戒烟"+diffDay+"天，默默超越了你！";
				msg.description = "在这段戒烟日子里，有蓝白戒烟倍伴，再也不孤单了呢。";
			}else if(BLApplication.ShareTyple == 3){
				msg.title = title;
				msg.description = summary;
			}
			// Every share uses the launcher icon as its thumbnail, whatever the type.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction tag for this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// WXSceneSession sends to a chat and WXSceneTimeline posts to the timeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);

		}
	}
	
	// 初始化图片缓存
	private void configImageLoader() {
		// These stub, empty-URI and error images are defaults for every displayImage call made
		// after this init, including the avatar load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// LIFO ordering loads the most recently requested images first. The MD5 generator names
		// the cached files on disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	void initWebview() {
		webView_pkshare.getSettings().setJavaScriptEnabled(true);
		webView_pkshare.getSettings().setSupportZoom(true);
		webView_pkshare.getSettings().setBuiltInZoomControls(true);
		// This exposes this activity to the page's JavaScript as the object "pk", so the page can
		// call jsfunctionUrlFtype.
		webView_pkshare.addJavascriptInterface(this, "pk");
		// Type 3 loads the PK page with the encryption key and type id, and type 2 loads it with
		// the user id only. For any other type, the WebView is set up but nothing is loaded.
		if(BLApplication.ShareTyple == 3){
			webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE+ "user_id=" + user_id+ "&"+"encryption_key="+encryption_key
					+"&typeId="+BLApplication.ShareTypleID);
		}else if(BLApplication.ShareTyple == 2){
			webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE+ "user_id=" + user_id);
		}
	}
	
	//分享来自于pk页面
	@JavascriptInterface
	public void jsfunctionUrlFtype(String shareInfo, int PKINT) {
		shareInfo.split("\\|");
		// shareInfo must contain at least three "|"-separated parts. For "A|B|C" the title is "A"
		// and the summary is "B". With fewer parts, indexing throws
		// ArrayIndexOutOfBoundsException.
		String title=shareInfo.split("\\|")[0];
		String summary=shareInfo.split("\\|")[1];
		String extra=shareInfo.split("\\|")[2];
		// The WebView calls this method from JavaScript on a thread other than the UI thread. From
		// here the method takes the same network check and chat-or-timeline choice as the buttons,
		// but passes the page's title and summary on.
		if (!ToolUtils.checkNet(getApplicationContext())) {
			ToolUtils.alertDialog(getApplicationContext());
		} else {
			if (BLApplication.WachartTyple == 1) {
				wechatShare(0,title,summary);
			} else {
				wechatShare(1,title,summary);
			}
			BLApplication.isShare=true;
		}
	}
}
