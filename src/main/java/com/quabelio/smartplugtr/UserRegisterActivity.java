/*
 * Email registration screen that checks input on the UI thread and then runs MailRegisterTask on
 * the executor. handleMessage reacts to result codes 300 and 301. A loading dialog shows while the
 * request runs and is dismissed on either result. On success the email is stored as the login name
 * with an empty stored password, and the user is asked whether to leave the screen.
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

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView emailInput;
    private TextView passwordInput;
    private TextView registerButton;
    /**
     * Compile-time constants, which the switch in handleMessage needs for its case labels.
     */
    private final int registerSuccessCode = 300;
    private final int registerFailCode = 301;

    /**
     * Set only once a registration starts, hence the null checks before each dismiss.
     */
    private LoadingDialog loadingDialog;


    /**
     * Builds a new dialog on every call and keeps the latest one in loadingDialog; the caller
     * still has to call show.
     */
    private LoadingDialog showLoadingDialog(Context context) {
        loadingDialog = new LoadingDialog(context).build(context);
        loadingDialog.setMessage(getString(R.string.loading));
        return loadingDialog;
    }


    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_register);
        backView = (ImageView) findViewById(R.id.back);
        emailInput = (TextView) findViewById(R.id.register_email);
        passwordInput = (TextView) findViewById(R.id.register_psw);
        registerButton = (TextView) findViewById(R.id.register);
        backView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }



    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case registerSuccessCode:
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                // The stored password is cleared so no earlier value remains beside the new login
                // name. Yes runs UserRegisterCloseListener; No only closes the dialog.
                PrefsHelper.putString(this, "login_name", emailInput.getText().toString().trim());
                PrefsHelper.putString(this, "login_psw", "");
                createDialog(getString(R.string.tip), getString(R.string.register_success))
                        .setPositiveButton(R.string.yes, new UserRegisterCloseListener(this))
                        .setNegativeButton(R.string.no, null)
                        .create()
                        .show();
                break;
            case registerFailCode:
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                // The failure text comes from msg.obj, which must hold a String or the cast
                // throws.
                createDialog(getString(R.string.tip), (String) msg.obj)
                        .setPositiveButton(R.string.yes, null)
                        .create()
                        .show();
                break;
            default:
                break;
        }

    }



    /**
     * The task runs off the UI thread, and handleMessage covers its 300 and 301 outcomes.
     */
    protected void registerUser(String email, String psw) {
        executor.execute(new MailRegisterTask(this, email, psw));

    }

    @Override
    public void onClick(View v) {
        final String email;
        final String psw;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.register:
                email = emailInput.getText().toString().trim();
                psw = passwordInput.getText().toString().trim();

                // Checks run in order: both fields non-empty, then email format, then trimmed
                // password length 6 to 12 inclusive. Example: "abc12" (5 characters) shows
                // psw_invail, while "abcdef" (6 characters) starts registration.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(psw)) {
                    if (!AppState.isValidEmail(email)) {
                        Toast.makeText(UserRegisterActivity.this, R.string.email_invail, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (psw.length() < 6 || psw.length() > 12) {
                            Toast.makeText(UserRegisterActivity.this, R.string.psw_invail, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            //register user
                            registerUser(email, psw);
                            showLoadingDialog(UserRegisterActivity.this).show();
                        }
                    }

                } else {
                    Toast.makeText(UserRegisterActivity.this, R.string.email_or_psw_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
