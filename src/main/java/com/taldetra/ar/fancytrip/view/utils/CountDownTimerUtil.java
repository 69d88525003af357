package com.taldetra.ar.fancytrip.view.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown driven by a Handler created with the no-argument constructor. It binds to the looper
 * of the thread that constructs the timer, and onTick and onFinish run on that thread.
 */
public abstract class CountDownTimerUtil {

    private final long mMillisInFuture;//计时的总时间
    private final long mCountdownInterval;//每隔多久计时
    private long mStopTimeInFuture;//到达计时停止消息的时间点

    private boolean mCancelled = false;//是否已取消

    /**
     SystemClock.elapsedRealtime()表示手机开机到现在经历的时间，包括手机睡眠。常用于计时。
     一般来讲，这个值只有关机的情况下才会回0。
     start()会通过handler发送一个MSG = 1的消息。
     当handler接收到这个消息，进行判断。如果是正常的，就会调用onTick()方法，并且按计时间隔发送一个延迟消息。循环直到计时结束。
     */

    /**
     *
     * @param millisInFuture    倒计时总时间
     * @param countDownInterval 计时的时候，没次的间隔时间(单位：毫秒)
     */
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 取消计时
     */
    public final synchronized void cancel() {
        // Setting the flag covers a message that is already being handled. removeMessages drops
        // the ones still queued.
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * 开始计时
     *
     * @return CountDownTimer so that you can call like this:
     *         new CountDownTimer(...).start()
     */
    public final synchronized CountDownTimerUtil start() {
        mCancelled = false;
        // A total of zero or less calls onFinish synchronously inside start(), without any onTick.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            //先记录下现在的时间，当前时间，加上时间 就是最大的时间(也就是截止时间)
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }


    /**
     * 倒计时的时间，在此实现一些业务逻辑
     *
     * @param millisUntilFinished
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 计时(倒计时)结束
     */
    public abstract void onFinish();

    private static final int MSG = 1;


    // handles counting down
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // onTick is never called with less than one interval left; the remainder is one silent
            // wait before onFinish. Example: total 10000 ms, interval 3000 ms: ticks at about
            // 10000, 7000 and 4000 left, then a 1000 ms wait and finish.
            synchronized (CountDownTimerUtil.this) {
                if (mCancelled) {
                    return;
                }
                /**
                 * SystemClock.elapsedRealtime()记录自系统启动以来的时间，包括设备处于休眠(sleep)状态的时间。
                 * System.currentTimeMillis()是“挂钟”的时间，可能会因为系统时间的修改而发生不稳定的情况。
                 */

                //每次发送消息尝试计算剩余时间
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                //如果倒计时结束，走这个逻辑
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    //计算剩余的时间
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    //每次打印时，记录的时间
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0)  delay += mCountdownInterval;
                    // If onTick overran, missed ticks are skipped, not replayed. Example: interval
                    // 1000 ms, onTick took 2500 ms: the delay goes -1500, then 500 after adding
                    // one interval.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
