/*
 * Integer status codes for connection and disconnection events.
 */
package com.taldetra.ar.fancytrip.net;

public class NetDefine {
	public class StatusCode
	{
		public static final int CONNECTED = 0x0400;
		public static final int DISCONNECTED  = 0x0401;
		
	}
}
