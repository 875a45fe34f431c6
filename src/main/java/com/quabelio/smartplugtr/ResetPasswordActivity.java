/*
 * Lets a user ask for a password reset by email. initViews sets the layout and wires the back and
 * reset views, and onStart prefills the field with the saved "login_name". A reset tap checks the
 * email, then asks for confirmation through ResetPasswordClickListener, which carries the email.
 * runTask runs ResetPasswordTask on the inherited executor. handleMessage turns the three result
 * codes into dialogs, and only on success does it save the email and clear the stored password.
 */
package com.quabelio.smartplugtr;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.LoadingDialog;

import digimagus.quabelio.acplug.R;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
    private ImageView backView;
    private TextView emailView,resetView;
	/**
	 * Result codes that handleMessage tells apart; each one needs a distinct value.
	 */
	private final int MSG_RESET_SUCCESS = 400;
	private final int MSG_RESET_FAIL = 401;
	private final int MSG_USER_NOT_EXIST = 402;
	private LoadingDialog loadingDialog;

	LoadingDialog showLoading(Context context) {
		loadingDialog = new LoadingDialog(context).build(context);
		loadingDialog.setMessage(getString(R.string.loading));
		return loadingDialog;
	}

	@Override
	void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_password);
		backView = (ImageView) findViewById(R.id.back);
		emailView = (TextView) findViewById(R.id.reset_email);
		resetView = (TextView) findViewById(R.id.reset);
		backView.setOnClickListener(this);
		resetView.setOnClickListener(this);
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_RESET_SUCCESS:
			// loadingDialog is only set by showLoading, so a result can arrive while it is still
			// null.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Saves the trimmed email as the next login name and blanks the saved password. The
			// success dialog's yes button then hands control to ResetPasswordFinishListener.
			PrefsHelper.putString(ResetPasswordActivity.this, "login_name", emailView.getText().toString().trim());
			PrefsHelper.putString(ResetPasswordActivity.this, "login_psw", "");
			showTipDialog(getString(R.string.tip), getString(R.string.reset_success))
			.setPositiveButton(R.string.yes, new ResetPasswordFinishListener(ResetPasswordActivity.this))
					.setNegativeButton(R.string.no, null).create().show();
			break;
		case MSG_RESET_FAIL:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			showTipDialog(getString(R.string.tip), getString(R.string.reset_fail))
					.setPositiveButton(R.string.yes, null).create().show();
			break;
		case MSG_USER_NOT_EXIST:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			showTipDialog(getString(R.string.tip), getString(R.string.the_user_does_not_exist))
					.setPositiveButton(R.string.yes, null).create().show();
			break;
		}
	}

	protected void runTask(String email) {
		this.executor.execute(new ResetPasswordTask(this, email));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reset:
			String email = emailView.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty here and never
			// reaches the format check.
			if(TextUtils.isEmpty(email)) {
				Toast.makeText(ResetPasswordActivity.this, R.string.email_or_psw_empty
						, Toast.LENGTH_SHORT).show();
				return;
			}
			if(!AppState.isValidEmail(email)) {
				Toast.makeText(ResetPasswordActivity.this, R.string.email_invail
					, Toast.LENGTH_SHORT).show();
				return ;
			}
			showTipDialog(getString(R.string.tip), getString(R.string.comfirm_to_reset))
			.setPositiveButton(R.string.yes, new ResetPasswordClickListener(ResetPasswordActivity.this, email))
					.setNegativeButton(R.string.no, null).create().show();
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String email = PrefsHelper.getString(ResetPasswordActivity.this, "login_name", "");
		// onStart reads emailView, so initViews must already have run by this point.
		if(email!=null) emailView.setText(email);
	}
}
