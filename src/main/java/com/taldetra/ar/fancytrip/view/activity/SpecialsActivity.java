/*
 * Shows the list of recommended specials. onCreate builds the list view and adapter, registers
 * this activity for eGetRecommendSpecialLst, asks the shared data pool to fetch the list for the
 * current location, and shows any list the pool already holds. When the event arrives, Exec passes
 * the response through the data pool and gives the result to the adapter. onNewIntent runs the
 * same path again with the cached list.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.view.adapter.SpecialListAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class SpecialsActivity extends BaseActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg> {
    
    /**
     * Filled by Injector in InitView and null until then, so setAdapter must only run after the
     * inject call.
     */
    @InjectView(R.id.special_list)
    private ListView           special_list;
    
    private SpecialListAdapter specialListAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specials_layout, "专题列表", false);
        InitView();
        AppController.GetAppController().GetMsgDispatcher()
            .registerMsgHandler(Constants.EventMsg.eGetRecommendSpecialLst, this);
        Controller.datasPool.GetRecommendSpecialLstData(Controller.appLocation.getLatLng());
        
        if (Controller.datasPool.specialLst != null) {
            specialListAdapter.SetData(Controller.datasPool.specialLst);
        }
        
    }
    
    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        // A null payload is ignored and the adapter keeps what it already shows. Otherwise the
        // payload's string form goes through setDatasPoolSpecial, and the list that returns
        // replaces the adapter data.
        if (param == null)
        
            return;
            
        switch (msg) {
            case eGetRecommendSpecialLst:
                specialListAdapter.SetData(Controller.datasPool.setDatasPoolSpecial(param.toString()));
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Exec(Constants.EventMsg.eGetRecommendSpecialLst, Controller.datasPool.specialLst);
        if (Controller.datasPool.specialLst != null) {
            specialListAdapter.SetData(Controller.datasPool.specialLst);
        }
    }
    
    /**
     * Must run before the handler is registered in onCreate, because Exec writes to
     * specialListAdapter, which is only created here.
     */
    private void InitView() {
        Injector.get(this).inject();
        specialListAdapter = new SpecialListAdapter(this);
        special_list.setAdapter(specialListAdapter);
        if (Controller.datasPool.specialLst != null) {
            specialListAdapter.SetData(Controller.datasPool.specialLst);
        }
    }
}
