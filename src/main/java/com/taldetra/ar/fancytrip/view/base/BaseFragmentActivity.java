/*
 * Activity base for fragment hosts that registers with the app's activity controller. Like
 * BaseActivity, it tracks dispatcher subscriptions in _handlers, so each message is registered
 * once and can be removed in bulk. Exec ignores every message unless a subclass overrides it.
 */
package com.taldetra.ar.fancytrip.view.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;

import java.util.LinkedList;
import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity
        implements MessageDispatch.IMessageHandler<Constants.EventMsg> {

    protected List<Constants.EventMsg> _handlers = new LinkedList<Constants.EventMsg>();

    protected void AddMessageHandler(Constants.EventMsg msg){
        if(!_handlers.contains(msg)) {
            _handlers.add(msg);
            AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
        }
    }
    protected void RemoveMessageHandler(Constants.EventMsg msg){

        if(_handlers.contains(msg)) {
            _handlers.remove(msg);
            AppController.GetAppController().GetMsgDispatcher().unregisterMsgHandler(msg, this);
        }
    }
    protected void RemoveAllMessageHandlers(){
        for(Constants.EventMsg m: _handlers){
            AppController.GetAppController().GetMsgDispatcher().unregisterMsgHandler(m, this);
        }
        // Cleared after the loop, since removing inside it would throw
        // ConcurrentModificationException.
        _handlers.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.GetAppController().activityController.addActivity(this);
    }

    @Override
    public void Exec(Constants.EventMsg command, Object param) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and resume apply the slide-in-from-left pair, while pause and stop apply the
        // slide-in-from-right pair, the reverse of BaseActivity's "go" default.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
