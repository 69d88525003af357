/*
 * Shows a photo album list in a ListView through SelectPhotoAdapter, with an OK button that closes
 * the screen. onCreate and onNewIntent both pass the intent to LaunchIntent and then rebuild the
 * list. View injection happens only in InitView, which must run before the first UpdateContent
 * because that sets the adapter on the injected list.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.adapter.SelectPhotoAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 选择照片界面
 * */
public class SelectPhotoActivity extends BaseActivity {
    // 相册
    @InjectView(R.id.select_photo_listview)
    private ListView lstPhotoView;
    @InjectView(R.id.select_photo_btn_ok)
    private Button btn_ok;

    private SelectPhotoAdapter mDataAdapter = null;
    private List<String> currentSelPaths = new LinkedList<>();          // 记录当前选中的路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo, "选择照片", false);

        LaunchIntent(getIntent());
        InitView();
        UpdateContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        UpdateContent();
    }

    private void InitView() {
        Injector.get(this).inject();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPhotoOK();
            }
        });
    }

    /**
     * Finishes the activity whether or not any path is selected.
     */
    private void SelectPhotoOK() {
        if (currentSelPaths.size() <= 0) {
            finish();
            return;
        } else {

            finish();

        }
    }


    // 内容加载:
    private void UpdateContent() {
        SetupListView();

    }

    // 相册
    private void SetupListView() {
        // A new adapter is created and initialised on every call, so a new intent replaces the
        // previous adapter and its state.
        mDataAdapter = new SelectPhotoAdapter(this);
        // 初始化
        mDataAdapter.OnInit();
        lstPhotoView.setAdapter(mDataAdapter);
    }
}
