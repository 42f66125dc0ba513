/*
 * Runs the one-time-code step of login: it shows the phone number held in the
 * `LoginResponseModel`, fills labels from `LanguageManager`, and starts a 120-second countdown.
 * Callers set the model and login type through the setters before the view is first created,
 * because `onCreateView` reads both. When the countdown ends, code entry and the login button are
 * disabled and the resend link becomes active; a successful resend calls `startTimer` again, which
 * undoes each of those changes. The login button RSA-encrypts the typed code joined with the
 * decoded nonce and sends it through `LoginService`. Only a response whose auth state fits the
 * login type is routed onward; any other result shows the error line.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.common.constant.DialogType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.AuthState;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.LoginUtils;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.LoginRouteUtility;
import com.gt.service.service.LoginService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.GeneralLoginOutput;
import com.gt.service.servicemodel.LoginRequestModel;
import com.gt.service.servicemodel.LoginResponseModel;
import com.gt.service.servicemodel.UserProfile;
import com.gt.service.utility.LanguageManager;
import com.gt.service.utility.RSAUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class OtpFragment extends Fragment {

    private static final String TAG = "OtpFragment";

    /**
     * Built once in `initTimer` and restarted by `startTimer`; it is cancelled only after a login
     * response that is accepted.
     */
    private CountDownTimer timer;
    private TextView counterDownText;
    private TextView passField;
    private TextView sendAgain;
    private Button loginBtn;
    private ImageView counterDownImg;
    private TextView generalError;
    private View view;



    /**
     * Supplies the profile shown on screen and the phone number used on resend; `onCreateView`
     * replaces a null value with an empty instance.
     */
    private LoginResponseModel model;
    /**
     * Compared with `LoginUtils.VERIFY_DRIVER_OTP` and `VERIFY_MANAGER_OTP`; any value other than
     * the driver one gets the corporate colour and page name.
     */
    private int loginType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflated view is kept, so later calls return it as is, without rebinding labels or
        // restarting the timer.
        if (view == null) {

            view = inflater.inflate(R.layout.otp_fragment,
                    container, false);

            TextView welcomeText = (TextView) view.findViewById(R.id.welcomeText);
            TextView phoneText = (TextView) view.findViewById(R.id.phoneText);
            TextView phoneField = (TextView) view.findViewById(R.id.phoneField);
            counterDownText = (TextView) view.findViewById(R.id.counterDownText);

            if (model == null) {
                model = new LoginResponseModel();
            }
            if (model.getUserProfile() != null) {

                UserProfile profile = model.getUserProfile();
                String countryCode = profile.getCountryCode();
                // A null or empty country code falls back to "90", so a profile with no code and
                // number N is shown as "90 N".
                if (countryCode == null || countryCode.isEmpty()) {
                    countryCode = "90";
                }
                phoneField.setText(countryCode + " " + profile.getPhoneNumber());

            }

            passField = (TextView) view.findViewById(R.id.passField);
            TextView passText = (TextView) view.findViewById(R.id.passText);
            sendAgain = (TextView) view.findViewById(R.id.sendAgain);
            loginBtn = (Button) view.findViewById(R.id.loginBtn);
            generalError = (TextView) view.findViewById(R.id.generalError);
            loginBtn.setOnClickListener(new LoginBtnListener());
            // Stays hidden until a login response is rejected.
            generalError.setVisibility(View.GONE);

            counterDownImg = (ImageView) view.findViewById(R.id.counterDownImg);

            generalError.setText(LanguageManager.getInstance().getCMSMessageText("login", "otp-error"));

            welcomeText.setText(LanguageManager.getInstance().getCMSLabelText("login", "welcome-text"));
            loginBtn.setText(LanguageManager.getInstance().getCMSLabelText("login", "login-btn"));

            // The driver type colours the welcome text and logs "sms-personal"; every other type
            // logs "sms-corporate".
            if (loginType == LoginUtils.VERIFY_DRIVER_OTP) {

                welcomeText.setTextColor(ActivityUtils.getBaseActivity().getResources().getColor(R.color.colorPersonalTab));
                GAManager.getInstance().logPageView("sms-personal");

            } else {

                GAManager.getInstance().logPageView("sms-corporate");

            }

            passText.setText(LanguageManager.getInstance().getCMSLabelText("login", "otp-password-text"));
            phoneText.setText(LanguageManager.getInstance().getCMSLabelText("login", "phone-text"));
            sendAgain.setText(LanguageManager.getInstance().getCMSLabelText("login", "send-sms-again"));

            // `initTimer` must run first, since `startTimer` calls `start` on the timer field it
            // creates.
            initTimer();
            startTimer();

        }
        return view;

    }

    /**
     * Initial timer
     */
    private void initTimer() {

        // Both labels are read once here, so each tick only concatenates strings.
        final String timesUpStr = LanguageManager.getInstance().getCMSLabelText("login", "times-up");
        final String secondsAbbr = LanguageManager.getInstance().getCMSLabelText("login", "seconds-abbr");

        // Counts 120000 ms in 1000 ms ticks; `onTick` shows whole seconds by integer division,
        // e.g. 119400 ms left shows "119" followed by the seconds label.
        this.timer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                counterDownText.setText((millisUntilFinished / 1000) + " " + secondsAbbr);
            }

            // Switches the screen to the expired state: field and button disabled, image hidden,
            // resend clickable and underlined, countdown text 12sp with weight 3; `startTimer`
            // reverses each of these.
            public void onFinish() {

                counterDownText.setText(timesUpStr);
                passField.setEnabled(false);
                counterDownImg.setVisibility(View.GONE);

                // Resend is clickable only while expired, because `startTimer` sets this listener
                // back to null.
                sendAgain.setOnClickListener(new SendSmsListener());
                sendAgain.setPaintFlags(sendAgain.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                loginBtn.setEnabled(false);
                loginBtn.setBackgroundColor(ActivityUtils.getBaseActivity().getResources().getColor(R.color.passiveColor));
                counterDownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) counterDownText.getLayoutParams();
                params.weight = 3f;
                counterDownText.setLayoutParams(params);

                // The resend link takes the personal tab colour for drivers and the corporate tab
                // colour otherwise.
                if (loginType == LoginUtils.VERIFY_DRIVER_OTP) {
                    sendAgain.setTextColor(ActivityUtils.getBaseActivity().getResources().getColor(R.color.colorPersonalTab));
                } else {
                    sendAgain.setTextColor(ActivityUtils.getBaseActivity().getResources().getColor(R.color.colorCorporateTab));
                }
            }
        };
    }

    /**
     * Start timer and revert timer views
     */
    public void startTimer() {

        // Restores everything `onFinish` changed, so it serves both for the first start and for
        // restarts after a resend.
        passField.setBackground(ActivityUtils.getBaseActivity().getResources().getDrawable(R.drawable.edit_text_border));
        passField.setEnabled(true);
        counterDownImg.setVisibility(View.VISIBLE);
        sendAgain.setOnClickListener(null);
        sendAgain.setTextColor(ActivityUtils.getBaseActivity().getResources().getColor(R.color.blurColor));
        // Clearing to 0 removes every paint flag on the link, not only the underline added in
        // `onFinish`.
        sendAgain.setPaintFlags(0);
        counterDownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) counterDownText.getLayoutParams();
        // Weight 2 here against 3 in `onFinish`, which gives the countdown text less room while
        // time is running.
        params.weight = 2f;
        counterDownText.setLayoutParams(params);
        loginBtn.setEnabled(true);
        loginBtn.setBackground(ActivityUtils.getBaseActivity().getResources().getDrawable(R.drawable.dark_blue_button_style));
        this.timer.start();
    }

    /**
     * Requests a new code for the model's phone number; a success restarts the countdown, and a
     * service error opens the general error dialog.
     */
    public class SendSmsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            generalError.setVisibility(View.GONE);
            ServiceCompletionHandler<GeneralLoginOutput> serviceCompletionHandler = new ServiceCompletionHandler<GeneralLoginOutput>() {
                @Override
                public void onSuccess(BaseServiceOutput<GeneralLoginOutput> output) {

                    startTimer();
                }

                @Override
                public void onError(ServiceException exception) {

                    GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            };

            UserProfile profile = model.getUserProfile();
            LoginRequestModel requestModel = new LoginRequestModel();

            // Without a profile, the request is sent with no cell phone set.
            if (profile != null) {
                requestModel.setCellPhone(profile.getPhoneNumber());
            }
            // Uses the fragment's cached view for the context and passes the same login type used
            // by the login request.
            LoginService.sendOtp(OtpFragment.this.view.getContext(), serviceCompletionHandler, requestModel, loginType);
        }
    }

    /**
     * Sends the encrypted code and accepts the answer only when its auth state fits `loginType`.
     */
    private class LoginBtnListener implements View.OnClickListener {

        private ServiceCompletionHandler<LoginResponseModel> getServiceCompletionHandler() {

            return new ServiceCompletionHandler<LoginResponseModel>() {

                @Override
                public void onSuccess(BaseServiceOutput<LoginResponseModel> output) {

                    // Accepted only with a non-null response and a matching state: driver needs
                    // `DRI_LOGGED_IN` or `DRI_INFO_PERMIT`, manager needs `MGR_LOGGED_IN` or
                    // `MGR_INFO_PERMIT`; any other pairing, including a login type that is
                    // neither, shows the error line and leaves the timer running.
                    if (output != null && output.getResponse() != null &&
                            ((loginType == LoginUtils.VERIFY_DRIVER_OTP && (output.getResponse().getAuthState() == AuthState.DRI_LOGGED_IN ||
                                    output.getResponse().getAuthState() == AuthState.DRI_INFO_PERMIT))
                                    || (loginType == LoginUtils.VERIFY_MANAGER_OTP && (output.getResponse().getAuthState() == AuthState.MGR_LOGGED_IN
                                    || output.getResponse().getAuthState() == AuthState.MGR_INFO_PERMIT)))) {

                        generalError.setVisibility(View.GONE);
                        // Cancelling before routing keeps `onFinish` from changing these views
                        // after the user has moved on.
                        timer.cancel();
                        LoginRouteUtility.route(output.getResponse());

                    } else {

                        generalError.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(ServiceException exception) {

                    GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            };
        }

        @Override
        public void onClick(View v) {

            // This local request object is separate from the fragment's `model` field, which keeps
            // the profile.
            LoginRequestModel model = new LoginRequestModel();
            // The nonce key from `AppContext` is Base64-decoded and turned into text with the
            // platform default charset.
            byte[] decoded = Base64.decode(AppContext.getInstance().getNonceKey(), Base64.NO_WRAP);

            String headerValue = new String(decoded);
            String encryptedOtp = null;

            try {
                // The plaintext is the typed code, "@@" and the nonce text; for example code
                // "123456" and nonce "abc" give "123456@@abc", encrypted with the decoded service
                // channel public key. If encryption throws, the exception is logged and the otp
                // stays null.
                encryptedOtp = RSAUtil.encrypt(passField.getText().toString() + "@@" + headerValue,
                        Base64.decode(AppContext.getInstance().getServiceChannelPublicKey(), Base64.NO_WRAP));
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException |
                    BadPaddingException | InvalidKeySpecException exception) {
                GFYLogger.error(TAG, exception.getMessage(), exception);
            }

            model.setOtp(encryptedOtp);

            if (loginType == LoginUtils.VERIFY_DRIVER_OTP) {
                GAManager.getInstance().log("Cover Page", "Interaction", "Driver Login SMS", null);
            } else {
                GAManager.getInstance().log("Cover Page", "Interaction", "Contract Login SMS", null);
            }

            // The handler is built fresh on each click through `getServiceCompletionHandler`.
            LoginService.doLoginOperation(v.getContext(), getServiceCompletionHandler(), model, loginType);
        }
    }

    public LoginResponseModel getModel() {
        return model;
    }

    /**
     * Must be set before the view is first created for the phone number to appear; later values
     * only affect resend requests.
     */
    public void setModel(LoginResponseModel model) {
        this.model = model;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Read at view creation, on timer finish, on login and on resend.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
