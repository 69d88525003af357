/*
 * Keeps the connection flags, Gson encoders and a concurrent send queue for the network layer,
 * which runs through native methods. OnInit stores the app's package name. StopService and
 * onNetServiceStopped pass stop requests to the native side and clear isConnected when stopped.
 */
package com.taldetra.ar.fancytrip.net;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.taldetra.ar.fancytrip.app.AppController;

import java.util.concurrent.ConcurrentLinkedDeque;

public class ApiClient {
	
	private class  NetPackage{
		public int code;
		public Object[] valueArray;
	}
	
	private boolean isConnected = false;
	private boolean isRun = false;
	
	private Gson sendGson = new Gson();
	private JsonParser messageParser = new JsonParser();
	private Gson reciveGson = new Gson();

	private ConcurrentLinkedDeque<NetPackage> queueSend = new ConcurrentLinkedDeque<NetPackage>();
	
	private Handler  protocolHandler = null;
	private String packageName  = "";
	
	public void OnInit()
	{
		packageName  = AppController.GetAppController().getPackageName();
	}
	
	public void StartService()
	{
		if(isRun)
		{
			
		}
	}
	public void StopService()
	{
		stopNetService();
	}
	
	private void ProcessSendQueue()
	{
		// Nothing is processed until the service is running and connected.
		if(isRun == false)
			return;
		
		if(!isConnected)
			return;
		
		
	}
	
	
	public void SendPackage(int code,Object[] valueArray)
	{
		
	}
	  
	
	
	public void onStatusChanged(int nStatus)
	{
		
	}
	
	public void responseData(int nType, String message)
	{
		// Null or empty messages are ignored.
		if(message==null||message.isEmpty())
			return;
		
				
	}

	public void onNetServiceStopped()
	{
		isConnected = false;
	}
	
	public native void startNetService(String host,String port,String packageName);
	public native void stopNetService();
	public native void loopNetService();
	public native void SendData(int nType,String message);
    
}
