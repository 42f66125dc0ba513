/*
 * Drives the corporate manager login screen: it fills the labels from the CMS text source, checks
 * what the user typed, encrypts the password and sends a manager login request. A press of the
 * login button runs the inner listener, which validates identity number, country code and phone,
 * captcha and password in that order, each step adding to one error flag and one
 * LoginRequestModel. The request is sent only when no step failed. Captcha state lives in
 * captchaOutput, which is set from outside and shown by initialForCaptcha. The forgot-password
 * link first renews the session and keys when the last refresh is old, then opens an in-app web
 * page.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gt.common.constant.DialogType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.AuthState;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.DisplayUtils;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.LoginUtils;
import com.gt.common.utility.PhoneNumberTextWatcher;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.LoginRouteUtility;
import com.gt.service.service.KeyService;
import com.gt.service.service.LoginService;
import com.gt.service.service.SessionService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.CaptchaOutput;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.LoginRequestModel;
import com.gt.service.servicemodel.LoginResponseModel;
import com.gt.service.servicemodel.SessionOutput;
import com.gt.service.utility.LanguageManager;
import com.gt.service.utility.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CorporateLoginFragment extends Fragment {

  /**
   * Inflated once and kept across onCreateView calls, so a returning fragment reuses the same
   * widget tree.
   */
  private View view;
  private TextView corporateLoginCountryCodeEditTxt;

  private EditText corporateLoginMobilePhoneEditTxt;

  private EditText corporateLoginPasswordEditTxt;

  private TextView tcknError;

  private TextView phoneError;

  private TextView passError;

  private TextView generalError;

  private EditText captchaInput;

  private ImageView captchaImage;

  private TextView captchaError;

  private LinearLayout captchaLayout;

  /**
   * The captcha that is waiting for an answer; null means no captcha is required, and the login
   * button listener sets it back to null before each request it sends.
   */
  private CaptchaOutput captchaOutput;

  private TextView tcknWarningText;

  private TextView countryCodeWarningText;

  private EditText corporateLoginTcknEditTxt;

  /**
   * Matches only the exact strings "90", "090" and "0090", so "+90" or "900" count as other
   * countries and get no phone mask.
   */
  private boolean isTRCountryCode(String countryCode) {
    return countryCode.equals("90") || countryCode.equals("090") || countryCode.equals("0090");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Widgets are looked up again on every call even when the view is reused, so the fields always
    // point at the current tree.
    if (view == null) {
      view = inflater.inflate(R.layout.corporate_login_fragment, container, false);
    }
    GAManager.getInstance().logPageView("corporate-login");
    TextView welcomeText = this.view.findViewById(R.id.welcomeText);
    TextView guideText = this.view.findViewById(R.id.guideText);
    generalError = this.view.findViewById(R.id.generalError);
    corporateLoginTcknEditTxt = this.view.findViewById(R.id.corporateLoginTcknEditTxt);
    corporateLoginMobilePhoneEditTxt = this.view.findViewById(R.id.corporateLoginMobilePhoneEditTxt);
    corporateLoginPasswordEditTxt = this.view.findViewById(R.id.corporateLoginPasswordEditTxt);
    corporateLoginCountryCodeEditTxt = this.view.findViewById(R.id.corporateLoginCountryCodeEditTxt);
    Button corporateLoginBtn = this.view.findViewById(R.id.corporateLoginBtn);
    tcknWarningText = this.view.findViewById(R.id.tcknWarningText);
    countryCodeWarningText = this.view.findViewById(R.id.countryCodeWarningText);
    corporateLoginBtn.setOnClickListener(new CorporateLoginBtnListener());
    tcknError = this.view.findViewById(R.id.tcknError);
    phoneError = this.view.findViewById(R.id.phoneError);
    passError = this.view.findViewById(R.id.passError);
    TextView forgotPassRedirect = this.view.findViewById(R.id.forgotPassRedirect);
    captchaImage = this.view.findViewById(R.id.capthaImage);
    captchaLayout = this.view.findViewById(R.id.captchaLayout);
    captchaInput = this.view.findViewById(R.id.captchaInput);
    captchaError = this.view.findViewById(R.id.captchaError);
    LinearLayout captchaRenew = this.view.findViewById(R.id.captchaRenew);
    TextView captchaLabel = this.view.findViewById(R.id.captchaLabel);
    // Hidden here and shown again just below by initialForCaptcha if a captcha was stored before
    // the view was built.
    captchaLayout.setVisibility(View.GONE);
    welcomeText.setText(LanguageManager.getInstance().getCMSLabelText("login", "welcome-text"));
    guideText.setText(LanguageManager.getInstance().getCMSLabelText("login", "corporate-guide-info"));
    corporateLoginTcknEditTxt.setHint(LanguageManager.getInstance().getCMSLabelText("login", "corporate-tckn-placeholder"));
    corporateLoginPasswordEditTxt.setHint(LanguageManager.getInstance().getCMSLabelText("login", "passwrd"));
    // Turning off long click takes away the copy and paste menu on the password field.
    corporateLoginPasswordEditTxt.setLongClickable(false);
    corporateLoginBtn.setText(LanguageManager.getInstance().getCMSLabelText("login", "login-btn"));
    tcknWarningText.setText(LanguageManager.getInstance().getCMSLabelText("login", "corporate-tckn-info"));
    countryCodeWarningText.setText(LanguageManager.getInstance().getCMSLabelText("login", "corporate-country-code-info"));
    tcknError.setText(LanguageManager.getInstance().getCMSMessageText("login", "tckn-vkn-error"));
    phoneError.setText(LanguageManager.getInstance().getCMSMessageText("login", "phone-error"));
    passError.setText(LanguageManager.getInstance().getCMSMessageText("login", "pass-error"));
    generalError.setText(LanguageManager.getInstance().getCMSMessageText("login", "login-error"));
    forgotPassRedirect.setText(LanguageManager.getInstance().getCMSLabelText("login", "forgot-pass"));
    captchaLabel.setText(LanguageManager.getInstance().getCMSLabelText("login", "captcha-code"));
    captchaInput.setHint(LanguageManager.getInstance().getCMSLabelText("login", "captcha-code"));
    captchaError.setText(LanguageManager.getInstance().getCMSMessageText("login", "captcha-error"));

    corporateLoginTcknEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus)
          tcknWarningText.setVisibility(View.VISIBLE);
        else
          tcknWarningText.setVisibility(View.GONE);
      }
    });

    // One watcher object is built here and handed to setInitialValues both here and from the
    // country code focus listener.
    TextWatcher phoneTextWatchter = new PhoneNumberTextWatcher(new WeakReference<EditText>(corporateLoginMobilePhoneEditTxt));

    // If country code is 90, set mask
    if (isTRCountryCode(corporateLoginCountryCodeEditTxt.getText().toString())) {
      PhoneNumberTextWatcher.setInitialValues(corporateLoginMobilePhoneEditTxt, phoneTextWatchter);
    }

    corporateLoginCountryCodeEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // Getting focus clears the phone number, so a number typed for one country's format is not
        // carried over to another.
        if (hasFocus)
        {
          countryCodeWarningText.setVisibility(View.VISIBLE);
          corporateLoginMobilePhoneEditTxt.setText("");
        }
        else
        {
          countryCodeWarningText.setVisibility(View.GONE);
          // Show phone mask if country code is 90 (TR)
          if (isTRCountryCode(corporateLoginCountryCodeEditTxt.getText().toString())) {
            corporateLoginMobilePhoneEditTxt.setHint("(___) ___ __ __");
            PhoneNumberTextWatcher.setInitialValues(corporateLoginMobilePhoneEditTxt, phoneTextWatchter);
          }
          else {
            // For a non-TR code the phone field's focus listener is removed and the field is
            // emptied, and a dotted hint replaces the TR mask.
            corporateLoginMobilePhoneEditTxt.setOnFocusChangeListener(null);
            corporateLoginMobilePhoneEditTxt.setText("");
            corporateLoginMobilePhoneEditTxt.setHint("...............");
          }
        }
      }
    });

    forgotPassRedirect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // 1800000 ms is 30 minutes. If the stored refresh time is at least that old, a new session
        // and keys are fetched before the page opens. Otherwise the page opens at once.
        Long nowAsLong = Calendar.getInstance().getTime().getTime();
        long lastRefreshTime = AppPref.getInstance().getSessionRefreshTime(getActivity().getApplicationContext());
        if ((nowAsLong - lastRefreshTime) >= 1800000) {
          getNewSessionAndOpenPassForgotPage();
        } else {
          openPassForgotPage();
        }
      }
    });

    initialForCaptcha();

    captchaRenew.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Asks for a fresh captcha under the manager login captcha state; this handler does not
        // update the image itself.
        LoginRouteUtility.getCaptcha(AuthState.MGR_LOGIN_CAPTCHA);
      }
    });
    return view;
  }

  /**
   * Does nothing unless captchaOutput is set, so setCaptchaOutput must come before this call for
   * the captcha to appear. The Base64 image text is decoded into a bitmap and shown together with
   * the general error line.
   */
  public void initialForCaptcha() {
    if (captchaOutput != null) {
      byte[] decodedString = Base64.decode(captchaOutput.getImage().getBytes(), Base64.NO_WRAP);
      Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
      captchaImage.setImageBitmap(decodedByte);
      int screenWidth = DisplayUtils.getScreenWidthAndHeight(ActivityUtils.getBaseActivity())[0];
      // The image is screen width minus 90 dp wide and 50 dp high; for example, if dpToPixel(90)
      // gives 270 px on a 1080 px wide screen, it is 810 px wide.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth - DisplayUtils.dpToPixel(90), DisplayUtils.dpToPixel(50));
      captchaImage.setLayoutParams(layoutParams);
      captchaLayout.setVisibility(View.VISIBLE);
      generalError.setVisibility(View.VISIBLE);
    }
  }

  public TextView getGeneralError() {
    return generalError;
  }

  public void setGeneralError(TextView generalError) {
    this.generalError = generalError;
  }

  public CaptchaOutput getCaptchaOutput() {
    return captchaOutput;
  }

  /**
   * Stores the captcha but does not touch the screen; initialForCaptcha or a new onCreateView has
   * to run to show it.
   */
  public void setCaptchaOutput(CaptchaOutput captchaOutput) {
    this.captchaOutput = captchaOutput;
  }

  private void openPassForgotPage() {
    InAppWebFragment inAppWebFragment = new InAppWebFragment();
    String forgotPass = "/login/forgot-entry";
    String baseUrl = ActivityUtils.getBaseActivity().getResources().getString(R.string.baseUrl) + forgotPass;
    inAppWebFragment.setUrl(baseUrl);
    // The page is put in as the only shown cell, so the click at position 0 below refers to it.
    List<Cell> level2Cells = new ArrayList<>();
    level2Cells.add(new Cell("forgot-pass-page", null, null, null, inAppWebFragment));
    AppContext.getInstance().setShowedCells(level2Cells);
    CellOnItemClickListener cellOnItemClickListener = new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2);
    // Fires the level 2 cell click with null views and zero ids, using only the position to choose
    // the cell.
    cellOnItemClickListener.onItemClick(null, null, 0, 0);
  }

  private void getNewSessionAndOpenPassForgotPage() {
    SessionService.getSessionId(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<SessionOutput>() {
      @Override
      public void onSuccess(BaseServiceOutput<SessionOutput> response) {
        // A successful call with a null response opens nothing. After a non-null one, the keys are
        // fetched, and the page opens whether the key call succeeds or fails.
        if (response != null) {
          KeyService.getKeys(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<SessionOutput>() {
            @Override
            public void onSuccess(BaseServiceOutput<SessionOutput> response) {
              openPassForgotPage();
            }

            @Override
            public void onError(ServiceException ex) {
              openPassForgotPage();
              GFYLogger.error("Exception", ex.getMessage());
            }
          });
        }
      }

      @Override
      public void onError(ServiceException ex) {
        // A failed session call still opens the page, with the old session.
        openPassForgotPage();
        GFYLogger.error("Exception", ex.getMessage());
      }
    });

  }


  /**
   * Runs the validation chain and, if every step passed, the manager login call.
   */
  private class CorporateLoginBtnListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      GAManager.getInstance().log("Cover Page", "Interaction", "Contract Login Login",  null);
      LoginRequestModel loginRequestModel = new LoginRequestModel();
      generalError.setVisibility(View.GONE);
      // Validation
      boolean hasErrors = doTCKNOrPhoneHaveError(loginRequestModel);
      // Captcha check
      hasErrors = checkCaptcha(hasErrors, loginRequestModel);
      // Each check takes the flag so far and only ever sets it to true, so all failing fields show
      // their errors in one press (the phone check is the exception, skipped after a bad identity
      // number).
      hasErrors = checkPassword(hasErrors, loginRequestModel);
      if (!hasErrors) {
        // reset captcha
        setCaptchaOutput(null);
        captchaLayout.setVisibility(View.GONE);
        captchaInput.setText("");
        loginRequestModel.setManager(true);
        doLogin(view, loginRequestModel);
      }
    }

    /**
     * Counts '0' characters and returns true when every character is one. Examples: "000" gives
     * true, "090" gives false, and an empty string also gives true because both counts are 0.
     */
    private boolean isEqualsZero(String value) {
      int count = 0;
      boolean isEquals = false;
      for (int i = 0; i < value.length(); i++) {
        if (value.charAt(i) == '0') {
          count++;
        }
      }
      if (count == value.length()) {
        isEquals = true;
      }
      return isEquals;
    }

    /**
     * On a valid password this sets the identity number again and stores the encrypted password.
     * If encryption fails that value is null, and the flag still stays false.
     */
    private boolean checkPassword(boolean hasErros, LoginRequestModel loginRequestModel) {
      if(!LoginUtils.isPasswordValid(corporateLoginPasswordEditTxt.getText().toString())){
        passError.setVisibility(View.VISIBLE);
        corporateLoginPasswordEditTxt.setBackground(getResources().getDrawable(R.drawable.error_text_border));
        hasErros = true;
      }
      else {
        corporateLoginPasswordEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_corporate));
        passError.setVisibility(View.GONE);
        loginRequestModel.setIdentityNumber(corporateLoginTcknEditTxt.getText().toString());
        loginRequestModel.setManagerPassword(getEncryptedPass());
      }
      return hasErros;
    }

    /**
     * Both the nonce and the service public key come first from the in-memory AppContext, then
     * from the saved preferences, where the UTF-8 bytes are also cached back into AppContext. Each
     * is Base64 decoded before use.
     */
    private String getEncryptedPass() {
      String encryptedPass = null;
      try
      {
        byte[] keyByte = null;
        if (AppContext.getInstance().getNonceKey() != null)
          keyByte = AppContext.getInstance().getNonceKey();
        else if (AppPref.getInstance().getNonceKey(getActivity()) != null) {
          keyByte = AppPref.getInstance().getNonceKey(getActivity()).getBytes("UTF-8");
          AppContext.getInstance().setNonceKey(keyByte);
        }
        // If neither source had a key, keyByte is still null here. Decoding it throws, and the
        // catch below returns null.
        keyByte = Base64.decode(keyByte, Base64.NO_WRAP);
        String nonce = new String(keyByte);
        byte[] rsaPubKeyBytes = null;
        if (AppContext.getInstance().getServiceChannelPublicKey() != null) {
          rsaPubKeyBytes = AppContext.getInstance().getServiceChannelPublicKey();
        } else if (AppPref.getInstance().getServiceKey(getActivity()) != null) {
          rsaPubKeyBytes = AppPref.getInstance().getServiceKey(getActivity()).getBytes("UTF-8");
          AppContext.getInstance().setServiceChannelPublicKey(rsaPubKeyBytes);
        }
        rsaPubKeyBytes = Base64.decode(rsaPubKeyBytes, Base64.NO_WRAP);
        // The text encrypted with RSA is the password, "@@", then the nonce: password "abc" with
        // nonce "N" becomes "abc@@N".
        encryptedPass = RSAUtil.encrypt(corporateLoginPasswordEditTxt.getText().toString() + "@@" + nonce, rsaPubKeyBytes);
      } catch (Exception e) {
        // Errors are both reported to Crashlytics and written to the app log, and the method then
        // returns null.
        FirebaseCrashlytics.getInstance().recordException(new Exception("Login pass key encryption" + e.getMessage()));
        GFYLogger.error("login nonce key", e.getMessage());
      }
      return encryptedPass;
    }

    private boolean checkCaptcha(boolean hasErrors, LoginRequestModel loginRequestModel) {
      // This tests captchaInput's own visibility flag, not that of its hidden parent layout. In
      // practice a non-null captchaOutput decides whether an answer is needed.
      if (captchaInput.getVisibility() == View.VISIBLE) {
        if (captchaOutput != null) {
          // The answer must be exactly 5 characters; on success the captcha id and answer go into
          // the request.
          if (captchaInput.getText().length() != 5) {
            captchaInput.setBackground(getResources().getDrawable(R.drawable.error_text_border));
            captchaError.setVisibility(View.VISIBLE);
            hasErrors = true;
          } else {
            captchaInput.setBackground(getResources().getDrawable(R.drawable.edittext_style_corporate));
            loginRequestModel.setCaptchaId(captchaOutput.getId());
            loginRequestModel.setCaptchaAnswer(captchaInput.getText().toString());
          }
        }
      }
      return hasErrors;
    }

    private boolean doTCKNOrPhoneHaveError(LoginRequestModel loginRequestModel) {
      boolean tcknOrPhoneHaveError;
      // Phone is only validated when the identity/tax number is valid
      tcknOrPhoneHaveError = checkIdentityOrTaxNumber(loginRequestModel) || checkPhoneNumber(loginRequestModel);
      return tcknOrPhoneHaveError;
    }

    /**
     * Starts as true, so only the branch that goes on to the full phone check can clear the error.
     */
    private boolean checkPhoneNumber(LoginRequestModel loginRequestModel) {
      boolean phoneNumHasErrors = true;
      String countryCode = corporateLoginCountryCodeEditTxt.getText().toString();
      // The country code must be 1 to 4 characters and not all zeros: "0" and "0000" fail, "44"
      // and "0090" pass, "12345" fails.
      if (countryCode.length() < 1 || countryCode.length() > 4 || isEqualsZero(countryCode)) {
        phoneError.setVisibility(View.VISIBLE);
        phoneError.setText(LanguageManager.getInstance().getCMSMessageText("login", "country-code-error"));
        corporateLoginCountryCodeEditTxt.setBackground(getResources().getDrawable(R.drawable.error_text_border));
        // Reset phone number background while the country code is in error state
        corporateLoginMobilePhoneEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_corporate));
      } else {
        phoneNumHasErrors = checkCountryCodeandPhoneNumber(loginRequestModel, countryCode);
      }
      return phoneNumHasErrors;
    }

    private boolean checkIdentityOrTaxNumber(LoginRequestModel loginRequestModel) {
      boolean tcknHasErrors = true;
      // The number passes if it is valid as either an identity number or a tax number.
      if (LoginUtils.checkIdentityNum(corporateLoginTcknEditTxt.getText().toString())
          || LoginUtils.checkTaxNumber(corporateLoginTcknEditTxt.getText().toString())) {
        tcknHasErrors = false;
      }
      if (tcknHasErrors) {
        tcknError.setVisibility(View.VISIBLE);
        corporateLoginTcknEditTxt.setBackground(getResources().getDrawable(R.drawable.error_text_border));
      }
      else {
        corporateLoginTcknEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_corporate));
        tcknError.setVisibility(View.GONE);
        loginRequestModel.setIdentityNumber(corporateLoginTcknEditTxt.getText().toString());
      }
      return tcknHasErrors;
    }

    private boolean checkCountryCodeandPhoneNumber(LoginRequestModel loginRequestModel, String countryCode) {
      boolean phoneNumHasErrors = true;
      corporateLoginCountryCodeEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_corporate));
      phoneError.setVisibility(View.GONE);
      // The country code goes into the request before the phone is checked, so a failed phone
      // check still leaves it in the model.
      loginRequestModel.setCountryCode(countryCode);
      // For TR countries format
      if (isTRCountryCode(countryCode)) {
        // The TR mask "(___) ___ __ __" is 15 characters long: 10 digits plus parentheses and
        // spaces. Anything shorter counts as incomplete.
        if(corporateLoginMobilePhoneEditTxt.getText().length() != 15) {
          phoneError.setVisibility(View.VISIBLE);
          phoneError.setText(LanguageManager.getInstance().getCMSMessageText("login", "phone-error"));
          corporateLoginMobilePhoneEditTxt.setBackground(getResources().getDrawable(R.drawable.error_text_border));
          return phoneNumHasErrors;
        }
        else {
          corporateLoginMobilePhoneEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_corporate));
          phoneError.setVisibility(View.GONE);
          String phone = corporateLoginMobilePhoneEditTxt.getText().toString();
          // The formatting is stripped away so only digits are sent: "(555) 123 45 67" becomes
          // "5551234567".
          phone = phone.replaceAll("\\(", "");
          phone = phone.replaceAll("\\)", "");
          phone = phone.replaceAll(" ", "");
          loginRequestModel.setCellPhone(phone);
        }
      }
      else {
        // Other countries accept 1 to 15 characters as typed, not all zeros, and the number is
        // stored without changes.
        if(isEqualsZero(corporateLoginMobilePhoneEditTxt.getText().toString()) || corporateLoginMobilePhoneEditTxt.getText().length() < 1 ||
            corporateLoginMobilePhoneEditTxt.getText().length() > 15) {
          phoneError.setVisibility(View.VISIBLE);
          phoneError.setText(LanguageManager.getInstance().getCMSMessageText("login", "phone-error"));
          corporateLoginMobilePhoneEditTxt.setBackground(getResources().getDrawable(R.drawable.error_text_border));
          return phoneNumHasErrors;
        }
        else {
          corporateLoginMobilePhoneEditTxt.setBackground(getResources().getDrawable(R.drawable.edittext_style_corporate));
          phoneError.setVisibility(View.GONE);
          loginRequestModel.setCellPhone(corporateLoginMobilePhoneEditTxt.getText().toString());
        }
      }
      return false;
    }

    private void doLogin(View view, LoginRequestModel loginRequestModel) {
      LoginService.doLoginOperation(view.getContext(), new ServiceCompletionHandler<LoginResponseModel>() {
        @Override
        public void onSuccess(BaseServiceOutput<LoginResponseModel> output) {
          // A null output or a null response shows the general login error. Only a present
          // response is passed on to routing.
          if (output != null && output.getResponse() != null
                  ) {
            LoginRouteUtility.route(output.getResponse());
          }else {
            generalError.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onError(ServiceException ex) {
          // Service failures show a modal error dialog rather than the inline error label.
          GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
        }
      }, loginRequestModel, LoginUtils.VERIFY_MANAGER);
    }
  }

}
