/*
 * Shows one post in detail: a header built from the post, a paged comment list, counters for
 * likes, favourites and shares, a comment box, and a delete action when the post belongs to the
 * logged-in user. The post arrives as JSON under KEY_DYNAMIC_DETAIL_DATA in the intent extras and
 * is kept in the dynamic field. Its praise, favor, share and comment counts are changed in place
 * as server replies come in. Comments, likes and shares are sent from AsyncTask threads or an
 * OkHttp callback and report back by sending numbered messages to handler, which updates the
 * views. Favourites and deletion go out as RequestAction requests, whose events reach Exec. On
 * back, the updated post is broadcast as JSON when the screen was opened with start type 1.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.Comment;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.DynamicComment;
import com.taldetra.ar.fancytrip.model.bean.DynamicCommentList;
import com.taldetra.ar.fancytrip.model.bean.PraisePostcard;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.model.bean.SharePostcard;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.adapter.CommentListAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.ShareDialog;
import com.taldetra.ar.fancytrip.view.dialog.TwoButtonDialog;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;
import com.taldetra.ar.fancytrip.view.utils.SoftKeyBoardListener;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.CommentsItemHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements IMessageHandler so that Exec receives the dispatcher events registered in onCreate
 * through AddMessageHandler.
 */
public class DynamicDetailActivity extends BaseActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg> {
    private String TAG = "DynamicDetailActivity";


    @InjectView(R.id.dynamic_transmit_size)
    private TextView dynamic_transmit_size;

    /**
     * Checked state shows whether the user has favourited the post, and the text shows the
     * favourite count kept in dynamic.favor.
     */
    @InjectView(R.id.dynamic_collection_size)
    private CheckBox dynamic_collection_size;


    /**
     * Not injected; InitView builds it and adds its view as the list's header row, so it scrolls
     * together with the comments.
     */
    private CommentsItemHeader itemHeader;


    @InjectView(R.id.dynamic_comment_list)
    private ListView dynamic_comment_list;

    /**
     * Clicking a CheckBox ticks or unticks it at once, and the server reply then sets the final
     * checked state and the count.
     */
    @InjectView(R.id.dynamic_thumbs_size)
    private CheckBox dynamic_thumbs_size;

    @InjectView(R.id.dynamic_comment_to)
    private TextView dynamic_comment_to;

    /**
     * Hidden panel that holds the edit box and the send button. dynamic_comment_to shows it, and
     * it is hidden again after a comment is posted or when the soft keyboard closes.
     */
    @InjectView(R.id.dynamic_comment_layout)
    private RelativeLayout dynamic_comment_layout;
    @InjectView(R.id.dynamic_comment_edit)
    private EditText dynamic_comment_edit;
    @InjectView(R.id.dynamic_comment_send)
    private Button dynamic_comment_send;


    CommentListAdapter commentListAdapter;

    private View viewItemFooter;
    /**
     * Stays null until SetData finds post JSON in the extras. Several methods check for null and
     * skip their work while no post is loaded.
     */
    private Dynamic dynamic = null;

    private TextView load_more_comment_list;
    /**
     * Filled from GetUserId as a string in both onCreate and onNewIntent, and sent as the player
     * id in the like and status requests.
     */
    private String playerId = "";
    /**
     * Becomes true only after a successful delete reply. fancyOnBackPressed uses it to choose
     * between the delete event and the list-update event.
     */
    private boolean DeletePlayerPost = false;//删除登陆者的帖子

    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//发布评论成功
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is closed before the panel is hidden, and the edit text is
                    // cleared so the next comment starts empty.
                    imm.hideSoftInputFromWindow(dynamic_comment_edit.getWindowToken(), 0);
                    dynamic_comment_edit.setText("");
                    dynamic_comment_layout.setVisibility(View.GONE);
                    // The new comment goes into the adapter, and the post's comment total is
                    // raised by one so the load-more check in cases 2 and 3 stays in step with the
                    // list.
                    commentListAdapter.addComment((Comment) msg.obj);
                    dynamic.comment++;
                    Toast.makeText(DynamicDetailActivity.this, "评论成功", Toast.LENGTH_LONG).show();
                }
                break;
                case 2: {
                    List<Comment> comments = (List<Comment>) msg.obj;
                    commentListAdapter.setComments(comments);

                    // The footer stays visible while fewer comments are loaded than the post's
                    // total. For a total of 45, pages of 20 show it at 20 and 40 loaded and hide
                    // it at 45.
                    if (commentListAdapter.getCount() < dynamic.comment) {
                        load_more_comment_list.setVisibility(View.VISIBLE);
                    } else {
                        load_more_comment_list.setVisibility(View.GONE);
                    }
                }
                break;
                case 3: {
                    List<Comment> commentsMore = (List<Comment>) msg.obj;
                    // Further pages are appended to the comments already shown, while case 2
                    // replaces them.
                    commentListAdapter.setCommentsMore(commentsMore);

                    if (commentListAdapter.getCount() < dynamic.comment) {
                        load_more_comment_list.setVisibility(View.VISIBLE);
                    } else {
                        load_more_comment_list.setVisibility(View.GONE);
                    }
                }
                break;
                case 122: {
                    Toast.makeText(DynamicDetailActivity.this, "点赞成功", Toast.LENGTH_LONG).show();
                    dynamic_thumbs_size.setChecked(true);
                    // The server toggles the like, so cases 122 and 123 each change the count by
                    // one locally instead of fetching the post again.
                    dynamic.praise++;
                    dynamic_thumbs_size.setText(dynamic.praise + "");
                }
                break;
                case 123: {
                    Toast.makeText(DynamicDetailActivity.this, "取消赞成功", Toast.LENGTH_LONG).show();
                    dynamic_thumbs_size.setChecked(false);
                    // The count never drops below zero. With praise at 0, the label reads "0" and
                    // the field stays 0.
                    if (dynamic.praise > 0) {
                        dynamic.praise--;
                        dynamic_thumbs_size.setText(dynamic.praise + "");
                    } else {
                        dynamic_thumbs_size.setText("0");
                    }
                }
                break;
                case 125: {
                    // msg.obj is the Boolean data from getPostcardPraiseStatus. Only the checked
                    // state changes here, not the count.
                    dynamic_thumbs_size.setChecked((Boolean) msg.obj);
                }
                break;
                case 2344: {

                    Toast.makeText(DynamicDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    // The label shows share plus one, and then the field is raised. With share at
                    // 4, the label reads 5 and the field becomes 5.
                    dynamic_transmit_size.setText((dynamic.share + 1) + "");
                    dynamic.share++;

                }
                break;
            }

            return false;
        }
    });

    @Override
    public void Exec(Constants.EventMsg msg, Object obj) {
        PraisePostcard bean;
        switch (msg) {
            case doDeletePlayerPost:
                bean = new Gson().fromJson(obj.toString(), PraisePostcard.class);
                // The flag is set before fancyOnBackPressed runs, so the broadcast announces a
                // deletion and the screen then closes.
                if (bean != null && bean.success) {
                    Toast.makeText(DynamicDetailActivity.this, "帖子删除成功", Toast.LENGTH_SHORT).show();
                    DeletePlayerPost = true;
                    fancyOnBackPressed();
                } else {
                    DeletePlayerPost = false;
                    Toast.makeText(DynamicDetailActivity.this, "帖子删除失败", Toast.LENGTH_SHORT).show();
                }
                break;

            case getCollectionDynamicStatus:

                PraisePostcard getCollection = new Gson().fromJson(obj.toString(), PraisePostcard.class);
                if (getCollection != null && getCollection.success) {
                    dynamic_collection_size.setChecked(getCollection.data);
                }
                break;

            case doCollectionDynamic:

                PraisePostcard doCollection = new Gson().fromJson(obj.toString(), PraisePostcard.class);
                if (doCollection != null && doCollection.success) {
                    dynamic_collection_size.setChecked(doCollection.data);
                    // data is the new favourite state. True adds one to favor, and false takes one
                    // away but never goes below zero.
                    if (doCollection.data == true) {
                        dynamic.favor++;
                        dynamic_collection_size.setText(dynamic.favor + "");
                    } else {
                        if (dynamic.favor > 0) {
                            dynamic.favor--;
                            dynamic_collection_size.setText(dynamic.favor + "");
                        } else {
                            dynamic_collection_size.setText("0");
                        }
                    }

                } else {
                    // A failed or unparsable reply unticks the box and leaves the count as it was.
                    dynamic_collection_size.setChecked(false);
                }


                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footcarddetail, "帖子详情", false);

        LaunchIntent(getIntent());
        // Must run before InitView, because InitView ends with SetData, which reads playerId to
        // decide whether to fetch the like and favourite status.
        playerId = "" + Controller.appUser.GetUserId();
        InitView();
        // Registers the three events that Exec switches on.
        registerMsgHandler(Constants.EventMsg.doCollectionDynamic);
        registerMsgHandler(Constants.EventMsg.getCollectionDynamicStatus);
        registerMsgHandler(Constants.EventMsg.doDeletePlayerPost);
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                // Closing the keyboard also hides the comment panel, so the panel is never left
                // open without a keyboard.
                dynamic_comment_layout.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new extras, replacing the post and reloading comments and
        // status. The views and listeners set up in InitView are kept.
        LaunchIntent(intent);
        playerId = "" + Controller.appUser.GetUserId();
        SetData(intent.getExtras());
    }

    TwoButtonDialog mDialog;

    /**
     * The dialog is built once and reused. Its confirm action reads dynamic.id when pressed, so
     * after onNewIntent it deletes the post currently shown.
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new TwoButtonDialog(this, new DialogCallBack() {

                @Override
                public void OnConfirmCallBack(Object param, int id) {

                    doDeletePlayerPost(dynamic.id + "");
                }
            }, "是否删除热帖", "取消", "删除");
        }
        mDialog.show();

    }

    private void SetData(Bundle bundle) {
        // Only a bundle that carries post JSON replaces dynamic and resets DeletePlayerPost;
        // otherwise the previous post is kept.
        if (bundle != null && bundle.getString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA) != null) {
            dynamic = null;
            dynamic = new Gson().fromJson(bundle.getString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA), Dynamic.class);
            DeletePlayerPost = false;
        }

        if (getLogin()) {
            // The delete button in the title bar appears only when the logged-in user id equals
            // the post's player_id. This reads dynamic, so a post is expected to be loaded
            // whenever a user is logged in.
            if (Controller.appUser.GetUserId() == dynamic.player_id) {
                setTileRightBtn("删除", R.color.fancy_trip_navigation_bar_text_blue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog();
                    }
                });
            } else {
                goneTileRightBtn();
            }
        } else {
            goneTileRightBtn();
        }

        setDynamicData();

        if (dynamic != null) {
            // Loads the first page: cursor "0", 20 comments, replacing whatever the list held.
            getDynamicComment("0", dynamic.id + "", 20, false);
        }

        if (!playerId.isEmpty()) {
            if (dynamic != null) {
                // The like and favourite status requests are sent only with a non-empty player id
                // and a loaded post, and each reply sets only the checked state of its box.
                getPostcardPraiseStatus(playerId, dynamic.id + "");
                getCollectionDynamicStatus(dynamic.id + "", playerId);
            }
        }
    }

    private void InitView() {
        // Must run first, because every @InjectView field is null until this call.
        Injector.get(this).inject();
        viewItemFooter = View.inflate(this, R.layout.item_comment_footer, null);
        load_more_comment_list = (TextView) viewItemFooter.findViewById(R.id.load_more_comment_list);

        itemHeader = new CommentsItemHeader(this);

        commentListAdapter = new CommentListAdapter(this);
        dynamic_comment_list.setAdapter(commentListAdapter);
        dynamic_comment_list.addHeaderView(itemHeader.viewItemHeader);

        dynamic_comment_list.addFooterView(viewItemFooter);
        // The footer starts hidden and is shown only when a loaded page leaves comments still to
        // fetch.
        load_more_comment_list.setVisibility(View.GONE);

        dynamic_comment_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamic_comment_layout.setVisibility(View.VISIBLE);
                dynamic_comment_edit.requestFocus();
                dynamic_comment_edit.setFocusable(true);
                dynamic_comment_edit.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(dynamic_comment_edit, 0);
            }
        });

        dynamic_comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLogin()) {
                    // The empty check is made on the raw text. The text is then URL-encoded as
                    // UTF-8 before posting, and an encoding failure is only logged.
                    if (!dynamic_comment_edit.getText().toString().isEmpty()) {

                        try {
                            publishDynamic(URLEncoder.encode(dynamic_comment_edit.getText().toString(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            Log.e("转码", "Update: " + e.getMessage());
                        }
                    } else {
                        Toast.makeText(DynamicDetailActivity.this, "请输入评论内容", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(DynamicDetailActivity.this, "请登录", Toast.LENGTH_LONG).show();
                    gotoActivity(LoginActivity.class, null);
                }
            }
        });

        dynamic_comment_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button's background switches to blue_btn_bg while the box holds any
                // text and back when it is empty.
                if (dynamic_comment_edit.getText().toString().length() > 0) {
                    dynamic_comment_send.setBackgroundResource(R.drawable.blue_btn_bg);
                } else {
                    dynamic_comment_send.setBackgroundResource(R.drawable.dynamic_comment_send);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dynamic_thumbs_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLogin()) {
                    if (!playerId.isEmpty() & dynamic != null) {
                        // The server decides whether this is a like or an unlike; see
                        // doPraisePostcard.
                        doPraisePostcard(playerId, dynamic.id + "");
                    }
                } else {
                    Toast.makeText(DynamicDetailActivity.this, "请登录", Toast.LENGTH_LONG).show();
                    // When no one is logged in, this undoes the tick the click just made before
                    // opening the login screen.
                    dynamic_thumbs_size.setChecked(false);
                    gotoActivity(LoginActivity.class, null);
                }
            }
        });

        dynamic_transmit_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getLogin()) {
                    OnShareHandler();
                } else {
                    Toast.makeText(DynamicDetailActivity.this, "请登录", Toast.LENGTH_LONG).show();
                    gotoActivity(LoginActivity.class, null);
                }
            }
        });

        dynamic_collection_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLogin()) {
                    // The reply is handled in Exec's doCollectionDynamic case, which sets the
                    // final checked state and count.
                    doCollectionDynamic(dynamic.id + "", Controller.appUser.GetUserId() + "");
                } else {
                    Toast.makeText(DynamicDetailActivity.this, "请登录", Toast.LENGTH_LONG).show();
                    dynamic_collection_size.setChecked(false);
                    gotoActivity(LoginActivity.class, null);
                }


            }
        });

        /**
         * 更多评论
         */
        viewItemFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dynamic != null) {
                    // The id of the last loaded comment is the cursor for the next page of 20.
                    // With no comment loaded yet, "0" asks for the first page.
                    getDynamicComment(commentListAdapter.getCount() == 0 ? "0" : commentListAdapter.getItem(commentListAdapter.getCount() - 1).id + "", dynamic.id + "", 20, true);
                }
            }
        });


        // Runs last, so the views, listeners and adapter all exist before data fills them.
        SetData(getIntent().getExtras());

    }

    /**
     * A user id of 0 means no one is logged in; every action that needs a user checks this first.
     */
    public boolean getLogin() {

        if (Controller.appUser.GetUserId() == 0) {
            return false;
        }
        return true;
    }

    @Override
    protected void fancyOnBackPressed() {
        // Broadcasts only when a post is loaded and the extras hold start type 1. The payload is
        // the post JSON, including the counters changed on this screen.
        if (dynamic != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getInt(Constants.BundleKey.Dynamic_Start_Type) == 1) {
                    if (DeletePlayerPost) {
                        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.DeletePlayerPost,
                                new Gson().toJson(dynamic));
                    } else {
                        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.DYNAMIC_LIST_GETVIEW,
                                new Gson().toJson(dynamic));
                    }
                }
            }
        }
        super.fancyOnBackPressed();
    }

    /**
     * commentid is the paging cursor and limit the page size. ifMore chooses message 3 (append)
     * over 2 (replace). An empty response, a null parse or success false sends no message and only
     * logs a line.
     */
    private void getDynamicComment(final String commentid, final String postId, final int limit, final boolean ifMore) {
        new AsyncTask<Void, Void, Void>() {
            private boolean syncOK = false;

            @Override
            protected Void doInBackground(Void... params) {
                String url;
                url = HttpRequestUrl.getDynamicComment + "&postid=" + postId + "&commentid=" + commentid + "&limit=" + limit;

                String output = HttpRequest.sendGet(url);

                if (output.isEmpty()) {
                    syncOK = false;
                } else {
                    DynamicCommentList bean = new Gson().fromJson(output, DynamicCommentList.class);
                    // Requires data to be present as well as success, since the handler casts
                    // msg.obj to the comment list.
                    if (bean != null && bean.data != null & bean.success) {
                        syncOK = true;
                        Message msg = new Message();
                        if (ifMore) {
                            msg.what = 3;
                        } else {
                            msg.what = 2;
                        }

                        msg.obj = bean.data;
                        handler.sendMessage(msg);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!syncOK) {
                    Log.e("tokenRequest", "doInBackground: " + "失败");
                }
            }
        }.execute();
    }

    /**
     * 帖子点赞/取消赞
     */
    private void doPraisePostcard(final String playerId, final String postId) {
        new AsyncTask<Void, Void, Void>() {
            private boolean syncOK = false;

            @Override
            protected Void doInBackground(Void... params) {
                String url;
                url = HttpRequestUrl.doPraisePostcard + "&postid=" + postId + "&playerid=" + playerId;

                String output = HttpRequest.sendGet(url);

                if (output.isEmpty()) {
                    syncOK = false;
                } else {
                    PraisePostcard bean = new Gson().fromJson(output, PraisePostcard.class);

                    if (bean != null && bean.success) {
                        syncOK = true;
                        if (bean.data) {
                            handler.sendEmptyMessage(122);//点赞
                        } else {
                            handler.sendEmptyMessage(123);//取消赞
                        }
                    } else {
                        // This branch runs on the background thread, so the untick is posted to
                        // the view, which runs it on the main thread 20 ms later.
                        dynamic_thumbs_size.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dynamic_thumbs_size.setChecked(false);
                            }
                        },20);

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!syncOK) {
                    Log.e("tokenRequest", "doInBackground: " + "失败");
                }
            }
        }.execute();
    }

    /**
     * 获取点赞状态
     */
    private void getPostcardPraiseStatus(final String playerId, final String postId) {
        new AsyncTask<Void, Void, Void>() {
            private boolean syncOK = false;

            @Override
            protected Void doInBackground(Void... params) {
                String url;
                url = HttpRequestUrl.getPostcardPraiseStatus + "&postid=" + postId + "&pid=" + playerId;

                String output = HttpRequest.sendGet(url);

                if (output.isEmpty()) {
                    syncOK = false;
                } else {
                    PraisePostcard bean = new Gson().fromJson(output, PraisePostcard.class);
                    if (bean != null && bean.success) {
                        syncOK = true;
                        Message msg = new Message();
                        msg.what = 125;
                        msg.obj = bean.data;
                        handler.sendMessage(msg);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!syncOK) {
                    Log.e("tokenRequest", "doInBackground: " + "失败");
                }
            }
        }.execute();
    }

    private void doDeletePlayerPost(String postID) {

        // Without an app token it returns silently, nothing is sent and Exec gets no event; the
        // same holds for the two helpers below.
        if (Controller.appUser.appToken == null) {
            return;
        }

        //请求的action
        RequestAction action = RequestAction.doDeletePlayerPost;
        //传参数
        Map<String, Object> params = action.requestContent.getParameters();
        // params is the map held by the action's request content and is filled in place before
        // sending. The owner key here is "pid", as in getCollectionDynamicStatus, while
        // doCollectionDynamic uses "playerid".
        params.put("id", postID);
        params.put("pid", Controller.appUser.GetUserId());
        AppController.GetAppController().getRequest().sendGetRequest(action);

    }

    private void doCollectionDynamic(String postid, String playerid) {

        if (Controller.appUser.appToken == null) {
            return;
        }

        //请求的action
        RequestAction action = RequestAction.doCollectionDynamic;
        //传参数
        Map<String, Object> params = action.requestContent.getParameters();
        params.put("postid", postid);
        params.put("playerid", playerid);
        // The server toggles the favourite, and Exec reads the new state from data.
        AppController.GetAppController().getRequest().sendGetRequest(action);

    }

    private void getCollectionDynamicStatus(String postid, String playerid) {

        if (Controller.appUser.appToken == null) {
            return;
        }

        //请求的action
        RequestAction action = RequestAction.getCollectionDynamicStatus;
        //传参数
        Map<String, Object> params = action.requestContent.getParameters();
        params.put("postid", postid);
        params.put("pid", playerid);
        AppController.GetAppController().getRequest().sendGetRequest(action);

    }


    /**
     * 分享帖子
     */
    private void doSharePostcard(final String postId) {
        new AsyncTask<Void, Void, Void>() {
            private boolean syncOK = false;

            @Override
            protected Void doInBackground(Void... params) {
                String url;
                url = HttpRequestUrl.doSharePostcard + "&postid=" + postId + "&playerid=" + Controller.appUser.GetUserId();

                String output = HttpRequest.sendGet(url);

                if (output.isEmpty()) {
                    syncOK = false;
                } else {
                    SharePostcard bean = new Gson().fromJson(output, SharePostcard.class);
                    if (bean != null && bean.success) {
                        handler.sendEmptyMessage(2344);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!syncOK) {
                    Log.e("tokenRequest", "doInBackground: " + "失败");
                }
            }
        }.execute();
    }

    /**
     * content arrives already URL-encoded by the send button. The form is posted as multipart to
     * doCommentPostcard together with the user id and post id.
     */
    private void publishDynamic(String content) {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("playerid", Controller.appUser.GetUserId() + "")//播放者user_id
                .addFormDataPart("content", content)
                .addFormDataPart("postid", dynamic.id + "")//帖子ID
                .build();
        Request request = new Request.Builder()
                .url(HttpRequestUrl.doCommentPostcard)
                .post(formBody)
                .build();
        // enqueue runs the callback on an OkHttp worker thread, so the result reaches the views
        // only through handler message 1. A network failure is only logged and leaves the panel
        // open with its text.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("--", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String publish = response.body().string();
                    // The reply's data is the created Comment, which case 1 adds to the adapter.
                    DynamicComment bean = new Gson().fromJson(publish, DynamicComment.class);
                    if (bean != null && bean.success) {
                        Message msg= new Message();
                        msg.what=1;
                        msg.obj= bean.data;
                        handler.sendMessage(msg);
                    }

                } catch (IOException e) {
                    Log.e("评论", "onResponse: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Writes the three counters from dynamic into their views and hands the post to the header,
     * and does nothing when no post is loaded.
     */
    public void setDynamicData() {

        if (dynamic == null) {
            return;
        }

        dynamic_thumbs_size.setText(dynamic.praise + "");
        dynamic_collection_size.setText(dynamic.favor + "");
        dynamic_transmit_size.setText(dynamic.share + "");

        // content keeps the server's (URL-encoded) form, as the list it goes back to and the map
        // screen expect; the header and OnShareHandler decode it where they read it.
        itemHeader.setItemHeaderData(dynamic);
    }

    private void registerMsgHandler(Constants.EventMsg msg) {
        // Registers the event with the dispatcher through the base class, so Exec is called for
        // it.
        AddMessageHandler(msg);
    }

    private void OnShareHandler() {
        // Needs a loaded post with a nonzero id, and the share dialog opens only when the post has
        // content.
        if (dynamic == null || dynamic.id == 0) {
            return;
        }

        ShareBridge bridge = new ShareBridge();

        bridge.title = dynamic.nickname + "的足迹";
        // The shared link is the post URL base followed by the post id.
        bridge.url = HttpRequestUrl.Http_Dynamic_Url + dynamic.id;

        if (dynamic.content != null) {


            // content holds URL-encoded Publish JSON. Its url may be a comma-separated list, and
            // only the first entry becomes the share image.
            Publish bean = null;
            try {
                // If decoding throws, bean stays null and the dialog still opens, but without an
                // image or description.
                bean = new Gson().fromJson(URLDecoder.decode(dynamic.content.trim(), "UTF-8"), Publish.class);
            } catch (UnsupportedEncodingException e) {
            }
            if (bean != null) {
                if (bean.url != null) {
                    // For url "a.jpg,b.jpg" the photo is "a.jpg"; a url without a comma is used as
                    // it is.
                    if (bean.url.contains(",")) {
                        List<String> list = Arrays.asList(bean.url.split(","));
                        bridge.photo_url = list.get(0);
                        bridge.desc = bean.text;
                    } else {
                        bridge.photo_url = bean.url;
                        bridge.desc = bean.text;
                    }
                } else if (dynamic.headurl != null) {
                    bridge.photo_url = dynamic.headurl;
                    bridge.desc = bean.text;
                } else {
                    try {
                        Uri resourceUri = Uri.parse("android.resource://" + getPackageName() + "/2130837588");
                        bridge.photo_path = resourceUri.getPath();
                        bridge.desc = bean.text;
                    } catch (Exception e) {

                    }

                }
            }

            bridge.type = Constants.ShareContent.strategy;

            // The share is recorded on the server only after the dialog reports completion, and
            // the visible count then rises through message 2344.
            ShareDialog.Show(this, bridge, new ShareDialog.onShareComplete() {
                @Override
                public void onShareComplete() {
                    Toast.makeText(DynamicDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    doSharePostcard(dynamic.id + "");
                }
            });
        }
    }


    /**
     * Reads the default display metrics through the given activity's window manager and returns
     * the screen width in pixels.
     */
    public int setViewHeightByWindowManager(Activity context) {

        int Width;
        int Height;
        WindowManager wm = context.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        Width = outMetrics.widthPixels;
        Height = outMetrics.heightPixels;
        return Width;
    }

    @Override
    protected void onPause() {
        // Stops any audio the header is playing whenever the screen leaves the foreground.
        if (itemHeader != null) {
            itemHeader.stopAudioPlaying();
        }
        super.onPause();
    }
}
