/*
 * Shows a photo list: onCreate sets the layout and title, runs the view injector so listView is
 * set, and then attaches a new CollectPhotoAdapter built from this activity. onNewIntent only
 * forwards the intent to LaunchIntent and leaves the list unchanged.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.adapter.CollectPhotoAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class CollectPhotosActivity extends BaseActivity {

    @InjectView(R.id.content_list_view)
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_photos, "我的相册", false);
        LaunchIntent(getIntent());
        InitView();
        setupListView();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
    }

    private void InitView() {
        Injector.get(this).inject();
    }

    /**
     * Must run after InitView, since listView is null until the injector sets it.
     */
    private void setupListView() {
        CollectPhotoAdapter adapter = new CollectPhotoAdapter(this);
        listView.setAdapter(adapter);
    }

}
