/*
 * Wraps a java.util.Timer that runs one TimerTask at once and then every mTime milliseconds until
 * cancel. With the no-argument constructor, setTime with a positive value and setTimerTask must be
 * called before start.
 */
package com.quanetra.maixianghui.dlna;

import java.util.Timer;
import java.util.TimerTask;

public class GetInfoTimerTask {
    private long  mTime;
    private TimerTask mTimerTask;
    private Timer mTimer;

    public GetInfoTimerTask(long time, TimerTask timerTask){
        mTimerTask = timerTask;
        mTime = time;
        mTimer = new Timer();
    }
    public GetInfoTimerTask() {
        mTimer = new Timer();
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setTimerTask(TimerTask timerTask) {
        mTimerTask = timerTask;
    }
    public void start(){
        if (mTimer != null) {
            // A delay of 0 makes the first run happen immediately, and mTime sets the period.
            mTimer.schedule(mTimerTask, 0, mTime);
        }
    }

    public void cancel() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so a fresh instance is needed to restart.
            mTimer.cancel();
            if(mTimerTask!=null ){
                mTimerTask.cancel();
            }
        }
    }
}
