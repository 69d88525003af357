/*
 * Backs a swipeable list of player system messages: setList replaces the rows, setMoreList appends
 * new ones and deleteListItem drops one by index, each followed by a refresh. getView reuses rows
 * through a ViewHolder whose listeners are attached once and read the holder's current item and
 * position, which SetData refreshes on every bind. The adapter-wide checkPosition records the one
 * row whose delete panel is open, so rebinding reopens that row and closes the others. Row taps,
 * panel openings and delete taps go to the callback given to the constructor, while an avatar tap
 * opens that player's profile.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.bean.PlayerSystemMessageAgent;
import com.taldetra.ar.fancytrip.view.activity.OtherPlayerCenterInfoActivity;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;
import com.taldetra.ar.fancytrip.view.interfaceAll.MessageAdapterCallBack;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

import fancyTrip.library.SwipeLibrary.SimpleSwipeListener;
import fancyTrip.library.SwipeLibrary.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ViewAdapter
{
    /**
     * Adapter-owned copy of the rows; the lists callers pass in are copied into it, not kept.
     */
    private List<PlayerSystemMessageAgent.PlayerSysMessageInfo> msgLst= new ArrayList<>();
    /**
     * Index of the row whose swipe panel is open, or -1 when none is; SetData opens only the row
     * at this index.
     */
    private Integer checkPosition = -1;
    /**
     * Receives row taps, panel openings and delete taps; it is called without a null check, so the
     * constructor needs a non-null callback.
     */
    MessageAdapterCallBack adapterCallBack;

    public MessageAdapter(AppCompatActivity context, MessageAdapterCallBack _adapterCallBack){
        this.currentActivity = context;
        adapterCallBack = _adapterCallBack;
    }

    /**
     * Replaces every row with the given list; a null list leaves the adapter empty and still
     * refreshes the view.
     */
    public void setList(List<PlayerSystemMessageAgent.PlayerSysMessageInfo> _playerMsgInfolst){
        msgLst.clear();
        if(_playerMsgInfolst!=null) {
            _playerMsgInfolst.removeAll(msgLst);
            msgLst.addAll(_playerMsgInfolst);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends a page of rows, skipping any element equal to one already held; removeAll strips
     * those from the caller's own list before the copy, so the passed list is modified.
     */
    public void setMoreList(List<PlayerSystemMessageAgent.PlayerSysMessageInfo> _playerMsgInfolst){
        if(_playerMsgInfolst!=null) {
            _playerMsgInfolst.removeAll(msgLst);
            msgLst.addAll(_playerMsgInfolst);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes the row at the given index only when it is below the row count, and otherwise just
     * refreshes; with 3 rows, index 3 changes nothing.
     */
    public void deleteListItem(int deleteOldPosition){
        if(msgLst.size()>deleteOldPosition) {
            msgLst.remove(deleteOldPosition);
            // Clears the open-panel marker so the row that moves into the deleted index is not
            // shown open on the next bind.
            checkPosition = -1;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgLst.size();
    }

    @Override
    public PlayerSystemMessageAgent.PlayerSysMessageInfo getItem(int position) {
        return msgLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and wired; a recycled row keeps its holder and listeners in
        // its tag.
        if (convertView == null) {
            convertView = View.inflate(currentActivity, R.layout.layout_message_item, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding on every call keeps the holder's item and position current for the listeners
        // set up in OnInit.
        holder.SetData(msgLst.get(position),position);
        return convertView;
    }



    /**
     * Holds the row's views, filled by the Injector from the InjectView annotations, plus the item
     * and position most recently bound.
     */
    private class ViewHolder
    {
        @InjectView(R.id.message_item_re)
        private RelativeLayout message_item_re;
        @InjectView(R.id.message_item_icon)
        private CircleImageView message_item_icon;
        @InjectView(R.id.message_item_unread_icon)
        private ImageView unread_icon;
        @InjectView(R.id.message_item_title)
        private TextView message_item_title;
        @InjectView(R.id.message_item_content)
        private TextView message_item_content;
        @InjectView(R.id.message_item_time)
        private TextView message_item_time;
        @InjectView(R.id.item_swipe_layout)
        private SwipeLayout sample2;
        private PlayerSystemMessageAgent.PlayerSysMessageInfo info;
        /**
         * Updated by SetData; the listeners read it when they fire, not when they are created.
         */
        private int position = 0;
        public void OnInit(View view)
        {
            // Must run first, because every listener below is attached to a view that this
            // injection assigns.
            Injector.get().injectCtlHelper(this,view);
            message_item_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before the first bind info is still null, so the tap does nothing.
                    if (info != null) {
                        Bundle bd = new Bundle();
                        bd.putString(Constants.BundleKey.KEY_PLAYER_ID, info.fuid);
                        gotoActivity(OtherPlayerCenterInfoActivity.class, bd);
                    }
                }
            });
            message_item_re.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterCallBack.onMessageCallBack(position);
                }
            });
            // Dragging from the right edge reveals the child tagged Bottom2, which holds the
            // delete button; PullOut makes it slide in beside the row content.
            sample2.addDrag(SwipeLayout.DragEdge.Right, sample2.findViewWithTag("Bottom2"));
            sample2.setShowMode(SwipeLayout.ShowMode.PullOut);
            sample2.findViewById(R.id.delete_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports checkPosition rather than this holder's position; the button is only
                    // reachable after a panel opens, and onOpen sets checkPosition.
                    adapterCallBack.onDeleteOpen(checkPosition,true);
                }
            });
            sample2.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Marking this row as open and refreshing makes every other visible row rebind
                    // and close, so at most one panel stays open.
                    checkPosition = position;
                    adapterCallBack.onDeleteOpen(position,false);
                    notifyDataSetChanged();
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    super.onClose(layout);
                }
            });
        }

        public void SetData(PlayerSystemMessageAgent.PlayerSysMessageInfo _info,int _position)
        {
            info = _info;
            position = _position;
            // Matching checkPosition also restores the open state when this view is recycled for
            // the open row.
            if(checkPosition == position){
                sample2.open();
            }else {
                sample2.close();
            }
            if(info!=null) {
                // A status above zero counts as read and hides the unread marker; zero or below
                // shows it.
                if (info.status > 0) {
                    unread_icon.setVisibility(View.GONE);
                } else {
                    unread_icon.setVisibility(View.VISIBLE);
                }
                UtilTools.SetImage(currentActivity, info.head_imgurl, message_item_icon, R.drawable.default_head_icon);
                // The time string is the id's decimal digits with the last five dropped, so the id
                // needs at least five digits; for example, id 1234567 becomes "12".
                String time = info.id + "";
                time = time.substring(0, (info.id + "").length() - 5);
                // This default text stays whenever TimeStr2Str throws, since the exception is
                // swallowed.
                String time_str = "刚刚";
                try {
                    // The current time is passed in whole seconds; for example, 5500 ms becomes 5.
                    time_str = UtilTools.TimeStr2Str((int) (System.currentTimeMillis() / 1000), time);
                } catch (Exception e) {

                }
                message_item_time.setText(time_str);
                String titleStr = "";
                String contentStr = "";
                // Each known message type picks a fixed title and body, some built from the
                // sender's nickname; any other type falls through to the generic system-message
                // pair at the end.
                if (info.type == Constants.SystemMessageType.follow) {
                    titleStr = "好友关注";
                    contentStr = info.nickname + "关注了你哦~~";
                } else if (info.type == Constants.SystemMessageType.levelup) {
                    titleStr = "升级消息";
                    contentStr = "恭喜你升级到15!!";
                } else if (info.type == Constants.SystemMessageType.postComment) {
                    titleStr = "帖子评论";
                    contentStr = info.nickname + "评论了你的帖子！快去看看吧";
                } else if (info.type == Constants.SystemMessageType.postFavor) {
                    titleStr = "帖子收藏";
                    contentStr = info.nickname + "收藏了你的帖子";
                } else if (info.type == Constants.SystemMessageType.postPraise) {
                    titleStr = "帖子点赞";
                    contentStr = info.nickname + "给你的帖子了点赞";
                } else if (info.type == Constants.SystemMessageType.postShare) {
                    titleStr = "帖子分享";
                    contentStr = info.nickname + "分享了你的帖子";
                } else if (info.type == Constants.SystemMessageType.vip) {
                    titleStr = "vip消息";
                    contentStr = "恭喜你成为vip";
                }
                else if(info.type==Constants.SystemMessageType.stragetyPost){
                    titleStr = "三时攻略";
                    contentStr = "您有新的旅游攻略推荐";
                }else if(info.type==Constants.SystemMessageType.activityPost){
                    titleStr = "三时活动";
                    contentStr = "您有新的旅游活动推荐";
                }
                else if(info.type==Constants.SystemMessageType.userPublish){
                    titleStr = info.nickname + "发布了新动态";
                    contentStr = "您的好友发布了新动态，快去看看吧";
                }
                else {
                    titleStr = "系统消息";
                    contentStr = "您有新的消息，请查收";
                }
                message_item_content.setText(contentStr);
                message_item_title.setText(titleStr);
            }
        }
    }
}
