/*
 * Hosts a sign-in screen, a restore-password screen and a registration screen as fragments in one
 * container, then decides where the user goes once login ends. onCreate reads the mode flags and a
 * chat id from the launching intent. The fragments report completion back to the activity:
 * registration calls loginComplete directly, and the sign-in fragment goes through
 * loginCompleteFromFragment and loginCompleteToSocialNetwork from its base class. loginComplete
 * either finishes with a result or reloads the profile and opens MainActivity. State is shared
 * through getProfile(), the Settings singleton that keeps the last login and password, and the
 * application field registrationEmail, which hands the registered email to the sign-in screen.
 */
package com.branovex.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.branovex.android.data.Settings;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.CityData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners.ResponseErrorListner;
import com.branovex.common.net.ResponseListeners.ResponseSuccessListner;
import com.vk.sdk.util.VKUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends SocialNetworkActivity
{
	/**
	 * Intent extra keys read in onCreate. GOTO_CHAT_ID is also written onto the MainActivity
	 * intent, so the same key carries the chat id through both activities.
	 */
	public static final String LOGIN_FOR_RESULT="LOGIN_FOR_RESULT";
	public static final  String CLOTHE_AFTER_LOGIN="CLOTHE_AFTER_LOGIN";
	public static final  String FOR_REGISTRATION="FOR_REGISTRATION";
	public static final String GOTO_CHAT_ID="GOTO_CHAT_ID";
	/**
	 * Mode flags filled from the extras and checked by loginComplete and the fragments. Without
	 * extras all three stay false, which means a normal login that ends on the main screen.
	 */
	boolean isLoginForResult=false;
	boolean isCloseAfterLogin=false;
	boolean isLoginForRegistration=false;
	public static final String INITIAL_LOGIN="";
	private int chatId=-1;		//идентификатор чата, который надо открыть
	ResponseSuccessListner successSetSubscriptionState;

	/**
	 * Reads the launch mode, shows the first fragment, starts the one-time tutorial and then
	 * checks Play Services, which can close the activity straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		Bundle args=getIntent().getExtras();
		if (args!=null)
		{
			isLoginForResult=args.getBoolean(LOGIN_FOR_RESULT, false);
			isCloseAfterLogin=args.getBoolean(CLOTHE_AFTER_LOGIN, false);
			isLoginForRegistration=args.getBoolean(FOR_REGISTRATION, false);
			// chatId is read from the extras on every creation and is -1, meaning "no chat
			// to open", when the extra is absent.
			chatId=args.getInt(GOTO_CHAT_ID,-1);
		}
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the fragment it already had, and adding another would stack a second one in the
		// container.
		if (savedInstanceState==null)
		{
			if (isLoginForRegistration)
				getSupportFragmentManager().beginTransaction().add(R.id.login_container,new RegistrationFragment()).commit();
			else
				getSupportFragmentManager().beginTransaction().add(R.id.login_container,new LoginSigninFragment()).commit();
		}
		// The flag is saved right after the tutorial is started, so the tutorial appears only once
		// even if the user leaves it early.
		if (!Settings.getSettings().isShowedTutorial())
		{
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
			Settings.getSettings().saveShowedTutorial();
		}
		if (!isLoginForResult)
			MyBabyApp.getApplication().clearEventNewTypeForNotLoggedUser();	//если вошли не для получения результат, значит сбрасываем флаги 
		// The return value is ignored; the only effect that matters here is finish() when Play
		// Services is missing and the error is not user-resolvable.
		checkPlayServices();
	}

	/**
	 * Returns true on success and also on a user-resolvable error, for which no dialog is shown.
	 * Any other result finishes the activity and returns false.
	 */
	private boolean checkPlayServices() 
	{
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	    int result = googleAPI.isGooglePlayServicesAvailable(this);
	    if(result != ConnectionResult.SUCCESS) 
	    {
	        if(googleAPI.isUserResolvableError(result))
	        {
	            return true;
	        } 
	        else 
	        {
	        	finish();
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * When the user is logged to the server but the profile is not present yet, this does nothing
	 * and leaves the wait indicator running. In every other case it stops the indicator and opens
	 * MainActivity in a new, cleared task, so Back cannot return to login. The chat id is
	 * forwarded only when it is 0 or more, so the default -1 is never passed on.
	 */
	private void gotoNextActivityAfterLogon()				//дальнейшие переходы после логина
	{
		BaseProfileData profile=getProfile();
		if (profile.isLoggedToServer())
		{
			if (profile.isProfilePresent())
			{
				endShowWaitActivity();
				Intent newActivityIntent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (chatId>=0)
					newActivityIntent.putExtra(GOTO_CHAT_ID, chatId);		//устанавливаем, если надо открыть конкретный чат
				startActivity(newActivityIntent);
				finish();
			}
		}
		else
		{
			//если зашли без регистрации (вывод не разрешен)
			endShowWaitActivity();
			Intent newActivityIntent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (chatId>=0)
				newActivityIntent.putExtra(GOTO_CHAT_ID, chatId);		//устанавливаем, если надо открыть конкретный чат
			startActivity(newActivityIntent);
			finish();
		}
	}
	ResponseSuccessListner succesReciveProfileListener;
	/**
	 * The branches are checked in order: for-result mode, then registration mode, then
	 * close-after-login. For-result mode sets RESULT_OK only when logged to the server.
	 * Registration mode sets it only for REGISTERED. The token or subscription request at the end
	 * runs after every branch, because finish() only schedules the close.
	 */
	protected void loginComplete(BaseActivity.BaseFragment sender)
	{
		if (getProfile().loginType!=BaseProfileData.LoginType.NATIVE)
			Settings.getSettings().saveForeignLogin();					//сохраняем, что в последний раз заходили не через нативный логин
		if (isLoginForResult)
		{
			if (getProfile().isLoggedToServer())
				setResult(RESULT_OK);
			finish();
		}
		else
			if (isLoginForRegistration)
			{
				if (getProfile().loginType==BaseProfileData.LoginType.REGISTERED)
					setResult(RESULT_OK);	//проставляем флаг, что прошли регистрацию
				finish();
			}
			else
				if (!isCloseAfterLogin)
				{
					if (getProfile().isLoggedToServer())
					{
						succesReciveProfileListener=new ResponseSuccessListner()
						{
							@Override
							public void onResponseSuccess(RequestResultData result)
							{
								gotoNextActivityAfterLogon();	
							}
						};
						startShowWaitActivity();
						// The profile reload runs asynchronously, and its callback calls
						// gotoNextActivityAfterLogon again once the reload is done.
						Requests.requestProfile(sender,succesReciveProfileListener,false);	//перезачитываем профиль
					}
					// This immediate call covers guest entry and a profile that is already
					// present. When the profile is missing it returns without acting, and the
					// callback above does the navigation after the reload.
					gotoNextActivityAfterLogon();
				}
				else
					finish();
		// A logged-in user gets the FCM token registered. Otherwise only the subscription state is
		// requested, with null for both arguments.
		if (getProfile().isLoggedToServer())
			com.branovex.android.net.Requests.requestAddGCMRegID(Settings.getSettings().getRegistrationTokenFCM(), null);
		else
			com.branovex.android.net.Requests.requestSubscriptionState(null, null);
	}
	/**
	 * Sign-in screen with email and password, social network buttons, skip, and links to the
	 * restore-password and registration screens.
	 */
	public static class LoginSigninFragment extends SocialNetworkActivity.LoginFragment implements OnClickListener
	{
		View btn_enter;
		EditText edt_email;
		EditText edt_password;
		/**
		 * Pre-filled with the last successful login. It is read when the fragment instance is
		 * constructed, not when its view is created.
		 */
		private String email=Settings.getSettings().getSuccesLogin();
		ResponseSuccessListner nativeLoginSuccessListener;;
		ResponseErrorListner nativeLoginErrorListener;
		ResponseSuccessListner successReciveBanner;
		View rootView=null;

		/**
		 * Disables the enter button until a response arrives. useCodedPassword is true when
		 * replaying the stored password, which is the value the server returned, and false for the
		 * password typed by the user. On success the server's session id comes from result.getId()
		 * and the new password from result.data.
		 */
		protected void requestNativeLogin(final String login,final String password,final boolean useCodedPassword)
		{
			btn_enter.setEnabled(false);
			nativeLoginSuccessListener=new ResponseSuccessListner()
			{
				
				@Override
				public void onResponseSuccess(RequestResultData result)
				{
					// Runs before the new profile values are written, so anything it resets is
					// reset before the new session data is stored, not after.
					MyBabyApp.getApplication().clearUserData();	//очищаем информацию о пользователе
					BaseProfileData profile=getProfile();
					profile.loginType=BaseProfileData.LoginType.NATIVE;
					profile.setPhpsessid(result.getId());
					profile.password=(String)result.data;	//сохраняем пароль, присланный сервером
					// Stores the login with the server-sent password, not the typed one. The
					// auto-login in onCreateView therefore replays it through the coded-password
					// request.
					Settings.getSettings().saveSuccesLogin(login, profile.password);	//сохраняем удачный логин
					loginCompleteFromFragment();
					btn_enter.setEnabled(true);
					//-----------------------------------запись логина----------------------------------------//
					Bundle param=new Bundle();
					param.putString(FirebaseAnalytics.Param.ITEM_NAME,login);
					param.putString(FirebaseAnalytics.Param.METHOD,BaseProfileData.LoginType.getLoginMethodName(BaseProfileData.LoginType.NATIVE));
					MyBabyApp.getApplication().logAnalyticsEvent(FirebaseAnalytics.Event.LOGIN, param);
					//---------------------------------------------------------------------------------------//
				}
			};
			// Only re-enables the button, so the user can retry after a failed login.
			nativeLoginErrorListener=new ResponseErrorListner()
			{
				
				@Override
				public void onResponseError(String errMessage)
				{
					btn_enter.setEnabled(true);
				}
			};
			if (useCodedPassword)
				Requests.requestLoginWithCodedPassword(login, password,this,nativeLoginSuccessListener,nativeLoginErrorListener);
			else
				Requests.requestLogin(login, password,this,nativeLoginSuccessListener,nativeLoginErrorListener);
			
		}
		
		/**
		 * Inflates the sign-in layout, wires every button to onClick, pre-fills the email, may
		 * start auto-login, and requests the banner.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			rootView=inflater.inflate(R.layout.login_fragment_new, container, false);
			btn_enter = rootView.findViewById(R.id.login_button_enter);
			btn_enter.setOnClickListener(this);
			rootView.findViewById(R.id.login_forgot_password_textview).setOnClickListener(this);
			rootView.findViewById(R.id.login_skip_textview).setOnClickListener(this);
			rootView.findViewById(R.id.login_logo).setOnClickListener(this);
			rootView.findViewById(R.id.login_registration).setOnClickListener(this);
			
			rootView.findViewById(R.id.login_button_facebook).setOnClickListener(this);
			rootView.findViewById(R.id.login_button_vk).setOnClickListener(this);
			rootView.findViewById(R.id.login_button_ok).setOnClickListener(this);
			rootView.findViewById(R.id.login_button_twitter).setOnClickListener(this);
			rootView.findViewById(R.id.login_guid).setOnClickListener(this);
			
			edt_email = (EditText)rootView.findViewById(R.id.login_edit_email);
			edt_password = (EditText)rootView.findViewById(R.id.login_edit_password);
			// The enter button is enabled only while the email field is non-empty; the password is
			// not considered. Setting the pre-filled text below triggers this watcher as well.
			edt_email.addTextChangedListener(new TextWatcher() 
			{
				  @Override
				  public void onTextChanged(CharSequence s, int start, int before, int count) {
				  }
				  @Override
				  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				  @Override
				  public void afterTextChanged(Editable s) {
					  btn_enter.setEnabled(s.length()>0);
				  }
				});
			if (email!=null)
			{
				BaseActivity.setTextToTextView(edt_email, email);
				edt_email.setSelection(edt_email.getText().length());
			}
			// Auto-login runs on every view creation when the last login was native and both
			// stored values are non-empty. If either is null or empty, the screen simply waits for
			// input.
			if (Settings.getSettings().isNativeLogin())
			{
				String login=Settings.getSettings().getSuccesLogin();
				String password=Settings.getSettings().getSuccesPassword();
				if ((login!=null)&&(login.length()>0)&&(password!=null)&&(password.length()>0))
					requestNativeLogin(login, password,true);
			}
			// rootView is checked because the banner response can arrive after the view is gone.
			successReciveBanner=new ResponseSuccessListner()
			{
				@Override
				public void onResponseSuccess(RequestResultData result)
				{
					if (rootView!=null)
					{
						BaseMyBabyActivity.showBanner(1,rootView);
					}
				}
			};
			// Slot number 1 matches the one passed to showBanner in the callback.
			com.branovex.android.net.Requests.requestBanner(1, this, successReciveBanner);
			return rootView;
		}
		/**
		 * Applies the email left by a successful registration and then clears it, so it is used
		 * only once. Doing this after state restore keeps restored text from overwriting it.
		 */
		@Override
		public void onViewStateRestored(Bundle savedInstanceState)
		{
			super.onViewStateRestored(savedInstanceState);
			if (MyBabyApp.getApplication().registrationEmail!=null)
			{
				BaseActivity.setTextToTextView(edt_email, MyBabyApp.getApplication().registrationEmail);
				MyBabyApp.getApplication().registrationEmail=null;
			}
		}
		/**
		 * Dispatches by view id. The social buttons pass a numeric network id and this activity to
		 * loginToSocialNetwork, which is inherited.
		 */
		@Override
		public void onClick(View v)
		{
			LoginActivity activity=(LoginActivity)getActivity();
			switch (v.getId())
			{
				case R.id.login_button_twitter:
					show_Dialog(R.string.m_info,"Пока не реализовано.");
					break;
				case R.id.login_button_facebook:
					loginToSocialNetwork(4, activity);
					break;
				case R.id.login_button_vk:
					loginToSocialNetwork(5, activity);
					break;
				case R.id.login_button_ok:
					loginToSocialNetwork(6, activity);
					break;
				case R.id.login_guid:
					Intent intent = new Intent(getContext(), TutorialActivity.class);
					startActivity(intent);					
					break;
				// The typed password is sent uncoded, and only after isCheckData accepts the
				// fields.
				case R.id.login_button_enter:				//логин
					if (isCheckData())
					{
						String email=edt_email.getText().toString();
						String password=edt_password.getText().toString();
						requestNativeLogin(email,password,false);
					}
					break;
				// Replacing with back-stack entries lets Back, or popBackStack in the child
				// screens, return to this sign-in screen.
				case R.id.login_forgot_password_textview:	//напомнить пароль
				{
						FragmentManager fm=getFragmentManager();
						if (fm!=null)
							fm.beginTransaction().replace(R.id.login_container, new RestorePasswordFragment()).addToBackStack(null).commit();
				}
					break;
				// Completes login without any server request, after clearing the stored user data.
				case R.id.login_skip_textview:				//вход без регистрации (вывод разрешен)
					MyBabyApp.getApplication().clearUserData();	//очищаем информацию о пользователе
					loginCompleteFromFragment();
					break;
				// Logs the signing key hashes before opening registration.
				case R.id.login_registration:				//регистрация 
					printHashKey();
					printHashKeyFB();
						{
						FragmentManager fm=getFragmentManager();
						if (fm!=null)
							fm.beginTransaction().replace(R.id.login_container, new RegistrationFragment()).addToBackStack(null).commit();
					}
					break;
			}
		}
		/**
		 * Stops at the first failure and shows a message for it. The checks run in order: email
		 * non-empty, email format valid, then password non-empty.
		 */
		public boolean isCheckData()
		{
			if (edt_email.getText().length()<=0)
			{
				showMessageNeedEnterValue(R.string.l_login_email_hint);
				return false;
			}
			if (!BaseActivity.isEmailValid(edt_email.getText().toString()))
			{
				showMessage(R.string.m_email_wrong_hint);
				return false;
			}
			if (edt_password.getText().length()<=0)
			{
				showMessageNeedEnterValue(R.string.l_login_password_hint);
				return false;
			}
			return true;
		}
		/**
		 * Runs the same way as onLoginSuccess but without calling super first, and it logs the
		 * origin as connected. The method name is read from soc_net_loginType after setLoginType
		 * has set it.
		 */
		@Override
		public void onConnectedToSocialNetwork(int socialNetworkId)
		{
			MyBabyApp.getApplication().clearUserData();
			setLoginType(socialNetworkId);
			loginCompleteToSocialNetwork();
			Bundle param=new Bundle();
			param.putString(FirebaseAnalytics.Param.METHOD,BaseProfileData.LoginType.getLoginMethodName(getProfile().soc_net_loginType));
			param.putString(FirebaseAnalytics.Param.ORIGIN,"connected");
			MyBabyApp.getApplication().logAnalyticsEvent(FirebaseAnalytics.Event.LOGIN, param);
		}
		@Override
		public void onLoginSuccess(int socialNetworkId)
		{
			MyBabyApp.getApplication().clearUserData();
			super.onLoginSuccess(socialNetworkId);
			setLoginType(socialNetworkId);
			loginCompleteToSocialNetwork();
			Bundle param=new Bundle();
			param.putString(FirebaseAnalytics.Param.METHOD,BaseProfileData.LoginType.getLoginMethodName(getProfile().soc_net_loginType));
			param.putString(FirebaseAnalytics.Param.ORIGIN,"logged");
			MyBabyApp.getApplication().logAnalyticsEvent(FirebaseAnalytics.Event.LOGIN, param);
		}
		/**
		 * Logs the VK certificate fingerprint count and the first fingerprint. It then logs a SHA
		 * digest of each signing signature, looked up by a fixed package name rather than
		 * getPackageName(). Base64 flag 0 appends a line break, and the trailing "|" makes the end
		 * of the hash visible in the log.
		 */
		public void printHashKey() {
	        try {
	            String[] resultFp = VKUtil.getCertificateFingerprint(getActivity(), getActivity().getPackageName());
	            Log.e("vk_fp","fingerprints.length: "+resultFp.length);
	            Log.e("vk_fp","fingerprints[0]: "+resultFp[0]);

	            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.branovex.android", PackageManager.GET_SIGNATURES);
	            for (Signature signature : info.signatures) 
	            {
	            	MessageDigest md = MessageDigest.getInstance("SHA");
	            	md.update(signature.toByteArray());
	            	String keyHash = Base64.encodeToString(md.digest(), 0);
	            	Log.e("vk_fp", "HASH: "+keyHash+"|");
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	        	Log.e("vk_fp","NameNotFoundException: "+e);
	        } catch (NoSuchAlgorithmException e) {
	        	Log.e("vk_fp","NoSuchAlgorithmException: "+e);
	        }
	    }
		/**
		 * Computes the same signature hashes as printHashKey but logs them at debug level, and
		 * lookup or digest exceptions are swallowed without a log.
		 */
		public void printHashKeyFB() {
	        try {

	            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.branovex.android", PackageManager.GET_SIGNATURES);
	            for (Signature signature : info.signatures) 
	            {
	            	MessageDigest md = MessageDigest.getInstance("SHA");
	            	md.update(signature.toByteArray());
	            	String keyHash = Base64.encodeToString(md.digest(), 0);
	    	        Log.d("HASH KEY:", keyHash+"|");
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	        } catch (NoSuchAlgorithmException e) {
	        }
	    }
	}
	/**
	 * Collects an email and asks the server to restore the password for it, then returns to the
	 * previous screen.
	 */
	public static class RestorePasswordFragment extends BaseActivity.BaseFragment implements OnClickListener
	{
		View btn_restore=null;
		private EditText edt_email=null;
		private ResponseSuccessListner succesReciveRestorePasswordListener;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView=inflater.inflate(R.layout.restore_password_fragment, container, false);
			btn_restore = rootView.findViewById(R.id.restore_password_button_restore);
			btn_restore.setOnClickListener(this);
			edt_email = (EditText)rootView.findViewById(R.id.restore_password_edit_email);
			// The restore button is enabled only while the field has text.
			edt_email.addTextChangedListener(new TextWatcher() 
			{
				  @Override
				  public void onTextChanged(CharSequence s, int start, int before, int count) {
				  }
				  @Override
				  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				  @Override
				  public void afterTextChanged(Editable s) {
					  btn_restore.setEnabled(s.length()>0);
				  }
				});
			return rootView;
		}
		/**
		 * emailcorrect stays false when the field is null, empty or malformed, and in those cases
		 * no request is sent.
		 */
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.restore_password_button_restore:			//запрос на получения пароля
				{
					boolean emailcorrect=false;
					if (edt_email!=null)
					{
						if (edt_email.getText().length()<=0)
							showMessage(R.string.m_email_need_enter_hint);
						else
						{
							emailcorrect=BaseActivity.isEmailValid(edt_email.getText().toString());
							if (!emailcorrect)
								showMessage(R.string.m_email_wrong_hint);
						}
					}
					if (emailcorrect)
					{
						// The server's text in result.errorMessage is shown as an info dialog.
						// Pressing its button dismisses the dialog and pops the back stack, which
						// closes this fragment.
						succesReciveRestorePasswordListener=new ResponseSuccessListner()
						{
							@Override
							public void onResponseSuccess(RequestResultData result)
							{
								final Dialog dlg=show_Dialog(R.string.m_info, result.errorMessage);
								if (dlg!=null)
								{
									dlg.findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() 
									{
									
										@Override
										public void onClick(View arg0)
										{
											dlg.dismiss();
											FragmentManager fm=getFragmentManager();	//закрываем фрагмент
											if (fm!=null)
												fm.popBackStack();
										}
									});
								}
							}
						};
						Requests.requestRestorePassword(this,edt_email.getText().toString(),succesReciveRestorePasswordListener);
					}
				}
					break;
			}
		}

	}
	/**
	 * Registration form that validates name, email, town, sex and rule acceptance before sending,
	 * with an optional promo code.
	 */
	public static class RegistrationFragment extends BaseMyBabyActivity.BaseMyBabyFragment implements OnClickListener
	{
		Toolbar toolbar;
		protected EditText edt_email,edt_reg_code;
		ListSelectFragment townSelectFragment;
		View btn_register;
		ImageView sexMale,sexFemale;
		CheckBox acception_rule;
		protected EditText edt_name;
		/**
		 * Starts as UNKNOWN, which isCheckData rejects, so the user must tap one of the sex
		 * images.
		 */
		ChildData.Sexs curSex=ChildData.Sexs.UNKNOWN;
		/**
		 * Filled only by isCheckData, so requestRegistration relies on a successful isCheckData
		 * running first.
		 */
		protected CityData curCity;		//выбанный город
		protected ResponseSuccessListner succesReciveRegistrationListener;
		/**
		 * The email is captured when the request is sent, so later edits to the field do not
		 * change what the callback stores. On success the profile becomes REGISTERED with the new
		 * session id, and the email is left in the application for the sign-in screen.
		 */
		protected 	void requestRegistration()
		{
			final String email=edt_email.getText().toString();
			succesReciveRegistrationListener=new ResponseSuccessListner()
			{
				
				@Override
				public void onResponseSuccess(RequestResultData result)
				{
					registrationSuccess();
					getProfile().loginType=BaseProfileData.LoginType.REGISTERED;
					getProfile().setPhpsessid(result.getId());	//запоминаем в сессии идентификатор пользователя
					MyBabyApp.getApplication().registrationEmail=email;
					show_Dialog(R.string.m_register_user_success,result.errorMessage+"\n"+String.format(getStringResource(R.string.m_register_user_success_info),email),R.string.m_ok,new View.OnClickListener()
					{
						
						// In registration mode this completes login, and loginComplete then sets
						// RESULT_OK because the type is REGISTERED. Otherwise it pops back to
						// sign-in, whose onViewStateRestored fills in the registered email when
						// that view is restored.
						@Override
						public void onClick(View v)
						{
							Settings.getSettings().saveForeignLogin();
							LoginActivity activity=(LoginActivity)getActivity();
							if ((activity!=null)&&activity.isLoginForRegistration)
								completeRegistrationFragment();
							else
								getFragmentManager().popBackStack();				//закрываем текущий фрагмент
						}
					});
				}
			};
			com.branovex.android.net.Requests.requestRegistration(this, edt_name.getText().toString(), email, curCity.id,edt_reg_code.getText().toString(),curSex,succesReciveRegistrationListener);
		}
		/**
		 * getActivity() can be null once the fragment is detached, so nothing is reported in that
		 * case.
		 */
		protected void completeRegistrationFragment()
		{
			LoginActivity activity=(LoginActivity)getActivity();
			if (activity!=null)
				activity.loginComplete(this);
		}
		/**
		 * Called first in the success callback, before the profile fields are set; subclasses can
		 * override it.
		 */
		protected void registrationSuccess()
		{
			MyBabyApp.getApplication().clearUserData();
		}
		/**
		 * Builds the form, fills the town list from whatever is already loaded, and requests the
		 * cities again so the list is refreshed when they arrive.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView=inflater.inflate(R.layout.registration_fragment_new, container, false);
			setViewBackground(rootView.findViewById(R.id.registration_toolbar),R.drawable.n_ab_bg);	//устанавливаем фоновый рисунок
			toolbar=(Toolbar)rootView.findViewById(R.id.registration_toolbar);
			toolbar.setTitle("");
			BaseActivity.setTextToTextView((TextView)toolbar.findViewById(R.id.registration_ab_caption),getStringResource(R.string.title_activity_registration));
			acception_rule=(CheckBox)rootView.findViewById(R.id.registration_acception_checkbox);
			((TextView)rootView.findViewById(R.id.registration_acception_text)).setOnClickListener(this);
			((TextView)rootView.findViewById(R.id.registration_user_agreement_text)).setMovementMethod(LinkMovementMethod.getInstance());
			btn_register = rootView.findViewById(R.id.registration_button_register);
			btn_register.setOnClickListener(this);
			edt_name = (EditText)rootView.findViewById(R.id.registration_edit_name);
			edt_email = (EditText)rootView.findViewById(R.id.registration_edit_email);
			edt_email.addTextChangedListener(new TextWatcher() 
			{
				  @Override
				  public void onTextChanged(CharSequence s, int start, int before, int count) {
				  }
				  @Override
				  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				  @Override
				  public void afterTextChanged(Editable s) {
					  btn_register.setEnabled(s.length()>0);
				  }
				});
			edt_reg_code  = (EditText)rootView.findViewById(R.id.registration_edit_promocod);
			townSelectFragment=(ListSelectFragment)getChildFragmentManager().findFragmentById(R.id.registration_edit_town);
			BaseMyBabyActivity.setCitys(townSelectFragment);
			Requests.requestCitys(this,succesReciveCityListener);
			// A tap on the right-hand compound drawable opens the promo info dialog. For a field
			// 600 wide with a 48-wide icon, an ACTION_UP at x >= 552 counts. Returning false lets
			// the field handle other touches normally.
			edt_reg_code.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						
						if (event.getX() >= (edt_reg_code.getWidth() - edt_reg_code.getCompoundDrawables()[2].getBounds().width()))  
						{
							show_Dialog(R.string.l_registration_promo_info_caption,R.string.l_registration_promo_info_text);
							return true;
						}
					}
					return false;
				}
			});
			sexMale=			(ImageView)rootView.findViewById(R.id.registration_sex_male_image);
			sexFemale=			(ImageView)rootView.findViewById(R.id.registration_sex_female_image);
			sexMale.setOnClickListener(this);
			sexFemale.setOnClickListener(this);
			toolbar.findViewById(R.id.registration_close).setOnClickListener(this);
			setCurSexToControls();
			return rootView;
		}
		/**
		 * Shows the active icon only for the selected sex, so both icons stay plain while curSex
		 * is UNKNOWN.
		 */
		private void setCurSexToControls()
		{
			( 	sexMale).setImageResource(curSex==ChildData.Sexs.MALE?R.drawable.ic_profile_sex_male_act:R.drawable.ic_profile_sex_male);
			( 	sexFemale).setImageResource(curSex==ChildData.Sexs.FEMALE?R.drawable.ic_profile_sex_female_act:R.drawable.ic_profile_sex_female);

		}
		/**
		 * A field initializer, so the listener exists before onCreateView passes it to
		 * requestCitys.
		 */
		protected ResponseSuccessListner succesReciveCityListener=new ResponseSuccessListner()
		{
			
			@Override
			public void onResponseSuccess(RequestResultData result)
			{
				BaseMyBabyActivity.setCitys(townSelectFragment);
			}
		};
		/**
		 * Close finishes the whole activity in registration mode and otherwise pops back to
		 * sign-in. Tapping the acceptance text toggles the checkbox.
		 */
		@Override
		public void onClick(View arg0)
		{
			switch (arg0.getId())
			{
				case R.id.registration_close://закрыть активити
					LoginActivity activity=(LoginActivity)getActivity();
					if ((activity!=null)&&activity.isLoginForRegistration)
					{
						activity.finish();
						break;
					}
					else
						{
							FragmentManager fm=getFragmentManager();//закрываем фрагмент
							if (fm!=null)
								fm.popBackStack();
						}
					break;
				case R.id.registration_acception_text:
					acception_rule.setChecked(!acception_rule.isChecked());
					break;
				case R.id.registration_button_register://зарегистрировать пользователя
					if (isCheckData())
						requestRegistration();
					break;
				case R.id.registration_sex_female_image:
					curSex=ChildData.Sexs.FEMALE;
					setCurSexToControls();
					break;
				case R.id.registration_sex_male_image:
					curSex=ChildData.Sexs.MALE;
					setCurSexToControls();
					break;
			}
		}
		/**
		 * Stops at the first failing check. The town must be non-empty, the city list loaded, and
		 * the name resolvable through getCityWithFullName. The resolved city is stored in curCity
		 * as a side effect before the sex and rule checks run.
		 */
		public boolean isCheckData()
		{
			if (BaseActivity.getTextValueWithError(edt_name,true).length()<=0)
				return false;
			if (BaseActivity.getTextValueWithError(edt_email,true).length()<=0)
				return false;
			if (!BaseActivity.isEmailValid(edt_email.getText().toString()))
			{
				edt_email.setError(getString(R.string.m_email_wrong_hint));
				return false;
			}
			if (townSelectFragment.getValue().length()<=0)
			{
				show_Dialog(R.string.m_info, R.string.m_need_select_town);
				return false;
			}
			if (LuckyChildCommonApp.getApplication().citys==null)
			{
				show_Dialog(R.string.m_info, R.string.m_need_recive_delivery_town);
				return false;
			}
			curCity=LuckyChildCommonApp.getApplication().getCityWithFullName(townSelectFragment.getValue());
			if (curCity==null)
			{
				show_Dialog(R.string.m_info, R.string.m_need_select_town);
				return false;
			}
			if (curSex==ChildData.Sexs.UNKNOWN)
			{
				show_Dialog(R.string.m_info, R.string.m_need_select_sex);
				return false;
			}
			if (!acception_rule.isChecked())
			{
				show_Dialog(R.string.m_info, R.string.m_need_accept_rule);
				return false;
			}
			return true;
		}
	}

}
