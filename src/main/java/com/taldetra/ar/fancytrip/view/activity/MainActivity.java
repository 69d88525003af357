/*
 * Hosts five bottom-navigation tabs in a pager that cannot be swiped, and keeps a badge count on
 * the user tab. Pages change only through the radio group, where each checked id maps to a fixed
 * index from 0 to 4; gotoShopMarket selects page 3 the same way. The activity subscribes to
 * MessageCallTo on creation and unsubscribes in onDestroy. Exec binds a QBadgeView to the user tab
 * text on the first message and sets its number from the message parameter on every message. A
 * second back press within one second exits the app.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.view.adapter.MainFragmentAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseFragment;
import com.taldetra.ar.fancytrip.view.base.BaseFragmentActivity;
import com.taldetra.ar.fancytrip.view.widget.NoScrollViewPager;

import q.rorbin.badgeview.QBadgeView;

/**
 * 主页面视图控制层
 */
public class MainActivity extends BaseFragmentActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg> {

    @InjectView(R.id.radio_navigation_group)
    private RadioGroup radio_navigation_group;

    @InjectView(R.id.text_navigation_recommend)
    private TextView text_navigation_recommend;
    @InjectView(R.id.text_navigation_dynamic)
    private TextView text_navigation_dynamic;
    @InjectView(R.id.text_navigation_find)
    private TextView text_navigation_find;
    @InjectView(R.id.text_navigation_collection)
    private TextView text_navigation_collection;
    @InjectView(R.id.text_navigation_user)
    private TextView text_navigation_user;

    @InjectView(R.id.main_fragment_pager)
    private NoScrollViewPager main_fragment_pager;

    private MainFragmentAdapter fragmentAdapter;
    private QBadgeView qBadgeView;

    private BaseFragment []fragments = null;
    private int currentTabIndex = 0;
    /**
     * Ensures the QBadgeView is created and bound only once; later messages only change its
     * number.
     */
    private boolean MessageCallBind = false;

    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private long firstTime = 0L;

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();

        // Example: presses at 5000 ms and 5700 ms are 700 ms apart, so the second exits; presses
        // at 5000 ms and 6900 ms are 1900 ms apart, so the second shows the toast again and moves
        // firstTime to 6900.
        if (secondTime - firstTime > 1000) {//如果两次按键时间间隔大于1秒，则不退出
            Toast.makeText( this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
            firstTime = secondTime;//更新firstTime
        } else {//两次按键小于1秒钟时，退出应用
            AppController.GetAppController().activityController.AppExit( this );
        }
    }

    @Override
    public void Exec(Constants.EventMsg command, Object param) {
        switch (command) {
            case MessageCallTo :
                if(!MessageCallBind) {
                    MessageCallBind = true;
                    // param must be the string form of an integer, or parseInt throws
                    // NumberFormatException both here and in the line that sets the badge.
                    Log.e("拖拽", "onDragStateChanged: " + Integer.parseInt(param.toString()));
                    qBadgeView = new QBadgeView(this);
                    qBadgeView.bindTarget(text_navigation_user);
                }
                qBadgeView.setBadgeNumber(Integer.parseInt(param.toString()));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerMsgHandler(Constants.EventMsg.MessageCallTo);

        InitData();
    }

    private void registerMsgHandler(Constants.EventMsg msg) {
        AddMessageHandler(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoveAllMessageHandlers();
    }

    public void gotoShopMarket() {
        // check fires the listener, which already moves the pager to page 3, so the next call
        // repeats that move.
        radio_navigation_group.check( R.id.radio_navigation_collection );
        main_fragment_pager.setCurrentItem( 3, false );
    }

    private void InitData() {
        Injector.get(this).inject();

        main_fragment_pager.setNoScroll(true );
        // A limit of 4 with five pages keeps every page loaded, so switching tabs never recreates
        // a fragment.
        main_fragment_pager.setOffscreenPageLimit( 4 );

        fragmentAdapter = new MainFragmentAdapter( getSupportFragmentManager() );
        main_fragment_pager.setAdapter( fragmentAdapter );

        //默认选中发现页
        radio_navigation_group.check( R.id.radio_navigation_find );
        // Page 2 is the find tab; the listener is attached only after this, so the pager index is
        // set directly here.
        main_fragment_pager.setCurrentItem( 2, false );

        radio_navigation_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The indexes must follow the fragment order in MainFragmentAdapter; any other id
                // leaves the page unchanged.
                switch (checkedId) {
                    case R.id.radio_navigation_recommend:
                        main_fragment_pager.setCurrentItem(0, false);
                        break;
                    case R.id.radio_navigation_dynamic:
                        main_fragment_pager.setCurrentItem(1, false);
                        break;
                    case R.id.radio_navigation_find:
                        main_fragment_pager.setCurrentItem(2, false);
                        break;
                    case R.id.radio_navigation_collection:
                        main_fragment_pager.setCurrentItem(3, false);
                        break;
                    case R.id.radio_navigation_user:
                        main_fragment_pager.setCurrentItem(4, false);
                        break;
                }
            }
        });
    }
}
