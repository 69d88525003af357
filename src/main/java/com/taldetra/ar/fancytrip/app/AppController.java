/*
 * Application class that, in onCreate, makes itself the instance returned by GetAppController,
 * becomes the default uncaught-exception handler, and builds shared services: stored settings, a
 * broadcast receiver and message dispatcher, the API client, the Controller singletons, the
 * download manager and the HTTP requester. Lifecycle callbacks record the latest activity seen and
 * track foreground state: the first resume after being in the background starts the background
 * service and registers the tick receiver, while screen-off or a UI-hidden memory trim stops and
 * unregisters them. Navigation and exit go through ActivityController, and showDialog puts a
 * one-button dialog on the recorded activity.
 */
package com.taldetra.ar.fancytrip.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.taldetra.ar.fancytrip.HttpRequest.RequestInterface.IRequest;
import com.taldetra.ar.fancytrip.HttpRequest.Requester;
import com.taldetra.ar.fancytrip.controllers.AppService;
import com.taldetra.ar.fancytrip.controllers.AppShared;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.controllers.receiver.AppBroadcastReceiver;
import com.taldetra.ar.fancytrip.controllers.receiver.StartAppService;
import com.taldetra.ar.fancytrip.controllers.receiver.TickReceiver;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.net.ApiClient;
import com.taldetra.ar.fancytrip.resource.ResDownloadMgr;
import com.taldetra.ar.fancytrip.view.dialog.OneButtonDialog;
import com.mob.MobApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.youzan.androidsdk.YouzanPreloader;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import java.util.HashMap;
import java.util.Map;

public class AppController extends MobApplication implements Thread.UncaughtExceptionHandler {
	static final String TAG = "AppController";

	/**
	 * Null until onCreate runs, so static callers get null before then.
	 */
	private static AppController _app_instance = null;

	public LogcatHelper logcatHelper;

	public static AppController GetAppController() {
		return _app_instance;
	}

	/**
	 * Created in InitApp before the lifecycle callbacks are registered, so the pause callback
	 * finds it set.
	 */
	private MessageDispatch<Constants.EventMsg> dispatch = null;

	public MessageDispatch<Constants.EventMsg> GetMsgDispatcher() {
		return dispatch;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		try {
			// The toast is shown on its own looper thread, and the one-second sleep gives it time
			// to appear before activities are finished and the process killed.
			handleException(this, "发生异常退出！");
			Thread.sleep(1000);
		} catch (Exception e) {

		}
		Log.e("App", getPackageName() + "发生异常退出！");
		// Relies on activityController, which onCreate assigns only after InitApp returns.
		activityController.AppExit(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private boolean handleException(final Context context, final String s) {
		new Thread() {
			@Override
			public void run() {
				// Toast needs a Looper on the calling thread; loop keeps this thread serving it so
				// the toast can be displayed.
				Looper.prepare();
				Toast.makeText(context, s, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		return true;
	}


	private AppBroadcastReceiver _app_receiver = null;

	private Map<String, String> appSetting = new HashMap<>();

	public void putAppSetting(String key, String value) {
		if (key == null || value == null)
			return;
		appSetting.put(key, value);
	}

	public long getAppSetting(String key, long defaultvalue) {
		// Stored values must parse as an int or parseInt throws; a stored "30" returns 30L, and a
		// missing key or null value returns defaultvalue.
		return appSetting.containsKey(key) && appSetting.get(key) != null ? Integer.parseInt(appSetting.get(key)) : defaultvalue;
	}

	private Intent intentService = null;
	private Intent startAppService = null;
	public ActivityController activityController = null;

	private TickReceiver tickReceiver = null;

	public TickReceiver getTickReceiver() {
		if (tickReceiver == null) {
			registerTickReceiver();
		}
		return tickReceiver;
	}

	private void registerTickReceiver() {
		// Besides the system minute tick, the receiver takes four app-defined actions sent by
		// name.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction("android.intent.action.UPDATE_APP_ON_START");
		filter.addAction("android.intent.action.TIME_TICK_GET_MARKER");
		filter.addAction("android.intent.action.TIME_TICK_STOP");
		filter.addAction("android.intent.action.TIME_TICK_START");
		// One receiver object is reused; each return to the foreground registers it again after
		// notifyBackground unregistered it.
		if (this.tickReceiver == null)
			tickReceiver = new TickReceiver();
		registerReceiver(tickReceiver, filter);
	}

	private IRequest request = null;
	private ApiClient apiClient = null;

	public IRequest getRequest() {
		// Created here only if InitApp has not already set it.
		if (request == null)
			request = Requester.getInstance(getApplicationContext());
		return request;
	}

	public AppBroadcastReceiver GetReceiver() {
		return _app_receiver;
	}

	public ApiClient GetApiClient() {
		return apiClient;
	}

	private ResDownloadMgr resDownloadMgr = null;

	public ResDownloadMgr GetResDownloadMgr(){
		return  resDownloadMgr;
	}

	/**
	 * Starts true so the first resumed activity counts as coming to the foreground.
	 */
	private boolean isBackground = true;
	/**
	 * Updated by the created, started, resumed, paused and save-state callbacks but not by stop or
	 * destroy, so it can refer to a stopped or destroyed activity.
	 */
	public Activity activityForeground = null;

	private void listenForForeground() {
		this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				Log.e(TAG, "onActivityResumed: "+ activity.getClass().getName());
				activityForeground = activity;
				// Only the switch from background calls notifyForeground; later resumes only
				// update the recorded activity.
				if (isBackground) {
					isBackground = false;
					notifyForeground();
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.e(TAG, "onActivityDestroyed: "+ activity.getClass().getName());
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.e(TAG, "onActivityCreated: "+ activity.getClass().getName());
				activityForeground = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.e(TAG, "onActivityPaused: "+ activity.getClass().getName());
				activityForeground = activity;

				//暂停正在播放的音频
				if(Controller.audioPlayerStatus != null && Controller.audioPlayerStatus.getAudioPlayerStatus()) {
					Controller.audioPlayerStatus.pauseAudioPlayer();
				}
				// Sent to dispatcher listeners on every activity pause, whether or not audio was
				// playing.
				AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eColseArStopMarkerAudio, 0);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				Log.e(TAG, "onActivitySaveInstanceState: "+ activity.getClass().getName());
				activityForeground = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.e(TAG, "onActivityStarted: "+ activity.getClass().getName());
				activityForeground = activity;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.e(TAG, "onActivityStopped: "+ activity.getClass().getName());
			}
		});
	}

	private void listenForScreenTurningOff() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The flag stops a second screen-off from repeating the teardown while already in
				// the background.
				if (!isBackground) {
					isBackground = true;
					notifyBackground();
				}
			}
		}, filter);
	}

	@Override
	public void onTrimMemory(int level) {
		//判断应用是否处于后台
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden, which marks the move
		// to the background; other levels change nothing here.
		if (level == TRIM_MEMORY_UI_HIDDEN && !isBackground) {
			isBackground = true;
			notifyBackground();
		}
	}

	private void notifyForeground() {
		if (intentService == null) {
			intentService = new Intent(this, AppService.class);
		}
		// On a running service startService just delivers another start command rather than
		// creating a second one.
		this.startService(intentService);
		registerTickReceiver();
	}

	public void notifyBackground() {
		if (intentService != null){
			this.stopService(intentService);
		}
		if (tickReceiver != null) {
			this.unregisterReceiver(tickReceiver);
		}
	}

	 public boolean isBackground() {
		return this.isBackground;
	}

	public void loadingStartService(){
		if (startAppService == null) {
			startAppService = new Intent(this, StartAppService.class);
		}
		this.startService(startAppService);
	}

	public void stopStartService(){
		if (startAppService != null) {
			this.stopService(startAppService);
		}
	}

	/**
	 * Stops the start-up service, then runs the same teardown as going to the background;
	 * ActivityController.AppExit calls this before ending the process.
	 */
	public void appExit() {
		Log.e(TAG, "appExit: ");
		stopStartService();
		notifyBackground();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so InitApp and the setup after it can reach the application through
		// GetAppController.
		_app_instance = this;
		// An uncaught exception on any thread now ends in uncaughtException, which shows a toast
		// and kills the process.
		Thread.setDefaultUncaughtExceptionHandler(this);

		InitApp();

		logcatHelper = LogcatHelper.getInstance(this);
		logcatHelper.start();

		// Assigned only after InitApp, so code running inside InitApp cannot use this field.
		activityController = ActivityController.Instance();

		// Registered after InitApp, with isBackground still true, so the first resume starts the
		// service.
		listenForForeground();
		listenForScreenTurningOff();


		// 第三个参数表示是否是debug
		CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", true);

	}


	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, not on production devices.
		logcatHelper.stop();
		super.onTerminate();
		AppShared.Save();
	}

	private void InitApp() {
		// Loaded first so the initialisers below see stored values; the Save at the end writes
		// back what they changed.
		AppShared.Load(this);
		/**
		 * 有赞SDK初始化
		 */
		YouzanSDK.init(this, "YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());
		/**
		 *  预加载H5页面
		 */
		YouzanPreloader.preloadHtml(this, "https://www.baidu.com");

		// Receives only the single custom broadcast action added below.
		_app_receiver = new AppBroadcastReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.taldetra.ar.dreamlan.broadcast");
		registerReceiver(_app_receiver, intent);

		dispatch = new MessageDispatch<Constants.EventMsg>();

		apiClient = new ApiClient();
		apiClient.OnInit();

		Controller.appmapService.OnInit();
		Controller.brandsPool.OnInit();
		Controller.appOpenCityInfo.OnInit();
		Controller.audioPlayerStatus.OnInit();
		// The user token is the hashed device identifier built by GetDeviceID.
		Controller.appUser.appToken = GetDeviceID();

		//初始化下载资源目录信息
		resDownloadMgr = new ResDownloadMgr();
		resDownloadMgr.OnInit();

		request = Requester.getInstance(getApplicationContext());

		AppShared.Save();
	}

	/**
	 * application中跳转的所用调用此方法，避免重复切换造成的界面重叠问题
	 *
	 * @param clearActivity
	 * @param aClass
	 * @param bBundle
	 */
	public void GotoActivity(Activity clearActivity, Class aClass, Bundle bBundle) {

		// Marker音乐正在播放时先暂停
		if(Controller.audioPlayerStatus != null && Controller.audioPlayerStatus.getAudioPlayerStatus()){
			Controller.audioPlayerStatus.pauseAudioPlayer();
		}

		// StartActivity does nothing when the stack is empty or the top class is requested again
		// within 150 ms, yet the audio above is paused either way.
		activityController.StartActivity(aClass, bBundle);
	}

	/**
	 * 获取设备的唯一标识， deviceId
	 *
	 * @return
	 */
	public String GetDeviceID() {
		String deviceId = "";
		try {
			/*
			 * Android系统中，有一个方法String deviceId = Secure.getString(getContentResolver(),
			 * Secure.ANDROID_ID);
			 * 但并不是每次都很成功,比如它有可能返回null,有些版本可能还会返回重复的ANDROID_ID
			 * 目前没办法，只有靠TelephonyManager，不过有些平板没有通话功能 这是采用Secure.ANDROID_ID加上序列号的MD5值
			 */
			final String androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null ANDROID_ID is concatenated as the text null before hashing.
			String id = androidID + Build.SERIAL;
			// Any exception leaves deviceId at its initial value.
			deviceId = UtilTools.getMD5(id);
		} catch (Exception e) {
		}
		return deviceId;
	}


	/**
	 * 获取版本名称 返回版本名称
	 */
	public String GetVersionName() {
		String version = "error";
		try {
			String pkName = this.getPackageName();
			PackageInfo pi = this.getPackageManager().getPackageInfo(pkName, 0);
			// On a failed package lookup the method returns "error".
			version = pi.versionName;
		} catch (Exception e) {
		}
		return version;
	}


	/**
	 * The dialog created last; it is read and replaced only inside Runnables posted with
	 * runOnUiThread.
	 */
	private OneButtonDialog mDialog;

	/**
	 * Does nothing when no activity has been recorded. Each call builds a new dialog on the
	 * recorded activity with its own title.
	 */
	public void showDialog(final String title) {
		if (activityForeground != null) {
			activityForeground.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog still showing is dismissed first, unless its activity is gone
					// and its window with it.
					if (mDialog != null && mDialog.isShowing() && !mDialog.getOwnerActivity().isDestroyed()) {
						mDialog.dismiss();
						Log.e(TAG, "showForOneButton: --");
					}
					mDialog = new OneButtonDialog(activityForeground, title, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Reads the field at click time, so it dismisses whichever dialog was
							// created last.
							mDialog.dismiss();
						}
					});
					// Recorded so a later call can check whether this dialog's activity has been
					// destroyed.
					mDialog.setOwnerActivity(activityForeground);
					// Only the button closes the dialog; taps outside it are ignored.
					mDialog.setCanceledOnTouchOutside(false);
					Log.e(TAG, "showForOneButton: ++");
					mDialog.show();
				}
			});
		}
	}
}
