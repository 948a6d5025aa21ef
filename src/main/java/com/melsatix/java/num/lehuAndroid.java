/*
 * Hosts an Egret game engine in a full-screen Android activity and connects it to native services.
 * The game calls named runtime interfaces registered in setInterfaces: WeChat login, pay and
 * share, Facebook login and share, clipboard, location, voice recording with upload, app version
 * and restart. Native code answers through gameEngine.callEgretInterface with an event name and a
 * string. Startup either initialises the engine at once or, when UseCustomHotUpdate is true, shows
 * a loading layout and leaves engine setup to runGameAfterHotUpdate. WeChat results wait in static
 * fields until onResume forwards them, and static helpers reach the activity through mActivity.
 */
package com.melsatix.java.num;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.czt.mp3recorder.MP3Recorder;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.shuyu.waveview.AudioPlayer;
import com.shuyu.waveview.FileUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.egret.egretframeworknative.engine.EgretGameEngine;

public class lehuAndroid extends Activity {
	/**
	 * Passed to WeChat when the API is created and registered in onCreate, and used as the appId
	 * of every PayReq built by wxpay.
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	/**
	 * Name of the game package zip. setLoaderUrl uses it as a local loader path in its default
	 * mode and appends it to a remote base in mode 1.
	 */
	private static final String  EGRET_PUBLISH_ZIP ="game_code_180411183548.zip";
	/**
	 * Subdirectory of the app's internal files directory, which onCreate turns into the engine's
	 * egretRoot.
	 */
	private static final String EGRET_ROOT="egret";
	
	protected static final String TAG="trapAndroid";
	/**
	 * Created and registered in onCreate. Every WeChat request in this class goes through it,
	 * static ones included, so none of them may run before onCreate.
	 */
	private static IWXAPI wxApi;
	/**
	 * Chooses the startup path in onCreate. When true, engine initialisation waits until
	 * runGameAfterHotUpdate is called.
	 */
	private static boolean UseCustomHotUpdate=true;
	/**
	 * Set in onCreate. copytoclipboard, openWebURL, shareURLToWX and sendAppVersionCode read it,
	 * so they assume an activity has already been created.
	 */
	private static lehuAndroid mActivity = null;
	
	/**
	 * Slot for a WeChat auth code. sendAuthRequest clears it before sending. onResume pushes any
	 * code found here to the game as pushWXAuthCode and then clears it.
	 */
	public static String authWXCode="";
	/**
	 * -10 means no pay result is pending. onResume reports any other value as SUCCESS when it
	 * equals BaseResp.ErrCode.ERR_OK and as FAIL otherwise, then resets it to -10.
	 */
	public static int wxPayStatus = -10;
	/**
	 * Created when the class loads. A message with what == 1 sends the same WeChat snsapi_userinfo
	 * auth request as sendAuthRequest, and other codes are ignored. It uses wxApi, so it must not
	 * get such a message before onCreate.
	 */
	public static Handler workHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				Log.v("GameRuntime", "workHandler");	
				SendAuth.Req req = new SendAuth.Req();
				req.scope="snsapi_userinfo";
				req.state="none";
				boolean result=wxApi.sendReq(req);
				if(result==false) 
					Log.v("GameRuntime", "sendAuthRequest failed");	
				else
					Log.v("GameRuntime", "sendAuthRequest ok");	
				break;
			}
		}
	};
	
	private  String egretRoot;
	private  String gameId;
	/**
	 * getGameOptions reads loaderUrl and updateUrl. Either setLoaderUrl or runGameAfterHotUpdate
	 * must set them before the options are built.
	 */
	private String loaderUrl;
	private String updateUrl;
	private boolean bUsingPlugin = false;
	/**
	 * Becomes true only after game_engine_init. onPause, onResume and onKeyDown check it, so
	 * engine calls are skipped while the hot update is still running.
	 */
	private boolean engineInited = false;
	private EgretGameEngine gameEngine;
	private HotUpdate hotUpdate = null ;
	
	/**
	 * Query string of the data URI from the launching or latest intent, and empty when there was
	 * none. The game reads it through getjumpinfo, and onNewIntent also pushes it.
	 */
	private String jumpinfo="";
	//定位客户端
	private AMapLocationClient locationClient = null;
	//定位参数
	private AMapLocationClientOption locationOption = null;
	CallbackManager mCallbackManager;
	AudioPlayer audioPlayer;
	int curPosition;
	int duration;
	
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	 FaceBookLogin faceBookLogin ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the no-title feature has to come before setContentView, which both branches
		// below call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		lehuAndroid.mActivity=this;
		FacebookSdk.sdkInitialize(getApplicationContext());
		egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
        gameId = "local";
        gameEngine = new EgretGameEngine();
		
        // One shared client with 10-second connect and read timeouts. The OkHttpUtils.post request
        // in upLoad runs on it.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(10000L, TimeUnit.MILLISECONDS)
        .readTimeout(10000L, TimeUnit.MILLISECONDS)
        .build();
		OkHttpUtils.initClient(okHttpClient);
		
		 wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		 wxApi.registerApp(APP_ID);
		 
		 // Direct path: load the local zip (mode 0), then set options, loading view and runtime
		 // interfaces before game_engine_init. The engine view is taken only after init.
		 if( !UseCustomHotUpdate)
		 {
			 setLoaderUrl(0);
		        
			 HashMap<String, Object> options = getGameOptions();
		        
			 gameEngine.game_engine_set_options(options);
			 gameEngine.game_engine_set_loading_view(new GameLoadingView(this));
			 
			 setInterfaces();
			 
			 gameEngine.game_engine_init(this);
			 engineInited = true;
	        
			 View gameEngineView = gameEngine.game_engine_get_view();
			 setContentView(gameEngineView);
		 }
		 else
		 {		        
			 // Hot update path: show the loading layout and give its progress bar to HotUpdate.
			 // The engine stays uninitialised here, and runGameAfterHotUpdate holds the engine
			 // setup for this path.
			 setContentView(R.layout.loading_view);
		        
			 hotUpdate = new HotUpdate(this, gameId) ;
			 hotUpdate.doLoadGame();
			 
			 ProgressBar progressBar = findViewById(R.id.bar);			 
			 hotUpdate.setProgressBar(progressBar);
		 }
		 
		 
		// Only a non-empty query is kept. The game is not told here because in the hot update path
		// the engine is not yet initialised, so the game asks for it through getjumpinfo.
		Uri uri = getIntent().getData();
		if(uri != null) 
		{		  
			Log.i("GameRuntime", "jump url is --> " + uri.toString());		  
			String query = uri.getQuery();		  
			if (query != null && query.length() > 0)
			{
				Log.i("GameRuntime", "Query is --> " + query);
				jumpinfo=query;
			}		  
		}
	}
	
	 /**
	  * Creates a new FaceBookLogin on every call and logs out before logging in, so each call
	  * starts a fresh login. The new instance is also the one onActivityResult forwards to.
	  */
	 public void FBLogin() {
	        faceBookLogin = new FaceBookLogin(this);
	        faceBookLogin.logout();
	        faceBookLogin.login();
	 }
	 
	 /**
	  * Expects faceBookLogin to be non-null, which means FBLogin or shareToFB has run. Every
	  * activity result is passed to that instance's callback manager.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        faceBookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
	 }
	    
	 /**
	  * Does the same engine setup as the direct branch of onCreate, but with an empty loaderUrl
	  * and the given update URL. The order is options, then interfaces, then init, then the view.
	  */
	 public void runGameAfterHotUpdate(String _updateUrl)
	 {
		 Log.v("GameRuntime", "更新完成");	 		 
		 loaderUrl="";
		 updateUrl=_updateUrl;
		 

		 
		 HashMap<String, Object> options = getGameOptions();
		        
		 gameEngine.game_engine_set_options(options);
		 		 	
		 setInterfaces();
		 gameEngine.game_engine_init(this);
		 engineInited = true;
		        
		 View gameEngineView = gameEngine.game_engine_get_view();
		 
		 // Replaces the loading layout that onCreate showed with the engine's view.
		 setContentView(gameEngineView);	

	 }
	 /**
	  * Passes the Facebook login info through to the game unchanged, as the FbLoginCallBack event.
	  */
	 public void FBloginCallBack(String info)
	 {
		gameEngine.callEgretInterface("FbLoginCallBack", info);
	 }
	 /**
	  * Registers every native entry point the game can call by name. Both startup paths call it
	  * just before game_engine_init.
	  */
	 private  void setInterfaces()
	 {
	        gameEngine.setRuntimeInterface("sendAuthRequest", new IRuntimeInterface(){
	            public void callback(String url){
					Log.d(TAG, url);
					Log.v("GameRuntime", "----sendAuthRequest");
	            	authWXCode="";
	            	SendAuth.Req req = new SendAuth.Req();
	            	req.scope="snsapi_userinfo";
	            	req.state="none";
	            	boolean result=wxApi.sendReq(req);	            	
	            	if(result==false) 
						Log.v("GameRuntime", "sendAuthRequest failed");	
					else
						Log.v("GameRuntime", "sendAuthRequest ok");	
	            }
	        });
	        
	          //微信支付
	          gameEngine.setRuntimeInterface("wxpay", new IRuntimeInterface(){
	              public void callback(String message){
					  Log.v("GameRuntime", "wxpay ");
					 
	            	  // Clears any earlier result before the new request, so onResume cannot
	            	  // report a stale payment.
	            	  wxPayStatus=-10;
					// The message must be nonceStr|package|partnerId|prepayId|timeStamp|sign, and
					// fewer than six fields throws ArrayIndexOutOfBoundsException. split takes a
					// regex, so the pipe is escaped.
					String[] con = message.split("\\|");
					PayReq request = new PayReq();
					request.appId=APP_ID;
					request.partnerId = con[2];
					request.prepayId= con[3];
					request.packageValue = con[1];
					request.nonceStr= con[0];
					request.timeStamp= con[4];
					request.sign= con[5];
					wxApi.sendReq(request);
	              }
	          });
	        
	          //退出房间
	          gameEngine.setRuntimeInterface("quitTable", new IRuntimeInterface(){
	              public void callback(String msg){
	                
	                      Log.v("GameRuntime", "quitTable ");

							// Quitting and dissolving a table do no native work; each request is
							// echoed straight back to the game as its own event.
							gameEngine.callEgretInterface("sendNoteQuit", "from android");

	                  }
	              });
	          //解散房间
	          gameEngine.setRuntimeInterface("dissTable", new IRuntimeInterface(){
	              public void callback(String msg){

							Log.v("GameRuntime", "dissTable ");
							
							gameEngine.callEgretInterface("sendNoteDiss", "from android");
	                  }
	              });
	          gameEngine.setRuntimeInterface("openWebURL", new IRuntimeInterface(){
	              public void callback(String url){
	                      Log.v("GameRuntime", "openWebURL ");

	                      openWebURL(url);
	                  }
	              });
	        
	          //分享微信
	          gameEngine.setRuntimeInterface("shareURLToWX", new IRuntimeInterface(){
	              public void callback(String message){
	                  Log.v("GameRuntime", "shareURLToWX ");
					  // The message is url|title|description|target and needs at least four
					  // fields. A target of exactly "fb" goes to Facebook. Anything else goes to
					  // WeChat, where shareURLToWX picks the scene.
					  String[] con = message.split("\\|");
					   if(con[3].equals("fb")){
					      shareToFB(con[0],con[1],con[2],con[3]);
					   } else {
						   shareURLToWX(con[0],con[1],con[2],con[3]);
					   }
	              }
	          });
	        
	        
	          gameEngine.setRuntimeInterface("getversion", new IRuntimeInterface(){
	              public void callback(String url){
					 
	                  Log.v("GameRuntime", "getversion ");
	                  sendAppVersionCode();
	                  }
	              });
	        
	          gameEngine.setRuntimeInterface("getjumpinfo", new IRuntimeInterface(){
	              public void callback(String url){ 
	                  Log.v("GameRuntime", "getjumpinfo ");
					// Returns the stored query, or an empty string when the app was not opened
					// through a URI with a query.
					gameEngine.callEgretInterface("jumpinfo", jumpinfo);
	                  }
	              });
			  

		     gameEngine.setRuntimeInterface("audioOpen", new IRuntimeInterface(){
		         public void callback(String roomNum){
					 
					 Log.v("GameRuntime", "audioOpen ="+roomNum);
					 // The base URL ends in "?", so the room number becomes the whole query; room
					 // 8821 gives the base followed by 8821. Each call replaces the URL, and
					 // recording starts right away.
					 FileUploadURL=FILE_UPLOAD_BASE_URL+roomNum;
	                 resolveRecord();
	            
	             }
		     });
	        
		     gameEngine.setRuntimeInterface("audioClose", new IRuntimeInterface(){
		         public void callback(String status){
					 
					 Log.v("GameRuntime", "audioClose ="+status);
					 // Stops the recorder first, then waits one second on the calling thread, then
					 // uploads only when status is exactly "1". Any other status leaves the
					 // recorded file on disk.
					 resolveStopRecord();
		 			 try {Thread.sleep(1000); } catch( Exception e ) { }
	               
	                 if( status.equals("1") )//成功
	                 {
		                 upLoad();
	                 }
	           	 
	             }
		     });
	        
		     gameEngine.setRuntimeInterface("copytoclipboard", new IRuntimeInterface(){
		         public void callback(String text){
					 
					 Log.v("GameRuntime", "copytoclipboard ");
		 			 copytoclipboard(text);
	            
	           	 
	             }
		     });
	              
	          gameEngine.setRuntimeInterface("audio", new IRuntimeInterface(){
	              public void callback(String status){
	                  Log.v("GameRuntime", "audio= "+status);
				
				  }
			  });
	        
		     gameEngine.setRuntimeInterface("restartApp", new IRuntimeInterface(){
		         public void callback(String text){ 
					 
					 Log.v("GameRuntime", "+++++++restartApp ");
					 // recreate must run on the UI thread, so it is posted there. It tears this
					 // activity down and runs onCreate again, startup path included.
					 mActivity.runOnUiThread(new Runnable() {
						 public void run() {
							 recreate();
						 }
					 });
	                  }
		     });
		     
			 gameEngine.setRuntimeInterface("screenshot", new IRuntimeInterface(){
				 public void callback(String filename){ 
					 // filename is appended with no separator, so it must start with "/". The
					 // image goes to a WeChat chat.
					 String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
					 shareImageToWX(path + filename);
				 }
			 });

		    gameEngine.setRuntimeInterface("fblogin", new IRuntimeInterface(){
		    	public void callback(String filename){

		    		Log.v("GameRuntime", "+++++++fblogin ");
		    		FBLogin();
				}
		    });
	     gameEngine.setRuntimeInterface("location", new IRuntimeInterface() {
		     @Override
		     public void callback(String text) {
				// The answer comes back later through the locationback event sent by
				// locationListener.
				startLocation();
		     }
	     });
	    gameEngine.setRuntimeInterface("getUIPasteboard", new IRuntimeInterface() {
		     @Override
		     public void callback(String text) {

				// Reads only the first clip item and sends its text as sendPasteboard.
				ClipboardManager cm = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = cm.getPrimaryClip();
				// 剪贴板为空时返回空字符串
				ClipData.Item item = (clip != null && clip.getItemCount() > 0) ? clip.getItemAt(0) : null;
				CharSequence pasted = item != null ? item.getText() : null;
				 gameEngine.callEgretInterface("sendPasteboard", pasted != null ? pasted.toString() : "");
		     }
	    });
	 }
	 
	 /**
	  * Builds the startup options map for the engine from the current fields. loaderUrl and
	  * updateUrl may be empty strings but must already have been assigned.
	  */
	 private HashMap<String, Object> getGameOptions() {
		 HashMap<String, Object> options = new HashMap<String, Object>();
		 options.put("egret.runtime.egretRoot", egretRoot);
		 options.put("egret.runtime.gameId", gameId);
		 options.put("egret.runtime.loaderUrl", loaderUrl);
		 options.put("egret.runtime.updateUrl", updateUrl);

		 // The plugin configuration and the gl2jniview flag are added only when bUsingPlugin is
		 // true.
		 if (bUsingPlugin) {
			 String pluginConf=
				"{"+
				"'plugins':"+
				"["+
					"{"+
						"'name':'androidca'"+
						",'class':'org.egret.egretframeworknative.CameraAudio'"+
						",'types':'jar,so'"+
					"}"+
				"]"+
				"}";

			 options.put("egret.runtime.gl2jniview", "true");
			 options.put("egret.runtime.pluginconfiguration", pluginConf);
		 }
		 return options;
	 }

	 /**
	  * Mode 1 loads the zip from a remote base, mode 2 clears both URLs, and any other value,
	  * including the 0 that onCreate passes, uses the bundled zip with no update URL.
	  */
	 private void setLoaderUrl(int mode) {
        switch (mode) {
        case 1:
        	loaderUrl = "http://www.example.com/"+EGRET_PUBLISH_ZIP;
        	updateUrl = "http://www.example.com/";
        	break;
        case 2:
        	loaderUrl = "";
        	updateUrl = "";
        	break;
        default:
        	loaderUrl = EGRET_PUBLISH_ZIP;
        	updateUrl="";
        	break;
        }
	}
	      
	
	  /**
	   * Creates the location client, gives it the default options and attaches the single
	   * locationListener. startLocation calls it only when no client exists yet.
	   */
	  private void initLocation(){
	      //初始化client
	      locationClient = new AMapLocationClient(this.getApplicationContext());
	        //设置定位参数
	      locationOption = getDefaultOption();
	        // 设置定位参数
	      locationClient.setLocationOption(locationOption);
	        // 设置定位监听
	      locationClient.setLocationListener(locationListener);
	 }

	 /**
	     * 默认的定位参数
	     */
	    private AMapLocationClientOption getDefaultOption(){
	        AMapLocationClientOption mOption = new AMapLocationClientOption();
	        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
	        mOption.setGpsFirst(false);//可选，设置是否gps优先
	        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
	        // This option is enabled together with high-accuracy mode, with GPS not forced first,
	        // and with reverse-geocoded addresses requested.
	        mOption.setOnceLocationLatest(true);
	        return mOption;
	    }
	    

	    //声明定位回调监听器
	    AMapLocationListener locationListener = new AMapLocationListener() {
	        @Override
	        public void onLocationChanged(AMapLocation amapLocation) {
	            // Each callback sends exactly one locationback event. On success it is
	            // "latitude|longitude|address", for example 31.2|121.4|street text. On any error
	            // code it is an empty string. The client is then stopped, so every startLocation
	            // is a one-shot request.
	            if (amapLocation != null) {
	                StringBuffer sb = new StringBuffer();
						if (amapLocation.getErrorCode()==AMapLocation.LOCATION_SUCCESS){
							sb.append(amapLocation.getLatitude() + "|" + amapLocation.getLongitude() + "|"+amapLocation.getAddress());
					 	
	                }else {

	                	sb.append("");
	                }
	                final String result=sb.toString();
	    			Log.v("GameRuntime", "=11="+result);
	                gameEngine.callEgretInterface("locationback", result);
	                
	                stopLocation();
	            }
		    }
	    };

	    /**
	     * Creates the client lazily on first use. Later calls reuse it and apply the same option
	     * again before starting.
	     */
	    private void startLocation(){
	        if (locationClient == null) {
	            initLocation();
	        }
	        locationClient.setLocationOption(locationOption);
	        locationClient.startLocation();
	    }

	    /**
	     * 停止定位
	     *
	     */
	    private void stopLocation(){
	        // Only locationListener calls this, after startLocation, so the client exists at that
	        // point.
	        locationClient.stopLocation();
	    }

	    /**
	     * 销毁定位
	     *
	     */
	    private void destroyLocation(){
	        if (null != locationClient) {
	            /**
	             * 如果AMapLocationClient是在当前Activity实例化的，
	             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
	             */
	            locationClient.onDestroy();
	            // Nulling both fields makes the next startLocation build a new client through
	            // initLocation.
	            locationClient = null;
	            locationOption = null;
	        }
	    }
	   
	   public static void shareImageToWX(String filePath){
	    	Log.v("AppActivity", "filePath:"+filePath);
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        // A path that does not decode as an image returns without sharing anything.
        if (bmp == null) return;
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is 150 pixels wide with the height scaled to keep the aspect ratio. A
        // 1080x1920 image gives 150.0/1080*1920 = 266.67, truncated to 266.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, (int)(150.0/bmp.getWidth()*bmp.getHeight()), true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type followed by the current milliseconds, so each request is
        // tagged differently.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
	  
	/* 
	* * 实现文本复制功能
	*/ 
	public static void copytoclipboard(final String text) 
	{ 
		// The clipboard is written on the UI thread, so the engine may call this from any thread.
		mActivity.runOnUiThread( new Runnable() { 
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void run() { 
			// The test is strictly greater than HONEYCOMB, so API 11 itself takes the legacy
			// branch.
			if( android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) 
			{ //api11以上
				android.content.ClipboardManager c = (android.content.ClipboardManager) mActivity.getSystemService(
						Context.CLIPBOARD_SERVICE); 
				c.setPrimaryClip(ClipData.newPlainText(null, text)); 
			}
			else 
			{ //api11以下
				android.text.ClipboardManager c = (android.text.ClipboardManager) mActivity.getSystemService(
				Context.CLIPBOARD_SERVICE); 
				c.setText(text); 
			 } 
		 } 
		}); 
	}
	
	public static void openWebURL(String url)
    {
        // Passes the URL to whatever app handles ACTION_VIEW. If no app can handle it,
        // startActivity throws ActivityNotFoundException.
        Intent mIntent = new Intent("android.intent.action.VIEW");
        mIntent.setData(Uri.parse(url));
        mActivity.startActivity(mIntent);
    }
    /**
     * Only url and description reach FaceBookLogin.share. This also replaces faceBookLogin, so
     * onActivityResult forwards to the new instance.
     */
    public void shareToFB(String url,String title,String description,String to){
        faceBookLogin = new FaceBookLogin(this);
        faceBookLogin.share(url,description);

    }
    
    public static void shareURLToWX(String url,String title,String description,String to){
    	Log.v("AppActivity", "url:"+url+" title:"+title+" description:"+description);
       WXWebpageObject webpage = new WXWebpageObject();
       webpage.webpageUrl = url;
       WXMediaMessage msg = new WXMediaMessage(webpage);
       msg.title = title;

       // The thumbnail always comes from the bundled share drawable, whatever page is shared.
       msg.setThumbImage(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.share));

       Log.v("AppActivity", "context.getResources():"+mActivity.getResources());
       
       SendMessageToWX.Req req = new SendMessageToWX.Req();
       req.transaction = buildTransaction("url");

		 // "friend" anywhere in the target picks the WeChat timeline, and anything else a chat
		 // session. The description is set the same way in both branches.
		 if( to.contains("friend"))
		 {
			 msg.description = description;
			 req.scene = SendMessageToWX.Req.WXSceneTimeline;
		 } else {
			 req.scene = SendMessageToWX.Req.WXSceneSession;
			 msg.description = description;
		 }
		 req.message = msg;


		 wxApi.sendReq(req);
	}
	
	/**
	 * Reports the installed versionCode to the game as a string in appVersionNum. If the package
	 * lookup fails it sends "0".
	 */
	private void sendAppVersionCode() 
	{  
	    int versionCode = 0;  
	    try
	    {  
	        PackageManager pm = mActivity.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);  
	        versionCode = pi.versionCode;  
	    } 
	    catch (Exception e) 
	    {  
	        e.printStackTrace();  
	    }     
	    Log.v("GameRuntime", "versionCode="+versionCode);
		gameEngine.callEgretInterface("appVersionNum", ""+versionCode);
	}
	
	 private static String buildTransaction(final String type) {  
	        // A null type gives just the millisecond count, and "url" gives "url" followed by
	        // those digits.
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}
	 
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
	     // Only the first key-down of a press is handled. A first BACK press is consumed here and
	     // shows the confirm dialog, so onKeyDown sees BACK only on key repeats from a held key.
	     if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
	         Log.i(this.toString(), String.format("dispatchKeyEvent: %s", event.getKeyCode()));
	         switch (event.getKeyCode()) {
	             case KeyEvent.KEYCODE_BACK:
					 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					 alertDialog.setMessage("亲，真的要退出咩？");
					 alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"残忍退出",onClickListener);
					 // The second button uses the same listener, which ignores it, so choosing it
					 // only closes the dialog.
					 alertDialog.setButton2("我再玩会",onClickListener);
					 alertDialog.setCancelable(false);
					 alertDialog.setCanceledOnTouchOutside(false);
					 alertDialog.show();
					 return true;
	         }
	     }

	     return super.dispatchKeyEvent(event);
	 }

	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					// finish followed by System.exit(0) ends the whole process, not just this
					// activity.
					finish();
					System.exit(0);
					break;
			}
		}
	};


	 private static final String FILE_UPLOAD_BASE_URL="http://api.example/api/square/expression?";
	 String filePath;
	 MP3Recorder mRecorder;
	 boolean mIsRecord = false;
	 boolean mIsPlay = false;
	 /**
	  * audioOpen overwrites this field before each recording. Until then it holds only the base
	  * URL with an empty query.
	  */
	 private String FileUploadURL=FILE_UPLOAD_BASE_URL;
	 private String fileName;
	 /**
	  * Makes sure the app directory exists, then records to a new random UUID .mp3 file in it.
	  * filePath and fileName keep that file for upLoad and resolveError.
	  */
	 private void resolveRecord() {
		 
		 
		 
	        filePath = FileUtils.getAppPath();
	        File file = new File(filePath);
	        if (!file.exists()) {
	            if (!file.mkdirs()) {
	                Toast.makeText(this, "创建文件失败", Toast.LENGTH_SHORT).show();
	                return;
	            }
	        }

	        // fileName is kept apart from filePath because upLoad rebuilds the File from the
	        // directory and this name.
	        fileName = UUID.randomUUID().toString() + ".mp3";
	        filePath = FileUtils.getAppPath() + fileName;
	        Log.i(TAG, "filePath="+filePath);
	        mRecorder = new MP3Recorder(new File(filePath));



	        // The recorder reports errors through this handler. ERROR_TYPE is shown as a missing
	        // microphone permission, and the partial file is discarded.
	        mRecorder.setErrorHandler(new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                // 录音器报告的错误类型
	                if (msg.what == MP3Recorder.ERROR_TYPE) {
	                    Toast.makeText(lehuAndroid.this, "没有麦克风权限", Toast.LENGTH_SHORT).show();
	                    resolveError();
	                }
	            }
	        });
	        try {
	            mRecorder.start();
	        } catch (IOException e) {
	            e.printStackTrace();
	            Toast.makeText(this, "录音出现异常", Toast.LENGTH_SHORT).show();
	            resolveError();
	            return;
	        }
	        // Set only after start succeeds. Every failure above returns before reaching it.
	        mIsRecord = true;



	    }
	    private void resolveStopRecord() {
	        // Stops only a recorder that is still recording, so a failed or finished recording is
	        // not stopped twice. The pause flag is cleared first.
	        if (mRecorder != null && mRecorder.isRecording()) {
	            mRecorder.setPause(false);
	            mRecorder.stop();
	        }
	        mIsRecord = false;
	    }
	    private void resolveError() {
	        FileUtils.deleteFile(filePath);

	        // Clearing filePath makes a later upLoad return at once for this failed recording.
	        filePath = "";


	        if (mRecorder != null && mRecorder.isRecording()) {
	            mRecorder.stop();
	        }
	    }
	    private void upLoad(){
	        Log.i(TAG, "filePath="+filePath);
	        // Returns quietly when resolveError cleared the path. A missing file shows a toast
	        // instead, and the upload is skipped.
	        if (TextUtils.isEmpty(filePath)) {
	            return;
	        }
	        File file = new File(FileUtils.getAppPath(),fileName);
	        if (!file.exists()) {
	            Toast.makeText(this, "创建文件不存在", Toast.LENGTH_SHORT).show();
	            return;
	        }
	        Log.i(TAG, "--------="+FileUploadURL);
	        // Multipart POST with the recording in the "file" field, sent to the URL built from
	        // the room number. The response arrives on MyStringCallback.
	        OkHttpUtils.post()
	                .addFile("file", fileName, file)
	                .url(FileUploadURL)
	                .build()
	                .execute(new MyStringCallback());

	    }

	    public class MyStringCallback extends StringCallback {
	        /**
	         * Copies the path when the callback is created, so a newer recording that changes the
	         * activity's filePath cannot change which file this upload deletes.
	         */
	        private final String filePath = lehuAndroid.this.filePath;
	        @Override

	        public void onBefore(Request request, int id) {

	            Log.i(TAG, "loading...");

	        }
	        @Override
	        public void onAfter(int id) {

	            Log.i(TAG, "Sample-okHttp");

	        }

	        @Override
	        public void onError(Call call, Exception e, int id) {

	            Log.i(TAG, " error :" + e.toString());

	        }

	        @Override
	        public void onResponse(String response, int id) {
	            Log.e(TAG, "onResponse：complete---" + response);
	            Log.e(TAG, "filePath---" + filePath);
	            // The local file is deleted only after a successful response. On error it stays on
	            // disk.
	            File file = new File(filePath);
	            // 如果文件存在，则直接删除
	            if (file.exists() ) {
	                if (file.delete()) {
	                    Log.e(TAG, "删除单个文件" + filePath + "成功！");
	                } else {
	                    Log.e(TAG, "删除失败");
	                }
	            }

	        }

	        @Override
	        public void inProgress(float progress, long total, int id) {

	            Log.e(TAG, "inProgress:" + progress);

	        }
	    }

	    public static int getScreenWidth(Context context) {
	        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        windowManager.getDefaultDisplay().getMetrics(outMetrics);
	        // Full pixel width of the default display from the given context's window manager.
	        return outMetrics.widthPixels;
	    }


	    public static int getScreenHeight(Context context) {
	        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        windowManager.getDefaultDisplay().getMetrics(outMetrics);
	        return outMetrics.heightPixels;
	    }
	    public static int dip2px(Context context, float dipValue) {
	        final float fontScale = context.getResources().getDisplayMetrics().density;
	        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dip at
	        // density 2.75 gives 27.5 + 0.5 = 28.
	        return (int) (dipValue * fontScale + 0.5f);
	    }


	 @Override
	 public void onPause() {
		 super.onPause();
	        
		 // While the hot update runs the engine is not initialised yet, so it gets no pause call.
		 if (engineInited) {
			 gameEngine.game_engine_onPause();
		 }
	 }
	 
	 @Override
	 protected void onDestroy() 
	 {
		 super.onDestroy();
		 // Releases the location client if one was ever created.
		 destroyLocation();
	 }
	 @Override
	 public void onResume() {
		 super.onResume();

		 if (engineInited)
		 {
			 gameEngine.game_engine_onResume();
			 // Results that arrived while the activity was in the background are sent to the game
			 // when it comes back, and only once the engine exists.
			 if( authWXCode!="" )
			 {
				 Log.v("GameRuntime", "pushWXAuthCode");
				 
				 gameEngine.callEgretInterface("pushWXAuthCode", authWXCode);
				 authWXCode="";					 
			 }
			 if( wxPayStatus!=-10 )
			 {
				 Log.v("GameRuntime", "-----wxPayStatus ="+wxPayStatus);
				 
				 if( wxPayStatus==BaseResp.ErrCode.ERR_OK)
					 gameEngine.callEgretInterface("wxPayStatus", "SUCCESS");
				 else
					 gameEngine.callEgretInterface("wxPayStatus", "FAIL");
				 wxPayStatus=-10;
			 }

		 }
	 }
	 @Override
	 protected void onNewIntent(Intent intent)
	 {
    	Log.v("GameRuntime", "-------onNewIntent ");
		 super.onNewIntent(intent);
		 // setIntent makes getIntent return the new intent, so the URI read below is the new one
		 // and not the launch intent.
		 setIntent(intent);
		 
		Uri uri = getIntent().getData();
		if(uri != null) 
		{		  
			Log.i("GameRuntime", "jump url is --> " + uri.toString());		  
			String query = uri.getQuery();		  
			if (query != null && query.length() > 0)
			{
				Log.i("GameRuntime", "Query is --> " + query);
				jumpinfo=query;
				// Unlike onCreate, the query is pushed to the game right away, and the version
				// code is sent again.
				gameEngine.callEgretInterface("jumpinfo", jumpinfo);
			}		  
		}
		sendAppVersionCode();
	 }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		 boolean bKeyDown = false;

		 switch (keyCode)
		 {
			 // A BACK key that reaches this point stops the engine, if it exists, and then
			 // finishes the activity without asking.
			 case KeyEvent.KEYCODE_BACK:
				 if (engineInited)
				 {
					 gameEngine.game_engine_onStop();
				 }
				 this.finish();
	            
				 bKeyDown = true;
				 break;

			 default:
				 bKeyDown = super.onKeyDown(keyCode, event);
		 }

		 return bKeyDown;
	 }
	 /**
	  * Shape of every native entry point passed to setRuntimeInterface. The engine calls callback
	  * with the single string argument the game sent.
	  */
	 private interface IRuntimeInterface {
		 void callback(String value);
	 }
}
