/*
 * Runs a phone-number and SMS-captcha login screen. The phone field formats itself as groups of 3,
 * 4 and 4 digits while typing, and the spaces are stripped again before the number is checked.
 * Requesting a captcha is a chain of calls: getToken fetches a token, getCaptcha sends it with the
 * phone, and only then does the countdown start. While it runs, the timer callbacks post messages
 * to osHandler, which disables the send label, shows the seconds left, and re-enables it at the
 * end. login posts the phone and captcha, stores the returned access token and closes the screen.
 */
package com.zalvolio.wyh.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.lib.timer.TimerManager;
import com.zalvolio.wyh.model.user.AccessToken;
import com.zalvolio.wyh.model.user.Token;
import com.zalvolio.wyh.util.StringUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText captchaEditText;
    private TextView getCaptchaTextView;

    /**
     * Phone with spaces removed and captcha trimmed, set in onClick just before getToken or login;
     * the network callbacks read these fields rather than the edit texts.
     */
    private String phone;
    private String captcha;

    private TimerManager timerManager;//倒计时管理器

    //倒计时
    private static final int WHAT_CAPTCHA_TIMER_START = 0;
    private static final int WHAT_CAPTCHA_TIMER_EXECUTE = 1;
    private static final int WHAT_CAPTCHA_TIMER_STOP = 2;

    /**
     * 观察者处理类
     */
    private Handler osHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timer callbacks only post messages here, so every view change runs on the Looper
            // thread the no-argument Handler bound to when the activity was constructed.
            switch (msg.what) {
                //获取手机验证码
                case WHAT_CAPTCHA_TIMER_START:
                    // Stays disabled for the whole countdown, so no second token or captcha
                    // request can start until the STOP message arrives.
                    getCaptchaTextView.setEnabled(false);
                    break;

                case WHAT_CAPTCHA_TIMER_EXECUTE:
                    // arg1 carries the seconds value that onExecute received.
                    int second = msg.arg1;

                    getCaptchaTextView.setText(second+ "s");
                    break;

                case WHAT_CAPTCHA_TIMER_STOP:
                    getCaptchaTextView.setEnabled(true);
                    getCaptchaTextView.setText(R.string.click_send);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entry transition applies to this activity; finish()
        // sets the matching exit transition.
        overridePendingTransition(R.anim.page_down_up,R.anim.page_normal);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        //关闭
        findViewById(R.id.login_close_imgBtn).setOnClickListener(this);

        phoneEditText = findViewById(R.id.login_phone_edt);
        captchaEditText = findViewById(R.id.login_captcha_edt);

        //发送验证码
        getCaptchaTextView = findViewById(R.id.login_send_captcha_txt);
        getCaptchaTextView.setOnClickListener(this);

        //登录
        findViewById(R.id.login_btn).setOnClickListener(this);

        /**
         * 手机号显示格式，便于查看
         */
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to format, e.g. after the field is cleared.
                if (s == null || s.length() == 0) {
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();

                // Rebuilds the text with spaces only at positions 3 and 8, e.g. "13812345678"
                // becomes "138 1234 5678", and a stray space typed elsewhere is dropped.
                for (int i = 0; i < s.length(); i++) {
                    // Spaces at index 3 or 8 are kept because they already sit where the separator
                    // belongs.
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        stringBuilder.append(s.charAt(i));
                        // When a digit lands at length 4 or 9 (index 3 or 8), a space is put in
                        // front of it: typing "1381" gives "138 1".
                        if ((stringBuilder.length() == 4 || stringBuilder.length() == 9)) {
                            char c = stringBuilder.charAt(stringBuilder.length() - 1);
                            if (c != ' ') {
                                stringBuilder.insert(stringBuilder.length() - 1, ' ');
                            }
                        }
                    }
                }
                // Stops the recursion: setText below fires onTextChanged again, but the already
                // formatted text rebuilds to itself and falls through here.
                if (!stringBuilder.toString().equals(s.toString())) {
                    // Places the cursor after as many digits as stood before it once the edit was
                    // made (start + count), so it follows typed or pasted text and a separator
                    // space added or dropped before it.
                    int digits = s.subSequence(0, start + count).toString().replace(" ", "").length();
                    // Example: typing the fourth digit in "1381" gives start 3 and count 1, so
                    // digits = 4; walking "138 1" passes 1, 3, 8, the space and 1, ending with
                    // index = 5, right after the new digit.
                    int index = 0;
                    while (digits > 0) {
                        if (stringBuilder.charAt(index++) != ' ') {
                            digits--;
                        }
                    }
                    phoneEditText.setText(stringBuilder.toString());
                    phoneEditText.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 120 s countdown, no delay, ticking every second
        timerManager = new TimerManager(DefConfig.CAPTCHA_TIMER, 0, 1000, new TimerManager.OnTimerListener() {
            @Override
            public void onStart(int second) {
                // Only posts; the handler disables the send label.
                osHandler.sendEmptyMessage(WHAT_CAPTCHA_TIMER_START);
            }

            @Override
            public void onStop() {
                osHandler.sendEmptyMessage(WHAT_CAPTCHA_TIMER_STOP);
            }

            @Override
            public void onExecute(int second) {
                // A fresh Message per tick carries the remaining seconds in arg1.
                Message message = new Message();
                message.what = WHAT_CAPTCHA_TIMER_EXECUTE;
                message.arg1 = second;
                osHandler.sendMessage(message);
            }

            @Override
            public void onPause() {

            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close_imgBtn:
                finish();
                break;
                //发送验证码
            case R.id.login_send_captcha_txt:
                // Removes the spaces the formatter added before the emptiness and mobile-format
                // checks.
                phone = phoneEditText.getText().toString().replace(" ", "").trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.phone_hint);
                } else if (!StringUtil.isMobile(phone)) {
                    showToast(R.string.phone_error);
                } else {
                    //获取token
                    getToken();
                }
                break;

            case R.id.login_btn:
                // Same phone clean-up as the captcha branch; the captcha only needs to be
                // non-empty.
                phone = phoneEditText.getText().toString().replace(" ", "").trim();
                captcha = captchaEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.phone_hint);
                } else if (!StringUtil.isMobile(phone)) {
                    showToast(R.string.phone_error);
                } else if (TextUtils.isEmpty(captcha)) {
                    showToast(R.string.captcha_hint);
                } else {//登录
                    login();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so this exit transition pairs with the one set in onCreate.
        overridePendingTransition(R.anim.page_normal,R.anim.page_up_down);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the timer manager its destroy call when the screen ends; the null check covers a
        // destroy before onCreate assigned it.
        if (timerManager != null) {//销毁
            timerManager.destroy();
        }
    }

    /**
     * 获取Token
     */
    private void getToken() {
        // This loading dialog stays up across both the token and the captcha request; it is
        // dismissed on token failure or in getCaptcha's callbacks.
        showLoadingDialog();
        API.getInstance().getToken(phone, 0, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String response) {
                Token token = JSON.parseObject(response, Token.class);
                // An unparsable body counts as a data error, and the captcha request is not sent.
                if (token == null) {
                    dismissLoadingDialog();
                    showToast(R.string.data_error);
                } else {
                    //获取验证码
                    getCaptcha(token.getToken());
                }
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 获取验证码
     * @param token
     */
    private void getCaptcha(String token) {
        API.getInstance().getCaptcha(phone, token, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String response) {
                dismissLoadingDialog();
                if (timerManager != null) {
                    // The countdown starts only after the captcha request succeeds; on failure the
                    // send label stays enabled for another try.
                    timerManager.start();//启动
                }
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        showLoadingDialog();
        API.getInstance().login(phone, captcha, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String response) {
                dismissLoadingDialog();
                AccessToken accessToken = JSON.parseObject(response, AccessToken.class);
                // A missing or empty access_token counts as a failed login even though the HTTP
                // call succeeded.
                if (accessToken == null || TextUtils.isEmpty(accessToken.getAccess_token())) {
                    showToast(R.string.login_failed);
                } else {
                    showToast(R.string.login_successful);

                    //保存accessToken
                    app.setAccessToken(accessToken.getAccess_token());

                    //关闭登录界面
                    finish();
                }
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }
}
