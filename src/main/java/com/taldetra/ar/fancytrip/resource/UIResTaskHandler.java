/*
 * An Android Handler that carries download events from any thread to the thread whose Looper it
 * was created on, and there calls a UIResTaskListener. Each Notice method packs its arguments into
 * a Message whose what code selects the case in handleMessage, which unpacks the object and
 * forwards it.
 */
package com.taldetra.ar.fancytrip.resource;

import android.os.Handler;
import android.os.Message;

public class UIResTaskHandler extends Handler {

    public interface UIResTaskListener {
        /**
         * Each what code pairs with a fixed obj type: DLCompleted for file completion,
         * DLProcessValue for progress, and the ResDownloadTask itself for task completion.
         */
        static final int DL_FileComplete = 1;
        static final int DL_FileProcess = 2;
        static final int DL_TaskComplete = 3;

        void dloadFileComplete(ResNodeInfo resNode,boolean succed);
        void dloadProcess(long current,long total);
        void dloadComplete(ResDownloadTask task);

        class DLCompleted{
            public ResNodeInfo info;
            public boolean succed;
        }

        class DLProcessValue{
            public long current;
            public long total;
            public DLProcessValue(long _current,long _total)
            {
                current = _current;
                total = _total;
            }
        }
    }

    private UIResTaskListener uiListener = null;

    public UIResTaskHandler(UIResTaskListener listener)
    {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be constructed on the thread that should receive the callbacks.
        super();
        uiListener = listener;
    }

    public void NoticeFileComplete(ResNodeInfo resNode,boolean succed)
    {
        // Message.obj holds one object, so the node and the flag travel together in a DLCompleted.
        UIResTaskListener.DLCompleted data = new UIResTaskListener.DLCompleted();
        data.info = resNode;
        data.succed = succed;
        Message msg = Message.obtain();
        msg.what = UIResTaskListener.DL_FileComplete;
        msg.obj = data;
        this.sendMessage(msg);
    }

    public void NoticeFileProcess(long current,long total)
    {
        Message msg = Message.obtain();
        msg.what = UIResTaskListener.DL_FileProcess;
        msg.obj = new UIResTaskListener.DLProcessValue(current,total);
        this.sendMessage(msg);
    }

    public void NoticeTaskComplete(ResDownloadTask task)
    {
        Message msg = Message.obtain();
        msg.what = UIResTaskListener.DL_TaskComplete;
        msg.obj = task;
        this.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Without a listener, every message is dropped.
        if (uiListener == null ){
            return ;
        }

        // Each case casts obj to the type its Notice method stores; codes outside the three are
        // ignored.
        switch (msg.what){
            case UIResTaskListener.DL_TaskComplete:
            {
                ResDownloadTask task = (ResDownloadTask) msg.obj;
                if (task!=null){
                    uiListener.dloadComplete(task);
                }
            }break;
            case UIResTaskListener.DL_FileComplete:
            {
                UIResTaskListener.DLCompleted node = (UIResTaskListener.DLCompleted)msg.obj;
                if (node!=null){
                    uiListener.dloadFileComplete(node.info,node.succed);
                }
            }break;
            case UIResTaskListener.DL_FileProcess:
            {
                UIResTaskListener.DLProcessValue value = (UIResTaskListener.DLProcessValue)msg.obj;
                if (value!=null){
                    uiListener.dloadProcess(value.current,value.total);
                }
            }break;
            default:break;
        }
    }
}
