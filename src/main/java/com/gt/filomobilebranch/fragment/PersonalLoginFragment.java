/*
 * Runs the driver login form: it checks the identity number and plate, and the captcha when one is
 * set, then sends the request through `LoginService` with `VERIFY_DRIVER`. The captcha block is
 * hidden by default. `initialForCaptcha` shows it once a `CaptchaOutput` has been supplied through
 * `setCaptchaOutput`, and the renew control asks `LoginRouteUtility` for a new driver captcha.
 * Each failed check marks its own field and message. The request goes out only when every check
 * passes; the captcha is cleared first, and any non-null response is handed to
 * `LoginRouteUtility.route`.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.common.constant.DialogType;
import com.gt.common.constant.ValidationResultType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.AuthState;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.DisplayUtils;
import com.gt.common.utility.LicencePlateTextWatcher;
import com.gt.common.utility.LoginUtils;
import com.gt.common.validator.BaseValidator;
import com.gt.common.validator.PlateValidator;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.LoginRouteUtility;
import com.gt.service.service.LoginService;
import com.gt.service.servicemodel.CaptchaOutput;
import com.gt.service.servicemodel.LoginRequestModel;
import com.gt.service.servicemodel.LoginResponseModel;
import com.gt.service.utility.LanguageManager;

import java.lang.ref.WeakReference;

/**
 * Driver login page
 */
@SuppressWarnings("FieldCanBeLocal")
public class PersonalLoginFragment extends Fragment {

    /**
     * Inflated once and reused; unlike the one-time-code screen, the label, listener and captcha
     * setup below run again on every `onCreateView`.
     */
    private View view;

    private EditText licenceEditTxt;
    private EditText userLoginTcknEditTxt;
    private TextView tcknError;
    private TextView licenceError;
    private TextView generalError;
    private ImageView captchaImage;
    private LinearLayout captchaLayout;
    private EditText captchaInput;
    private TextView captchaError;
    /**
     * Non-null means a captcha must be answered; it is set from outside and cleared when a form
     * passes validation.
     */
    private CaptchaOutput captchaOutput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) view = inflater.inflate(R.layout.personal_login_fragment,
                container, false);

        // Logged on every `onCreateView` call, including when the view is reused.
        GAManager.getInstance().logPageView("personal-login");

        TextView welcomeText = (TextView) view.findViewById(R.id.welcomeText);
        TextView guideText = (TextView) view.findViewById(R.id.guideText);
        generalError = (TextView) view.findViewById(R.id.generalError);
        userLoginTcknEditTxt = (EditText) view.findViewById(R.id.userLoginTcknEditTxt);
        licenceEditTxt = (EditText) view.findViewById(R.id.licenceEditTxt);
        Button btn = (Button) view.findViewById(R.id.userLoginBtn);
        btn.setOnClickListener(new UserLoginBtnListener());
        tcknError = (TextView) view.findViewById(R.id.tcknError);
        licenceError = (TextView) view.findViewById(R.id.licenceError);
        captchaImage = (ImageView) view.findViewById(R.id.capthaImage);
        captchaLayout = (LinearLayout) view.findViewById(R.id.captchaLayout);
        captchaInput = (EditText) view.findViewById(R.id.captchaInput);
        captchaError = (TextView) view.findViewById(R.id.captchaError);
        LinearLayout captchaRenew = (LinearLayout) view.findViewById(R.id.captchaRenew);
        TextView captchaLabel = (TextView) view.findViewById(R.id.captchaLabel);

        // Hidden first, so the block is shown only if `initialForCaptcha` finds a captcha to
        // display.
        captchaLayout.setVisibility(View.GONE);

        welcomeText.setText(LanguageManager.getInstance().getCMSLabelText("login", "welcome-text"));
        guideText.setText(LanguageManager.getInstance().getCMSLabelText("login", "personal-guide-info"));
        btn.setText(LanguageManager.getInstance().getCMSLabelText("login", "login-btn"));
        userLoginTcknEditTxt.setHint(LanguageManager.getInstance().getCMSLabelText("login", "personal-tckn-placeholder"));
        licenceEditTxt.setHint(LanguageManager.getInstance().getCMSLabelText("login", "plate"));
        generalError.setText(LanguageManager.getInstance().getCMSMessageText("login", "login-error"));
        captchaLabel.setText(LanguageManager.getInstance().getCMSLabelText("login", "captcha-code"));
        captchaInput.setHint(LanguageManager.getInstance().getCMSLabelText("login", "captcha-code"));
        captchaError.setText(LanguageManager.getInstance().getCMSMessageText("login", "captcha-error"));
        tcknError.setText(LanguageManager.getInstance().getCMSMessageText("login", "tckn-vkn-error"));
        licenceError.setText(LanguageManager.getInstance().getCMSMessageText("login", "plate-error"));
        btn.setText(LanguageManager.getInstance().getCMSLabelText("login", "login-btn"));

        licenceEditTxt.addTextChangedListener(new LicencePlateTextWatcher(new WeakReference<>(licenceEditTxt)));

        // Called after the lookups above because it writes to `captchaImage`, `captchaLayout` and
        // `generalError`.
        initialForCaptcha();

        captchaRenew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for a new captcha with the driver captcha state; this class does not
                // receive the result.
                LoginRouteUtility.getCaptcha(AuthState.DRI_LOGIN_CAPTCHA);
            }
        });

        return view;
    }

    public TextView getGeneralError() {
        return generalError;
    }

    public void setGeneralError(TextView generalError) {
        this.generalError = generalError;
    }

    /**
     * Decodes the Base64 image text into a bitmap and sizes it to the screen width minus
     * `dpToPixel(90)` wide and `dpToPixel(50)` high. It then shows the captcha block together with
     * the general error. When a captcha is set, it needs the views found in `onCreateView`.
     */
    public void initialForCaptcha() {

        if (captchaOutput != null) {

            byte[] decodedString = Base64.decode(captchaOutput.getImage().getBytes(), Base64.NO_WRAP);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            captchaImage.setImageBitmap(decodedByte);
            int[] widthHeight = DisplayUtils.getScreenWidthAndHeight(ActivityUtils.getBaseActivity());
            captchaImage.setLayoutParams(new LinearLayout.LayoutParams(widthHeight[0] - DisplayUtils.dpToPixel(90),
                    DisplayUtils.dpToPixel(50)));

            captchaLayout.setVisibility(View.VISIBLE);
            generalError.setVisibility(View.VISIBLE);
        }
    }


    public CaptchaOutput getCaptchaOutput() {
        return captchaOutput;
    }

    /**
     * A new value appears on screen only after `initialForCaptcha` runs, directly or through
     * `onCreateView`.
     */
    public void setCaptchaOutput(CaptchaOutput captchaOutput) {
        this.captchaOutput = captchaOutput;
    }

    private class UserLoginBtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            GAManager.getInstance().log("Cover Page", "Interaction", "Driver Login Login", null);

            // Clears the previous result's error before checking again.
            generalError.setVisibility(View.GONE);

            LoginRequestModel model = new LoginRequestModel();
            // All checks run even after one fails, so every invalid field is marked in a single
            // click; the model receives only the values that passed.
            boolean error = false;
            // A failure here marks the field with the error border and message; a valid number
            // restores the personal style and goes into the request.
            boolean tcknCheck = LoginUtils.checkIdentityNum(userLoginTcknEditTxt.getText().toString());

            if (!tcknCheck) {

                tcknError.setVisibility(View.VISIBLE);
                userLoginTcknEditTxt.setBackground(getResources().getDrawable(R.drawable.error_text_border));
                error = true;

            } else {

                userLoginTcknEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_personal));
                tcknError.setVisibility(View.GONE);
                model.setIdentityNumber(userLoginTcknEditTxt.getText().toString());
            }

            PlateValidator plateValidator = new PlateValidator();
            // Any result other than `ValidationResultType.VALID` counts as an error, and the plate
            // is added to the request only when valid.
            BaseValidator.ValidationResult plateResult = plateValidator.validate(licenceEditTxt.getText().toString());

            if (ValidationResultType.VALID != plateResult.getValidationResultType()) {

                licenceError.setVisibility(View.VISIBLE);
                licenceEditTxt.setBackground(getResources().getDrawable(R.drawable.error_text_border));
                error = true;

            } else {

                licenceEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_personal));
                licenceError.setVisibility(View.GONE);
                model.setPlate(licenceEditTxt.getText().toString());
            }

            // Checked only while the input is visible and a captcha is set; the answer must be
            // exactly 5 characters, so "ab12" fails and "ab123" passes, sending the captcha id
            // along with the answer.
            if (captchaInput.getVisibility() == View.VISIBLE && captchaOutput != null) {

                if (captchaInput.getText().length() != 5) {

                    captchaInput.setBackground(getResources().getDrawable(R.drawable.error_text_border));
                    captchaError.setVisibility(View.VISIBLE);
                    error = true;

                } else {

                    captchaInput.setBackground(getResources().getDrawable(R.drawable.edittext_style_personal));
                    model.setCaptchaId(captchaOutput.getId());
                    model.setCaptchaAnswer(captchaInput.getText().toString());

                }
            }

            // On success the captcha block is hidden, the answer emptied and the captcha dropped,
            // so the next attempt has no captcha unless a new one is set.
            if (!error) {

                captchaLayout.setVisibility(View.GONE);
                captchaInput.setText("");
                setCaptchaOutput(null);
                doLogin(v, model);
            }
        }
    }

    /**
     * Sends the request as a driver login; any non-null response is routed without the auth-state
     * check the one-time-code screen makes. A missing response shows the general error, and a
     * service error opens the error dialog.
     */
    private void doLogin(View v, LoginRequestModel model) {

        ServiceCompletionHandler<LoginResponseModel> serviceCompletionHandler = new ServiceCompletionHandler<LoginResponseModel>() {

            @Override
            public void onSuccess(BaseServiceOutput<LoginResponseModel> output) {


                if (output != null && output.getResponse() != null) {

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

        // Uses `VERIFY_DRIVER` here; the one-time-code step that may follow uses the separate
        // `VERIFY_DRIVER_OTP` type.
        LoginService.doLoginOperation(v.getContext(), serviceCompletionHandler, model, LoginUtils.VERIFY_DRIVER);
    }
}
