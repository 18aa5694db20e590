/*
 * Counts elapsed recording time as six decimal digits held in static fields, so every instance and
 * the registered RecordView share one clock. startRecordTime(true) starts a daemon Timer that
 * posts message 1 each second; the Handler then passes the time to StatusBarCommon, advances the
 * count and shows it in the RecordView. startRecordTime(false) cancels the timer and task and
 * clears the status bar time.
 */
package com.mivibex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivibex.common.SharedTools;
import com.mivibex.common.StatusBarCommon;

import java.util.Timer;
import java.util.TimerTask;

public class RecordViewTime {

    private Timer timer;

    private TimerTask timerTask;

    private static int minuteHigh = 0;     //分钟十位

    private static int minuteLow = 0;      //分钟个位

    private static int secondHigh = 0;     //秒十位

    private static int secondLow = 0;      //秒个位

    private static int hourHigh = 0;       //时十位

    private static int hourLow = 0;        //时个位

    /**
     * Static, so whichever RecordView called recordVisibility last receives the ticks from any
     * instance.
     */
    private static RecordView recordView;

    private Context context;

    private SharedTools sharedTools;
    public RecordViewTime (Context context)
    {
        this.context = context;
        sharedTools = new SharedTools(context.getApplicationContext());

    }

    public static void setRecordView(RecordView recordView1) {
        recordView = recordView1;
        if (recordView != null) {
            recordView.setText(getTimeInfo());
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so
     * construction must happen on a thread that has one.
     */
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                if(timer != null)
                {
                    // The status bar receives the value before the increment, while the view below
                    // gets the value after it.
                    StatusBarCommon.getInstance().setRecordTime(getTimeInfo());
                }
                augmentTime();

                if (recordView != null){
                    recordView.setText(getTimeInfo());
                }
            }
            super.handleMessage(msg);
        }
    };

    public void startRecordTime(boolean isAdd) {
        if (isAdd)
        {
            long firstDelay = 0;
            // A stored status-bar time means a resume: the count carries on with one immediate
            // tick, and the timer's first tick waits 1000 ms. Otherwise the count restarts at
            // 00:00:00 and the timer fires at once.
            if (StatusBarCommon.getInstance().getRecordTime() != null) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                firstDelay = 1000;
            }else {
                resetTime();
            }

            // The null checks make repeated start calls reuse the running timer and task instead
            // of starting a second one.
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                };
            }

            if (timer == null) {
                // Timer(true) runs on a daemon thread, so it does not keep the process alive.
                timer = new Timer(true);
                timer.schedule(timerTask, firstDelay, 1000);
            }

        }else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            StatusBarCommon.getInstance().setRecordTime(null);
        }
    }

    /**
     * Example: digits 0,1 0,5 3,9 give "01:05:39".
     */
    private static String getTimeInfo(){
        String mTimeInfo = hourHigh+""+hourLow+":"
                +minuteHigh+""+minuteLow+":"
                +secondHigh+""+secondLow;
        return mTimeInfo;
    }

    /**
     * Example: from 00:09:59, secondLow wraps 10 to 0, secondHigh 6 to 0, minuteLow 10 to 0 and
     * minuteHigh becomes 1, giving 00:10:00. hourHigh has no limit, so 99:59:59 becomes 100:00:00.
     */
    private void augmentTime(){
        secondLow++;
        if(secondLow==10){
            secondLow-=10;
            secondHigh++;
            if(secondHigh==6){
                secondHigh-=6;
                minuteLow++;
                if(minuteLow==10){
                    minuteLow-=10;
                    minuteHigh++;
                    if(minuteHigh==6){
                        minuteHigh-=6;
                        hourLow++;
                        if(hourLow==10){
                            hourLow-=10;
                            hourHigh++;

                        }
                    }
                }
            }
        }
    }

    private void resetTime(){
        minuteHigh=0;
        minuteLow=0;
        secondHigh=0;
        secondLow=0;
        hourHigh=0;
        hourLow=0;
    }
}
