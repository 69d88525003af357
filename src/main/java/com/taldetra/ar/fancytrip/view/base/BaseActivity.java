/*
 * Common screen shell: onCreate installs a base layout with a title bar, a content frame and a
 * placeholder area for network-down and empty-data states. Subclasses add their own layout to the
 * frame through the three-argument setContentView. The activity registers with the app's activity
 * controller and listens on the message dispatcher for NET_WORK_WAS_DOWN; other subscribed
 * messages go to the DispatcherExec hook. Slide transitions are chosen from open_type in onStart
 * and onPause.
 */
package com.taldetra.ar.fancytrip.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.view.utils.StatusBarUtils;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends AppCompatActivity
        implements MessageDispatch.IMessageHandler<Constants.EventMsg> {

    private RelativeLayout base_status_bar_layout;
    private View base_status_bar_top;
    private TextView base_back;
    private TextView base_title;
    private TextView base_title_right_text_btn;
    private CheckBox base_title_collection;
    public FrameLayout activity_layout;
    public RelativeLayout none_layout;
    public TextView new_work_is_down;
    public TextView request_data_none;
    public View activity_contentview;
    /**
     * Messages registered with the dispatcher, checked before each register or unregister so
     * AddMessageHandler registers a message at most once and RemoveAllMessageHandlers knows what
     * to undo.
     */
    private List<Constants.EventMsg> _handlers = new LinkedList<Constants.EventMsg>();
    /**
     * Picks the entry animation in onStart: "go" slides in from the right, any other non-null
     * value from the left, and null skips the override.
     */
    protected String open_type = "go";
    private String srcIntentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout goes through super, so the three-argument setContentView stays the way
        // subclasses add content. initBaseView must come after it because it looks up this
        // layout's views, and the status bar call needs base_status_bar_top from initBaseView.
        super.setContentView(R.layout.activity_base_layout);
        AppController.GetAppController().activityController.addActivity(this);
        AddMessageHandler(Constants.EventMsg.NET_WORK_WAS_DOWN);
        initBaseView();
        StatusBarUtils.setStatusBarTheme(this, base_status_bar_top, R.color.white);
    }

    protected void fancyOnBackPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the system key or the title bar's back view, goes through the
        // activity controller instead of the default handling.
        AppController.GetAppController().activityController.BackThisActivity();
    }

    /**
     * Shows the content again and hides every placeholder; the network-down text calls this when
     * tapped.
     */
    protected void NetWorkRetry() {
        if (activity_contentview != null) {
            activity_contentview.setVisibility(View.VISIBLE);
        }
        none_layout.setVisibility(View.GONE);
        new_work_is_down.setVisibility(View.GONE);
        request_data_none.setVisibility(View.GONE);
    }

    /**
     * true shows the empty-data message and hides the content; false restores the content and
     * hides the placeholder area.
     */
    public void RequestDataRetry(boolean noneDataRetry) {
        if (activity_contentview != null) {
            activity_contentview.setVisibility(noneDataRetry ? View.GONE : View.VISIBLE);
        }
        none_layout.setVisibility(noneDataRetry ? View.VISIBLE : View.GONE);
        new_work_is_down.setVisibility(View.GONE);
        request_data_none.setVisibility(noneDataRetry ? View.VISIBLE : View.GONE);
    }

    public void initBaseView() {
        base_status_bar_layout = (RelativeLayout) findViewById(R.id.base_status_bar_layout);
        base_status_bar_top = findViewById(R.id.base_status_bar_top);
        base_back = (TextView) findViewById(R.id.base_back);
        base_title = (TextView) findViewById(R.id.base_title);
        base_title_right_text_btn = (TextView) findViewById(R.id.base_title_right_text_btn);
        base_title_collection = (CheckBox) findViewById(R.id.base_title_collection);
        activity_layout = (FrameLayout) findViewById(R.id.activity_layout);
        none_layout = (RelativeLayout) findViewById(R.id.none_layout);
        new_work_is_down = (TextView) findViewById(R.id.new_work_is_down);
        request_data_none = (TextView) findViewById(R.id.request_data_none);
        base_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyOnBackPressed();
            }
        });

        new_work_is_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetWorkRetry();
            }
        });
    }

    public void setContentView(int resource, String titleName, boolean titleVisible) {
        // A resource of 0 adds nothing and leaves activity_contentview null, which the placeholder
        // methods check. Each call with a resource adds one more view to the frame, and
        // activity_contentview points to the last one.
        if (resource != 0) {
            activity_contentview = getLayoutInflater().inflate(resource, null);
            activity_layout.addView(activity_contentview);
        }
        // Here true hides the title bar, and false shows it and sets a non-null title.
        if (titleVisible) {
            base_status_bar_layout.setVisibility(View.GONE);
        } else {
            base_status_bar_layout.setVisibility(View.VISIBLE);
            if (titleName != null) {
                base_title.setText(titleName);
            }
        }
    }

    public void setTitleName(String titleName) {
        if (titleName != null) {
            base_title.setText(titleName);
        }
    }

    /**
     * A null title, a 0 color resource or a null listener leaves that setting unchanged; the
     * button is made visible in any case.
     */
    public void setTileRightBtn(String titleName, int resource, View.OnClickListener onClickListener) {
        base_title_right_text_btn.setVisibility(View.VISIBLE);
        if (titleName != null) {
            base_title_right_text_btn.setText(titleName);
        }
        if (resource != 0) {
            base_title_right_text_btn.setTextColor(getResources().getColor(resource));
        }
        if (onClickListener != null) {
            base_title_right_text_btn.setOnClickListener(onClickListener);
        }
    }

    public void goneTileRightBtn() {
        base_title_right_text_btn.setVisibility(View.GONE);
    }

    public void changeTitleRightBtnStatus(String titleName, int resource, boolean status) {
        base_title_right_text_btn.setVisibility(View.VISIBLE);
        base_title_right_text_btn.setEnabled(status);
        if (titleName != null) {
            base_title_right_text_btn.setText(titleName);
        }
        if (resource != 0) {
            base_title_right_text_btn.setTextColor(getResources().getColor(resource));
        }
    }

    public void setTileCollection(View.OnClickListener onClickListener) {
        base_title_collection.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            base_title_collection.setOnClickListener(onClickListener);
        }
    }

    public void setCollectionStatus(boolean isChecked) {
        base_title_collection.setChecked(isChecked);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the extra is absent, open_type becomes null and the next onStart skips the transition
        // override.
        open_type = intent.getStringExtra("open_type");
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (open_type != null) {
            if (open_type.equals("go")) {
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        // The network-down state is handled here for all subclasses: the content is hidden and the
        // placeholder shows the network-down text.
        if (msg == Constants.EventMsg.NET_WORK_WAS_DOWN) {
            if (activity_contentview != null) {
                activity_contentview.setVisibility(View.GONE);
            }
            none_layout.setVisibility(View.VISIBLE);
            new_work_is_down.setVisibility(View.VISIBLE);
            request_data_none.setVisibility(View.GONE);
        } else {
            // Other messages arrive only if a subclass registered them through AddMessageHandler.
            DispatcherExec(msg, param);
        }
    }

    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
    }

    protected void LaunchIntent(Intent intent) {
    }

    protected void gotoActivity(Class c, Bundle dataBundle) {
        try {
            // Any exception is caught and dropped, so a failed navigation leaves this screen in
            // place without notice.
            AppController.GetAppController().GotoActivity(this, c, dataBundle);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes every registration from AddMessageHandler, including the one made in onCreate.
        RemoveAllMessageHandlers();
    }

    protected void AddMessageHandler(Constants.EventMsg msg) {
        if (!_handlers.contains(msg)) {
            _handlers.add(msg);
            AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
        }
    }

    protected void RemoveMessageHandler(Constants.EventMsg msg) {
        if (_handlers.contains(msg)) {
            _handlers.remove(msg);
            AppController.GetAppController().GetMsgDispatcher().unregisterMsgHandler(msg, this);
        }
    }

    protected void RemoveAllMessageHandlers() {
        for (Constants.EventMsg m : _handlers) {
            AppController.GetAppController().GetMsgDispatcher().unregisterMsgHandler(m, this);
        }
        // Cleared only after the loop, since removing from the list while iterating it would throw
        // ConcurrentModificationException.
        _handlers.clear();
    }
}
