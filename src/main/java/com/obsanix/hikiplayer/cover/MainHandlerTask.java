package com.obsanix.hikiplayer.cover;

import a.o;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obsanix.files.DebugLog;
import com.obsanix.files.LoggerHolder;

/**
 * Holds at most one pending action, and the last one passed to post() replaces any earlier one.
 */
public abstract class MainHandlerTask {

    final Handler getHandler() { return this.handler; }

    /**
     * Bound to the main looper, so everything this class posts runs on the main thread whichever
     * thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a.e.a.a_2<o> pendingAction;

    /**
     * Only clears the stored action. A runnable already handed to the handler still runs.
     */
    public void cancel() { this.pendingAction = null; }

    // Posts the last action again on the main thread; null when there is none
    protected final Boolean postPending()
    {
        Boolean posted = null;
        a.e.a.a_2<o> action = this.pendingAction;
        if (action != null) {
            // Handler.post returns false if the main looper is quitting.
            posted = this.getHandler().post((Runnable) (new ActionRunner(action)));
        }

        return posted;
    }

    public void post(a.e.a.a_2<o> action)
    {
        a.e.b.h.b(action, "action");
        // The action is stored before it runs, so postPending can repost it later. It runs at once
        // on the calling thread.
        this.pendingAction = action;
        action.b_();
    }

    // Runs action on a new thread and hands its result to endAction on the main thread
    protected final void runInBackground(a.e.a.a_2<Boolean> action, a.e.a.b<? super Boolean, o> endAction)
    {
        // Each call starts a new thread, with no pooling or limit on concurrent tasks.
        a.e.b.h.b(action, "action");
        a.e.b.h.b(endAction, "endAction");
        (new Thread((Runnable) (new WorkerRunnable(action, endAction)))).start();
    }

    final class WorkerRunnable implements Runnable {

        final a.e.a.a_2 action;
        final a.e.a.b endAction;

        @Override
        public final void run()
        {
            LoggerHolder holder = LoggerHolder.INSTANCE;
            Boolean result;
            try {
                // A null result throws on unboxing and is caught below, ending up as false.
                result = ((Boolean) action.b_()).booleanValue();
            } catch (Exception e) {
                DebugLog log = holder.getLogger();
                if (log != null && log.isEnabled()) {
                    String message = "tryIgnore " + e;
                    String callerInfo = log.getCallerInfo(new Throwable());
                    String threadName = Thread.currentThread().getName();
                    Log.e(log.getTag(), callerInfo + " " + threadName + " " + message);
                }
                result = null;
            }
            // A failure and a false result look the same to endAction.
            boolean value = result != null ? result.booleanValue() : false;
            // endAction is always called exactly once, on the main thread, even when the action
            // throws.
            MainHandlerTask.this.getHandler().post((Runnable) (new WorkerRunnable.ResultPoster(value, this)));
        }

        WorkerRunnable(a.e.a.a_2 action, a.e.a.b endAction)
        {
            this.action = action;
            this.endAction = endAction;
        }

        final class ResultPoster implements Runnable {

            final boolean value;
            final WorkerRunnable worker;

            @Override
            public final void run()
            {
                this.worker.endAction.a(this.value);
            }

            ResultPoster(boolean value, WorkerRunnable worker)
            {
                this.value = value;
                this.worker = worker;
            }
        }
    }

    final class ActionRunner implements Runnable {

        final a.e.a.a_2 action;

        @Override
        public final void run()
        {
            action.b_();
        }

        ActionRunner(a.e.a.a_2 action)
        {
            this.action = action;
        }
    }
}
