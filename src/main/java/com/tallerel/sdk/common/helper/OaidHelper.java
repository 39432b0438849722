/*
 * Collects the OAID, VAID and AAID device identifiers from the identifier SDK and signals
 * readiness once. init stores a callback, then either reports ready at once when the device is
 * marked unsupported, or starts the SDK together with a 2000 ms timer. Whichever comes first, the
 * timer or OnSupport, fires onReady on the main thread. The getters return an empty string until
 * ids arrive.
 */
package com.tallerel.sdk.common.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.device.DeviceInfo;

public class OaidHelper implements IIdentifierListener {
    private static volatile OaidHelper instance;
    private boolean ready;
    private String oaid;
    private String vaid;
    private String aaid;
    private OnReadyListener readyCallback;

    public static OaidHelper getInstance(){
        if(instance == null){
            synchronized (OaidHelper.class){
                if(instance == null){
                    instance = new OaidHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context,OnReadyListener readyCallback){
        this.readyCallback = readyCallback;
        // Unsupported devices skip the SDK entirely, so their ids stay empty.
        if(DeviceInfo.isOaidUnsupported(AppContext.getContext())) {
            notifyReady(false);
            return;
        }else{
            // new Handler() binds to the calling thread's looper, so init must be called from a
            // thread that has one. The timer makes sure onReady fires even if the SDK never
            // answers; a later OnSupport still sets the ids.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyReady(false);
                }
            },2000);
        }

        try {
            JLibrary.InitEntry(context);
            MdidSdkHelper.InitSdk(context, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady(){
        return ready;
    }

    public String getOaid(){
        if(TextUtils.isEmpty(oaid)){
            return "";
        }
        return oaid;
    }

    public String getVaid(){
        if(TextUtils.isEmpty(vaid)){
            return "";
        }
        return vaid;
    }

    public String getAaid(){
        if(TextUtils.isEmpty(aaid)){
            return "";
        }
        return aaid;
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        // Ids are copied only when a supplier exists and reports support; readiness is signalled
        // in every case.
        if(idSupplier!=null){
            if(supported){
                oaid = idSupplier.getOAID();
                vaid = idSupplier.getVAID();
                aaid = idSupplier.getAAID();
            }
        }
        notifyReady(true);
    }

    private void notifyReady(boolean wait){
        // Wakes any thread waiting on this instance for ready. The first call takes the callback,
        // so onReady runs once.
        final OnReadyListener callback;
        synchronized (this) {
            ready = true;
            this.notifyAll();
            callback = readyCallback;
            readyCallback = null;
        }
        if(callback!=null){
            // onReady is delivered on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReady();
                }
            });
        }
    }

    public interface OnReadyListener{
        void onReady();
    }

}
