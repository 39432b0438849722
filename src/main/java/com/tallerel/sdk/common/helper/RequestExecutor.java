/*
 * Runs a Request's doRequest on a fixed pool of five threads through AsyncTask and passes the
 * value to a ResultCallback. When execute is called, it records the caller's stack and the current
 * activity. On completion it drops the result if that activity is no longer alive and appears in
 * the recorded stack.
 */
package com.tallerel.sdk.common.helper;

import android.app.Activity;
import android.os.AsyncTask;

import com.tallerel.framework.helper.ActivityHolder;
import com.tallerel.sdk.common.device.ActivityUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RequestExecutor {
    /**
     * Shared by all calls, so at most five requests run at once and the rest queue.
     */
    private static Executor executor = Executors.newFixedThreadPool(5);

    public static <T> void execute(final Request<T> request, final ResultCallback<T> result) {
        new AsyncTask<Request<T>,Integer,T>(){
            StackTraceElement[] stackTrace;
            Activity activity;

            @Override
            protected T doInBackground(Request<T>... requests) {
                return runRequest(requests);
            }

            // Runs on the thread that calls execute, before the work is queued, so the stack shows
            // who started the request.
            protected void onPreExecute() {
                stackTrace = Thread.currentThread().getStackTrace();
                activity = ActivityHolder.getInstance().getCurrentActivity();
            }

            protected T runRequest(Request<T>[] requests) {
                if(requests!=null && requests.length>0) {
                    return requests[0].doRequest();
                }else{
                    return null;
                }
            }

            @Override
            protected void onPostExecute(T back) {
                // The result is dropped only when all three conditions hold. A request started
                // elsewhere still reaches its callback even if the current activity has died.
                if (activity != null && !ActivityUtil.isAlive(activity) && isLaunchedFrom(activity)){
                    return;
                }
                if(result!=null) {
                    result.onFinish(back);
                }
            }

            // true when the request was started from inside this activity
            private boolean isLaunchedFrom(Activity activity){
                if (stackTrace != null && activity != null) {
                    for (StackTraceElement stackTraceElement : stackTrace) {
                        // contains rather than equals lets inner and anonymous classes such as
                        // Name$1 match their activity.
                        if (stackTraceElement.getClassName().contains(activity.getClass().getName())) {
                            return true;
                        }
                    }
                }
                return false;
            }

        }.executeOnExecutor(executor, request);
    }

    public static abstract class Request<T>{
        protected abstract T doRequest();
    }

    public static abstract class ResultCallback<T>{
        protected abstract void onFinish(T result);
    }

}
