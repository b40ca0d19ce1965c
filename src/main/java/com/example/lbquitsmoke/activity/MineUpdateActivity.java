/*
 * Lets the user change their avatar and opens a separate editor for nickname and signature.
 * Tapping the photo row shows an in-layout chooser for the gallery or the camera. onActivityResult
 * turns the picked or captured image into a file path and sends it to CropImageActivity. When the
 * cropped path comes back, a chain alternates between background and UI threads: fetch an upload
 * token, upload the file, send the returned image key to the server, then store the new image URL
 * and local path. The fields path, encryption_key and popup carry state between these steps.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.activity.utils.UploadManagerUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.CropImageActivity;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.GetImageMsgS2C;
import com.example.lbquitsmoke.net.msg.user.GetImageTokenMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mine_update)
public class MineUpdateActivity extends Activity {

	ActivityStack activityStack;
	@ViewById(R.id.rel_nickname)
	RelativeLayout rel_nickname;
	@ViewById(R.id.rel_qianming)
	RelativeLayout rel_qianming;
	@ViewById(R.id.tv_username) 
	TextView tv_username;
	@ViewById(R.id.tv_signature) 
	TextView tv_signature;
	@ViewById(R.id.tv_title)
	TextView tv_title;
	@ViewById(R.id.img_photo_id)
	CircularImage img_photo_id;
	@ViewById(R.id.rel_photo) 
	RelativeLayout rel_photo;
	
	/**
	 * Chooser overlay with the gallery, camera and cancel buttons; it is looked up by hand in
	 * onStart rather than injected.
	 */
	RelativeLayout rel_dialog;
	Button btn_GoToImg,btn_GoToPhone,btn_cancel;
	private Context mContext;
	/**
	 * Page name sent to the analytics agent; onResume starts the page and onPause ends it.
	 */
	private final String mPageName = "XGZLActivity";
	
	private PopupWindow popup;
	private LruCache<String, Bitmap> lruCache;
	private View popupUI;
	
	String nickname;
	/**
	 * Sent with every server request; read again on each onStart.
	 */
	String encryption_key;
	/**
	 * First set to the gallery image's path, then replaced by the cropped file's path; the
	 * background upload and updatePhotoImage read whichever value was set last.
	 */
	private String path;
	private String url = "http://203.0.113.10:8090/lb/image/modifyImg";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		configImageLoader();
		rel_dialog = (RelativeLayout) findViewById(R.id.rel_dialog);
		btn_GoToImg = (Button) findViewById(R.id.btn_GoToImg);
		btn_GoToPhone = (Button) findViewById(R.id.btn_GoToPhone);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_title.setText("修改资料");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		// Hides the chooser on every resume, including the return from the gallery, camera or crop
		// screen.
		rel_dialog.setVisibility(View.INVISIBLE);
		tv_username.setText(SaveUserInfo.getNickName(getApplicationContext()));
		tv_signature.setText(SaveUserInfo.getSignature(getApplicationContext()));
		// Loads the saved remote avatar URL through the loader set up in configImageLoader.
		ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(getApplicationContext()), img_photo_id);
		btn_GoToImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_dialog.setVisibility(View.GONE);
				Intent intent = new Intent();
			     intent.setAction(Intent.ACTION_PICK);
			     intent.setType("image/*");
			     // The chosen image comes back to onActivityResult under FLAG_CHOOSE_IMG.
			     startActivityForResult(intent, FLAG_CHOOSE_IMG);
			}
		});
		
		btn_GoToPhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_dialog.setVisibility(View.GONE);
				// If external storage is not mounted, the click only hides the chooser and no
				// camera opens.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						localTempImageFileName = "";
						// A millisecond timestamp makes the name unique per shot; at time 1000 the
						// name is "1000headicon.png".
						localTempImageFileName = String.valueOf((new Date()).getTime())
								+ "headicon" + ".png";
						File filePath = FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdirs();
						}

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT the camera writes the full image to this file, so
						// onActivityResult rebuilds the same File from the stored name instead of
						// reading the result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, FLAG_CHOOSE_PHONE);
					} catch (ActivityNotFoundException e) {
					}

				}
			}
		});
		
		// Tapping the overlay outside its buttons also closes it.
		rel_dialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_dialog.setVisibility(View.GONE);
			     
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_dialog.setVisibility(View.GONE);
			     
			}
		});
		
	}
	
	/**
	 * Writes the bitmap as a PNG under external storage and returns its file Uri, or null if
	 * opening or writing the file fails; for PNG the quality value 65 has no effect.
	 */
	private Uri saveBitmap(Bitmap bm) {
		Uri uri = null;
		File tmpDir = new File(Environment.getExternalStorageDirectory()
				+ "/com.jikexueyuan.avater");
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		File img = new File(tmpDir.getAbsolutePath() + "avater.png");
		try {
			FileOutputStream fos = new FileOutputStream(img);
			bm.compress(Bitmap.CompressFormat.PNG, 65, fos);
			fos.flush();
			fos.close();
			uri = Uri.fromFile(img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}
	
	/**
	 * Decodes the image behind any content Uri through the content resolver, saves it with
	 * saveBitmap and returns the new file Uri, or null on failure.
	 */
	private Uri convertUri(Uri uri) {
		Uri uri1 = null;
		try {
			InputStream is = getApplicationContext().getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			uri1 = saveBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri1;
	}

	
	@Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == FLAG_CHOOSE_IMG
				&& resultCode==RESULT_OK){
			if(data != null)
			{
				Uri uri = data.getData();
	    		
	    		if(!TextUtils.isEmpty(uri.getAuthority()))
	    		{
	    			//查询选择图片
	    			Cursor cursor = getContentResolver().query(
	    					uri,
	    					new String[]{MediaStore.Images.Media.DATA},
	    					null,
	    					null,
	    					null);
	    			//返回 没找到选择图片
	    			if(null == cursor)
	    			{
	    				Toast.makeText(getApplicationContext(),"图片没找到",Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			//光标移动至开头 获取图片路径
	    			if(!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1)
	    			{
	    				cursor.close();
	    				Toast.makeText(getApplicationContext(),"图片没找到",Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	    			cursor.close();
	    			
	    			Log.i("InformationActivity","path="+path);
	    			
	    			Intent in = new Intent(MineUpdateActivity.this,CropImageActivity.class);
	    			in.putExtra("path",path);
	    			startActivityForResult(in,FLAG_MODIFY_FINISH);
	    		}
	    		else
	    		{
	    			Log.i("InformationActivity","path="+uri.getPath());
	    			Intent in = new Intent(MineUpdateActivity.this,CropImageActivity.class);
	    			in.putExtra("path",uri.getPath());
	    			startActivityForResult(in,FLAG_MODIFY_FINISH);
	    		}
			}
		}else if(requestCode == FLAG_CHOOSE_PHONE
				&& resultCode==RESULT_OK){
			
			// Same directory and static name as the capture intent used, so this is the file the
			// camera wrote.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent in = new Intent(MineUpdateActivity.this,CropImageActivity.class);
			in.putExtra("path",f.getAbsolutePath());
			startActivityForResult(in,FLAG_MODIFY_FINISH);
		}else if(requestCode == FLAG_MODIFY_FINISH
				&& resultCode==RESULT_OK){
			if(null != data)
			{
				// The crop screen returns the cropped file's path, and later steps upload and save
				// that file instead of the original.
				path = data.getStringExtra("path");
				Bitmap b = BitmapFactory.decodeFile(path);
				// The preview changes right away, but with no network only an alert appears and
				// the saved avatar stays the same.
				img_photo_id.setImageBitmap(b);
				if(!ToolUtils.checkNet(getApplicationContext())){//检查网络
					ToolUtils.alertDialog(getApplicationContext());
				}else{
					getImageToken();
				}
			}
		}
	}
	
	@Background
	void getImageToken()
	{
		Object object = MklHttpClient.getUrl("/image/getQiniuToken?encryption_key=" + encryption_key, "");

		if (null == object) {

			showDialog();

		} else {

			GetImageTokenMsgS2C response = JSON.parseObject(object.toString(),
					GetImageTokenMsgS2C.class);
			System.out.println(response.toString());
			updateGetToken(response);

		}
	}

	@UiThread
	void showDialog()
	{
		if (popup != null) {
			popup.dismiss();
		}
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
	}
	
	@UiThread
	void updateGetToken(GetImageTokenMsgS2C response)
	{
		if (response.msg.equals("0")) {
			updateImage(response.token);
		}
	}
	
	@Background
	public void updateImage(String token)
	{
		
		File file = new File(path);
	    createPopUp();

		UploadManagerUtils.uploadImage(token, this.path);
		// imageKey is read as soon as uploadImage returns. When it is null, the chain stops here
		// with the error toast, which also closes the upload popup.
		if (BLApplication.imageKey != null)
			updateImageToken(BLApplication.imageKey);
		else
			showDialog();
		
	}
	
	@UiThread
	public void updateImageToken(String imageKey)
	{
		popup.dismiss();
		uploadImagekey(imageKey);
	}
	
	@Background
	public void uploadImagekey(String imageKey)
	{
		
		// For a key "k" the query is
		// "/image/updatePhotoImageUrl?encryption_key=…&user_id=…&key=k".
		Object object = MklHttpClient.getUrl("/image/updatePhotoImageUrl?encryption_key=" + encryption_key + "&user_id="
				+ SaveUserInfo.getUserId(getApplicationContext()) + "&key=" + imageKey, "");

		if (null == object) {

			showDialog();

		} else {

			GetImageMsgS2C response = JSON.parseObject(object.toString(),
					GetImageMsgS2C.class);
			// A reply other than "0" leaves the saved avatar unchanged and shows no message.
			if (response.msg.equals("0")) {
				updatePhotoImage(response);
			}
		}
	}
	
	@UiThread
	public void updatePhotoImage(GetImageMsgS2C response)
	{
		Bitmap b = BitmapFactory.decodeFile(path);
		img_photo_id.setImageBitmap(b);
		SaveUserInfo.savePhotoImage(getApplicationContext(), response.img_url);
		SaveUserInfo.savePhotoImageCreate(getApplicationContext(), path);
		BLApplication.firstPhotoImage = true;
	}
	
	@UiThread
	public void createPopUp() {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View parent = findViewById(android.R.id.content);
		popupUI = inflater.inflate(R.layout.layout_upload, null);
		// The popup takes its width and height from the x and y of BLApplication.getWindowSize().
		popup = new PopupWindow(popupUI, BLApplication.getWindowSize().x,
				BLApplication.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}
	
	@Click
	void rel_nickname()
	{
		Map<String, String> map = new HashMap<String, String>();
		MobclickAgent.onEvent(this, "GEREN_NC", map);
		// The generated subclass with the trailing underscore is the one started; the extra
		// "nickname" selects nickname mode.
		Intent intent = new Intent(getApplicationContext(), MineUpdateNickXuanActivity_.class).putExtra("nickandsignature", "nickname");
		startActivity(intent);
	}
	
	@Click
	void rel_qianming()
	{
		Map<String, String> map = new HashMap<String, String>();
		MobclickAgent.onEvent(this, "GEREN_QM", map);
		// Same editor, with the extra "signature" selecting signature mode.
		Intent intent = new Intent(getApplicationContext(), MineUpdateNickXuanActivity_.class).putExtra("nickandsignature", "signature");
		startActivity(intent);
	}
	
	@Click
	void rel_photo()
	{
		Map<String, String> map = new HashMap<String, String>();
		MobclickAgent.onEvent(this, "GEREN_TX", map);
		changeHeadImg();
	}
	
	private static int CAMERA_REQUEST_CODE = 1;
	private static int GALLERY_REQUEST_CODE = 2;
	private static int CROP_REQUEST_CODE = 3;
	
	/**
	 * Only shows the chooser; the listeners set in onResume handle the gallery, camera and cancel
	 * choices.
	 */
	public void changeHeadImg() {
		
		rel_dialog.setVisibility(View.VISIBLE);
	}

	//直接拍照保存的图片文件名
	private static String localTempImageFileName = "";
	private static final int FLAG_CHOOSE_IMG = 5;  //从相册中选择
	private static final int FLAG_CHOOSE_PHONE = 6;  //直接拍照
	private static final int FLAG_MODIFY_FINISH = 7;  //结束修改图像
	public static final String IMAGE_PATH = "My_weixin";
	/**
	 * Worked out once when the class loads, so all paths below share this storage root.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Camera target directory: <external storage>/My_weixin/images/screenshots; the capture click
	 * creates it if it is missing.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	
	/**
	 * Sets up the global ImageLoader with placeholder, empty and error images and caching in
	 * memory and on disk; thread priority is 5 − 2 = 3, and LIFO loads the newest request first.
	 */
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(R.drawable.icon_stub)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.icon_error)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.build(); // 创建配置过得DisplayImageOption对象

		// 获取到配置参数的构建者
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				// 设置线程的优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 设置全局的DisplayImageOption
				.defaultDisplayImageOptions(options)
				.build(); // 创建配置过得ImageLoader

		ImageLoader.getInstance().init(config); // 初始化ImageLoader
	}
	
	/**
	 * Closes the screen; the View argument is not used.
	 */
	public void back(View v){
		
		finish();
	}
		
}
