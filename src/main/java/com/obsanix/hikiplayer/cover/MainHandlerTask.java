/*
 * Base for work whose results must be handled on the main thread. post runs an action at once when
 * called on the main looper and otherwise queues it on a main-thread Handler. It also remembers
 * the action, so postPending can queue it again and cancel can forget it. runInBackground runs a
 * Boolean-returning action on a new thread and hands the outcome to a callback through the same
 * Handler.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;


import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obsanix.files.DebugLog;
import com.obsanix.files.LoggerHolder;

public abstract class MainHandlerTask {

    final Handler getHandler() { return this.handler; }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last action given to post. Clearing it in cancel stops later reposts but does not remove
     * runnables already queued on the handler.
     */
    private Function0<Unit> pendingAction;

    public void cancel() { this.pendingAction = null; }

    // Posts the last action again on the main thread; null when there is none
    protected final Boolean postPending()
    {
        // Holds Handler.post's result, true when the runnable was queued, or stays null when
        // nothing is remembered.
        Boolean posted = null;
        Function0<Unit> action = this.pendingAction;
        if (action != null) {
            posted = this.getHandler().post(new ActionRunner(action));
        }

        return posted;
    }

    public void post(Function0<Unit> action)
    {
        Intrinsics.checkNotNullParameter(action, "action");
        // The action is stored before it runs, so postPending can repost it later. It runs at once
        // on the main thread; from another thread it is posted there.
        this.pendingAction = action;
        if (Looper.myLooper() == Looper.getMainLooper()) action.invoke();
        else this.getHandler().post(new ActionRunner(action));
    }

    // Runs action on a new thread and hands its result to endAction on the main thread
    protected final void runInBackground(Function0<Boolean> action, Function1<? super Boolean, Unit> endAction)
    {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(endAction, "endAction");
        (new Thread(new WorkerRunnable(action, endAction))).start();
    }

    final class WorkerRunnable implements Runnable {

        final Function0 action;
        final Function1 endAction;

        @Override
        public final void run()
        {
            LoggerHolder holder = LoggerHolder.INSTANCE;
            Boolean result;
            // A thrown exception, a null return (unboxing throws) and a non-Boolean return (the
            // cast throws) are all caught here and reach endAction as false.
            try {
                result = ((Boolean) action.invoke()).booleanValue();
            } catch (Exception e) {
                DebugLog log = holder.getLogger();
                if (log != null && log.isTraceEnabled()) {
                    String message = "tryIgnore " + e;
                    String callerInfo = log.callerTag(new Throwable());
                    String threadName = Thread.currentThread().getName();
                    Log.e(log.getTag(), callerInfo + " " + threadName + " " + message);
                }
                result = null;
            }
            boolean value = result != null ? result.booleanValue() : false;
            // endAction always runs on the main thread, even when the action failed.
            MainHandlerTask.this.getHandler().post(new WorkerRunnable.ResultPoster(value, this));
        }

        WorkerRunnable(Function0 action, Function1 endAction)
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
                this.worker.endAction.invoke(this.value);
            }

            ResultPoster(boolean value, WorkerRunnable worker)
            {
                this.value = value;
                this.worker = worker;
            }
        }
    }

    final class ActionRunner implements Runnable {

        final Function0 action;

        @Override
        public final void run()
        {
            // Runs even if cancel was called after this runnable was queued, because cancel only
            // clears the remembered action.
            action.invoke();
        }

        ActionRunner(Function0 action)
        {
            this.action = action;
        }
    }
}
