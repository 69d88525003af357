/*
 * Hosts the Unity player view inside an Android activity and relays commands in both directions.
 * App events registered with the message dispatcher arrive in Exec. Exec turns each one into a
 * JSON command, and SendCommandToUnity sends it to Unity's LoadHelper object. Command strings
 * handled by SendAppCommand can open other activities, start HTTP requests on AsyncTasks, or
 * dispatch new events, and those events loop back through Exec to Unity. Outgoing commands are
 * queued until an "app_Enter_Unity" command sets the static started flag and flushes the queue.
 * The mode field, taken from the launch intent, decides which events Exec forwards.
 */
package com.taldetra.ar.fancytrip;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.Constants.EventMsg;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.FollowPlayerAgent;
import com.taldetra.ar.fancytrip.model.bean.UnityToBaikeData;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.DynamicPublishActivity;
import com.taldetra.ar.fancytrip.view.activity.LetterDetailsActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.activity.OtherPlayerCenterInfoActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.activity.WriteLettersActivity;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UnityActivity extends UnityPlayerActivity implements MessageDispatch.IMessageHandler<EventMsg> {

	/**
	 * Holds fully built JSON command strings that SendCommandToUnity queues while isUnityStarted
	 * is false; "app_Enter_Unity" sends them in insertion order and then clears the list.
	 */
	private List<String> commandsCache = new LinkedList<String>();
	@InjectView(R.id.unity_container)
	private LinearLayout unity_container;
	/**
	 * Gate for both Exec and SendCommandToUnity: while false, outgoing commands are dropped
	 * outright, not cached; EnterUnity sets it and ExitUnity clears it.
	 */
	private boolean isUnityShow = false;
	/**
	 * Static, so once "app_Enter_Unity" sets it, it stays true for later instances of this
	 * activity, which then send directly instead of queueing.
	 */
	private static boolean isUnityStarted = false;
	/**
	 * Stays -1 until an intent supplies a mode; Exec forwards identify data only in mode 1 and
	 * label data only in mode 0, and audio seeking happens only in mode 0.
	 */
	private int mode = -1;
	private String srcIntentName = "";
	/**
	 * Raw string from the launch bundle, forwarded as Get_Duplication_Info_Event content; when it
	 * is null, Exec drops that event because of its null-param gate.
	 */
	private String strategyAr = null;
	/**
	 * Kept in a field so the anonymous scanner client callbacks can reach the connection both to
	 * scan and to disconnect afterwards.
	 */
	MediaScannerConnection msc = null;
	
	public static boolean IsStarted() {
		return isUnityStarted;
	}
	
	public void SetMode(int _mode){
		mode = _mode;
	}
	
	/**
	 * Leaving the Unity view hands navigation to the app's activity controller instead of the
	 * default back handling.
	 */
	protected void fancyOnBackPressed()
	{
		Log.e("AppController", "fancyOnBackPressed: " + this.getClass().getName());
		AppController.GetAppController().activityController.BackThisActivity();
	}

	/**
	 * Exceptions from navigation are swallowed, so a failed launch leaves the user in the Unity
	 * view with no error shown.
	 */
	protected void gotoActivity(Class cls, Bundle dataBundle) {
		try {
			AppController.GetAppController().GotoActivity(this, cls, dataBundle);
		} catch (Exception ex) {

		}
	}
	

	/**
	 * Runs at creation and on every new intent, so mode and strategyAr always reflect the latest
	 * intent; mode keeps its previous value when the mode key is absent or empty.
	 */
	protected void LaunchIntent(Intent intent) {
		
		srcIntentName = intent.getStringExtra("SRC_INTENT_NAME");
		Bundle bb = intent.getExtras();
		
		if(bb != null){
			
			strategyAr = bb.getString(Constants.BundleKey.KEY_DUPICATION_INFO_DATA);
			String unityMode = bb.getString(Constants.BundleKey.KEY_UNITY_MODE);
			if (unityMode != null && !unityMode.isEmpty()) {
				// A non-numeric mode string makes parseInt throw NumberFormatException out of
				// onCreate or onNewIntent.
				mode = Integer.parseInt(bb.getString(Constants.BundleKey.KEY_UNITY_MODE));
			}
		}
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before InitView, because injection looks up unity_container in
		// it.
		setContentView(R.layout.activity_unity);
		AppController.GetAppController().activityController.addActivity(this);
		LaunchIntent(getIntent());
		
		InitView();
		
		// Handlers are registered before EnterUnity, and EnterUnity must set isUnityShow before
		// the final Exec; otherwise that label request would be silently dropped.
		registerMsgHandler(EventMsg.eGetDupIdentifyData);
		registerMsgHandler(EventMsg.eGetLocationLabelContent);
		registerMsgHandler(EventMsg.eUpdateAmapLocationEvent);
		registerMsgHandler(EventMsg.eSetDupInfoEvent);
		registerMsgHandler(EventMsg.Set_Label_Interval_Event);
		registerMsgHandler(EventMsg.eRoleTaskLstEvent);
		registerMsgHandler(EventMsg.eTaskAcceptEvent);
		registerMsgHandler(EventMsg.eTaskFinishEvent);
		registerMsgHandler(EventMsg.eTaskUpdateStepEvent);
		registerMsgHandler(EventMsg.ePlayerTaskLstEvent);
		registerMsgHandler(EventMsg.eUnityModeEvent);
		registerMsgHandler(EventMsg.getPostcardsByCode);
		registerMsgHandler(EventMsg.getResource_Load_Event);
		registerMsgHandler(EventMsg.eUnityAutoGuideAudioEvent);
		registerMsgHandler(EventMsg.doFollowPlayer);
		// Unless isUnityStarted is already true from an earlier instance, the mode command this
		// produces lands in commandsCache rather than reaching Unity.
		EnterUnity();
		
		// Called directly rather than dispatched; in any mode other than 0 it has no effect.
		Exec(EventMsg.eGetLocationLabelContent, new Integer(0));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		
		// Reuses the running activity: re-reads the extras, then pushes fresh dup info, camera
		// enable, mode and label interval to Unity.
		LaunchIntent(intent);
		EnterUnity();
		
		Exec(EventMsg.eSetDupInfoEvent, strategyAr);
		Exec(EventMsg.eArCameraEnableEvent, true);
		Exec(EventMsg.eUnityModeEvent, mode);
		// The empty string only has to pass Exec's null gate; the interval itself is read from
		// preferences.
		Exec(EventMsg.Set_Label_Interval_Event, "");
        if(Controller.audioPlayerStatus!=null&&mode==0){
        	Controller.audioPlayerStatus.seekAudioPlayer();
        }
	}
	
	private void InitView() {
		// Populates the @InjectView fields, so unity_container stays null until this runs; the
		// Unity player's view is then attached inside it.
		Injector.get(this).inject();
		View child = mUnityPlayer.getView();
		unity_container.addView(child);
		
	}
	
	private void EnterUnity() {
		isUnityShow = true;
		// Sends whatever mode LaunchIntent last left, including -1 when no intent supplied one.
		Exec(EventMsg.eUnityModeEvent, mode);
	}

	private void ExitUnity() {
		isUnityShow = false;
	}
	
	private void registerMsgHandler(EventMsg msg) {
		AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
	}

	@Override
	public void Exec(EventMsg command, Object param) {
		// A null param drops every event, even eUnityModeEvent, whose handling ignores param and
		// reads the mode field instead.
		if (!isUnityShow || param == null) {
			return;
		}
		
		if(command.equals(EventMsg.eGetDupIdentifyData)){//识别返回绑定关系
			
			if (mode == 1) {//一键识别模式
				Log.e("返回绑定关系？", "Exec: AR" + param.toString());
				SendCommandToUnity("LUA:Data_Identify_Events", param.toString());
			}
		} else if (command.equals(EventMsg.eGetLocationLabelContent)) {
			
			if (mode == 0) {//标签模式
				//param: 0:指南1：附近2：脚印
				String jsonData = Controller.appmapService.GetLocationUnityLabelDataForJson((int)param);
				Log.e("获取标签数据", "Exec: unity- " +jsonData);
				SendCommandToUnity("LUA:Data_Location_Labels_Events", jsonData);
			}
			
		}else if (command.equals(EventMsg.eUpdateAmapLocationEvent)) {
			Gson gson=new Gson();
			// Serializes whatever object was dispatched, for example Controller.appLocation.loc
			// from the "app_Enter_Unity" branch.
			String js=gson.toJson(param);
			System.out.println("UnityActivity----Amap_Location_Update_Event"+js);
			SendCommandToUnity("LUA:Amap_Location_Update_Event",js);
		} else if (command.equals(EventMsg.eSetDupInfoEvent)) {
			SendCommandToUnity("LUA:Get_Duplication_Info_Event",param.toString());
		} else if (command.equals(EventMsg.Set_Label_Interval_Event)) {
			// Falls back to "30" when the preference is absent, giving content {"interval":30}; a
			// stored non-numeric value makes parseInt throw.
			String step=SPUtils.getString(this, "Location_Refresh_Step","30");
			if (step!=null){
			   SetLabelIntervalEvent set_label_interval_event=new SetLabelIntervalEvent();
			   set_label_interval_event.interval=Integer.parseInt(step);
			   Gson gson=new Gson();
			   String interval_event=gson.toJson(set_label_interval_event);
			   SendCommandToUnity("LUA:Set_Label_Interval_Event",interval_event);
			}
		} else if (command.equals(EventMsg.eArCameraEnableEvent)) {
			// param is concatenated as is, so true becomes {"enable":true}.
			SendCommandToUnity("LUA:cameraEnable", "{\"enable\":" + param+"}");
		}else if (command.equals(EventMsg.eTaskAcceptEvent)) {
			SendCommandToUnity("LUA:Task_Accept_Event",param.toString());
		}else if (command.equals(EventMsg.eTaskFinishEvent)) {
			SendCommandToUnity("LUA:Task_Finish_Event",param.toString());
		}else if (command.equals(EventMsg.eRoleTaskLstEvent)){
			SendCommandToUnity("LUA:Role_Task_Lst_Info_Event",param.toString());
		}else if (command.equals(EventMsg.ePlayerTaskLstEvent)){
			SendCommandToUnity("LUA:Player_Task_Lst_Event",param.toString());
		}else if (command.equals(EventMsg.eTaskUpdateStepEvent)){
			SendCommandToUnity("LUA:Task_Update_Step_Event",param.toString());
		}else if (command.equals(EventMsg.eUnityModeEvent)){
			UnityMode uMode = new UnityMode();
			// Reports the field rather than param, so mode 1 yields content {"mode":1}.
			uMode.mode = mode;
			SendCommandToUnity("LUA:Unity_Mode_Event",new Gson().toJson(uMode));
		}else if (command.equals(EventMsg.getPostcardsByCode)){
			if (param!=null) {
				Log.e("获取明信片", "Exec: " +param.toString());
				if (param != null){
					SendCommandToUnity("LUA:Get_Postcard_Info_By_Pwd_Event",param.toString());
				}
			}
		}else if (command.equals(EventMsg.getResource_Load_Event)) {
			if (param!=null) {
				Log.e("Resource_Load_Event", "Exec: " +param.toString());
				SendCommandToUnity("LUA:Resource_Load_Event",param.toString());
			}
		}else if(command.equals(EventMsg.eUnityAutoGuideAudioEvent)){
			SendCommandToUnity("LUA:Auto_Guide_Audio_Event", param.toString());
		}else if(command.equals(EventMsg.doFollowPlayer)){
			Gson gson = new Gson();
			// param is parsed as a FollowPlayerAgent response, and only its data member is
			// re-serialized and forwarded to Unity.
			FollowPlayerAgent agent = gson.fromJson(param.toString(), FollowPlayerAgent.class);
			if (agent!=null){
				if (agent.data!=null) {
					SendCommandToUnity("LUA:Favor_Player_Event",new Gson().toJson(agent.data));
				}
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
        // Runs on every resume: in mode 0, with the strategy player open, it seeks the audio
        // player.
        if(Controller.audioPlayerStatus.strategyAudioPlayerOpen&&Controller.audioPlayerStatus!=null&&mode==0){
            Controller.audioPlayerStatus.seekAudioPlayer();
        }
        // Re-syncs Unity's auto-guide toggle each time the activity resumes, for example
        // {"enable":false}.
        String jsStr="{\"enable\":"+Controller.audioPlayerStatus.strategyAudioPlayerOpen+"}";
        SendCommandToUnity("LUA:Auto_Guide_Audio_Event", jsStr);
    }
	
	public void SendCommandToUnity(String command, String param) {
		// Calling isEmpty on a null command or param throws NullPointerException; empty values are
		// dropped.
		if (!isUnityShow || command.isEmpty() || param.isEmpty()) {
			return;
		}
		// param is inserted unquoted, so it must already be valid JSON; "LUA:Unity_Mode_Event"
		// with {"mode":1} becomes {"command":"LUA:Unity_Mode_Event","content":{"mode":1}}.
		String json_command = "{\"command\":\"" + command + "\",\"content\":" + param + "}";
		if (isUnityStarted) {
			UnityPlayer.UnitySendMessage("LoadHelper", "SendCommandByApp", json_command);
		} else {
			commandsCache.add(json_command);
		}
	}
	
	
	
	private void startDownloadFile(String config) {
		
		new UIResTaskHandler(new UIResTaskHandler.UIResTaskListener() {

			@Override
			public void dloadFileComplete(ResNodeInfo resNode, boolean isSecced) {
			}

			@Override
			public void dloadProcess(long currentSize, long totalSize) {
				
			}

			@Override
			public void dloadComplete(ResDownloadTask task) {
				SendCommandToUnity("Dl_Resource_Completed", "");
			}
			
		});
		AppController.GetAppController().GetResDownloadMgr();
		
		
	}
	
	/**
	 * Routes each command string to one action: navigation, an HTTP request, or a dispatched event
	 * that Exec relays back to Unity. Unknown commands have no effect.
	 */
	public void SendAppCommand(String command, String param) {
		if (command.isEmpty()) { return; }
		System.out.println("UnityActivity-sendappcommand:"+command);
		if (command.equals("app_Exit_Unity")) {
			// Clears isUnityShow first, so events arriving while the activity closes are not
			// forwarded; any playing audio is paused before navigating back.
			ExitUnity();
			if(Controller.audioPlayerStatus!=null){
				if(Controller.audioPlayerStatus.getAudioPlayerStatus()){
					Controller.audioPlayerStatus.pauseAudioPlayer();
				}
			}
			fancyOnBackPressed();
		} else if(command.equals("app_Enter_Unity")) {
			// Set before the flush and the dispatches below, so the commands those dispatches
			// produce go straight to Unity instead of back into the cache.
			isUnityStarted = true;
			for (String json_command : commandsCache) {
				UnityPlayer.UnitySendMessage("LoadHelper", "SendCommandByApp", json_command);
			}
			commandsCache.clear();
			
			// Goes through the dispatcher rather than calling Exec, so every handler registered
			// for these events receives them.
			AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eSetDupInfoEvent, strategyAr);
			AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.Set_Label_Interval_Event,"Set_Label_Interval_Event");

			// Location is pushed only when a fix exists with both coordinates nonzero; a (0, 0)
			// reading counts as no fix.
			if (Controller.appLocation.loc !=null&&Controller.appLocation.loc.latitude != 0  && Controller.appLocation.loc.longitude != 0) {
				AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eUpdateAmapLocationEvent, Controller.appLocation.loc);
			}
			
		} else if (command.equals("Data_Location_Labels_Events")) {
			AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eGetLocationLabelContent, 0);
		} else if(command.equals("Dl_Resource")){
			// Nothing to do for this command
		}else if (command.equals("Open_baike_Detail")) {
			if (param != null){
				// Builds the bundle for WebViewActivity; the detail URL is Http_Baike_Url with the
				// numeric id appended, and the id is also stored as a string.
				UnityToBaikeData unityToBaikeData = new Gson().fromJson(param.toString(), UnityToBaikeData.class);
				if (unityToBaikeData!=null) {
					Bundle mBundle=new Bundle();
					mBundle.putString("web_title", "百科详情");
					mBundle.putString("logo", unityToBaikeData.logo);
					mBundle.putString("name", unityToBaikeData.name);
					mBundle.putString("desc", unityToBaikeData.desc);
					mBundle.putString(Constants.BundleKey.KEY_ARTICLE_ID, "" +unityToBaikeData.id);
					String url = HttpRequestUrl.Http_Baike_Url + unityToBaikeData.id;
					mBundle.putString(Constants.BundleKey.KEY_BAIKE_DETAIL_DATA, url);
					AppController.GetAppController().GotoActivity(this, WebViewActivity.class, mBundle);
				}
			}
		}else if (command.equals("Data_NearBy_Labels_Event")) {
			AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eGetLocationLabelContent, 1);
		}else if (command.equals("Data_Foot_Labels_Event")) {
			AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eGetLocationLabelContent, 2);
		}else if (command.equals("Goto_Player_Detail_Event")) {
			Bundle bd = new Bundle();
			bd.putString(Constants.BundleKey.KEY_PLAYER_ID, param);
			gotoActivity(OtherPlayerCenterInfoActivity.class, bd);
		}else if (command.equals("Favor_Player_Event")) {
			// Without a login, the user is sent to the login screen; otherwise the current user id
			// becomes playerid and the Unity-supplied id becomes followid.
			if (!Controller.appUser.IsLogin()) {
			AppController.GetAppController().GotoActivity(this, LoginActivity.class, null);
		}else{
			long pid  = Controller.appUser.GetUserId();
			doFollowPlayer(pid+"", param);
		}
		}else if (command.equals("Goto_Player_Post_Detail_Event")) {
			Bundle bb = new Bundle();
			bb.putString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, param);
			bb.putInt(Constants.BundleKey.Dynamic_Start_Type, 0);
			gotoActivity(DynamicDetailActivity.class, bb);
		}else if (command.equals("Data_Identify_Events")) {
			// Lowercases param and parses it as a long; a non-numeric id throws
			// NumberFormatException.
			Controller.brandsPool.GetDupTargetUnityJson(Long.parseLong(param.toLowerCase()),true);
		} else if (command.equals("Publish_Post_Event")) {
			Bundle bd = new Bundle();
			bd.putString(Constants.BundleKey.KEY_DYNAMIC_IMAGE_URL, param);
			gotoActivity(DynamicPublishActivity.class, bd);
		}else if(command.equals("Save_Photo_To_Device_Event")){
			if (param!=null) {
				final String path = param.toString();
		    	
		    	if (path!=null&&!path.equals("")) {
		    		// Connects asynchronously; the scan as image/jpeg starts only once the
		    		// connection is up, and the connection is released after the scan completes.
		    		msc =
		    				new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient()
		    				{
		    					public void onMediaScannerConnected()
		    					{
		    						msc.scanFile(path, "image/jpeg");
		    					}
		    					public void onScanCompleted(String path, Uri uri) 
		    					{
		    						Log.v("---", "scan completed");
		    						msc.disconnect();
		    					}
		    				}
		    				);

		    		msc.connect();
				}
				
			}
			
		} else if(command.equals("Task_Accept_Event")){
			TaskAcceptRequest(param);
		}else if (command.equals("Task_Finish_Event")) {
			TaskFinishRequest(param);
		}else if(command.equals("Player_Task_Lst_Event")){
			GetPlayerTaskLstRequest();
		}else if(command.equals("Task_Update_Step_Event")){
			TaskUpdateStepRequest(param);
		}else if(command.equals("Role_Task_Lst_Info_Event")){
			GetRoleTaskLstRequest(param);
		}else if(command.equals("Get_Postcard_Info_By_Pwd_Event")){
			getPostcardsByCode(param);
		}else if(command.equals("Write_Postcard_Event")){
			Log.e("明信片", "SendAppCommand: Write_Postcard_Event" );
			gotoActivity(WriteLettersActivity.class, null);
		}else if(command.equals("Postcard_Detail_Info_Event")){
			if (param!=null) {
				Log.e("明信片", "SendAppCommand: " +param.toString());
				Bundle bundle = new Bundle();
				bundle.putString("LetterDetails",param);
				gotoActivity(LetterDetailsActivity.class, bundle);
			}else{
				Log.e("明信片", "SendAppCommand: null" );
			}
		}else if (command.equals("Resource_Load_Event")) {
			if (param!=null) {
				Log.e("下载资源", "Resource_Load_Event: 资源ID"+param.toString());
				Controller.brandsPool.checkedResourcesDownload(param.toString());
				
			}else{
				Log.e("下载资源", "Resource_Load_Event: null" );
			}
		}else if(command.equals("Auto_Guide_Audio_Event")){
			if(param!=null){
				boolean state = false;
				// "0" reports the current state unchanged. "1" toggles it, so an open player is
				// closed and a closed one started. Any other value reports false. With the player
				// open and "1", state becomes false, closeAudioPlayer runs, and {"enable":false}
				// is dispatched, which Exec relays to Unity.
				if(param.equals("0")){
					state = Controller.audioPlayerStatus.strategyAudioPlayerOpen;
				}else if(param.equals("1")){
					if(Controller.audioPlayerStatus.strategyAudioPlayerOpen){
						state = false;
					}else{
						state = true;
					}
					if(state){
						Controller.audioPlayerStatus.startAudioPlayer();
					}else{
						Controller.audioPlayerStatus.closeAudioPlayer();
					}
				}

				String jsStr="{\"enable\":"+state+"}";
				AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eUnityAutoGuideAudioEvent, jsStr);
			}
		}
		else if (command.equals("Open_Strategy_Detail")) {
			if (param != null) {
				Log.e("Open_Strategy_Detail", "SendAppCommand: " +param);
				Bundle bundle = new Bundle();
				bundle.putString("StrategyID",param);
				AppController.GetAppController().GotoActivity(this, StrategyDetailActivity.class, bundle);
			}
		}
	}
	
	
	
	private void getPostcardsByCode(String code){
		// Writes the code into the parameter map exposed by the getPostcardsByCode action, then
		// sends a GET for that action.
		Map<String, Object> mapParam = RequestAction.getPostcardsByCode.requestContent.getParameters();
		mapParam.put("code",code);
		AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getPostcardsByCode);
	}
	
	private void doFollowPlayer(String playerid, String followid){
		// Fills both ids into the action's parameter map before sending, just as
		// getPostcardsByCode does.
		Map<String, Object> mapParam = RequestAction.doFollowPlayer.requestContent.getParameters();
		mapParam.put("playerid",playerid);
		mapParam.put("followid",followid);
		AppController.GetAppController().getRequest().sendGetRequest(RequestAction.doFollowPlayer);
	}
	
	/**
	 * Gson target for the step JSON from Unity; rid, ptid and tsid become query parameters of the
	 * step-update request.
	 */
	private class LuaTaskStepInfo{
		public String rid;
		public String tid;
		public String ptid;
		public String tsid;
	}
	/*
	 * eTaskUpdateStepEvent
	 * */
	private void TaskUpdateStepRequest(String jsStr){
		// When parsing yields null, no request is sent.
		Gson gson=new Gson();
		final LuaTaskStepInfo info = gson.fromJson(jsStr, LuaTaskStepInfo.class);
		System.out.println("UnityActivity:TaskUpdateStepRequest:()-----"+jsStr);
		if(info != null){
			new AsyncTask<Void, Void, Void>() {
				
				private String result="";
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread; the values are concatenated into the URL without
					// encoding.
					result = HttpRequest.sendGet(HttpRequestUrl.Task_Update_Step_Url+"&pid="+Controller.appUser.GetUserId()+"&ptid="+info.ptid+"&tsid="+info.tsid+"&rid="+info.rid);
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// this.result is the inner field holding the response, not the Void parameter
					// of the same name, which is always null.
					if (!this.result.isEmpty()) {
						Log.e("Task_Update_Step_Url", "json: "+this.result);
						// Dispatching the response as eTaskUpdateStepEvent makes Exec relay it to
						// Unity as Task_Update_Step_Event.
						AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eTaskUpdateStepEvent, this.result);
					}
					
				}
			}.execute();
		}
		
	}
	/*
	 * eTaskFinishEvent
	 * */
	private void TaskFinishRequest(String ptid){
		// A user id of 0 counts as not logged in and leads to the login screen instead of a
		// request.
		if (Controller.appUser.GetUserId()==0) {
			gotoActivity(LoginActivity.class, null);
		}else{
		new AsyncTask<Void, Void, Void>() {
			
			private String result="";
			@Override
			protected Void doInBackground(Void... params) {
				// The response is dispatched as eTaskFinishEvent on the UI thread, and Exec relays
				// it to Unity.
				result = HttpRequest.sendGet(HttpRequestUrl.Task_Finish_Url+"&pid="+Controller.appUser.GetUserId()+"&ptid="+ptid);
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (!this.result.isEmpty()) {
					Log.e("Task_Finish_Url", "json: "+this.result);
					AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eTaskFinishEvent, this.result);
				}
				
			}
		}.execute();
	    }
	}
	/*
	 * eTaskAcceptEvent
	 * */
	private void TaskAcceptRequest(String tid){
		// The same login check as task finish applies before accepting a task.
		if (Controller.appUser.GetUserId()==0) {
			gotoActivity(LoginActivity.class, null);
		}else{
			new AsyncTask<Void, Void, Void>() {
				
				private String result="";
				@Override
				protected Void doInBackground(Void... params) {
					result = HttpRequest.sendGet(HttpRequestUrl.Task_Accept_Url+"&pid="+Controller.appUser.GetUserId()+"&tid="+tid);
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					if (!this.result.isEmpty()) {
						Log.e("Task_Accept_Url", "json: "+this.result);
						AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eTaskAcceptEvent, this.result);
					}
					
				}
			}.execute();
		}
	}
	/*
	 * ePlayerTaskLstEvent
	 * */
	private void GetPlayerTaskLstRequest(){
		new AsyncTask<Void, Void, Void>() {
			
			private String result="";
			@Override
			protected Void doInBackground(Void... params) {
				// Unlike accept and finish, this sends the current user id without any login
				// check.
				result = HttpRequest.sendGet(HttpRequestUrl.Player_Task_Lst_Url+"&pid="+Controller.appUser.GetUserId());
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (!this.result.isEmpty()) {
					Log.e("Player_Task_Lst_Url", "json: "+this.result);
					AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.ePlayerTaskLstEvent, this.result);
				}
				
			}
		}.execute();
	}
	/*
	 * eRoleTaskLstEvent
	 * */
	private void GetRoleTaskLstRequest(String rid){
		new AsyncTask<Void, Void, Void>() {
			
			private String result="";
			@Override
			protected Void doInBackground(Void... params) {
				// The player and role ids go in as playerid and roleid, and a non-empty response
				// returns as eRoleTaskLstEvent.
				result = HttpRequest.sendGet(HttpRequestUrl.Role_Task_Lst_Url+"&playerid="+Controller.appUser.GetUserId()+"&roleid="+rid);
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (!this.result.isEmpty()) {
					Log.e("eRoleTaskLstEvent", "json: "+this.result);
					AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eRoleTaskLstEvent, this.result);
				}
				
			}
		}.execute();
	}
	/**
	 * Serialized by Gson into the content of Set_Label_Interval_Event.
	 */
	public class SetLabelIntervalEvent{
		public int interval;
	}

	public class TaskInfo{
		public String id;
		public String tid;
		public String name;
		public String desc;
		public int type;
		public int status;
		public String stepId;
		public String stepInfo;
		
	}
	/**
	 * Serialized as the content of Unity_Mode_Event.
	 */
	public class UnityMode{
		public int mode;
	}
	
	public class FollowPlayerByAr{
		public String playerid;
		public String status;
	}
	
	/**
	 * Response envelope whose data member holds a TaskInfo.
	 */
	public class TaskInfoAgent{
		public boolean success;
		public int errorCode;
		public String error;
		public TaskInfo data;
	}
}
