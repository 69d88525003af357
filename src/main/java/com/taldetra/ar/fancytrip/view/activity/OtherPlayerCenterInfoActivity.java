/*
 * Shows another player's profile and offers one button that sends a follow request for that
 * player. The player id arrives in the launching Intent extras, or in a later Intent through
 * onNewIntent. SetData reads it and GetPlayerInfo fetches the profile on a background AsyncTask.
 * On success the profile is stored in playerInfo and drawn by UpdateView. The button handler
 * DoFollowPlayer relies on that stored playerInfo, so clicks before a profile has loaded are
 * ignored. A logged-out user is sent to LoginActivity instead. Both network calls parse the JSON
 * reply with Gson on the UI thread in onPostExecute.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.bean.FollowPlayerAgent;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

/**
 * 用户信息详情页
 */

public class OtherPlayerCenterInfoActivity extends BaseActivity {

    @InjectView(R.id.img_player_head_icon)
    private CircleImageView headIcon;

    @InjectView(R.id.txt_player_nickname)
    private TextView txt_player_nickname;

    @InjectView(R.id.txt_player_sign)
    private TextView txt_player_sign;

    @InjectView(R.id.txt_player_address)
    private TextView txt_player_address;

    @InjectView(R.id.txt_player_sex)
    private TextView txt_player_sex;

    @InjectView(R.id.txt_btn_delete_friend)
    private RelativeLayout btn_delete_friend;

    /**
     * Stays null until a profile request succeeds. Both DoFollowPlayer and UpdateView check it
     * before use, so a failed or missing load leaves the screen blank and the button inert.
     */
    private PlayerInfo playerInfo;

    //初始化界面
    private void InitView(){
        Injector.get(this).inject();
        btn_delete_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DoFollowPlayer();
            }
        });
    }

    /**
     * Sends the follow request with the current user's id and the shown player's id. On status "1"
     * it shows a toast and leaves the screen. Any other reply, an empty reply or unparsable data
     * gives no message to the user.
     */
    private void DoFollowPlayer(){
        if(playerInfo==null)
            return;
        if(!Controller.appUser.IsLogin()){
            AppController.GetAppController().GotoActivity(this,LoginActivity.class,null);
            return;
        }
        new AsyncTask<Void,Void,Void>(){
            // Starts as an empty string so the isEmpty check in onPostExecute works before any
            // reply text is assigned.
            private String result="";
            @Override
            protected Void doInBackground(Void... voids) {

                long pid=Controller.appUser.GetUserId();
                result= HttpRequest.sendGet(HttpRequestUrl.Do_Follow_Player_Url+ "&playerid=" + pid + "&followid=" + playerInfo.id);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!result.isEmpty()) {
                    Gson gson = new Gson();
                    FollowPlayerAgent agent = gson.fromJson(result, FollowPlayerAgent.class);
                    //请求成功
                    if (agent != null && agent.success && agent.data != null && agent.data.status.equals("1")) {
                        Toast.makeText(OtherPlayerCenterInfoActivity.this, "删除好友成功", Toast.LENGTH_LONG).show();
                        OtherPlayerCenterInfoActivity.this.fancyOnBackPressed();
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_detail_layout,"",false);
        LaunchIntent(getIntent());
        // Injection happens before SetData. The profile reply then reaches UpdateView only after
        // the views are bound.
        InitView();
        SetData(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Intent reuses the already injected views and simply loads the player named in its
        // extras. The previous playerInfo stays until the new load succeeds.
        LaunchIntent(intent);
        SetData(intent);
    }

    private void SetData(Intent intent){
        Bundle bundle=intent.getExtras();
        // An Intent without extras starts no request, so the screen stays empty.
        if(bundle!=null){
            String id=bundle.getString(Constants.BundleKey.KEY_PLAYER_ID);
            GetPlayerInfo(id);
        }
    }

    //加载用户信息
    private void GetPlayerInfo(final String id){

        // The host id is read on the UI thread before the task starts. The request URL is built as
        // base + id + "&hostid=" + hostid, e.g. id "42" and host 7 give base + "42&hostid=7".
        final long hostid=Controller.appUser.GetUserId();
        new AsyncTask<Void,Void,Void>()
        {
            private String result="";
            @Override
            protected Void doInBackground(Void... voids) {

                result= HttpRequest.sendGet(HttpRequestUrl.Get_Player_Data_Url + id+"&hostid="+hostid);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!result.isEmpty()) {
                    Gson gson=new Gson();
                    LoginUserRequest agent=gson.fromJson(result,LoginUserRequest.class);
                    if (agent != null && agent.success) {
                        // playerInfo is replaced only on success, so a failed reload keeps the
                        // previously shown player.
                        playerInfo = agent.data;
                        UpdateView();
                    }
                }
            }
        }.execute();
    }
    /**
     * Fills the views from playerInfo. A missing or empty signature shows the NO_SIGNITURE text.
     * The address joins province, city and district with no separator. Sex is turned into text by
     * UtilTools.GetSexString, and the avatar falls back to default_head_icon.
     */
    private void UpdateView(){
        if(playerInfo!=null){
            txt_player_nickname.setText(playerInfo.nickName);
            //个性签名
            if(playerInfo.signature!=null&&!playerInfo.signature.isEmpty())
                txt_player_sign.setText(playerInfo.signature);
            else
                txt_player_sign.setText(Constants.ViewTextConfig.NO_SIGNITURE);
            //地址
            txt_player_address.setText(playerInfo.province+playerInfo.city+playerInfo.district);
            //性别
            txt_player_sex.setText(UtilTools.GetSexString(playerInfo.sex));
            //头像
            UtilTools.SetImage(this,playerInfo.headUrl,headIcon,R.drawable.default_head_icon);
        }

    }
}
