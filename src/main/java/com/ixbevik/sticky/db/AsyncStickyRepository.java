/*
 * Runs each StickyDao call on AsyncTask's serial executor, so database work happens off the main
 * thread and strictly in the order it was requested. The outcome is posted back through a Handler
 * on the main looper. Insert, update and delete share runForResult, which widens the DAO's number
 * to a Long and reports it, while loadAll hands back the whole list. Every callback runs on the
 * main thread, after the callbacks of earlier calls.
 */
package com.ixbevik.sticky.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ixbevik.rb.bean.Sticky;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Does each call on StickyDao off the main thread, one after another, and answers on the main thread
 * */
public class AsyncStickyRepository implements StickyRepository {

    /**
     * Bound to the main looper when the repository is created, so callbacks reach the main thread
     * whichever thread made the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void insert(final Context context, final Sticky sticky, StickyResultCallback callback) {
        runForResult(callback, new Callable<Long>() {
            @Override
            public Long call() {
                return StickyDao.getInstance(context).insert(sticky);
            }
        });
    }

    @Override
    public void update(final Sticky sticky, final Context context, StickyResultCallback callback) {
        runForResult(callback, new Callable<Long>() {
            @Override
            public Long call() {
                // Row counts are widened to long so that all three writes share Callable<Long>; an
                // update that matched no row reports 0 to onSuccess.
                return (long) StickyDao.getInstance(context).update(sticky);
            }
        });
    }

    @Override
    public void delete(final Sticky sticky, final Context context, StickyResultCallback callback) {
        runForResult(callback, new Callable<Long>() {
            @Override
            public Long call() {
                return (long) StickyDao.getInstance(context).delete(sticky);
            }
        });
    }

    @Override
    public void loadAll(final Context context, final StickyListCallback callback) {
        // Loads share the serial executor with the writes, so a load queued after an insert sees
        // that insert.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Sticky> stickies = StickyDao.getInstance(context).queryAll();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(stickies);
                    }
                });
            }
        });
    }

    /**
     * runs the work in the background, then hands its result, or the failure, to the callback on the main thread
     */
    private void runForResult(final StickyResultCallback callback, final Callable<Long> work) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Null is the only failure marker: any returned number, even -1 from insert or 0
                // rows, goes to onSuccess, and only an exception leads to onFailure.
                Long result = null;
                try {
                    result = work.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied to a final local so the posted Runnable can read it.
                final Long answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(answer);
                        }
                    }
                });
            }
        });
    }
}
