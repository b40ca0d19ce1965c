/*
 * Builds a Weibo share screen whose layout and shared content depend on the static
 * BLApplication.ShareTyple value, then sends a combined text, image and webpage message to Weibo.
 * onCreate registers the share API and configures the image loader before initViews reads the
 * stored user id and key, picks which panel is shown and computes targetUrl. sendMultiMessage
 * later reads that targetUrl, and ShareTyple through getWebpageObj. A share starts from one of the
 * buttons, from the page's JavaScript through the "pk" bridge, or at once in onCreate when
 * ShareTyple is 4. Weibo reports back through onNewIntent into onResponse, which for type 4 resets
 * ShareTyple and closes the activity.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.ServerCommand;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博分享界面，通过微博客户端或Web进行分享。
 *
 * @see {@link Activity}
 */
public class WeiBoShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
	
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = null;

    /**
     * Filled by jsfunctionUrlFtype from the second '|'-separated field of the page's share data.
     */
    private String summary;
    WebView	webView_pkshare;
    private String user_id;
    String encryption_key;

    private ImageView mImageView;

    private CircularImage img_photo_id;
    ImageView imageView3;
    Button			share_to_pk_btn;
    private RelativeLayout relMain;
    private RelativeLayout relVecatical;
    private RelativeLayout relPkshare;
    private TextView tv_health_scroe;
    private TextView tv_vacitcal_num;
    private TextView tv_stop_smoke_day;
    private TextView tv_nickname;
    private TextView tv_precent;
    private TextView challenge_vital_score;
    private TextView tv_precent_challage;
    /**
     * Obtained from ImageCache in onCreate.
     */
    private LruCache<String, Bitmap>  lruCache;
    /**
     * Total quit days read in initViews; appears in the type 2 webpage title.
     */
    int diffDay = 0;
    
    private String 		title = null;
    private String		imageUrl = null;
    /**
     * Set by initViews for the current share type and sent as the webpage object's actionUrl.
     */
    private String 		targetUrl = null;
    String create_time ;
    String storyTitle;
    
    private static final String TAG = "WBShareActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wachart_share);
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        lruCache = ImageCache.GetLruCache(getApplicationContext());
		// The ImageLoader singleton must be initialised here, before initViews calls displayImage
		// for the profile photo.
		configImageLoader();

        // 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
        // NOTE：请务必提前注册，即界面初始化的时候或是应用程序初始化时，进行注册
        mWeiboShareAPI.registerApp();
          
    	// Must run before any share, because it sets user_id, encryption_key and targetUrl, which
    	// the message builders read.
    	initViews();

        // When the activity is recreated, the launching intent may carry Weibo's result, so it is
        // handed to onResponse as well.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // Type 4 hides all three panels and shares straight away; without a network it only shows
        // the alert and the activity stays open.
        if(BLApplication.ShareTyple==4){
        	relVecatical.setVisibility(View.INVISIBLE);
        	relMain.setVisibility(View.INVISIBLE);
        	relPkshare.setVisibility(View.INVISIBLE);
        	if(!ToolUtils.checkNet(getApplicationContext())){
				ToolUtils.alertDialog(getApplicationContext());
			}else{
		        sendMultiMessage();
			}
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // from Weibo
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    // IWeiboHandler.Response 接口的实现类应该实现该方法，并在此方法中处理分享回调信息。
    // 当用户从微博发起分享后，无论成功还是失败，都会回调该接口。微博客户端会传递相应的状态码给第三方，注意：对于该状态码，微博客户端仅提供当次分享调用的状态反馈。
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 match the success, cancel and failure toasts; any other code is
        // ignored. For type 4, success sets ShareTyple to -1 while cancel or failure set it to 0,
        // and all three close the activity.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, getResources().getString(R.string.weibosdk_demo_toast_share_success), Toast.LENGTH_LONG).show();
                if(BLApplication.ShareTyple==4){
           		 BLApplication.ShareTyple=-1;
                finish();
                }
                break;
            case 1:
                Toast.makeText(this, getResources().getString(R.string.weibosdk_demo_toast_share_canceled), Toast.LENGTH_LONG).show();
                if(BLApplication.ShareTyple==4){
               		 BLApplication.ShareTyple=0;
                    finish();
                    }
                break;
            case 2:
                Toast.makeText(this, 
                		getResources().getString(R.string.weibosdk_demo_toast_share_failed) + "错误信息： " + baseResp.errMsg, 
                        Toast.LENGTH_LONG).show();
                if(BLApplication.ShareTyple==4){
               		 BLApplication.ShareTyple=0;
                    finish();
                    }
                break;
        }
    }

	@Override
	public void onClick(View v) {
		// All three buttons do the same thing, a network check and then sendMultiMessage; what
		// gets shared depends only on ShareTyple and targetUrl.
		switch (v.getId()) {
		case R.id.share_to_pk_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) {
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}
			sendMultiMessage();
			break;
		case R.id.share_to_main_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) {
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}
			sendMultiMessage();
			break;
		case R.id.share_to_vacital_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) {
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}
			sendMultiMessage();
			break;
		default:
			break;
		}
	}

    /**
     * @see {@link Activity#onCreate}
     */
    private void initViews() {
    	// The stored user id is Base64-encoded and is decoded here before it is placed into URLs.
    	user_id = ToolUtils.getFromBASE64(SaveUserInfo.getUserId( getApplicationContext()));
    	encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
    	diffDay = SaveUserInfo.getSumQuitSmoke(getApplicationContext());
        mImageView = (ImageView) findViewById(R.id.img_weibo_share);
        
    	findViewById(R.id.share_to_main_btn).setOnClickListener(this);
    	findViewById(R.id.share_to_vacital_btn).setOnClickListener(this);
    	findViewById(R.id.share_to_pk_btn).setOnClickListener(this);
    	share_to_pk_btn = (Button) findViewById(R.id.share_to_pk_btn);
    	imageView3 = (ImageView) findViewById(R.id.imageView3);
    	img_photo_id = (CircularImage) findViewById(R.id.img_photo_id);
    	
    	relMain = (RelativeLayout)findViewById(R.id.rel_main);
    	relVecatical = (RelativeLayout)findViewById(R.id.rel_vecatical);
    	relPkshare = (RelativeLayout) findViewById(R.id.rel_pkshare);
    	
    	webView_pkshare = (WebView) findViewById(R.id.webView_pkshare) ;
    	
    	// Type 1 shows the vital-capacity panel, type 2 the ranking web page, and any other value
    	// the web-view panel without the pk button.
    	if(BLApplication.ShareTyple==1){
    		//肺活量分享画面
        	relMain.setVisibility(View.GONE);
        	relVecatical.setVisibility(View.VISIBLE);
        	relPkshare.setVisibility(View.GONE);
        	
        	tv_precent_challage=(TextView) findViewById(R.id.tv_precent_challage);
    		challenge_vital_score=(TextView) findViewById(R.id.challenge_vital_score);
    		tv_vacitcal_num=(TextView) findViewById(R.id.tv_vacitcal_num);
        	int descriptNum = ToolUtils.getDescriptTwoNum(BLApplication.discription);
			// Values below 65 are shown as their complement: 40 shows "60%", while 70 shows "70%".
			if (descriptNum<65) {
				tv_precent_challage.setText((100-descriptNum)+"%");
			}else {
				tv_precent_challage.setText(descriptNum+"%");
			}
			challenge_vital_score.setText(BLApplication.vital_score);
			// vital_score must be an integer string or Integer.valueOf throws
			// NumberFormatException; for example "12" displays 960.
			int vital_legth = Integer.valueOf(BLApplication.vital_score)*80;
			tv_vacitcal_num.setText(String.valueOf(vital_legth));
    	}else if(BLApplication.ShareTyple==2){
    		//控烟PK总榜画面
        	relMain.setVisibility(View.GONE);
        	relVecatical.setVisibility(View.GONE);
        	relPkshare.setVisibility(View.VISIBLE);
    		
        	initWebview();
        	
    	}else{
    		//主画面
    		//初始化数据
    	    targetUrl = ServerCommand.LB_PKSHARE_PK
    	    		+"user_id="+user_id+"&"
    	    		+"encryption_key="+encryption_key+"&"
    	    		+ "typeId="+BLApplication.ShareTypleID;
    	    
    		// The stored photo URL is loaded when firstPhotoImage is false and the URL is
    		// non-empty; otherwise an empty created-photo value gives the placeholder with corners
    		// rounded at radius 10, and anything else still loads the stored URL.
    		if(!BLApplication.firstPhotoImage&&!SaveUserInfo.getPhotoImage(getApplicationContext()).equals("")){
    			ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(getApplicationContext()),img_photo_id);
    		}else{
    			if(SaveUserInfo.getPhotoImageCreate(getApplicationContext()).equals("")){
    				BitmapDrawable bdmap=(BitmapDrawable) getResources().getDrawable(R.drawable.photo_placeholder_small);
					Bitmap bitmap =bdmap.getBitmap();
    				BitmapDrawable bitmapDrawable = new BitmapDrawable(ToolUtils.toRoundCorner(bitmap, 10));
    				img_photo_id.setBackgroundDrawable(bitmapDrawable);
    			}else{
    				ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(getApplicationContext()),img_photo_id);
    			}
    		}
    		
    		
    		// initWebview only loads a page for types 2 and 3, so for other values in this branch
    		// the web view stays empty.
    		imageView3.setVisibility(View.GONE);
    		share_to_pk_btn.setVisibility(View.GONE);
    		relMain.setVisibility(View.GONE);
        	relVecatical.setVisibility(View.GONE);
        	relPkshare.setVisibility(View.VISIBLE);
        	initWebview();
    	}
    	
		// Overrides targetUrl for types 1 to 4; any other value keeps the URL built in the branch
		// above.
		if(BLApplication.ShareTyple==1){
			targetUrl = ServerCommand.LB_SHARE_VITALCAPACITY
					+"user_id="+user_id;
			//肺活量分享
		}else if(BLApplication.ShareTyple==2){
			//控烟排行总榜
			targetUrl = ServerCommand.LB_PKSHARE
					+"user_id="+user_id;
		}else  if(BLApplication.ShareTyple==3){
			//个人PK排行榜
			targetUrl = ServerCommand.LB_PKSHARE_PK
				    		+"user_id="+user_id+"&"
				    		+"encryption_key="+encryption_key+"&"
				    		+ "typeId="+BLApplication.ShareTypleID;
		}else if(BLApplication.ShareTyple==4){
			//控烟故事
			targetUrl = getIntent().getStringExtra("targeUrl");
		}
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 同时分享文本、图片以及网页。
     * */
    private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text, image and webpage parts are built fresh on every send, so they reflect the current
        // ShareTyple and targetUrl.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
       weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The cached token is passed with the request; an empty string is sent when none is
        // stored.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
            
            @Override
            public void onWeiboException( WeiboException arg0 ) {
            }
            
            @Override
            public void onComplete( Bundle bundle ) {
                // A token returned after authorisation is parsed from the bundle and saved through
                // AccessTokenKeeper, so later sends read it at the step above.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 获取分享文本。
     *
     * @return 分享文本。
     */
    private String getSharedText() {
		String text ="test";
		String descrition="descrition";

		// text contains no format specifiers, so String.format ignores the two extra arguments and
		// returns the text itself.
		return String.format(text, descrition, targetUrl);
	}
    
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }
    
    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The image is always the launcher icon bitmap, whatever the share type.
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher));
		imageObject.setImageObject(bitmapDrawable.getBitmap());
        return imageObject;
    }
    
    private WebpageObject getWebpageObj() {
    	
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID from the SDK's Utility identifies each webpage object.
        mediaObject.identify = Utility.generateGUID();
        
		// Title and description follow ShareTyple; for any value outside 1 to 4 both are left
		// unset.
		if(BLApplication.ShareTyple==1){
			  mediaObject.title = "我在肺活量测试中得了"+BLApplication.vital_score+"分！";
		        mediaObject.description = "刚刚与外星人肺活量比赛中我战绩显赫，你也来试一下。";
			//肺活量分享
		}else if(BLApplication.ShareTyple==2){
			 mediaObject.title = "我已经成功戒烟"+diffDay+"天，默默超越了你！";
		     mediaObject.description = "在这段戒烟日子里，有蓝白戒烟倍伴，再也不孤单了呢。";
		}else  if(BLApplication.ShareTyple==3){
			 mediaObject.title = "我的烟民身体健康指数"+SaveUserInfo.getHealth(getApplicationContext())+"分！";
		     mediaObject.description = "自从用了蓝白戒烟后肺不咳了、咽不疼了、胸不闷了，你也来试一下。";
		}else if(BLApplication.ShareTyple==4){
			//控烟故事分享
			mediaObject.title = getIntent().getStringExtra("title");
			mediaObject.description = "蓝白戒烟故事";
		}
        
        
        mediaObject.setThumbImage(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
        // Links the shared card to the URL that initViews chose for this share type.
        mediaObject.actionUrl = targetUrl;
        mediaObject.defaultText = "Webpage 默认文案";

        return mediaObject;
    }

    
    void initWebview(){

		// JavaScript must be enabled so the loaded page can call jsfunctionUrlFtype through the
		// bridge.
		webView_pkshare.getSettings().setJavaScriptEnabled(true);
		webView_pkshare.getSettings().setSupportZoom(true);
		webView_pkshare.getSettings().setBuiltInZoomControls(true);

		// Exposes this activity to page scripts under the name "pk"; only methods marked with
		// @JavascriptInterface can be called from the page.
		webView_pkshare.addJavascriptInterface(this,"pk");
	// Type 3 loads LB_PKSHARE with the encryption key and typeId, while type 2 loads it with
	// user_id only.
	if(BLApplication.ShareTyple==3){
	webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE
			+"user_id="+user_id+"&"
			+"encryption_key="+encryption_key+"&"
			+ "typeId="+BLApplication.ShareTypleID);
	}else 	if(BLApplication.ShareTyple==2){
		webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE
				+"user_id="+user_id);
		}
	}
    
    // 供网页调用的微博分享接口：
    @JavascriptInterface
	public void jsfunctionUrlFtype(String shareData,int PKINT) {
    	shareData.split("\\|");
    	title = shareData.split("\\|")[0];// 获取分享标题
    	summary = shareData.split("\\|")[1];// 获取分享内容
    	imageUrl = shareData.split("\\|")[2];// 获取分享图片
    	// Checks the network before sending, just as the button handler does.
    	if(!ToolUtils.checkNet(getApplicationContext())){
			ToolUtils.alertDialog(getApplicationContext());
			return;
		}
        sendMultiMessage();
	}
    
    /**
     * Sets stub, empty-URI and error images and enables memory and disc caching for every
     * displayImage call.
     */
    private void configImageLoader() {
		// 初始化ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Lowers loader thread priority, keeps one size per image in memory, names disc files by
		// MD5 and processes requests LIFO, so the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Applies the configuration to the shared singleton that initViews uses.
		ImageLoader.getInstance().init(config);

	}
     
}
