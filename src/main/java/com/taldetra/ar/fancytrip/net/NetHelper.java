/*
 * Creates one shared instance on the first call to shared(). Each method forwards one request to
 * the app's ApiClient.SendPackage, passing a fixed integer code and the arguments packed into an
 * Object array in parameter order. Primitive arguments are autoboxed, for example long to Long and
 * double to Double. Requests with no arguments send an empty array.
 */
package com.taldetra.ar.fancytrip.net;

import android.util.Log;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.framework.RemotingProxyMethod;

public class NetHelper {
	
	private static NetHelper _ms_instance = null;

	/**
	 * The instance is created lazily on first use, and every later call returns the same object.
	 */
	public static NetHelper shared() {
		if (NetHelper._ms_instance == null) {
			NetHelper._ms_instance = new NetHelper();
		}
		return NetHelper._ms_instance;
	}
	
	@RemotingProxyMethod
	public void DeliverMessage(long nPlayerId,String sMessage){ //0xF30001
		AppController.GetAppController().GetApiClient().SendPackage(0xF30001,new Object[]{nPlayerId,sMessage});
	}
	@RemotingProxyMethod
	public void RequirePlayerInfo(){ //0xF15CE2
		AppController.GetAppController().GetApiClient().SendPackage(0xF15CE2,new Object[]{});
	}
	@RemotingProxyMethod
	public void RequireSmsCodeForRegister(String cellPhone){ //0xF10001
		AppController.GetAppController().GetApiClient().SendPackage(0xF10001,new Object[]{cellPhone});
	}
	@RemotingProxyMethod
	public void LoginByCellphone(String cellkey,String cellPhone,String smsCode){ //0xF10002
		AppController.GetAppController().GetApiClient().SendPackage(0xF10002,new Object[]{cellkey,cellPhone,smsCode});
	}
	@RemotingProxyMethod
	public void LoginByWechat(String wechatAccount){ //0xF10003
		AppController.GetAppController().GetApiClient().SendPackage(0xF10003,new Object[]{wechatAccount});
	}
	@RemotingProxyMethod
	public void PlayerExitAccount(String token){ //0xF10004
		AppController.GetAppController().GetApiClient().SendPackage(0xF10004,new Object[]{token});
	}
	@RemotingProxyMethod
	public void RequireOrganInfo( long organizationId){ //0xF20001
		AppController.GetAppController().GetApiClient().SendPackage(0xF20001,new Object[]{organizationId});
	}
	@RemotingProxyMethod
	public void RequireAroundContent(float distance){ //0xF20002
		AppController.GetAppController().GetApiClient().SendPackage(0xF20002,new Object[]{distance});
	}
	@RemotingProxyMethod
	public void UpdatePlayerPosition(double latitude,double longitude){ //0xF20003
		// The array order is latitude, then longitude.
		AppController.GetAppController().GetApiClient().SendPackage(0xF20003,new Object[]{latitude,longitude});
	}
	@RemotingProxyMethod
	public void RequireArticle( long contentId){ //0xF2C111
		AppController.GetAppController().GetApiClient().SendPackage(0xF2C111,new Object[]{contentId});
	}
	@RemotingProxyMethod
	public void RequireLocationLabels_Structures( long organizationId,int labelType){ //0xF2CE90
		AppController.GetAppController().GetApiClient().SendPackage(0xF2CE90,new Object[]{organizationId,labelType});
	}
	@RemotingProxyMethod
	public void RequireLocationLabels_Users(){ //0xF2CE93
		AppController.GetAppController().GetApiClient().SendPackage(0xF2CE93,new Object[]{});
	}
	
	@RemotingProxyMethod
	public	void RequirePlayerPostPublish(String sTitle,String sContent,double longitude,double latitude){ //0xF1241F
		// Here longitude comes before latitude, the opposite of UpdatePlayerPosition, so whatever
		// reads the array must follow each code's own order.
		AppController.GetAppController().GetApiClient().SendPackage(0xF1241F,new Object[]{sTitle,sContent,longitude,latitude});
	}
	@RemotingProxyMethod
	public	void RequirePlayerPostDeleted(long nPostId){ //0xF1251F
		AppController.GetAppController().GetApiClient().SendPackage(0xF1251F,new Object[]{nPostId});
	}
	@RemotingProxyMethod
	public void RequirePlayerPostShare(long nPostId,long nPlayerId){ //0xF15FE1
		AppController.GetAppController().GetApiClient().SendPackage(0xF15FE1,new Object[]{nPostId,nPlayerId});
	}
	@RemotingProxyMethod
	public void RequirePlayerPostPraise(long nPostId){ //0xF15621
		AppController.GetAppController().GetApiClient().SendPackage(0xF15621,new Object[]{nPostId});
	}
	@RemotingProxyMethod
	public void RequirePlayerPostList(long organizetionId,long nPostId,Integer nRange){ //0xF15001
		// Logs at error level before the request is sent.
		Log.e("动态","请求: ，，，，");
		AppController.GetAppController().GetApiClient().SendPackage(0xF15001,new Object[]{organizetionId,nPostId,nRange});
	}
	
}
