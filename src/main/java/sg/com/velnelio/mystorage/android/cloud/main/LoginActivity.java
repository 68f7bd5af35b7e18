/*
 * Runs the username/password login screen. It fills the fields from preferences, checks the input,
 * and calls the auth service on a worker thread. Results return to the main thread through a
 * Handler or runOnUiThread. On success the token, user agent, name and user type "STN" are saved
 * through the AES256 editor and MainActivity is started. Input and network errors end in a toast
 * while the screen stays open. An update check is also started in onCreate.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.storeshare.upgrade.UpdateCheckTask;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCConfigUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.AuthClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class LoginActivity extends Activity {

	public static final String 	TAG 		                  ="LoginActivity";
	public static final String	FLAG_RELOGIN 				  = "flag_relogin";

	private static final int 	LOGIN_SUCCESS                = 0;
	private static final int 	LOGIN_FAILED                 = 1;
	
	public static final int 	LOGIN_TYPE_RELOGIN           = 1;
	/**
	 * Static and replaced on each onCreate with a client built from the configured server URL and
	 * user agent; doLogin's worker thread uses it.
	 */
	private static AuthClient authClient = null;

	private String userName;
	private String password;

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views. It reads result and userName, which the worker thread sets before sending
	 * LOGIN_SUCCESS.
	 */
	private Handler             mMainHandler                  = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case LOGIN_SUCCESS:
				pDialog.dismiss();
				// LOGIN_SUCCESS is sent only after a non-null result. If it were null, the
				// progress dialog would close and nothing else would happen.
				if (result != null)
				{
					Log.i(LoginActivity.TAG, "Result received");
					
					String userToken = result;
					String currentUserName = userName;
					String userAgent = HomeStorageUtils.getUserAgent();
					
					// The user name saved here is what initView reads back through
					// AES256SharedPreferences on the next visit.
					SharedPreferences.Editor normalEditor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();					
					AES256SharedPreferences.AES256Editor aes256Editor = new AES256SharedPreferences.AES256Editor(normalEditor);
					aes256Editor.putString("user_token", userToken);
					aes256Editor.putString("user_agent", userAgent);
					aes256Editor.putString("user_name", currentUserName);
					aes256Editor.putString("user_type", "STN");
					normalEditor.apply();
					aes256Editor.apply();
				
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				break;
				
			case LOGIN_FAILED:
				pDialog.dismiss();
				toast_msg_login_failed = Toast.makeText(LoginActivity.this, R.string.msg_login_failed, Toast.LENGTH_SHORT);
				toast_msg_login_failed.setGravity(Gravity.CENTER, 0, 0);
				toast_msg_login_failed.show();
				
				break;
			}
		}
	};

	private EditText nameView;
	private EditText paddwordView;
	private TextView loginTV;
	/**
	 * Default shared preferences. It must be set before initView, which reads both saved fields
	 * from it.
	 */
	private SharedPreferences sf;
	private ProgressDialog 	pDialog;
    /**
     * Token returned by authClient.login. The worker thread writes it, and the success branch of
     * the handler reads it.
     */
    private String result;

	void initView(){
		nameView = (EditText) findViewById(R.id.edt_userName);
		// Prefills the name saved (encrypted) at the last login and puts the cursor at the end of the text.
		nameView.setText(new AES256SharedPreferences(sf).getString("user_name", ""));
		// Putting the selection at the text length puts the cursor after the filled name; an empty
		// field is left as it is.
		int len = nameView.length();
		if (len > 0) {
			Selection.setSelection(nameView.getText(), len);
		}

		paddwordView = (EditText) findViewById(R.id.edt_password);
		// Read straight from the plain preferences, unlike the user name, which is read through
		// the AES256 wrapper.
		paddwordView.setText(sf.getString("user_password", ""));
		len = paddwordView.length();
		if (len > 0) {
			Selection.setSelection(paddwordView.getText(), len);
		}

		loginTV = (TextView) findViewById(R.id.btn_login_confirm);

		pDialog = new ProgressDialog(this);
		
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(R.string.msg_login);
	}
    private Toast toast_net_unavailable;
    private Toast toast_msg_login_empty_username_password; 
    private Toast toast_no_user_account; 
    private Toast toast_wrong_password;
    private Toast toast_incorrect_user_name;
    private Toast toast_msg_login_failed;
    private Toast toast_empty_user_name;
    private Toast toast_empty_pass_word;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sf = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.login);
		
		UpdateCheckTask updateCheckTask = new UpdateCheckTask(this, false);
		// Passes false to UpdateCheckTask and runs it on every onCreate of this screen, before the
		// views are set up.
		updateCheckTask.execute();

		initView();
		
		// The client is built only after initView; the login button cannot be clicked until its
		// listener is set below.
		authClient = SNCClient.getAuthClient(SNCConfigUtil.getServerUrl(), Utils.getUserAgent());

		loginTV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		
		paddwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only a hardware or soft ENTER key event starts login. IME actions that come
				// without a KeyEvent return false and are left to the default handling.
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(paddwordView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
					doLogin();
					result = true;
				}
				return result;
			}
		});
	}
	
	void doLogin()
	{
        // -1 from detectNetwork means no connection. Login stops before any input is checked.
        if(Utils.detectNetwork(this) == -1){
            toast_net_unavailable =   Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT);
            toast_net_unavailable.setGravity(Gravity.CENTER, 0, 0);
            toast_net_unavailable.show();
            return;
        }

		final String userNameValue = nameView.getText().toString();
		final String passwordValue = paddwordView.getText().toString();
		
		boolean isUserNameEmpty = TextUtils.isEmpty(userNameValue);
		boolean isPasswordEmpty = TextUtils.isEmpty(passwordValue);

		// Empty input is reported in three separate cases, so each combination gets its own
		// message. For example, a name with an empty password shows empty_pass_word.
		if(isUserNameEmpty && isPasswordEmpty){
			toast_msg_login_empty_username_password = Toast.makeText(this, R.string.msg_login_empty_username_password, Toast.LENGTH_SHORT);
			toast_msg_login_empty_username_password.setGravity(Gravity.CENTER, 0, 0);
			toast_msg_login_empty_username_password.show();
			return;
		}
		
		if(isUserNameEmpty && !isPasswordEmpty){
			toast_empty_user_name = Toast.makeText(this, R.string.empty_user_name, Toast.LENGTH_SHORT);
			toast_empty_user_name.setGravity(Gravity.CENTER, 0, 0);
			toast_empty_user_name.show();
			return;
		}
		
		if(!isUserNameEmpty && isPasswordEmpty){
			toast_empty_pass_word = Toast.makeText(this, R.string.empty_pass_word, Toast.LENGTH_SHORT);
			toast_empty_pass_word.setGravity(Gravity.CENTER, 0, 0);
			toast_empty_pass_word.show();
			
			return;
		}
		
		// The name must pass Utils.validateEmail; if it fails, no request is sent.
		if(!Utils.validateEmail(userNameValue)){
			toast_incorrect_user_name =   Toast.makeText(this, R.string.incorrect_user_name, Toast.LENGTH_SHORT);
			toast_incorrect_user_name.setGravity(Gravity.CENTER, 0, 0);
			toast_incorrect_user_name.show();
			return;
		}

		// The dialog shows before the thread starts. Each exit path dismisses it: the handler for
		// success and failure, and the UI runnable for SNCClientException.
		pDialog.show();
		new Thread(
				new Runnable(){	
			@Override
			public void run() {
				try {
					//Call AUTH Service
					result = authClient.login(LoginActivity.this, userNameValue, passwordValue, "SWIFTSYNC", 1L);

					Log.i(LoginActivity.TAG, "==== Login Response ====");
					Log.i(LoginActivity.TAG, result != null ? "token received" : "no token");

					if (result != null){
						// Saved only after a token arrives, so a failed attempt leaves the earlier
						// values in place.
						userName = userNameValue;
						password = passwordValue;

						mMainHandler.sendEmptyMessage(LOGIN_SUCCESS);
						Log.i(LoginActivity.TAG, "==== Runnable ====");
						Log.i(LoginActivity.TAG, "Send Login Success Message");
					}
					else
					{
					    mMainHandler.sendEmptyMessage(LOGIN_FAILED);
					}
				}
				catch (SNCClientException e)
				{

					Log.e(LoginActivity.TAG,
							"AuthClient.login error:" + e.toString() + " error code:" + e.getStatusCode());

					// Toasts and dialog changes from the worker thread are posted with
					// runOnUiThread, because this catch block runs off the main thread.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							pDialog.dismiss();
						}
					});

					// Known status codes get specific messages, and any other code shows the
					// exception's own message. For example, AUTH_USER_FAILED shows wrong_password.
					switch(e.getStatusCode()){
					case NetConfs.NO_USER_ACCOUNT:
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								toast_no_user_account = Toast.makeText(LoginActivity.this, R.string.no_user_account, Toast.LENGTH_SHORT);
								toast_no_user_account.setGravity(Gravity.CENTER, 0, 0);
								toast_no_user_account.show();
							}
						});
						break;
					case NetConfs.AUTH_USER_FAILED:
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								toast_wrong_password = Toast.makeText(LoginActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT);
								toast_wrong_password.setGravity(Gravity.CENTER, 0, 0);
								toast_wrong_password.show();
							}
						});
						break;
					default:
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								toast_wrong_password = Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
								toast_wrong_password.setGravity(Gravity.CENTER, 0, 0);
								toast_wrong_password.show();
							}
						});
						break;
					}
				}
				catch (Exception e) {
					// Any other exception follows the same path as a null token: the handler
					// closes the dialog and shows msg_login_failed.
					mMainHandler.sendEmptyMessage(LOGIN_FAILED);
					e.printStackTrace();
				}
			}}).start();
		
	}

}
