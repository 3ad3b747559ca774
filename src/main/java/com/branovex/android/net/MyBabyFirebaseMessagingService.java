/*
 * Handles Firebase push messages and token refreshes. A notification payload is shown as a dialog
 * over the top activity, or as a system notification when no dialog can be shown. A data payload
 * either carries a feedId, which fetches the involve event and maybe its linked events and then
 * broadcasts locally to the main activity, or carries a chat message, which gets a dialog with a
 * go-to-chat button or a notification. One message can run both the notification and the data
 * branch. A new token is saved in settings and then sent to the server by two requests.
 */
package com.branovex.android.net;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branovex.android.ChatActivity;
import com.branovex.android.LoginActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.InvolveData;
import com.branovex.android.data.Settings;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners.ResponseSuccessListner;

public class MyBabyFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = "RegIntentService";
	// Static, these three listeners: the requests hold their listeners weakly, and the service
	// instance may be gone before the answers come.
	static ResponseSuccessListner successGetInvolveEvents;
	
	static ResponseSuccessListner succesReciveSubscriptonPage;
	
	static ResponseSuccessListner successGetLinkEvents;
		
	/**
	 * Acts only when the involve event is in the app's cache, its action is 1 and its linked type
	 * is 1, 2 or 3. Type 1 fetches breast-feeding events, 2 fetches walk events and 3 fetches
	 * sleep events, each for the linked event id. For example, a linked type of 4 returns before
	 * any request is made. Each success broadcasts the new-event action with the child id, on top
	 * of the broadcast that requestInvolveEvents already sent.
	 */
	private void execActionOnNewInvolveEvent(String idChild, int idInvolveEvent)
	{
		InvolveData involveData = MyBabyApp.getApplication().getInvolveEventById(idInvolveEvent);
		if (involveData==null)
			return;
		if (involveData.getInvolveAction()!=1)
			return;	
		int event_type = involveData.getLinkEventType();
		if (event_type<=0 || event_type>=4)
			return;	
		// A new listener replaces the previous one on each call, so only the latest pending
		// linked-event request keeps its listener referenced.
		successGetLinkEvents = new ResponseSuccessListner () {
			@Override
			public void onResponseSuccess(RequestResultData result)
			{
				Intent intentChanged = new Intent("main.activity.recive_new_event_action");
			    intentChanged.putExtra("cur_child_id", idChild);
			    LocalBroadcastManager.getInstance(MyBabyApp.getApplication()).sendBroadcast(intentChanged);		
			}
		};
			
		switch (event_type)
		{
		case 3:
			Requests.requestSleepEvents(idChild, involveData.getLinkEventID(), null, successGetLinkEvents);
			break;
		case 1:
			Requests.requestBreastFeedingEvents(idChild, involveData.getLinkEventID(), null, successGetLinkEvents);
			break;	
		case 2:
			Requests.requestWalkEvents(idChild, involveData.getLinkEventID(), null, successGetLinkEvents);
			break;	
		}
	}
	
	/**
	 * Requests the involve event by id. On success it first runs the linked-event action and then
	 * tells the main activity about a new event for this child.
	 */
	void requestInvolveEvents(String idChild, int idInvolveEvent)
	{	
		final String fidChild = idChild;
		final int fIDinv = idInvolveEvent;
		successGetInvolveEvents = new ResponseSuccessListner () {
			@Override
			public void onResponseSuccess(RequestResultData result)
			{
				// Runs before the broadcast below, so any linked-event request is already on its
				// way when the main activity is notified.
				execActionOnNewInvolveEvent(fidChild, fIDinv);
				
				Intent intentChanged = new Intent("main.activity.recive_new_event_action");
			    intentChanged.putExtra("cur_child_id", fidChild);
			    LocalBroadcastManager.getInstance(MyBabyApp.getApplication()).sendBroadcast(intentChanged);		
			}
		};
		// A null child id, meaning no current child in the app, is sent as an empty string.
		Requests.requestInvolveEvents(idChild==null ? "" : idChild, idInvolveEvent, null, successGetInvolveEvents);
	}
	
	/**
	 * Does nothing unless the profile is logged in to the server. Otherwise it requests the
	 * subscription page and, on success, opens the app's subscription page URL with this service
	 * as context and the app name as title.
	 */
	void showSubscriptionPage ()
	{	
		if (!MyBabyApp.getApplication().getProfile().isLoggedToServer())
			return;
		final MyBabyFirebaseMessagingService my_this = this;
		succesReciveSubscriptonPage = new ResponseSuccessListner () {
			@Override
			public void onResponseSuccess(RequestResultData result)
			{
				BaseActivity.showWebPageStatic(my_this, MyBabyApp.getApplication().getSubscriptionPageURL(), R.string.app_name);
			}
		};
		Requests.requestSubscriptionPage(null, succesReciveSubscriptonPage);	
	}
		
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());   
        
        // Captured so the click listeners created below can call back into this service.
        final MyBabyFirebaseMessagingService my_this = this;
        if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "From: " + ". Notification");
            String subj = remoteMessage.getNotification().getBody();
        	String caption = remoteMessage.getNotification().getTitle();
        	// The button text comes from the data map and falls back to the localized OK string
        	// when it is missing or empty.
        	String btn_text = remoteMessage.getData().get("button_text");
        	if (btn_text==null || btn_text.length()<=0)
        		btn_text = LuckyChildCommonApp.getStringResource(R.string.m_ok);
        	// Parsed in base 10, with -1 passed as the fallback for a missing or non-numeric
        	// value.
        	int lent_action = BaseUtils.getCorrectInt(remoteMessage.getData().get("lent_action"), 10, -1);
        	
        	View.OnClickListener btn_listener = null;
        	// Only value 2 gives the button an action; any other value leaves the listener null.
        	if (lent_action==2) //show the subscription page
        	{      		
        		 btn_listener = new View.OnClickListener() {
     	            @Override
     	            public void onClick(View v)
     	            {  	            	
     	            	my_this.showSubscriptionPage();
     	            }
     	        };
        	}
	        // When no dialog could be shown, a system notification is posted instead, with chat id
	        // -1 because it is not a chat message.
	        if (!BaseActivity.showDialogOnTopActivity(caption, subj, btn_text, btn_listener))
	        {
	        	sendNotification(caption, subj, -1);	    
	        }
        }
        
        if (remoteMessage.getData().size()>0)
        {
            Log.d(TAG, "From: " + ". Data");
            
            String feed_id_text = remoteMessage.getData().get("feedId");
            // A non-empty feedId takes the involve-event path, and any chat fields in the same
            // message are ignored.
            if (feed_id_text!=null && feed_id_text.length()>0)
            {
            	// Negative ids, including the -1 fallback for unparsable text, skip the request.
            	int idInvolveEvent = BaseUtils.getCorrectInt(feed_id_text, 10, -1);
            	String user_curid = MyBabyApp.getApplication().getCurrentChildID();
                if (idInvolveEvent>=0)
            	    requestInvolveEvents(user_curid, idInvolveEvent);
            }
            else
            {
            	final String caption = remoteMessage.getData().get("caption");//Input Message Caption
                final String message = remoteMessage.getData().get("message"); //Input Message Text
                final int chatId = BaseUtils.getCorrectInt(remoteMessage.getData().get("chatid"), 10, -1); //Chat id
                
                // The caption falls back to the localized default message title; the broadcast and
                // notification below use this value, not the raw caption.
                String caption_def = caption;
                if (caption_def==null)
                	caption_def = this.getString(R.string.fcm_message);
                
                // A chat message needs both a text and a non-negative chat id; without either, the
                // data payload is dropped silently.
                if (message!=null && chatId>=0)
                {
		            // Users not logged in to the server always get a system notification and never
		            // a dialog.
		            if (MyBabyApp.getApplication().getProfile().isLoggedToServer())
		            {
			            View.OnClickListener btn_listener = new View.OnClickListener() {
			                @Override
			                public void onClick(View v)
			                {
			                	// Any failure to open the chat screen is swallowed, so the tap
			                	// simply does nothing.
			                	try
			    	            {
							    	Intent intent = new Intent(MyBabyApp.getApplication(), ChatActivity.class);
									intent.putExtra(ChatActivity.CHAT_ID_PARAM, chatId);
									// Needed because the activity is started from a service rather
									// than from an activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            	my_this.startActivity(intent);
			    	            }
			    	            catch (Exception exc)
			    	            {
			    	            }
			                }
			            };
			            String brtn_text = my_this.getString(R.string.m_goto_chat_from_fcm);
			            // When the dialog is shown, the activity is also told about the new chat
			            // message. Otherwise the notification carries the chat id so the login
			            // screen can route to that chat.
			            if (BaseActivity.showDialogOnTopActivity(caption_def, message, brtn_text, btn_listener))
			            {
			            	Intent in_event = new Intent("main.activity.recive_chat_message_action"); 
						    LocalBroadcastManager.getInstance(MyBabyApp.getApplication()).sendBroadcast(in_event); //Notify the activity about a new chat message
			            }
			            else
			            {
				            sendNotification(caption_def, message, chatId);		            
			            }
		            }
		            else
		            {
		            	sendNotification(caption_def, message, chatId);		            
		            }
        		}
            }
        }
    }
    
    @Override
    public void onNewToken(String refreshedToken)
    {
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }
  
    /**
     * Saves the token locally first and then sends it through two registration requests, neither
     * with a success listener.
     */
    private void sendRegistrationToServer(String token)
    {
	    Settings.getSettings().saveRegistrationTokenFCM(token);
	   	Requests.requestAddGCMRegID(token, null);
	    Requests.requestSendRegID(token, null);  //Send Firebase messaging token to the server
    }

    /**
     * Builds a notification that opens the login activity with GOTO_CHAT_ID set, which is -1 for
     * non-chat messages. Request code 0 and FLAG_UPDATE_CURRENT reuse one pending intent and
     * refresh its extras. FLAG_ONE_SHOT lets it fire only once.
     */
    private void sendNotification(String caption, String messageBody, int chatId)
    {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("GOTO_CHAT_ID", chatId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle(caption)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Runs on every call from Android O onward; creating a channel that already exists
            // with the same values does nothing.
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
