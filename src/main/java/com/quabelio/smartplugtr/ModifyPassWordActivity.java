/*
 * Screen for changing an account password. onClick checks the email, old password and new
 * password, then queues a ModifyPasswordTask on the inherited executor and shows a loading dialog.
 * handleMessage maps result codes 200 to 203 to dismissing that dialog and showing a tip dialog.
 * On success it also saves the email as the login name and blanks the saved password. onStart
 * prefills the email field from the saved login name, so initViews must have bound emailText
 * before onStart runs.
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

import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.view.LoadingDialog;

import digimagus.quabelio.acplug.R;

public class ModifyPassWordActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView emailText;
    private TextView newPasswordText;
    private TextView oldPasswordText;
    private TextView modifyButton;
    private ImageView backButton;

    /**
     * Result codes matched against msg.what in handleMessage; any other value falls to the default
     * branch and is ignored.
     */
    private final int MSG_MODIFY_SUCCESS = 200;
    private final int MSG_MODIFY_FAIL = 201;
    private final int MSG_WRONG_CREDENTIALS = 202;
    private final int MSG_USER_MISSING = 203;

    /**
     * Holds the most recently built loading dialog. It stays null until the first accepted modify
     * click, hence the null checks before each dismiss.
     */
    private LoadingDialog loadingDialog;

    /**
     * Builds a new dialog on every call and overwrites loadingDialog, so handleMessage can only
     * dismiss the latest one; the caller still has to call show().
     */
    private LoadingDialog showLoadingDialog(Context context) {
        loadingDialog = new LoadingDialog(context).build(context);
        loadingDialog.setMessage(getString(R.string.loading));
        return loadingDialog;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_password);
        backButton = (ImageView) this.findViewById(R.id.back);
        emailText = (TextView) this.findViewById(R.id.modify_email);
        newPasswordText = (TextView) this.findViewById(R.id.modify_new_psw);
        oldPasswordText = (TextView) this.findViewById(R.id.modify_old_psw);
        modifyButton = (TextView) this.findViewById(R.id.modify);

        backButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_MODIFY_SUCCESS:
            // Remember the account name and clear the stored password
            PrefsHelper.putString(ModifyPassWordActivity.this,
                    "login_name", emailText.getText().toString().trim());
            PrefsHelper.putString(ModifyPassWordActivity.this, "login_psw", "");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Yes attaches ModifyPasswordCancelListener bound to this activity; No only closes the
            // dialog.
            createDialog(getString(R.string.tip),
                    getString(R.string.modify_success))
                    .setPositiveButton(R.string.yes, new ModifyPasswordCancelListener(this))
                    .setNegativeButton(R.string.no, null).create().show();
            break;
        case MSG_MODIFY_FAIL:
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            createDialog(getString(R.string.tip),
                    getString(R.string.modify_fail))
                    .setPositiveButton(R.string.yes, null).create().show();
            break;
        case MSG_WRONG_CREDENTIALS:
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            createDialog(getString(R.string.tip),
                    getString(R.string.wrong_username_or_password))
                    .setPositiveButton(R.string.yes, null).create().show();
            break;
        case MSG_USER_MISSING:
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            createDialog(getString(R.string.tip),
                    getString(R.string.the_user_does_not_exist))
                    .setPositiveButton(R.string.yes, null).create().show();
            break;
        default:
            break;
        }
    }

    /**
     * Hands the password change to the inherited executor instead of running it on the click
     * handler, passing this activity along with the email, old password and new password.
     */
    protected void startModifyTask(String name, String old, String psw) {
        executor.execute(new ModifyPasswordTask(this, name, old, psw));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            this.finish();
            break;
        case R.id.modify:
            String emailStr = emailText.getText().toString().trim();
            String oldPsw = oldPasswordText.getText().toString().trim();
            String newPsw = newPasswordText.getText().toString().trim();
            // Checks run in order: all three fields non-empty, then email format, then password
            // lengths. The first failure shows its own toast, and no task is started.
            if (!TextUtils.isEmpty(emailStr) && !TextUtils.isEmpty(oldPsw)
                    && !TextUtils.isEmpty(newPsw)) {
                if (AppState.isValidEmail(emailStr)) {
                    // Both trimmed passwords must be 6 to 12 characters inclusive: "abc12" (5) is
                    // rejected, "abc123" (6) passes, and a 13-character value is rejected.
                    if (oldPsw.length() >= 6 && oldPsw.length() <= 12
                            && newPsw.length() >= 6 && newPsw.length() <= 12) {
                        startModifyTask(emailStr, oldPsw, newPsw);
                        showLoadingDialog(this).show();
                    } else {
                        Toast.makeText(this, R.string.psw_invail,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.email_invail,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.email_or_psw_empty,
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so after a success the field shows the email just saved as the
        // login name; an empty string is the default when nothing is stored.
        String emailStr = PrefsHelper.getString(ModifyPassWordActivity.this,
                "login_name", "");
        if (emailStr != null) {
            emailText.setText(emailStr);
        }
    }

}
