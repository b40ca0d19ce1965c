/*
 * Collects how many years the user has smoked and a daily cigarette bracket through two SeekBars,
 * then shows a health score computed by the server. AndroidAnnotations injects the views, binds
 * the @Click methods, runs the request on a background thread and hands the result back to the UI
 * thread. Dragging a bar moves and relabels its text. Releasing it commits the value and, once
 * both values are non-zero, shows a loading popup and sends both with the user id and encryption
 * key. The reply updates the circle bar and percentage or shows the server's message, and the
 * popup is dismissed on both paths.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.RegistHealthCircleBar;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.RegistHealthMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.parser.utils.DpToPxUtils;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_test_health)
public class TestHealthActivity extends Activity {

	@ViewById
	ImageView btn_back; //返回
	
	@ViewById
    SeekBar seekBar_year;  //拖动条 -年数
	@ViewById
    SeekBar seekBar_smoke_num;  //拖动条 -支数
	
	@ViewById
	Button btn_regist_health;
	@ViewById
	TextView tv_healthIndexPercent;
	
	@ViewById(R.id.health_detailindex_circlebar)
	RegistHealthCircleBar health_detailindex_circlebar;  //更改样式和动画
	
	 private DisplayMetrics displaysMetrics; //获取屏幕宽度
	 
	 /**
	  * Pixels per progress step for the year label, derived in initView from the screen width;
	  * fDensity_num plays the same role for the cigarette label.
	  */
	 private double fDensity;
	 
	 private double fDensity_num;
	 
	 private double width;
	 
	 private double width_num;
	 
	 ActivityStack activityStack;
	 
	 @ViewById
	  TextView tv_year;//显示数值的textview
	 @ViewById
	  TextView tv_num;//显示数值的textview
	 
	 private String smoke_year; //拖动条 -年数
		
	 private String day_smoke_num; //拖动条 -支数

	private String years;
	
	private String numbers;

	private String encryption_key;
	
	// 动态改变SeekBar的最大值
	private int mTotalProgress;
	// 当前值
	private int mCurrentProgress;
	
	private String health_index;
	
	private String healthIndexPercent;
		private Context mContext;
		
	private String mPageName = "JIEYANCS";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views bound by @ViewById are not yet injected while this method runs, so view setup is
		// deferred to onStart.
		mContext=this;
	}
	  /**
	   * 添加actitivity到activitystack
	   */
	  protected void onStart() {
	   super.onStart();
	   // Only on the first start, so a return to this screen keeps the chosen values and the score.
	   if (smoke_year == null) {
		   // 初始化此类，实例化所需对象及变量，加载界面元素
		   initView();
		   // 设置SeekBar属性
		   initSeekBarProgress();
	   }
	  }
	  
	  @Override
		protected void onResume() {
			super.onResume();
			//友盟统计
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(mContext);
			//推送统计
			JPushInterface.onResume(this);
		};
		
		@Override
		protected void onPause() {
			super.onPause();
			//友盟统计
			MobclickAgent.onPageEnd(mPageName); 
			MobclickAgent.onPause(mContext);
			//推送统计
			JPushInterface.onPause(this);
			}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// A request still running leaves its popup shown; it goes with the screen.
			if (popup != null) {
				popup.dismiss();
			}
		}
		
	 /**
	  * Resets both committed values to "0", derives the label step sizes, registers the activity
	  * and draws the circle bar empty.
	  */
	 private void initView() {  
		 
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		 
		 smoke_year = "0";   //年数
			
		 day_smoke_num = "0";  //支数
		
		 mTotalProgress = 100;
		 mCurrentProgress = 0;
		 
		// 获取屏幕宽度
		 displaysMetrics = getResources().getDisplayMetrics();
		    // Example: on a 1080-pixel-wide screen where dip2px(this, 100) gives 300, fDensity =
		    // (1100 - 300) / 100 = 8 and fDensity_num = (1080 - 300) / 100 = 7.8.
		    width = displaysMetrics.widthPixels+20; 
		 
		 fDensity = (width - (DpToPxUtils.dip2px(this, 100)))/100;
		    
		    
		 width_num = displaysMetrics.widthPixels;
		 
		 fDensity_num = (width_num - (DpToPxUtils.dip2px(this, 100)))/100;
		// 加入Activity到stack
		 activityStack = ActivityStack.getInstance();
		 activityStack.pushActivity(this);
			seekBar_year.setEnabled(true);
			seekBar_smoke_num.setEnabled(true);
			health_index = "0";
		 // Integer.valueOf("0") gives 0, so the bar starts empty; 10 is passed as the second
		 // argument, the same as when server scores arrive.
		 health_detailindex_circlebar.update(Integer.valueOf(health_index), 10);
	  }
	 
	 /**
	   * 动态设置滑动栏进度，最大进度等属性
	   */
	  private void initSeekBarProgress() {
	   // Applies the committed values to both bars and labels; after initView both are "0", so the
	   // bars start at 0 and the labels read "0支" and "0年".
	   numbers = day_smoke_num;
	   seekBar_smoke_num.setProgress(Integer.valueOf(numbers));
	//设置文本居中，由于这是相对拖动条的位置，需要知道拖动条的宽度和拖动条的最大值，这里我们用的0-100
	// 所以左边距得知：(拖动条的宽度-控件的宽度)/最大值*当前进度值
	
	   seekBar_smoke_num.setOnSeekBarChangeListener(mSeekChangeNum);
	   LinearLayout.LayoutParams paramsStrength_num = new LinearLayout.LayoutParams(
	     LinearLayout.LayoutParams.WRAP_CONTENT, 
	     LinearLayout.LayoutParams.WRAP_CONTENT);  //包裹内容  （android:text="@string/txt_seekbar_smoke_num"）
			// Example: bucket 5 with fDensity_num 7.8 gives a left margin of (int)(5 × 12 × 7.8) =
			// 468 pixels.
			paramsStrength_num.leftMargin = (int)(Integer.valueOf(numbers)*12*fDensity_num);  //设置文本居中
	  tv_num.setLayoutParams(paramsStrength_num);
	  
	  
	  String numbers_true = null;
		
		// Maps the bucket index to a label: 0 stays 0, 1 to 8 become five-cigarette ranges ("1-5"
		// up to "36-40"), and 9 shows "40支以上", returning early because its suffix differs.
		if(numbers.equals("0")){

			numbers_true = "0";
			
		}else{
			
			if(numbers.equals("1")){

				numbers_true = "1-5";
				
			}else{
				
				if(numbers.equals("2")){

					numbers_true = "6-10";
					
				}else{

					if(numbers.equals("3")){

						numbers_true = "11-15";
						
					}else{

						if(numbers.equals("4")){

							numbers_true = "16-20";
							
							}else{

							if(numbers.equals("5")){

								numbers_true = "21-25";
								
							}else{

								if(numbers.equals("6")){

									numbers_true = "26-30";
									
								}else{

									if(numbers.equals("7")){

										numbers_true = "31-35";
										
									}else{

										if(numbers.equals("8")){

											numbers_true = "36-40";
											
										}else{

											if(numbers.equals("9")){

												numbers_true = "40";
												
												tv_num.setText(numbers_true+"支以上");
												return;
											}
										}
									}

								}
							}
						}
					}
				}
			}
		}
		


	   tv_num.setText(numbers_true+"支");
	   
	 //年份和数值：
		
	   years = smoke_year;
	   seekBar_year.setProgress(Integer.valueOf(years));
	 //设置文本居中，由于这是相对拖动条的位置，需要知道拖动条的宽度和拖动条的最大值，这里我们用的0-100
	 // 所以左边距得知：(拖动条的宽度-控件的宽度)/最大值*当前进度值
	 
	   seekBar_year.setOnSeekBarChangeListener(mSeekChangeYear);
	   LinearLayout.LayoutParams paramsStrength_years = new LinearLayout.LayoutParams(
	     LinearLayout.LayoutParams.WRAP_CONTENT, 
	     LinearLayout.LayoutParams.WRAP_CONTENT);  //包裹内容  （android:text="@string/txt_seekbar_years"）
			// Years use a factor of 7 rather than 12: with fDensity 8, year 10 sits at (int)(10 ×
			// 7 × 8) = 560 pixels.
			paramsStrength_years.leftMargin = (int)(Integer.valueOf(years)*7*fDensity);  //设置文本居中
	  tv_year.setLayoutParams(paramsStrength_years);
	  
	  
	  // Only the value 15 gets the "年以上" suffix; every other year is shown with plain "年".
	  if(years.equals("15")){
	   tv_year.setText(years+"年以上");
	  }else{
		  tv_year.setText(years+"年"); 
	  }
	  
	  }
	 
	 @Click
	 void btn_regist_health(){
			finish();
	 }
	 
	 @Click
	 void btn_back(){
	   finish();
	 }
	 
	 /**
	 * 滑动条变化监听  -年数
	 * onProgressChanged：滑动条进度改变时触发
	 * onStartTrackingTouch：滑动条刚开始拖动的时候触发
	 * onStopTrackingTouch：滑动条停止拖动的时候触发
	 */
	 private OnSeekBarChangeListener mSeekChangeYear = new OnSeekBarChangeListener()
	 {

	  // While dragging, only the working value years and its label change; smoke_year is not
	  // updated until the touch ends.
	  @Override
	  public void onProgressChanged(SeekBar seekBar, int progress,
	    boolean fromUser) {
	   //可以查看到progress的实时改变，从而实时更新其他属性
	   //手动更改文本布局样式，设置文本居中
	  years = progress+"";  //获取拖动条的值
	  LinearLayout.LayoutParams paramsStrength_years = new LinearLayout.LayoutParams(
	     LinearLayout.LayoutParams.WRAP_CONTENT, 
	     LinearLayout.LayoutParams.WRAP_CONTENT);  //包裹内容  （android:text="@string/txt_seekbar_years"）
			paramsStrength_years.leftMargin = (int)(progress*7*fDensity);  //设置文本居中
	  tv_year.setLayoutParams(paramsStrength_years);
	  if(years.equals("15")){
		   tv_year.setText(years+"年以上");
		  }else{
			  tv_year.setText(years+"年"); 
		  }
	 
	  }

	  @Override
	  public void onStartTrackingTouch(SeekBar seekBar)
	  {
	   
	  }

	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar)
	  {

	 // Commits the dragged year. The request pairs it with day_smoke_num as last committed by the
	 // other bar, so both bars must have been released at a non-zero value before anything is
	 // sent.
	 smoke_year = years;//保存数据mSeekChangeYear
	 
	 // Checks run in this order: both zero, then year zero, then count zero, each with its own
	 // toast and no request. For example, year 3 with the count still 0 gives the per-day prompt.
	 if(smoke_year.equals("0")&&day_smoke_num.equals("0")){
		
		 DisplayUtil.showToast("请选择烟龄年数和每日抽烟支数~", getApplicationContext());
		return;
			
	 }else{
		 
		 if(smoke_year.equals("0")){
			
			 DisplayUtil.showToast("请选择烟龄年数~", getApplicationContext());
			return;
		 }else{

			 if(day_smoke_num.equals("0")){
				
				 DisplayUtil.showToast("请选择每日抽烟支数~", getApplicationContext());
				return;
			 }else{
					// The loading popup is created before the request so that showDialog or
					// scalcHealthUpdate has one to dismiss.
					createPopUp();
					
					scalcHealthResponse(encryption_key,SaveUserInfo.getUserId(getApplicationContext()),smoke_year,day_smoke_num);

				 }
		 }
	 }
	 

	  }
	 
	 };
	 
	 
	 /**
	  * Mirrors the year listener, but places its label with factor 12 and fDensity_num and labels
	  * the index with cigarette ranges.
	  */
	 private OnSeekBarChangeListener mSeekChangeNum = new OnSeekBarChangeListener()
	 {

	  @Override
	  public void onProgressChanged(SeekBar seekBar, int progress,
	    boolean fromUser) {
	   //可以查看到progress的实时改变，从而实时更新其他属性
	   //手动更改文本布局样式，设置文本居中
	  numbers = progress+"";  //获取拖动条的值
	  LinearLayout.LayoutParams paramsStrength_num = new LinearLayout.LayoutParams(
	     LinearLayout.LayoutParams.WRAP_CONTENT, 
	     LinearLayout.LayoutParams.WRAP_CONTENT);  //包裹内容  （android:text="@string/txt_seekbar_smoke_num"）
			paramsStrength_num.leftMargin = (int)(progress*12*fDensity_num);  //设置文本居中
	  tv_num.setLayoutParams(paramsStrength_num);
	  
	  
		String numbers_true = null;
		
	
		if(numbers.equals("0")){

			numbers_true = "0";
			
		}else{
			
			if(numbers.equals("1")){

				numbers_true = "1-5";
				
			}else{
				
				if(numbers.equals("2")){

					numbers_true = "6-10";
					
				}else{

					if(numbers.equals("3")){

						numbers_true = "11-15";
						
					}else{

						if(numbers.equals("4")){

							numbers_true = "16-20";
							
							}else{

							if(numbers.equals("5")){

								numbers_true = "21-25";
								
							}else{

								if(numbers.equals("6")){

									numbers_true = "26-30";
									
								}else{

									if(numbers.equals("7")){

										numbers_true = "31-35";
										
									}else{

										if(numbers.equals("8")){

											numbers_true = "36-40";
											
										}else{

											if(numbers.equals("9")){

												numbers_true = "40";
												
												tv_num.setText(numbers_true+"支以上");
												return;
											}
										}
									}

								}
							}
						}
					}
				}
			}
		}
		
		
	   
	 
	   tv_num.setText(numbers_true+"支");
	 
	 
	  }

	  @Override
	  public void onStartTrackingTouch(SeekBar seekBar)
	  {
	   
	  }

	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar)
	  {
		 // Turns the bucket index into the same digit string, which becomes day_smoke_num; the
		 // server receives the index, not the range shown on the label.
		 String numbers_num_true = null;
			
		
			if(numbers.equals("0")){

				numbers_num_true = "0";
				
			}else{
				
				if(numbers.equals("1")){

					numbers_num_true = "1";
					
				}else{
					
					if(numbers.equals("2")){

						numbers_num_true = "2";
						
					}else{

						if(numbers.equals("3")){

							numbers_num_true = "3";
							
						}else{

							if(numbers.equals("4")){

								numbers_num_true = "4";
								
								}else{

								if(numbers.equals("5")){

									numbers_num_true = "5";
									
								}else{

									if(numbers.equals("6")){

										numbers_num_true = "6";
										
									}else{

										if(numbers.equals("7")){

											numbers_num_true = "7";
											
										}else{

											if(numbers.equals("8")){

												numbers_num_true = "8";
												
											}else{

												if(numbers.equals("9")){

													numbers_num_true = "9";
													
												}
											}
										}

									}
								}
							}
						}
					}
				}
			}
			
		 day_smoke_num = numbers_num_true;//保存数据mSeekChangeNum
		 
		 // Applies the same checks and sends the same request as the year listener's release
		 // handler.
		 if(smoke_year.equals("0")&&day_smoke_num.equals("0")){
			
			 DisplayUtil.showToast("请选择烟龄年数和每日抽烟支数~", getApplicationContext());
			return;
				
		 }else{
			 
			 if(smoke_year.equals("0")){
				
				 DisplayUtil.showToast("请选择烟龄年数~", getApplicationContext());
				return;
			 }else{

				 if(day_smoke_num.equals("0")){
					
					 DisplayUtil.showToast("请选择每日抽烟支数~", getApplicationContext());
					return;
				 }else{
						createPopUp();
						scalcHealthResponse(encryption_key,SaveUserInfo.getUserId(getApplicationContext()),smoke_year,day_smoke_num);
					 }
			 }
		 }
		 
	  
	  }
	 
	 };
	 private PopupWindow popup;
	   private View popupUI;
     /**
      * Runs on a background thread. A null reply goes to showDialog; otherwise fastjson parses it
      * into RegistHealthMsgS2C for scalcHealthUpdate. Both of those handlers run on the UI thread.
      */
     @Background
  	 void scalcHealthResponse(String encryption_key,String user_id,String smoke_year,String day_smoke_num){

  	    Object response = LBDataManager.registHealthResponse(encryption_key, user_id,smoke_year,day_smoke_num);
  	   if (response == null) {
      		
  	       showDialog();
  	     
  	   } else {
  		   RegistHealthMsgS2C jsonbody = JSON.parseObject(
  		       		response.toString(), RegistHealthMsgS2C.class);
  	   
  		   scalcHealthUpdate(jsonbody);
  	   }
  		

  	 }
     
     /**
      * Failure path: dismisses the loading popup and shows the generic system error text.
      */
     @UiThread
     void showDialog() {
   	  popup.dismiss();
   	  DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
     }

  	 @UiThread
  	 void scalcHealthUpdate(RegistHealthMsgS2C response) {

  	     // A msg of 0 means success: the score string is parsed to an int for the circle bar and
  	     // kept as health_index, and the percentage text is shown exactly as sent.
  	     if (response.msg == 0) {
  	    	 
  	    	 health_detailindex_circlebar.update(Integer.valueOf((response.score)), 10);
	    	 health_index = response.score;
  	    	 healthIndexPercent = response.healthIndexPercent;
  	    	 tv_healthIndexPercent.setText(healthIndexPercent);
  	   
  	     }else{

   	    	 // Any other msg shows the reply's msginfo text.
   	    	 DisplayUtil.showToast(response.msginfo, this);
   	    	
   	     }
  	     // Reached on both paths, so the popup is gone once a reply has been handled.
  	     popup.dismiss();
  	     
  	 }
  	

	 /**
	  * The popup is sized from the x and y of BLApplication.getWindowSize() and centred over the
	  * content view.
	  */
	 @UiThread
	 public void createPopUp()
	 {
			  LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			 
			 View parent = findViewById(android.R.id.content);

			 popupUI = inflater.inflate(R.layout.layout_upload ,null);

			 //创建popWidow  
			 popup = new PopupWindow(popupUI ,BLApplication.getWindowSize().x,BLApplication.getWindowSize().y );
			
			 popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	 }
}
