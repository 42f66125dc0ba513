/*
 * Builds a feedback form screen, with labels, the subject choices and the consent texts all taken
 * from CMS text through LanguageManager. Pressing the send button runs every field check in a
 * fixed order. Each check marks its own field and fills a fresh request model, and if none fails
 * the model goes to ReviewAndAdvicesService. The field listeners share inputModel, focusText and
 * the two consent flags. The service reply either shows a success dialog, whose OK button resets
 * the form, or places server-side field errors through errorFieldMappings, or shows a warning or
 * error dialog.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gt.common.constant.DialogType;
import com.gt.common.constant.HTTPConstants;
import com.gt.common.constant.ValidationResultType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.PhoneNumberTextWatcher;
import com.gt.common.validator.BaseValidator;
import com.gt.common.validator.EmailValidator;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.DetailPageClickListener;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.service.service.ReviewAndAdvicesService;
import com.gt.service.servicemodel.FormResponseModel;
import com.gt.service.servicemodel.ReviewAndAdvicesRequestModel;
import com.gt.service.servicemodel.ReviewAndAdvicesResponseModel;
import com.gt.service.utility.LanguageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestionsFragment extends Fragment
{
    /**
     * Root of the inflated layout; setDropdown reads its context for the spinner adapter, so it
     * must be assigned first.
     */
    private View                                         view;
    /**
     * Recreated on every send attempt; only the fields whose checks pass are copied into it.
     */
    private ReviewAndAdvicesRequestModel                 inputModel;

    private ScrollView                                   scrollElement;

    private EditText                                     nameText;
    private EditText                                     surnameText;
    private EditText                                     phoneText;
    private EditText                                     emailText;
    private EditText                                     companyTitleText;
    private EditText                                     messageText;

    private TextView                                     nameError;
    private TextView                                     surnameError;
    private TextView                                     phoneError;
    private TextView                                     emailError;
    private TextView                                     subjectError;
    private TextView                                     messageError;
    private TextView                                     kvkkError;

    private Spinner                                      subjectDropdown;

    private View                                         advertiseRadio;
    private View                                         kvkkRadio;

    /**
     * The first field in check order that failed on the current attempt, or null when every check
     * passed; the send listener moves focus to it.
     */
    private TextView                                     focusText;
    /**
     * Both consent flags start false and change only through their row click listeners or the
     * reset after a successful send.
     */
    private boolean                                      kvkkSelected;
    private boolean                                      advertiseSelected;

    /**
     * Keys are the input field names the server uses in its error list; each maps to the error
     * label shown under that field.
     */
    private Map<String, TextView>                        errorFieldMappings;

    /**
     * Runs parallel to the spinner entries by index: index 0 is the "-" placeholder, and each
     * later index holds the code of the subject shown at that position.
     */
    private List<String>                                 subjectOptionsValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.suggestions, container, false);

        TextView topInfo = view.findViewById(R.id.topInfo);
        TextView nameTitle = view.findViewById(R.id.name);
        TextView surnameTitle = view.findViewById(R.id.surname);
        TextView phoneTitle = view.findViewById(R.id.phone);
        TextView emailTitle = view.findViewById(R.id.email);
        TextView companyTitleTitle = view.findViewById(R.id.companyTitle);
        TextView subjectTitle = view.findViewById(R.id.subject);
        TextView messageTitle = view.findViewById(R.id.message);
        TextView kvkkTitle = view.findViewById(R.id.kvkk);
        TextView advertiseTitle = view.findViewById(R.id.advertise);

        scrollElement = view.findViewById(R.id.scrollElement);

        // Logged each time the view is created, so returning to this screen counts as another page
        // view.
        GAManager.getInstance().logPageView("reviewandadvices");

        nameText = view.findViewById(R.id.nameText);
        surnameText = view.findViewById(R.id.surnnameText);
        phoneText = view.findViewById(R.id.phoneText);
        emailText = view.findViewById(R.id.emailText);
        companyTitleText = view.findViewById(R.id.companyTitleText);
        messageText = view.findViewById(R.id.messageText);

        nameError = view.findViewById(R.id.nameError);
        surnameError = view.findViewById(R.id.surnameError);
        phoneError = view.findViewById(R.id.phoneError);
        emailError = view.findViewById(R.id.emailError);
        subjectError = view.findViewById(R.id.subjectError);
        messageError = view.findViewById(R.id.messageError);
        kvkkError = view.findViewById(R.id.kvkkError);

        Button submitButton = view.findViewById(R.id.sendButton);

        subjectDropdown = view.findViewById(R.id.subjectDropdown);

        LinearLayout kvkkLayout = view.findViewById(R.id.kvkkLayout);
        LinearLayout advertiseLayout = view.findViewById(R.id.advertiseLayout);

        kvkkRadio = view.findViewById(R.id.kvkkRadio);
        advertiseRadio = view.findViewById(R.id.advertiseRadio);

        topInfo.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "top-info"));
        nameTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "name"));
        surnameTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "surname"));
        phoneTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "phone"));
        emailTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "email"));
        companyTitleTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "company-title"));
        messageTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "message"));
        // The consent label is not set with plain text; setClickableSpan sets it and also turns
        // part of it into a tappable link.
        setClickableSpan(kvkkTitle);
        advertiseTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "advertise"));
        subjectTitle.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "subject"));
        submitButton.setText(LanguageManager.getInstance().getCMSLabelText("suggestion", "send-button"));

        // Runs after view and subjectDropdown are assigned, because the adapter needs the view's
        // context.
        setDropdown();

        kvkkLayout.setOnClickListener(KvkkOnClickListener());

        // The phone field is handed to the watcher only through a WeakReference.
        WeakReference<EditText> wrPhoneText = new WeakReference<>(phoneText);
        PhoneNumberTextWatcher phoneTextWatcher = new PhoneNumberTextWatcher(wrPhoneText);
        PhoneNumberTextWatcher.setInitialValues(phoneText, phoneTextWatcher);

        advertiseLayout.setOnClickListener(AdvertiseOnClickListener());
        // The subject and consent labels are passed in so that a failure in the spinner or the
        // consent row can focus a text label instead.
        submitButton.setOnClickListener(SubmitButtonListener(subjectTitle, kvkkTitle));

        // The map must exist before fillErrorFieldMappings puts entries into it.
        errorFieldMappings = new HashMap<>();
        fillErrorFieldMappings();

        return view;
    }

    /**
     * Returns the send handler, which checks every field and then either sends the request or
     * focuses the first field that failed.
     */
    private View.OnClickListener SubmitButtonListener(final TextView subjectTitle, final TextView kvkkTitle)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resetting both values here stops a focus target or an accepted value from an
                // earlier attempt from carrying into this one.
                focusText = null;
                inputModel = new ReviewAndAdvicesRequestModel();

                // The flag only ever goes from false to true: each check returns true if it or any
                // earlier check failed, and only sets focusText while the flag is still false. For
                // example, with a valid name, a phone of 8 characters and an empty email, the
                // phone and email errors both show, and focus goes to the phone field.
                boolean hasBreak = checkName(false);

                hasBreak = checkSurname(hasBreak);

                hasBreak = checkPhone(hasBreak);

                hasBreak = checkEmail(hasBreak);

                hasBreak = checkSubject(hasBreak, subjectTitle);

                hasBreak = checkMessage(hasBreak);

                hasBreak = checkKvkk(hasBreak, kvkkTitle);

                // Advertising consent is optional; when it is not selected the setter is not
                // called at all.
                if(advertiseSelected)
                    inputModel.setCommunicationChannelAllowed(true);

                // Company title is optional and has no check, so it is copied trimmed, even when
                // empty.
                inputModel.setCompanyTitle(companyTitleText.getText().toString().trim());

                // Sends only when no check failed; otherwise focus moves to the first failed
                // field, if one was recorded.
                if(!hasBreak)
                    createReviewAndAdvices(inputModel);
                else if(focusText != null)
                    focusText.requestFocus();
            }
        };
    }

    /**
     * Consent to personal data storage is required; without it msg10 is shown and the consent
     * label becomes the focus target.
     */
    private boolean checkKvkk(boolean hasBreak, TextView kvkkTitle)
    {
        if(!kvkkSelected)
        {
            kvkkError.setVisibility(View.VISIBLE);
            kvkkError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg10"));
            if(!hasBreak)
                focusText = kvkkTitle;
            hasBreak = true;
        }
        else
        {
            kvkkError.setVisibility(View.GONE);
            // The storage flag is set on the model only on this path, so a request is never built
            // with it unset when sending.
            inputModel.setPersonalDataStorageAllowed(true);
        }

        return hasBreak;
    }

    /**
     * Requires a non-empty message after trimming, so a message of only spaces or line breaks
     * fails with msg7.
     */
    private boolean checkMessage(boolean hasBreak)
    {
        if(messageText.getText().toString().trim().length() == 0)
        {
            messageError.setVisibility(View.VISIBLE);
            messageText.setBackground(getResources().getDrawable(R.drawable.error_text_border));
            messageError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg7"));
            if(!hasBreak)
                focusText = messageText;
            hasBreak = true;
        }
        else
        {
            messageText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
            messageError.setVisibility(View.GONE);
            inputModel.setMessage(messageText.getText().toString().trim());
        }

        return hasBreak;
    }

    /**
     * Position 0 is the "select" placeholder, so leaving the spinner there counts as no subject
     * chosen and shows msg6.
     */
    private boolean checkSubject(boolean hasBreak, TextView subjectTitle)
    {
        if(subjectDropdown.getSelectedItemPosition() == 0)
        {
            subjectError.setVisibility(View.VISIBLE);
            subjectDropdown.setBackground(getResources().getDrawable(R.drawable.error_text_border));
            subjectDropdown.setBackground(getResources().getDrawable(R.drawable.bg_spinner_error));
            subjectError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg6"));
            if(!hasBreak)
                focusText = subjectTitle;
            hasBreak = true;
        }
        else
        {
            subjectDropdown.setBackground(getResources().getDrawable(R.drawable.bg_spinner));
            subjectError.setVisibility(View.GONE);
            // Sends the code, not the shown name: the selected position indexes
            // subjectOptionsValues. For example, a CMS entry "A:Complaint" at position 1 sends
            // "A", and an entry that could not be parsed sends "-".
            inputModel.setSubject(subjectOptionsValues.get(subjectDropdown.getSelectedItemPosition()));
        }

        return hasBreak;
    }

    /**
     * Checks in two steps: an empty field gives msg4; otherwise EmailValidator decides, and
     * anything other than VALID gives msg5.
     */
    private boolean checkEmail(boolean hasBreak)
    {
        if(emailText.getText().toString().trim().length() == 0)
        {
            emailError.setVisibility(View.VISIBLE);
            emailText.setBackground(getResources().getDrawable(R.drawable.error_text_border));
            emailError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg4"));
            if(!hasBreak)
                focusText = emailText;
            hasBreak = true;
        }
        else
        {
            BaseValidator.ValidationResult resultEmail = new EmailValidator().validate(emailText.getText().toString());

            if(ValidationResultType.VALID == resultEmail.getValidationResultType())
            {
                emailText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
                emailError.setVisibility(View.GONE);
                inputModel.setEmail(emailText.getText().toString().trim());
            }
            else
            {
                emailError.setVisibility(View.VISIBLE);
                emailText.setBackground(getResources().getDrawable(R.drawable.error_text_border));
                emailError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg5"));
                if(!hasBreak)
                    focusText = emailText;
                hasBreak = true;
            }
        }

        return hasBreak;
    }

    /**
     * Requires at least 15 characters in the field as displayed, before the parentheses and spaces
     * are stripped; an empty or shorter field gives msg3.
     */
    private boolean checkPhone(boolean hasBreak)
    {
        if(phoneText.getText().toString().trim().length() < 15)
        {
            phoneError.setVisibility(View.VISIBLE);
            phoneText.setBackground(getResources().getDrawable(R.drawable.error_text_border));
            phoneError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg3"));
            if(!hasBreak)
                focusText = phoneText;
            hasBreak = true;
        }
        else
        {
            phoneText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
            phoneError.setVisibility(View.GONE);
            // Removes "(", ")" and spaces before storing, and keeps every other character. For
            // example, "(555) 123 45 67" has exactly 15 characters, so it passes, and it is stored
            // as "5551234567".
            inputModel.setCellPhone(phoneText.getText().toString().replaceAll("\\(", "").replaceAll("\\)", "").replaceAll(" ", "").trim());
        }

        return hasBreak;
    }

    /**
     * Requires at least 2 characters after trimming; a shorter surname gives msg2.
     */
    private boolean checkSurname(boolean hasBreak)
    {
        if(surnameText.getText().toString().trim().length() < 2)
        {
            surnameError.setVisibility(View.VISIBLE);
            surnameText.setBackground(getResources().getDrawable(R.drawable.error_text_border));
            surnameError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg2"));
            if(!hasBreak)
                focusText = surnameText;
            hasBreak = true;
        }
        else
        {
            surnameText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
            surnameError.setVisibility(View.GONE);
            inputModel.setSurname(surnameText.getText().toString().trim());
        }

        return hasBreak;
    }

    /**
     * As the first check, its only caller passes false, so on failure it records the name field as
     * the focus target without looking at the flag.
     */
    private boolean checkName(boolean hasBreak)
    {
        if(nameText.getText().toString().trim().length() < 2)
        {
            nameError.setVisibility(View.VISIBLE);
            nameText.setBackground(getResources().getDrawable(R.drawable.error_text_border));
            nameError.setText(LanguageManager.getInstance().getCMSMessageText("common", "msg1"));
            hasBreak = true;
            focusText = nameText;
        }
        else
        {
            nameText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
            nameError.setVisibility(View.GONE);
            inputModel.setName(nameText.getText().toString().trim());
        }

        return hasBreak;
    }

    /**
     * Builds the shown names and their codes as two lists in step, each starting with a
     * placeholder, so that a spinner position picks the code at the same index.
     */
    private void setDropdown()
    {
        List<String> categories = new ArrayList<String>();
        subjectOptionsValues = new ArrayList<>();

        categories.add(LanguageManager.getInstance().getCMSLabelText("common", "select-label"));
        subjectOptionsValues.add("-");

        String[] subjectArray;

        try
        {
            // The CMS text holds entries separated by ";", each written as "code:name". If
            // fetching or splitting it throws, the bundled subject_arrays resource is used instead
            // and the error is logged.
            subjectArray = LanguageManager.getInstance().getCMSLabelText("suggestion", "subject-options").split(";");
        }
        catch(Exception ex)
        {
            subjectArray = getResources().getStringArray(R.array.subject_arrays);
            GFYLogger.error("Exception", ex.getMessage());
        }

        for(String item : subjectArray)
        {
            String categoryName;
            String categoryCode;

            try
            {
                // Only the first two parts count, so "X:Y:Z" gives code X and name Y. An entry
                // with no ":" throws when temp[1] is read, and it is added as "-" for both name
                // and code, so the two lists stay the same length.
                String[] temp = item.split(":");
                categoryCode = temp[0];
                categoryName = temp[1];
            }
            catch(Exception ex)
            {
                categoryCode = "-";
                categoryName = "-";
                GFYLogger.error("Exception", ex.getMessage());
            }

            categories.add(categoryName);
            subjectOptionsValues.add(categoryCode);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, categories);

        // The spinner is usable only when at least one real subject follows the placeholder.
        if (categories.size() > 1)
        {
            subjectDropdown.setEnabled(true);
            subjectDropdown.setClickable(true);
        }
        else
        {
            subjectDropdown.setEnabled(false);
            subjectDropdown.setClickable(false);
        }

        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        subjectDropdown.setAdapter(dataAdapter);
    }

    /**
     * Each tap on the advertise row flips the flag and swaps the radio drawable to match; the send
     * handler reads the flag only when the button is pressed.
     */
    private View.OnClickListener AdvertiseOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                advertiseSelected = !advertiseSelected;

                if(advertiseSelected)
                    advertiseRadio.setBackground(getResources().getDrawable(R.drawable.select_item));
                else
                    advertiseRadio.setBackground(getResources().getDrawable(R.drawable.non_select_item));
            }
        };
    }

    /**
     * Same toggle for the consent row; checkKvkk reads kvkkSelected when the send button is
     * pressed.
     */
    private View.OnClickListener KvkkOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                kvkkSelected = !kvkkSelected;

                if(kvkkSelected)
                    kvkkRadio.setBackground(getResources().getDrawable(R.drawable.select_item));
                else
                    kvkkRadio.setBackground(getResources().getDrawable(R.drawable.non_select_item));
            }
        };
    }

    private void createReviewAndAdvices(ReviewAndAdvicesRequestModel inputModel)
    {
        // The request goes out with the activity as context, and the reply comes back in one of
        // the two handler methods.
        ReviewAndAdvicesService.createReviewAndAdvices(getActivity(), new ServiceCompletionHandler<ReviewAndAdvicesResponseModel>()
        {
            @Override
            public void onSuccess(BaseServiceOutput<ReviewAndAdvicesResponseModel> response)
            {
                // A null reply gives the general error warning. A status other than success gives
                // per-field messages when it is an internal error carrying a non-empty error list,
                // and otherwise the service status message in a warning dialog.
                if(response != null)
                {
                    if(response.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS)
                    {
                        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(), LanguageManager.getInstance().getCMSLabelText("common", "ok-btn"), LanguageManager.getInstance().getCMSMessageText("suggestion", "success-msg"), DialogType.SUCCESS, null);

                        dialog.show();

                        // The OK listener is attached only if the dialog reports itself showing
                        // after show(); pressing OK closes it and clears the form.
                        if(dialog.isShowing())
                        {
                            dialog.getYesButton().setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                    setInitialData();
                                }
                            });
                        }

                    }
                    else if(response.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_INTERNAL_ERROR && response.getResponse().getErrorList() != null && response.getResponse().getErrorList().size() > 0)
                        showErrorMessages(response.getResponse().getErrorList());
                    else
                        GTDialog.openDialog(response.getServiceStatus().getMessage(), DialogType.WARNING);
                }
                else
                    GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.WARNING);
            }

            @Override
            public void onError(ServiceException ex)
            {
                // Any service exception gives the general error text, but in an ERROR dialog
                // instead of a WARNING one.
                GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
            }
        }
        , inputModel);
    }

    /**
     * Puts the form back into its unfilled look: empty fields, normal borders, hidden errors,
     * unselected radios, the placeholder subject and the top of the scroll view.
     */
    private void setInitialData()
    {
        kvkkSelected = false;
        // After a successful send, both advertising and KVKK consent must be given anew. The
        // radio backgrounds below are set to match these flags.
        advertiseSelected = false;

        nameText.setText("");
        nameText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
        nameError.setVisibility(View.GONE);

        surnameText.setText("");
        surnameText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
        surnameError.setVisibility(View.GONE);

        phoneText.setText("");
        phoneText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
        phoneError.setVisibility(View.GONE);

        emailText.setText("");
        emailText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
        emailError.setVisibility(View.GONE);

        // Company title has no error label, so only its text and border are reset.
        companyTitleText.setText("");
        companyTitleText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));

        messageText.setText("");
        messageText.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
        messageError.setVisibility(View.GONE);

        advertiseRadio.setBackground(getResources().getDrawable(R.drawable.non_select_item));
        kvkkRadio.setBackground(getResources().getDrawable(R.drawable.non_select_item));
        kvkkError.setVisibility(View.GONE);

        // Reselecting the placeholder means checkSubject fails again until the user picks a
        // subject.
        subjectDropdown.setSelection(0);
        subjectDropdown.setBackground(getResources().getDrawable(R.drawable.bg_spinner));
        subjectError.setVisibility(View.GONE);

        // Scrolls back to the top so the emptied form is shown from its first field.
        scrollElement.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Covers the seven checked fields; company title and advertising consent have no entry because
     * they have no error label.
     */
    public void fillErrorFieldMappings()
    {
        errorFieldMappings.put("name", nameError);
        errorFieldMappings.put("subject", subjectError);
        errorFieldMappings.put("message", messageError);
        errorFieldMappings.put("personalDataStorageAllowed", kvkkError);
        errorFieldMappings.put("cellPhone", phoneError);
        errorFieldMappings.put("email", emailError);
        errorFieldMappings.put("surname", surnameError);
    }

    /**
     * Each error's input field name must be one of the keys in errorFieldMappings. Only the error
     * labels change here; field borders and focus stay as they were.
     */
    public void showErrorMessages(List<FormResponseModel> errorList)
    {
        for(FormResponseModel formResponseModel : errorList)
        {
            errorFieldMappings.get(formResponseModel.getInputFieldName()).setVisibility(View.VISIBLE);

            // The error code is looked up as CMS warning text first; when that gives null or an
            // empty string, the server's own message is shown.
            String message = LanguageManager.getInstance().getCMSWarningsErrorText("common", formResponseModel.getCode());
            if(message == null || message.isEmpty())
                message = formResponseModel.getMessage();

            errorFieldMappings.get(formResponseModel.getInputFieldName()).setText(message);
        }
    }

    /**
     * Turns the part of the consent label that starts at its first '{' into a link that opens the
     * consent text page.
     */
    private void setClickableSpan(TextView kvkkTextView)
    {
        final String topInfo = LanguageManager.getInstance().getCMSLabelText("suggestion", "kvkk");
        kvkkTextView.setText(topInfo);

        // The link start is taken from the raw label before the placeholder is replaced.
        int startOfLink = topInfo.indexOf('{');
        String mask = LanguageManager.getInstance().getCMSLabelText("suggestion","kvkk-link");
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(mask);

        String newContent = LanguageManager.getInstance().replaceCMSVariables(topInfo, arguments);

        // The link covers mask.length() characters from the brace. For example, a brace at index 9
        // and a mask of 9 characters give endOfLink 17, and the span covers indexes 9 to 17.
        int endOfLink = startOfLink + mask.length() - 1;
        // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
        kvkkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text with BufferType.SPANNABLE is what makes the cast to Spannable below
        // valid.
        kvkkTextView.setText(newContent, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) kvkkTextView.getText();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The tap builds a page holding the CMS consent text and opens it through
                // DetailPageClickListener, calling its onClick directly with no view.
                OnlyTextFragment onlyTextFragment = new OnlyTextFragment();
                String cmsText = LanguageManager.getInstance().getCMSLabelText("kvkk","kvkk");
                onlyTextFragment.setText(cmsText);
                new DetailPageClickListener("page-ttl", "kvkk", onlyTextFragment).onClick(null);
            }
        };

        // The end index passed to setSpan is exclusive, hence the +1; EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge outside the link.
        s.setSpan(clickableSpan,startOfLink,endOfLink + 1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
