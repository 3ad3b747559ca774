/*
 * Handles Volley request errors for an activity or fragment that is held only through weak
 * references, so a pending request does not keep the screen alive. Each constructor fixes three
 * options: a message string resource (0 means no dialog), a ResponseListeners request slot to
 * reset (-1 means none) and whether to end the activity's wait indicator. onErrorResponse applies
 * them in that order. The dialog and the wait indicator act only while the activity can still be
 * reached. The activity is found through the fragment first, with the activity reference as the
 * fallback.
 */
package com.branovex.common.net;

import android.app.Dialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.R;

import java.lang.ref.WeakReference;

public class WeakErrorListener implements Response.ErrorListener {

    private final WeakReference<BaseActivity.BaseFragment> weakFragment;
    private final WeakReference<BaseActivity> weakActivity;
    /**
     * A value of 0 disables the error dialog in onErrorResponse and makes getErrorStringResource
     * return an empty string.
     */
    private int errorStringID = 0;
    /**
     * An index into the ResponseListeners request slots; a negative value skips the reset.
     */
    private int clearedListener = -1;
    private boolean isEndShowWaitActivity = false;

    public WeakErrorListener(BaseActivity.BaseFragment fragment){
        weakFragment = new WeakReference<BaseActivity.BaseFragment>(fragment);
        // Exactly one of the two references is set; the other stays null, and the getters test for
        // it.
        weakActivity = null;
    }

    public WeakErrorListener(BaseActivity activity){
        weakActivity = new WeakReference<BaseActivity>(activity);
        weakFragment = null;
    }

    public WeakErrorListener(BaseActivity activity, boolean isEndShowWaitActivity){
        weakActivity = new WeakReference<BaseActivity>(activity);
        weakFragment = null;
        this.isEndShowWaitActivity = isEndShowWaitActivity;
    }

    public WeakErrorListener(BaseActivity.BaseFragment fragment, boolean isEndShowWaitActivity){
        weakFragment = new WeakReference<BaseActivity.BaseFragment>(fragment);
        weakActivity = null;
        this.isEndShowWaitActivity = isEndShowWaitActivity;
    }

    public WeakErrorListener(BaseActivity.BaseFragment fragment, int error_id, boolean isEndShowWaitActivity){
        weakFragment = new WeakReference<BaseActivity.BaseFragment>(fragment);
        weakActivity = null;
        this.errorStringID = error_id;
        this.isEndShowWaitActivity = isEndShowWaitActivity;
    }

    public WeakErrorListener(BaseActivity activity, int error_id, boolean isEndShowWaitActivity){
        weakActivity = new WeakReference<BaseActivity>(activity);
        weakFragment = null;
        this.errorStringID = error_id;
        this.isEndShowWaitActivity = isEndShowWaitActivity;
    }

    public WeakErrorListener(BaseActivity activity, int error_id, int clearedListener, boolean isEndShowWaitActivity){
        weakActivity = new WeakReference<BaseActivity>(activity);
        weakFragment = null;
        this.errorStringID = error_id;
        this.clearedListener = clearedListener;
        this.isEndShowWaitActivity = isEndShowWaitActivity;
    }

    /**
     * The variants that set a cleared slot but take no flag leave isEndShowWaitActivity false.
     */
    public WeakErrorListener(BaseActivity.BaseFragment fragment, int error_id, int clearedListener){
        weakFragment = new WeakReference<BaseActivity.BaseFragment>(fragment);
        weakActivity = null;
        this.errorStringID = error_id;
        this.clearedListener = clearedListener;
    }

    public WeakErrorListener(BaseActivity activity, int error_id, int clearedListener){
        weakActivity = new WeakReference<BaseActivity>(activity);
        weakFragment = null;
        this.errorStringID = error_id;
        this.clearedListener = clearedListener;
    }

    public WeakErrorListener(BaseActivity activity, int error_id){
        weakActivity = new WeakReference<BaseActivity>(activity);
        weakFragment = null;
        this.errorStringID = error_id;
    }

    public WeakErrorListener(BaseActivity.BaseFragment fragment, int error_id){
        weakFragment = new WeakReference<BaseActivity.BaseFragment>(fragment);
        weakActivity = null;
        this.errorStringID = error_id;
    }

    public BaseActivity.BaseFragment getWeakFragment(){
        return (this.weakFragment ==null) ? null : this.weakFragment.get();
    }

    public BaseActivity getWeakActivity(){
        BaseActivity.BaseFragment baseFragment = this.getWeakFragment();
        // A live fragment wins, and its getActivity() result is cast to BaseActivity. weakActivity
        // is consulted only when the fragment is absent or collected, and the result is null when
        // both are gone.
        return (BaseActivity) ((baseFragment == null) ? ((this.weakActivity==null) ? null : this.weakActivity.get()) : baseFragment.getActivity());
    }

    public void endShowWaitActivity(){
        BaseActivity activity = this.getWeakActivity();
        if (activity!=null) activity.endShowWaitActivity();
    }

    public static String getErrorCommonDescription(VolleyError error){
        // Picks a generic prefix ending in "<br>" by Volley error type, or an empty string for
        // other types such as a plain VolleyError. In Volley, NoConnectionError extends
        // NetworkError, so it already matches the first branch.
        return ((error instanceof NetworkError) ? getErrorStringResource(R.string.m_connection_error)+"<br>" : ((error instanceof ServerError) ? getErrorStringResource(R.string.m_connection_server_error)+"<br>" : ((error instanceof AuthFailureError) ? getErrorStringResource(R.string.m_connection_error)+"<br>" : ((error instanceof NoConnectionError) ? getErrorStringResource(R.string.m_connection_error)+"<br>"  : ((error instanceof TimeoutError) ? getErrorStringResource(R.string.m_connection_timeout_error)+"<br>" : "")))));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The message is the type prefix, then the configured text, "<br>" and error.getMessage().
        // For example, a TimeoutError gives the timeout text, <br>, the configured text, <br>,
        // then the Volley message, which prints as "null" when absent.
        if (this.errorStringID!=0) this.show_Dialog(R.string.m_receive_data_error, getErrorCommonDescription(error) + ((getErrorStringResource(this.errorStringID)) + "<br>" + error.getMessage()));
        // Resetting the slot makes the next appendListner for it return false, so the request can
        // be started again after the failure.
        if (this.clearedListener>=0) ResponseListeners.clearListners(this.clearedListener);
        if (this.isEndShowWaitActivity) this.endShowWaitActivity();
    }

    public static String getErrorStringResource(int errorStringID){
        // An id of 0 returns an empty string without a resource lookup.
        return (errorStringID==0) ? "" : LuckyChildCommonApp.getStringResource(errorStringID);
    }
    public static String getStringResource(int stringID){
        return LuckyChildCommonApp.getStringResource(stringID);
    }

    public Dialog show_Dialog(int titleID, String message){
        BaseActivity activity = this.getWeakActivity();
        // Returns null and shows nothing when the activity can no longer be reached.
        return (activity==null) ? null : activity.show_Dialog(titleID, message);
    }

    public void showMessage(String message){
        BaseActivity activity = this.getWeakActivity();
        if (activity != null) activity.showMessage(message);
    }
}
