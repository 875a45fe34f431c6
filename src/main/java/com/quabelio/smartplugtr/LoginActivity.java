/*
 * Signs the user in with email and password, or repeats the login at once when a stored flag says
 * the user is already logged in. Requests run on a three-thread pool as task objects that get this
 * activity. Their outcomes come back as message codes to handleMessage, which shows an error
 * dialog or, on success, opens the connection and saves the login. After a success, timeoutTask is
 * scheduled 2000 ms later; code 1014 cancels it and clears the stored flag. onStart fills the
 * fields from saved preferences each time the screen starts.
 */
package com.quabelio.smartplugtr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.LoadingDialog;

import digimagus.quabelio.acplug.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView loginButton;
	private EditText emailInput;
	private EditText passwordInput;
	private TextView registerButton;
	private TextView resetPasswordButton;
	/**
	 * Result codes from the background tasks; each one has its own case in handleMessage.
	 */
	private final int MSG_WRONG_PASSWORD = 100;
	private final int MSG_USER_NOT_EXIST = 101;
	private final int MSG_LOGIN_FAILED = 102;
	private final int MSG_CONFIRM_EMAIL = 103;
	private final int MSG_LOGIN_SUCCESS = 104;
	LoadingDialog loadingDialog;
	/**
	 * Up to three login or fetch tasks can run at the same time.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(3);

	private LoadingDialog showLoading(Context context){
		// Builds a new dialog on every call and replaces the field, so handleMessage can dismiss
		// only the latest one.
		loadingDialog=new LoadingDialog(context).build(context);
		loadingDialog.setMessage(getString(R.string.logining));
		return loadingDialog;
	}

	/**
	 * Auto-login path: shows the spinner, then queues FetchDevicesTask instead of sending
	 * credentials.
	 */
	private void startLogin(){
		showLoading(this).show();
		sendLoginRequest();
	}

	final void sendLoginRequest(){
		executor.execute(new FetchDevicesTask(this));
	}

	@Override
	void setUp(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		loginButton = (TextView) findViewById(R.id.login);
		emailInput = (EditText) findViewById(R.id.login_email);
		passwordInput = (EditText) findViewById(R.id.login_psw);
		registerButton = ((TextView) findViewById(R.id.user_register));
		resetPasswordButton = (TextView) findViewById(R.id.reset_password);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		resetPasswordButton.setOnClickListener(this);

		// 如已经登陆则跳过登陆界面
		if(PrefsHelper.getBoolean(LoginActivity.this, "Is_Login", false)){
			startLogin();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WRONG_PASSWORD:
			if(loadingDialog!=null) {
				loadingDialog.dismiss();
			}
			buildDialog(getString(R.string.tip), getString(R.string.wrong_username_or_password)).setPositiveButton(R.string.yes, null).create().show();
			break;
		case MSG_USER_NOT_EXIST:
			if(loadingDialog!=null) {
				loadingDialog.dismiss();
			}
			buildDialog(getString(R.string.tip), getString(R.string.the_user_does_not_exist)).setPositiveButton(R.string.yes, null).create().show();
			break;
		case MSG_LOGIN_FAILED:
			if(loadingDialog!=null) {
				loadingDialog.dismiss();
			}
			buildDialog(getString(R.string.tip), getString(R.string.login_failed)).setPositiveButton(R.string.yes, null).create().show();
			break;
		case MSG_CONFIRM_EMAIL:
			if(loadingDialog!=null) {
				loadingDialog.dismiss();
			}
			buildDialog(getString(R.string.tip), getString(R.string.confirm_your_email)).setPositiveButton(R.string.yes, null).create().show();
			break;
		case MSG_LOGIN_SUCCESS: {
			// The email is read from the input box when the success message arrives, not taken
			// from the request.
			String email = emailInput.getText().toString().trim();
			initConnection();
			startConnection();
			// 設置登入狀態
			PrefsHelper.putBoolean(this, "Is_Login", true);
			PrefsHelper.putString(this, "login_name", email);
			// The stored password is emptied, so onStart fills the password box with nothing after
			// a login.
			PrefsHelper.putString(this, "login_psw", "");
			// The task runs 2000 ms later unless a 1014 message removes it first.
			handler.postDelayed(timeoutTask, 2000);
			break;
		}
			case 1014:
				if(loadingDialog!=null) {
					loadingDialog.dismiss();
				}
				handler.removeCallbacks(timeoutTask);
				// Clearing the flag stops the next setUp from logging in automatically.
				PrefsHelper.putBoolean(this, "Is_Login", false);
				break;
		}
	}

	Runnable timeoutTask = new GuideNavigateTask(this);

	Runnable loginRunnable = new LoginRunnable(this);

	protected void loginWithCredentials(String email, String password){
		executor.execute(new UserLoginTask(this, email, password));
	}

	protected void fetchAccountByEmail(String email, String password){
		executor.execute(new EmailDevicesTask(this,email));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.login:
			String username = emailInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				if(!AppState.isValidEmail(username)){
					Toast.makeText(this, R.string.email_invail, Toast.LENGTH_SHORT).show();
					break;
				}
				// The length is checked after trimming: "abc12" (5) is rejected, 6 to 12
				// characters pass, and 13 are rejected.
				if(password.length()<6 || password.length()>12){
					Toast.makeText(this, R.string.psw_invail, Toast.LENGTH_SHORT).show();
					break;
				}

				loginWithCredentials(username, password);

				showLoading(this).show();
			} else {
                Toast.makeText(LoginActivity.this, R.string.email_or_psw_empty, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_register:
			startActivity(new Intent(this, UserRegisterActivity.class));
			break;
		case R.id.reset_password:
			startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every start, so the saved email replaces whatever was typed before the screen
		// was left.
		String username = PrefsHelper.getString(this, "login_name", "");
		String password = PrefsHelper.getString(this, "login_psw", "");

		if(username != null) emailInput.setText(username);
		if(password != null) passwordInput.setText(password);
	}
}
