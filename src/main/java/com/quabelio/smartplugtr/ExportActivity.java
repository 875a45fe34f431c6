/*
 * Collects an email address and a month, and on the send button runs three checks in order: the
 * device has a price set, the address is not empty, and it matches the email pattern. When all
 * pass, it shows the loading dialog and submits an EmailReportTask to a single-thread executor.
 * initData reads the phone info, serial and signal from the launching intent and looks up the
 * device in the inherited devices map. It also builds the views. Helper listener and handler
 * objects receive this activity, so its public fields are reachable from them.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.PhoneInfo;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.LoadingDialog;
import com.veldavik.aclibrary.HttpClient;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ExportActivity extends BaseActivity implements
        OnClickListener {

    private EditText emailInput;
    private ImageView backButton;
    private TextView titleView;
    private TextView sendButton;
    private EditText monthInput;
    public HttpClient manager;
    public LoadingDialog loadingDialog;
    public PhoneInfo phoneInfo;
    public DeviceInfo deviceInfo;
    public int signalLevel;
    public String serialNumber;
    Pattern emailPattern = null;
    /**
     * Because "#" allows no leading digit, 0.5 formats as ".50" and 3.456 as "3.46".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.00");     //构造方法的字符格式这里如果小数不足2位,会以0补足.
    /**
     * With one worker thread, report tasks run one at a time in the order they are submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    TextView.OnEditorActionListener emailEditorListener = new ExportEmailEditorActionListener(this);

    Handler handler = new ExportResultHandler(this);

    private DialogBuilder tipDialog = null;

    /**
     * Each call replaces tipDialog and returns the builder so the caller can chain buttons before
     * create and show.
     */
    @Override
    public DialogBuilder createDialog(String title, String msg) {
        tipDialog = new DialogBuilder(this);
        tipDialog.setTitle(title);
        tipDialog.setMessage(msg);
        return tipDialog;
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        emailInput = (EditText) findViewById(R.id.email);
        titleView = (TextView) findViewById(R.id.title);
        sendButton = (TextView) findViewById(R.id.send_email);
        monthInput = (EditText) findViewById(R.id.enter_month);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailInput.setOnEditorActionListener(emailEditorListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The layout must be set before initViews, because findViewById only finds views once the
        // content view exists.
        setContentView(R.layout.activity_export);
        this.manager = HttpClient.getInstance();

        loadingDialog = new LoadingDialog(this).build(this);
        loadingDialog.setMessage(getString(R.string.send));
        phoneInfo = (PhoneInfo) getIntent().getSerializableExtra("mPhoneInfo");
        serialNumber = getIntent().getStringExtra("serial");
        // onClick reads the price from this entry, so the serial extra is expected to be a key of
        // devices.
        deviceInfo = this.devices.get(serialNumber);
        int signal = getIntent().getIntExtra("signal", 0);
        // The extra is shifted by 100 and floored at 0: -70 gives 30, -120 gives 0, and a missing
        // extra defaults to 0, which gives 100.
        signalLevel = ( (signal + 100) < 0 ? 0 : (signal + 100));
        // 初始化视图
        initViews();
        // The pattern is compiled once here and reused on every send click.
        emailPattern = Pattern.compile("^[a-zA-Z0-9]+([._\\\\-]*[a-zA-Z0-9])*@([a-zA-Z0-9]+[-a-zA-Z0-9]*[a-zA-Z0-9]+.){1,63}[a-zA-Z0-9]+$");
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.send_email: // 发送电量查询邮件

                // The price check comes before any input validation, so a device with no price
                // never starts a report, even with a valid address.
                if (deviceInfo.getPrice() <= 0d) {
                    createDialog(getString(R.string.tips), getString(R.string.export_device)).setPositiveButton(R.string.yes,
                            new ExportCostDialogClickListener(this)).setNegativeButton(R.string.no, null).create().show();
                    return;
                }

                String email = emailInput.getText().toString().trim();
                String month = monthInput.getText().toString().trim();
                if (email.length() > 0) { // 有输入
                    if (emailPattern.matcher(email).matches()) {
                        loadingDialog.show();
                        // The dialog is shown on the UI thread before the task is queued, so it is
                        // already visible while the task runs.
                        executor.execute(new EmailReportTask(this, email, month));
                    } else {
                        createDialog(getString(R.string.tips), getString(R.string.email_illegal)).setPositiveButton(R.string.yes, null).create().show();
                    }
                } else {
                    createDialog(getString(R.string.tips), getString(R.string.enter_mail_account)).setPositiveButton(R.string.yes, null).create().show();
                }


                break;
        }
    }

}
