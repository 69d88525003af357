/*
 * Lists recommended scenic spots in a ListView backed by NominateScenicspotAdapter. onCreate
 * registers this activity as the handler for eGetRecommendSpotLst, asks Controller.datasPool for
 * recommendations near the device location, and shows any list already cached in the pool. Exec
 * later swaps in the list built from the delivered data, and onNewIntent shows the cached list
 * again.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.view.adapter.NominateScenicspotAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class ScenicSpotsActivity extends BaseActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg> {
    @InjectView(R.id.scenic_spot_list)
    private ListView scenic_spot_list;
    private NominateScenicspotAdapter scenicspotAdapter;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(Controller.datasPool.scenicSpotLst != null){
            scenicspotAdapter.setList(Controller.datasPool.scenicSpotLst);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_spot_list, "景区列表", false);
        Injector.get(this).inject();

        scenicspotAdapter = new NominateScenicspotAdapter(this);
        scenic_spot_list.setAdapter(scenicspotAdapter);
        scenic_spot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Registration comes before the request so the reply message has a handler to reach.
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(Constants.EventMsg.eGetRecommendSpotLst, this);
        Controller.datasPool.GetReCommendScenicSpotListData(Controller.appLocation.getLatLng());
        // Shows the pool's current list at once, if there is one, while the new request is
        // pending.
        if(Controller.datasPool.scenicSpotLst != null){
            scenicspotAdapter.setList(Controller.datasPool.scenicSpotLst);
        }
    }

    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        // A message without data leaves the current list unchanged.
        if (param == null) return;

        if (msg == Constants.EventMsg.eGetRecommendSpotLst) {
            // The payload is converted to text and handed to the data pool, and the list it
            // returns replaces the adapter's contents.
            scenicspotAdapter.setList(Controller.datasPool.setDatasPoolScenicSpot(param.toString()));
        }
    }

}
