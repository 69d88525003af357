/*
 * Holds the signed-in player's state and the shop login token. LoginByPlayerId and SetPlayerInfo
 * fetch player data on an AsyncTask and handle the reply on the main thread; the former stores it
 * in playerInfo and the login flag, the latter only dispatches it as an eGetPlayerInfo message.
 * startLogin and startLoginByInit return the shop's raw reply, which ParseLogResult turns into the
 * YouzanToken that getYouzanToken exposes.
 */
package com.taldetra.ar.fancytrip.model;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;
import com.youzan.androidsdk.YouzanToken;

import java.util.HashMap;

/*
用户信息
* */
public class AppUser {

    public boolean appIsRegister = false;


    public String appToken = "";

    public PlayerInfo playerInfo = new PlayerInfo();

    public WeixinInfo weixinInfo = new WeixinInfo();
    // 长度为14位的数据，格式：YYYYMMddHHMMss
    private long UUID = 20180603225422L;

    public class WeixinInfo{
        public String s_country;
        public String s_province;
        public String s_unionid;
        public String s_openid;
        public String s_nickname;
        public String s_sex;
        public String s_language;
        public String s_city;
        public String s_headimgurl;
        public String s_privilege;

        /**
         * Every key must be present in the map: a missing key makes toString throw a
         * NullPointerException, leaving the fields before it already assigned and the rest
         * unchanged.
         */
        public void Parse(HashMap<String, Object> result) {
            s_country = result.get("country").toString();
            s_province = result.get("province").toString();
            s_unionid = result.get("unionid").toString();
            s_openid = result.get("openid").toString();
            s_nickname = result.get("nickname").toString();
            s_sex = result.get("sex").toString();
            s_language = result.get("language").toString();
            s_city = result.get("city").toString();
            s_headimgurl = result.get("headimgurl").toString();
            s_privilege = result.get("privilege").toString();
        }
    }

    public long getUUID(){ return this.UUID;}

    //有赞token数据
    public class TokenResponse {

        public int code;
        public String msg;
        public Token data;
    }

    public class Token {

        public String access_token;
        public String cookie_key;
        public String cookie_value;
    }


    /**
     * 商城
     */

    //数据对象
    private YouzanToken youzanToken = new YouzanToken();

    public YouzanToken getYouzanToken(){
        return youzanToken;
    }

    //用户是否已登录
    private boolean isLogin = false;

    //用户是否已登录
    public boolean IsLogin() {
        return isLogin;
    }

    //有赞手机号登录结算
    public void SetLogin(boolean v) {
        isLogin = v;
    }

    /**
     * 有赞商城相关
     * @return
     */
    public String startLogin(){
        // Posts synchronously through HttpRequest.sendPost and returns its reply without parsing
        // it.
        String url = "https://uic.youzan.com/sso/open/login";

        HashMap<String, String> dicParams = new HashMap<>();
        dicParams.put("kdt_id","YOUR_KDT_ID");
        dicParams.put("client_id","YOUR_CLIENT_ID");
        dicParams.put("client_secret","YOUR_CLIENT_SECRET");
        // The shop account is the player's own: open_user_id is the player id.
        dicParams.put("open_user_id",GetUserId()+"");

        return HttpRequest.sendPost(url,dicParams);
    }

    //有赞初始化未登录账号
    public String startLoginByInit(){

        //账号初始化
        String url = "https://uic.youzan.com/sso/open/initToken";

        HashMap<String, String> dicParams = new HashMap<>();

        dicParams.put("client_id","YOUR_CLIENT_ID");
        dicParams.put("client_secret","YOUR_CLIENT_SECRET");

        return HttpRequest.sendPost(url,dicParams);
    }

    //解析登录结果
    public void ParseLogResult(String result)
    {
        try
        {
            Gson json = new Gson();
            TokenResponse response = json.fromJson(result,TokenResponse.class);
            // A non-zero code leaves the current token untouched.
            if(response.code == 0)
            {
                youzanToken.setAccessToken(response.data.access_token);
                youzanToken.setCookieKey(response.data.cookie_key);
                youzanToken.setCookieValue(response.data.cookie_value);
            }

        }catch (Exception e) {
            // A null or unparsable result ends up here, either from Gson or from reading a null
            // response; the token becomes null, so getYouzanToken can return null after this.
            youzanToken = null;
        }

    }

    public void LoginByPlayerId(final String id, final Context context)
    {
        new AsyncTask<Void, Void, Void>() {
            private String result;

            @Override
            protected Void doInBackground(Void... params) {

                    // The player id is appended directly to the login URL.
                    result = HttpRequest.sendGet(HttpRequestUrl.LoginByPlayerId + id);

                return null;
            }

                @Override
                protected void onPostExecute(final Void success) {

                    // An empty or missing reply marks the user as logged out; a reply whose data
                    // is null leaves the login state as it was.
                    if(result == null || result.isEmpty())
                    {
                        SetLogin(false);
                    }
                    else
                    {
                        LoginUserRequest userRequest = new Gson().fromJson(result.trim(), LoginUserRequest.class);
                        if (userRequest != null && userRequest.data != null) {
                            // The register flag is set on the shared Controller.appUser, while
                            // playerInfo and the login flag are set on this instance.
                            Controller.appUser.appIsRegister = true;;
                            playerInfo = userRequest.data;
                            SetLogin(true);

                            // The id is saved under "Tourist_Login" in preferences through the
                            // caller's context.
                            SPUtils.saveString(context, "Tourist_Login", playerInfo.id + "");
                        }
                    }
                }

        }.execute();
    }

    public long GetUserId()
    {
        // Returns 0 when no player info is held.
        return playerInfo != null ? playerInfo.id : 0;
    }

    public void SetPlayerInfo(PlayerInfo info)
    {
        new AsyncTask<Void, Void, Void>() {
            String result = "";
            @Override
            protected Void doInBackground(Void... params) {

                    // The request uses the id of the player info already held, so playerInfo must
                    // be non-null before this runs.
                    result = HttpRequest.sendGet(HttpRequestUrl.Set_Player_Info_Url + playerInfo.id);

                    return null;
            }
            @Override
            protected void onPostExecute(final Void success) {

                if(!result.isEmpty()) {
                    LoginUserRequest userRequest = new Gson().fromJson(result.trim(), LoginUserRequest.class);
                    if(userRequest != null && userRequest.data != null)
                    {
                        // The parsed data is only dispatched; this object's playerInfo is not
                        // replaced here.
                        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eGetPlayerInfo,userRequest.data);
                    }
                }


            }
        }.execute();
    }


}
