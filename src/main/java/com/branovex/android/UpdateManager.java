/*
 * Wraps the Play Core in-app update API in one shared instance that offers flexible updates and
 * reports download progress to an attached UpdateListener. checkForUpdate must run first: it
 * creates the AppUpdateManager that registerListener, completeUpdate and the private steps need,
 * and each of these returns early while it is null. When the query finds an update already
 * downloaded, the listener is told to show its notice; when a flexible update is available, the
 * update flow starts for the calling activity. After registerListener, install state changes map
 * to the listener's download callbacks until the download completes.
 */
package com.branovex.android;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

final public class UpdateManager {
    /**
     * Created on the first getInstance call and kept from then on; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static UpdateManager instance;
    private AppUpdateManager appUpdateManager;
    private final String ERROR_TAG = "UPDATE_ERROR";
    /**
     * Null while nothing is attached; every callback path checks it before use.
     */
    private UpdateListener updateListener;

    public interface UpdateListener {
        void onShowInfoAfterUpdateDownload();
        void onDownloading();
        void onEndDownloading();

    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {

    }

    public void attachUpdateListener(UpdateListener listener){
        this.updateListener = listener;
    }

    public void detachUpdateListener(){
        this.updateListener = null;
    }

    public void checkForUpdate(Activity context) {
        // Each call creates a fresh manager bound to the given activity.
        appUpdateManager = AppUpdateManagerFactory.create(context);
        Log.e(ERROR_TAG, "checkForUpdate");

// Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Log.e(ERROR_TAG, "addOnSuccessListener: " + appUpdateInfo.installStatus());
                    // An update that is downloaded but not yet installed is checked before
                    // availability, so the user is told about it instead of a new flow starting.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        Log.e(ERROR_TAG, "addOnSuccessListener. InstallStatus.DOWNLOADED.");
                        if (updateListener != null) {
                            updateListener.onShowInfoAfterUpdateDownload();
                        }
                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            Log.e(ERROR_TAG, "addOnSuccessListener. InstallStatus.UPDATE_AVAILABLE && FLEXIBLE");
                            // Skips starting the flow when the activity is already closing.
                            if (!context.isFinishing()) {
                                try {
                                    startUpdate(appUpdateInfo, context);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e(ERROR_TAG, "SendError: " + e);
                                }
                            }
                        }
                    }
                }
        );
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo, Activity context) throws IntentSender.SendIntentException {
        if (appUpdateManager==null){
            return;
        }
        // The result comes back to this activity's onActivityResult with request code INAPP_UPDATE_REQUEST_CODE.
        appUpdateManager.startUpdateFlowForResult(
                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                appUpdateInfo,
                // Or 'AppUpdateType.IMMEDIATE' for immediate updates.
                AppUpdateType.FLEXIBLE,
                // The current activity making the update request.
                context,
                // Include a request code to later monitor this update request.
                BaseMyBabyActivity.INAPP_UPDATE_REQUEST_CODE);
    }

    /**
     * Statuses not listed here, such as pending, produce no callback.
     */
    private final InstallStateUpdatedListener listener = installState -> {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            if (updateListener != null) updateListener.onEndDownloading();
            // Comes after onEndDownloading, so the progress notice ends before the downloaded
            // notice appears.
            onUpdateDownloaded();
        } else if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            if (updateListener != null) updateListener.onDownloading();
        } else if (installState.installStatus() == InstallStatus.INSTALLED
                || installState.installStatus() == InstallStatus.INSTALLING
                || installState.installStatus() == InstallStatus.FAILED
                || installState.installStatus() == InstallStatus.CANCELED
        ) {
            if (updateListener != null) updateListener.onEndDownloading();
        }
    };

    public void registerListener() {
        if (appUpdateManager==null){
            return;
        }
        appUpdateManager.registerListener(listener);
    }

    public void completeUpdate() {
        if (appUpdateManager==null){
            return;
        }
        appUpdateManager.completeUpdate();
    }

    private void onUpdateDownloaded() {
        if (appUpdateManager==null){
            return;
        }
        // Unregistering here means later install states, including INSTALLED, no longer reach the
        // listener.
        appUpdateManager.unregisterListener(listener);
        if (updateListener != null) {
            updateListener.onShowInfoAfterUpdateDownload();
        } else {
            appUpdateManager.completeUpdate();
        }
    }
}
