/*
 * Shows the user's messages in a pull-to-refresh, load-more list and handles replies from the
 * server. The list is fetched a page at a time, keyed by the id of the last loaded message. Each
 * helper fills the parameter map of a RequestAction and sends it, and the results come back later
 * as JSON text that DispatcherExec parses with Gson. The `state` flag is set before every fetch
 * and tells the reply handler whether to replace the rows or append to them. `checkPosition` holds
 * the row picked for a single delete until that delete's reply arrives. Tapping a row marks it
 * read if it is unread, then opens a screen chosen by the message type; some of those screens open
 * only after a details request returns.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.DeleteMessage;
import com.taldetra.ar.fancytrip.model.bean.DynamicDetails;
import com.taldetra.ar.fancytrip.model.bean.MsgParamData;
import com.taldetra.ar.fancytrip.model.bean.PlayerSystemMessageAgent;
import com.taldetra.ar.fancytrip.model.bean.PostStrategy;
import com.taldetra.ar.fancytrip.view.adapter.MessageAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.OneButtonDialog;
import com.taldetra.ar.fancytrip.view.dialog.TwoButtonDialog;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;
import com.taldetra.ar.fancytrip.view.interfaceAll.MessageAdapterCallBack;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.SimpleFooter;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.SimpleHeader;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.ZrcListView;

import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements MessageAdapterCallBack{

    public static String TAG = "MessageActivity";
    @InjectView(R.id.message_list_view)
    private ZrcListView msglistView ;
    private MessageAdapter adapter;
    private SimpleHeader lvheader;
    private SimpleFooter lvfooter;
    /**
     * Page size, kept as a string because it is sent as a request parameter. It is parsed with
     * Integer.parseInt whenever a reply's row count is compared against it.
     */
    private String limit = "10";
    /**
     * True means the next list reply is a first page that replaces the rows; false means it is a
     * further page that is appended.
     */
    boolean state = true;
    /**
     * Stays -1 until a swipe delete is confirmed; after that it holds the adapter position whose
     * delete request is still pending.
     */
    private int checkPosition = -1;

    /**
     * Created on first use in showDialog and reused after that.
     */
    TwoButtonDialog mDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message,"我的消息",false);
        // These handlers are registered before InitView, which sends the first page request.
        AddMessageHandler(Constants.EventMsg.getDynamicsDetails);
        AddMessageHandler(Constants.EventMsg.Read_Messages);
        AddMessageHandler(Constants.EventMsg.GetAllReadMessage);
        AddMessageHandler(Constants.EventMsg.Delete_Messages);
        AddMessageHandler(Constants.EventMsg.Delete_All_Messages);
        InitView();
        setupMessageListView();
    }

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case Delete_Messages:
                if (param != null) {
                    // The reply is expected to be JSON text; its MsgDelete part reports whether
                    // the single delete succeeded.
                    DeleteMessage deleteMessage = new Gson().fromJson(param.toString(),DeleteMessage.class);
                    if (deleteMessage != null && deleteMessage.MsgDelete.success) {
                        Log.e("Delete_Messages", "Exec: " +  param.toString());
                        // Removes the row that onDeleteOpen recorded, not a row looked up from the
                        // reply.
                        adapter.deleteListItem(checkPosition);
                        if (adapter.getCount() == 0) {
                            // Deleting the last row triggers the same RequestDataRetry(true) call
                            // that is made when a fetch returns no rows.
                            RequestDataRetry(true);
                        }
                        Toast.makeText(this, "删除成功",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "删除失败",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case GetAllReadMessage:
                if (param != null) {
                    Log.e("消息", "onPostExecute: " +  param.toString());
                    PlayerSystemMessageAgent agent = new Gson().fromJson(param.toString(),PlayerSystemMessageAgent.class);
                    if (agent != null && agent.getMsgList != null) {
                        // A non-empty page calls RequestDataRetry(false) and an empty page calls
                        // RequestDataRetry(true); either way the rows then go on to
                        // setMessage_listview.
                        if (agent.getMsgList.data.size() > 0) {
                            RequestDataRetry(false);
                        } else {
                            RequestDataRetry(true);
                        }
                        // 500 is the command setMessage_listview treats as "rows received"; 400
                        // below means the reply carried no list.
                        setMessage_listview(500,agent.getMsgList.data);
                    } else {
                        setMessage_listview(400,null);
                        RequestDataRetry(true);
                    }
                }
                break;
            case Delete_All_Messages:
                if (param != null) {
                    DeleteMessage deleteMessage = new Gson().fromJson(param.toString(),DeleteMessage.class);
                    // Uses the MsgDeleteAll part of the same DeleteMessage bean. On failure
                    // nothing is shown.
                    if (deleteMessage != null && deleteMessage.MsgDeleteAll.success) {
                        Log.e("Delete_Messages", "Exec: " +  param.toString());
                        // Passing null to setList empties the adapter.
                        adapter.setList(null);
                        RequestDataRetry(true);
                    }
                }
                break;
            case Read_Messages:
                // The read-status reply is only logged, and the row's status is not changed
                // locally.
                Log.e("读取信息", "Exec: " + param);
                break;
            case getDynamicsDetails:
                if (param != null) {
                    DynamicDetails dynamicDetails = new Gson().fromJson(param.toString(), DynamicDetails.class);
                    // On success the post data is serialized back to JSON for the detail screen,
                    // which is started with type 0. MyDynamicActivity starts the same screen with
                    // type 1.
                    if (dynamicDetails.data != null && dynamicDetails.success) {
                        Bundle bd = new Bundle();
                        bd.putString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, new Gson().toJson(dynamicDetails.data));
                        bd.putInt(Constants.BundleKey.Dynamic_Start_Type,0);
                        Log.e(TAG, "getDynamicsDetails: " + new Gson().toJson(dynamicDetails.data));
                        gotoActivity(DynamicDetailActivity.class,bd);
                    } else {
                      // Error code 300005 gets a one-button dialog, and any other failure gets a
                      // short toast.
                      if (dynamicDetails.errorCode == 300005) {
                          new OneButtonDialog(this,"该帖子已被删除或屏蔽").show();
                      } else {
                          Toast.makeText(this, "获取信息失败", Toast.LENGTH_SHORT).show();
                      }
                    }
                } else {
                    Toast.makeText(this,"消息不存在",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        // Retries always restart at the first page ("0" as lastId), so the reply replaces the
        // rows. Nothing is sent when logged out.
        state = true;
        if (getLogin()) {
            GetMessageFromServer("0",limit);
        }
    }

    /**
     * With command 500 the list must be non-null. Taking limit "10" as an example: 10 rows call
     * startLoadMore because more may follow, 3 rows call stopLoadMore, and 0 rows only show a
     * toast without changing the adapter.
     */
    private void setMessage_listview(int command,List<PlayerSystemMessageAgent.PlayerSysMessageInfo> messageList)
    {
        switch (command)
        {
            case 500:
                Log.e("动态", "Exec: 列表" + messageList.size() );
                // In refresh mode setList replaces the rows; in load-more mode setMoreList adds
                // them after the existing ones.
                if (state) {
                    msglistView.setRefreshSuccess();

                    if (messageList.size() == Integer.parseInt(limit)) {
                        msglistView.startLoadMore();
                        adapter.setList(messageList);
                    }else if (messageList.size() > 0 && messageList.size() < Integer.parseInt(limit)) {
                        msglistView.stopLoadMore();
                        adapter.setList(messageList);
                    }else {
                        //暂无数据
                        Toast.makeText(MessageActivity.this, "暂无消息", Toast.LENGTH_SHORT).show();
                    }
                }else  {
                    if (messageList.size() == Integer.parseInt(limit)) {
                        msglistView.startLoadMore();
                        adapter.setMoreList(messageList);
                    }
                    else if (messageList.size() > 0 && messageList.size() < Integer.parseInt(limit)) {
                        msglistView.stopLoadMore();
                        adapter.setMoreList(messageList);
                    }
                    else {
                        Toast.makeText(MessageActivity.this, "没有更多消息", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // After ending whichever action was running, startLoadMore is called in both modes, so
            // the footer is left the same way either way.
            case 400:
                Log.e("动态", "Exec: 无列表" );
                if (state) {
                    msglistView.setRefreshSuccess();
                }else {
                    msglistView.stopLoadMore();
                }
                msglistView.startLoadMore();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        state = true;
        if (getLogin()) {
            GetMessageFromServer("0",limit);
        }
    }

    private void InitView(){
        // Injection has to run first, because msglistView is an injected field and is used right
        // after.
        Injector.get(this).inject();

        //设置头部加载
        lvheader = new SimpleHeader(this);
        // Colors are ARGB ints with full alpha.
        lvheader.setTextColor(0xff0066aa);
        lvheader.setCircleColor(0xff33bbee);
        msglistView.setHeadable(lvheader);

        //设置尾部加载样式
        lvfooter = new SimpleFooter(this);
        lvfooter.setCircleColor(0xff33bbee);
        msglistView.setFootable(lvfooter);

        //设置列表项进入动画
        msglistView.setItemAnimForBottomIn(R.anim.bottomitem_in);
        msglistView.setItemAnimForTopIn(R.anim.topitem_in);
        // The first page is requested here, while `state` still has its initial value of true, so
        // the reply replaces the rows.
        GetMessageFromServer("0",limit);
        //下拉刷新事件回调
        msglistView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("下拉刷新","onStart: 下拉刷新");
                // A pull-down always restarts from lastId "0" in replace mode.
                state = true;
                GetMessageFromServer("0",limit);
            }

        });
        msglistView.stopLoadMore();
        //加载更多事件回调
        msglistView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("上拉加载","onStart: 上拉加载");
                // Load more asks for messages after the id of the last row. With 10 rows loaded,
                // that is the id of item 9. An empty adapter falls back to "0", but the reply is
                // still appended because `state` is false.
                state = false;
                if (adapter.getCount() > 0) {
                    GetMessageFromServer(adapter.getItem(adapter.getCount() -  1).id,limit);
                }else {
                    GetMessageFromServer("0",limit);
                }
            }
        });

        // The right-hand title button opens the confirmation for clearing all messages.
        setTileRightBtn("清空", R.color.fancy_trip_navigation_bar_text_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Confirming sends the delete-all request, and its reply is handled in the Delete_All_Messages
     * case. Cancelling triggers nothing here.
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new TwoButtonDialog(this, new DialogCallBack() {
                @Override
                public void OnConfirmCallBack(Object confirm, int tag) {
                    Delete_All_Messages();
                }
            },  "是否删除所有消息" ,"取消" ,"删除");
        }
        mDialog.show();
    }

    @Override
    public void onMessageCallBack(int position) {
        Log.e("onMessageCallBack", "onMessageCallBack: " + position );
        OnClickItemHandler(adapter.getItem(position));
    }

    @Override
    public void onDeleteOpen(int openPosition, boolean isDelete) {
        Log.e("onDeleteOpen", "onDeleteOpen: " + openPosition );
        if (isDelete) {
            checkPosition = openPosition;
            String messageId = adapter.getItem(checkPosition).id;
            Delete_Messages(new String[]{messageId});
        }
    }

    private void setupMessageListView() {
        adapter = new MessageAdapter(this,this);
        msglistView.setAdapter(adapter);
    }

    private void getDynamicsDetails(String postid){
        // A null post id sends nothing. The callers build the id with "" + postid, so it is never
        // null from them. Navigation happens later, when the getDynamicsDetails reply arrives.
        if (postid != null) {
            RequestAction.getDynamicsDetails.requestContent.getParameters().put("postid",postid);
            Log.e("", "Delete_Messages: " + postid );
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getDynamicsDetails);
        }
    }

    private void GetMessageFromServer(String lastMessageId,String limit){
        // Sends nothing while the user id is 0 (logged out). Otherwise it writes uid, lastId and
        // limit into the GetAllReadMessage parameters and sends a GET.
        Log.e("获取消息通知", "GetMessageFromServer: " );
        if (Controller.appUser.GetUserId() != 0 ) {
            Map<String,Object> mapParam = RequestAction.GetAllReadMessage.requestContent.getParameters();
                mapParam.put("uid",Controller.appUser.GetUserId());
                mapParam.put("lastId",lastMessageId);
                mapParam.put("limit",limit);
                AppController.GetAppController().getRequest().sendGetRequest(RequestAction.GetAllReadMessage);
        }
    }

    public boolean getLogin() {
        // A user id of 0 means no one is logged in.
        long isLogin = Controller.appUser.GetUserId();
        Log.e("login?", "onClick: " + isLogin  );
        return isLogin != 0;
    }

    private void OnClickItemHandler(PlayerSystemMessageAgent.PlayerSysMessageInfo info)
    {
        if (info != null) {
            // A status of zero or below counts as unread, so the read request is sent before
            // navigating.
            if (info.status <= 0) {
                UpdateReadStatus(new String[]{info.id});
            }
            Log.e("类型", "OnClickItemHandler: " + info.type );
            // A follow message opens the follower's player page, using fuid.
            if (info.type == Constants.SystemMessageType.follow) {
                Bundle bd = new Bundle();
                bd.putString(Constants.BundleKey.KEY_PLAYER_ID, info.fuid);
                gotoActivity(OtherPlayerCenterInfoActivity.class, bd);
            } else if (info.type == Constants.SystemMessageType.postShare ||info.type == Constants.SystemMessageType.postComment
                    ||info.type == Constants.SystemMessageType.postFavor
                    ||info.type == Constants.SystemMessageType.postPraise) {
                // For post share, comment, favor and praise messages, the post id comes from the
                // JSON in param. The detail screen opens only after the details reply arrives.
                if (info.param != null) {
                    Gson gson = new Gson();
                    MsgParamData data = gson.fromJson(info.param ,MsgParamData.class);
                    if (data != null) {
                        getDynamicsDetails("" + data.postid);
                    }
                }
            } else if (info.type == Constants.SystemMessageType.stragetyPost) {
                if (info.param != null) {
                    // A strategy message opens the strategy screen straight away, using the guide
                    // id and title parsed from param.
                    PostStrategy postStrategy = new Gson().fromJson(info.param.toString(),PostStrategy.class);
                    Bundle stragetyPost = new Bundle();
                    stragetyPost.putString("StrategyID",""+ postStrategy.guideId);
                    stragetyPost.putString("StrategyTitle",postStrategy.guideTitle );
                    gotoActivity(StrategyDetailActivity.class,stragetyPost);
                }
            } else if (info.type == Constants.SystemMessageType.userPublish) {
                // Handled the same way as the post messages above.
                if (info.param != null) {
                    Gson gson = new Gson();
                    MsgParamData data = gson.fromJson(info.param ,MsgParamData.class);
                    if (data != null) {
                        getDynamicsDetails("" + data.postid);
                    }
                }
            } else if (info.type == Constants.SystemMessageType.activityPost) {
                if (info.param != null) {

                }
            } else if (info.type == Constants.SystemMessageType.vip) {
                if (info.param != null) {

                }
            } else if (info.type == Constants.SystemMessageType.levelup) {
                if (info.param != null) {

                }
            } else {
                gotoActivity(MessageDetailActivity.class,null);
            }
        }
    }

    private void UpdateReadStatus(String[] infoId){
        // The ids are sent as the array parameter "msgData[]" in a POST. The log line below reads
        // infoId[0], so the array must not be empty.
        if (Controller.appUser.GetUserId() != 0) {
            Map<String,Object> mapParam = RequestAction.Read_Messages.requestContent.getParameters();
            mapParam.put("uid",Controller.appUser.GetUserId());
            mapParam.put("msgData[]",infoId);
            Log.e("", "读取信息: key" + Controller.appUser.GetUserId() );
            Log.e("", "读取信息: key" + infoId[0] );
            AppController.GetAppController().getRequest().sendPostRequest(RequestAction.Read_Messages);
        }
    }

    private void Delete_Messages(String[] msgArr){
        // Sends the ids as the array parameter "msgArr[]" in a POST. Nothing is sent while logged
        // out.
        if (Controller.appUser.GetUserId() != 0){
            Map<String,Object> mapParam = RequestAction.Delete_Messages.requestContent.getParameters();
            mapParam.put("uid",Controller.appUser.GetUserId());
            mapParam.put("msgArr[]",msgArr);
            Log.e("", "Delete_Messages: " + Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendPostRequest(RequestAction.Delete_Messages);
        }
    }

    private void Delete_All_Messages(){
        // Only the user id is sent, and the server reply clears the whole list.
        if (Controller.appUser.GetUserId() != 0) {
            Map<String,Object> mapParam = RequestAction.Delete_All_Messages.requestContent.getParameters();
            mapParam.put("uid",Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendPostRequest(RequestAction.Delete_All_Messages);
        }
    }

}
