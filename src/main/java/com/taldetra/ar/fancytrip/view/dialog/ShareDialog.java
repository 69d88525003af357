/*
 * Offers a bottom dialog that shares a web page to WeChat friends or WeChat Moments through
 * ShareSDK. Show creates the dialog, gives it its layout, binds the ShareBridge data and button
 * handlers, then displays it. Either share button builds ShareParams from the bridge's title,
 * desc, photo_url and url, starts the share with a result listener and closes the dialog. Only a
 * completed share calls back through onShareComplete; errors and cancels just show a toast.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.base.PopButtomDialog;

import java.util.HashMap;

public final class ShareDialog extends PopButtomDialog {

    /**
     * Source of the shared title, text, image URL and page URL; when it is null, the share buttons
     * only show a toast and close the dialog.
     */
    private ShareBridge shareBridge;
    /**
     * Called from onComplete of the share result listener; stays null if Show was given null.
     */
    public onShareComplete onShareComplete;
    /**
     * Chooses the target: eWX_Friends for a WeChat chat, eWX_Community for Moments.
     */
    private enum ShareType{
        eWX_Friends,
        eWX_Community
    }

    private class shareDialogHelper{

        @InjectView(R.id.dialog_share_btn_cancel)
        public Button btn_cancel;

        @InjectView(R.id.dialog_share_btn_wx_friends)
        public Button btn_wx_friends;

        @InjectView(R.id.dialog_share_btn_wx_community)
        public Button btn_wx_community;

    }


    /**
     * InitDialog receives the layout before InitData searches getRootView() for the buttons.
     */
    public static void Show(Context context, ShareBridge bridge, onShareComplete onShareComplete){
        ShareDialog dialog = new ShareDialog(context,R.style.dialog_bottom_full);
        dialog.InitDialog(context,R.layout.dialog_share_window);
        dialog.InitData(bridge,onShareComplete);
        dialog.show();
    }


    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private Context context;

    /**
     * A null listener leaves onShareComplete unchanged.
     */
    private void InitData(ShareBridge bridge,onShareComplete onShareComplete){
        this.shareBridge = bridge;
        if(onShareComplete!=null)this.onShareComplete = onShareComplete;
        shareDialogHelper helper = new shareDialogHelper();
        Injector.get().injectCtlHelper(helper,getRootView());

        helper.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBtnCancelHandler();
            }
        });

        helper.btn_wx_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBtnShare_WX_CommunityHandler();
            }
        });

        helper.btn_wx_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBtnShare_WX_FriendsHandler();
            }
        });
    }

    /**
     * Closes without sharing.
     */
    private void OnBtnCancelHandler(){
        cancel();
    }

    /**
     * Both targets use SHARE_WEBPAGE with the same four bridge fields; they differ only in the
     * platform NAME and in the extra toast for Moments.
     */
    private void doShare(ShareType shareType){
        if(shareBridge!=null) {

            Platform.ShareParams sp = null;
            Platform platform = null;
            if (shareType == ShareType.eWX_Community) {
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(shareBridge.title);
                sp.setText(shareBridge.desc);
                sp.setImageUrl(shareBridge.photo_url);
                sp.setUrl(shareBridge.url);
                Toast.makeText(context, "onComplete:微信朋友圈", Toast.LENGTH_SHORT).show();
            } else if (shareType == ShareType.eWX_Friends) {
                //微信好友
                platform = ShareSDK.getPlatform(Wechat.NAME);
                sp = new Platform.ShareParams();
                sp.setTitle(shareBridge.title);
                sp.setText(shareBridge.desc);
                sp.setImageUrl(shareBridge.photo_url);
                sp.setUrl(shareBridge.url);
                sp.setShareType(Platform.SHARE_WEBPAGE);
            }

            // The listener is set before share() so that results reach this dialog's context and
            // onShareComplete.
            platform.setPlatformActionListener(new PlatformActionListener(){
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Toast.makeText(context, "onComplete:微信", Toast.LENGTH_SHORT).show();
                    if(onShareComplete!=null)onShareComplete.onShareComplete();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Toast.makeText(context, "onError:微信", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Toast.makeText(context, "onCancel:微信", Toast.LENGTH_SHORT).show();
                }
            });
            platform.share(sp);
        }
    }

    private void OnBtnShare_WX_FriendsHandler(){
        Toast.makeText(context, "FriendsHandler:微信", Toast.LENGTH_SHORT).show();
        doShare(ShareType.eWX_Friends);
        // The dialog is cancelled right after the share starts; the result arrives later through
        // the platform listener.
        cancel();
    }

    private void OnBtnShare_WX_CommunityHandler(){
        Toast.makeText(context, "CommunityHandler:微信", Toast.LENGTH_SHORT).show();
        doShare(ShareType.eWX_Community);
        cancel();


    }

    /**
     * Implemented by the caller to react when a share completes.
     */
    public interface onShareComplete{
        void onShareComplete();
    }


}
