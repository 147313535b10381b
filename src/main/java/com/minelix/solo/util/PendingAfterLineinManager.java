/*
 * checkAndAction takes the queue head when no request is active and starts a CheckLineinThread.
 * That thread polls AppContext every 500 ms, then posts a runnable to the main looper. The
 * runnable releases the lock, calls work or dropWork, and calls checkAndAction again for the next
 * request. stop and dropOld end a wait early through the mRunning and drop flags.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500.AppContext;
import com.minelix.library.util.EasyRunnable;

import java.util.LinkedList;

/**
 * 等待车载模式的linein播放结束后，在主线程依次执行排队的请求
 */
public class PendingAfterLineinManager {

    /**
     * This Handler is bound to the main looper, so every completion runnable, and the work or
     * dropWork it calls, runs on the main thread, whatever thread started the wait.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    volatile boolean mRunning = true;

    AppContext mAppContext = null;
    Context mContext = null;

    /**
     * True from the moment a request is polled until its completion runnable runs. While true, no
     * second CheckLineinThread can start.
     */
    boolean isLocked = false;
    PendingAfterLineinInfo mCurrentInfo = null;
    LinkedList<PendingAfterLineinInfo> mList = new LinkedList<>();

    public PendingAfterLineinManager(Context context, AppContext appContext) {
        this.mContext = context;
        this.mAppContext = appContext;
    }

    protected void checkAndAction() {
        if (isLocked) {
        } else {
            isLocked = true;
            // poll returns null on an empty queue. In that case the lock is released at once and
            // nothing starts.
            PendingAfterLineinInfo info = mList.poll();
            this.mCurrentInfo = info;
            if (info != null) {
                new CheckLineinThread(info).start();
            } else {
                this.isLocked = false;
            }
        }
    }

    public void addRequest(PendingAfterLineinInfo info) {
        mList.offer(info);
        checkAndAction();
    }

    /**
     * After stop, a waiting thread leaves its loop on the next pass and only releases the lock;
     * neither work nor dropWork is called. Requests added afterwards are still dequeued but never
     * run.
     */
    public void stop() {
        mList.clear();
        mRunning = false;
    }

    /**
     * Marks the active request and every queued one. Each is still dequeued in turn, but its
     * thread ends the wait at once and dropWork is called instead of work. Requests added after
     * this call are not marked.
     */
    public void dropOld() {
        if (mCurrentInfo != null) {
            mCurrentInfo.drop = true;
        }
        for (int i = 0; i < mList.size(); i++) {
            PendingAfterLineinInfo info = mList.get(i);
            info.drop = true;
        }
    }

    class CheckLineinThread extends Thread {
        PendingAfterLineinInfo mInfo;

        public CheckLineinThread(PendingAfterLineinInfo info) {
            this.mInfo = info;
        }

        @Override
        public void run() {
            // The wait continues only while line-in is playing, its mode is car, the manager is
            // running and the request is not dropped. Any false condition ends it. An exception in
            // one pass is ignored and the check repeats.
            while (true) {
                try {
                    if (mAppContext.mLineinPlay) {
                        if (mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
                            if (mRunning && !mInfo.drop) {
                                Thread.sleep(500);
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            if (mRunning) {
                if (!mInfo.drop) {
                    final Object object = mInfo;
                    mHandler.post(new EasyRunnable(object) {
                        @Override
                        public void run() {
                            // The lock is released before the mRunning check, so a stop that
                            // arrives during the wait still leaves the manager unlocked.
                            PendingAfterLineinManager.this.isLocked = false;
                            PendingAfterLineinManager.this.mCurrentInfo = null;
                            if (!PendingAfterLineinManager.this.mRunning) {
                                return;
                            }
                            PendingAfterLineinInfo LocalInfo = (PendingAfterLineinInfo) mObject1;
                            if (LocalInfo != null) {
                                LocalInfo.work(LocalInfo.params);
                            }
                            // Starts the next queued request, so the queue drains one request at a
                            // time without further addRequest calls.
                            PendingAfterLineinManager.this.checkAndAction();
                        }
                    });
                } else {
                    final Object object = mInfo;
                    mHandler.post(new EasyRunnable(object) {
                        @Override
                        public void run() {
                            PendingAfterLineinManager.this.isLocked = false;
                            PendingAfterLineinManager.this.mCurrentInfo = null;
                            if (!PendingAfterLineinManager.this.mRunning) {
                                return;
                            }
                            PendingAfterLineinInfo LocalInfo = (PendingAfterLineinInfo) mObject1;
                            if (LocalInfo != null) {
                                LocalInfo.dropWork(LocalInfo.params);
                            }
                            PendingAfterLineinManager.this.checkAndAction();
                        }
                    });
                }
            } else {
                final Object object = mInfo;
                mHandler.post(new EasyRunnable(object) {
                    @Override
                    public void run() {
                        PendingAfterLineinManager.this.isLocked = false;
                        PendingAfterLineinManager.this.mCurrentInfo = null;
                    }
                });
            }
        }
    }
}
