/*
 * A Volley success listener that reaches its activity or fragment only through weak references. It
 * offers helpers that show a dialog or a message, or end the wait indicator, on whichever activity
 * is still alive. The owner is resolved from the fragment first and then from the stored activity,
 * and each helper does nothing or returns null when neither can be reached. onResponse has an
 * empty body, so a response is ignored unless a subclass overrides it.
 */
package com.branovex.common.net;

import android.app.Dialog;

import com.android.volley.Response;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;

import java.lang.ref.WeakReference;

public class WeakResponseLisetener<T> implements Response.Listener<T> {

    private final WeakReference<BaseActivity.BaseFragment> weakFragment;
    private final WeakReference<BaseActivity> weakActivity;

    public WeakResponseLisetener(BaseActivity.BaseFragment fragment){
        weakFragment = new WeakReference<BaseActivity.BaseFragment>(fragment);
        weakActivity = null;
    }

    public WeakResponseLisetener(BaseActivity activity){
        weakActivity = new WeakReference<BaseActivity>(activity);
        weakFragment = null;
    }

    public BaseActivity.BaseFragment getWeakFragment(){
        return (this.weakFragment ==null) ? null : this.weakFragment.get();
    }

    public BaseActivity getWeakActivity(){
        BaseActivity.BaseFragment baseFragment = this.getWeakFragment();
        // Resolution matches WeakErrorListener: the fragment's activity wins, and weakActivity is
        // the fallback.
        return (BaseActivity) ((baseFragment == null) ? ((this.weakActivity==null) ? null : this.weakActivity.get()) : baseFragment.getActivity());
    }


    public static String getStringResource(int stringID){
        return LuckyChildCommonApp.getStringResource(stringID);
    }

    public Dialog show_Dialog(int titleID, String message){
        BaseActivity activity = this.getWeakActivity();
        return (activity==null) ? null : activity.show_Dialog(titleID, message);
    }

    public void showMessage(String message){
        BaseActivity activity = this.getWeakActivity();
        if (activity != null) activity.showMessage(message);
    }

    public void endShowWaitActivity(){
        BaseActivity activity = this.getWeakActivity();
        if (activity!=null) activity.endShowWaitActivity();
    }

    @Override
    public void onResponse(T response) {

    }
}
