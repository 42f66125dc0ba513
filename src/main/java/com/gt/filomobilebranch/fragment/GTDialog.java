/*
 * Builds the app's alert popup from the gt_dialog layout, with a type-based icon and title, a
 * message and up to two buttons. The constructor only stores texts. onCreate, which runs inside
 * the first show, creates the views and applies them, so button listeners can be attached only
 * after show. The static helpers build one-button dialogs on the base activity and wire the yes
 * button to dismiss, some then redirecting or exiting. show and dismiss also call showPopUp and
 * dismissPopUp on the base activity's app controller, and the back key is consumed.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.common.constant.DialogType;
import com.gt.common.utility.LoginUtils;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.ResourceUtil;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.utility.LanguageManager;

public class GTDialog extends AlertDialog implements DialogInterface.OnKeyListener {

    /**
     * Regex for a backslash followed by n; it turns escaped newlines in CMS text into real line
     * breaks, e.g. the characters Line1\nLine2 become two lines.
     */
    public static final String N = "\\\\n";

    private Button yesButton;
    private Button noButton;

    private TextView txtDialog;
    private TextView ttlDialog;

    private String yesText;
    private String messageText;
    private DialogType dialogType;
    private String noText;
    private String dialogTitle;

    public GTDialog(final Context context, final String yesText, final String messageText, final DialogType dialogType, final String noText) {
        super(context);
        this.yesText = yesText;
        // A null messageText is kept as is.
        this.messageText = messageText != null && messageText.contains("\\n") ? messageText.replaceAll(N, "\n") : messageText;
        this.dialogType = dialogType;
        this.noText = noText;
        // Removes the default dialog window background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

    /**
     * Same as the five-argument form plus an explicit title, which replaces the type-based default
     * title.
     */
    public GTDialog(final Context context, final String yesText, final String messageText, final DialogType dialogType, final String noText, final String dialogTitle) {
        this(context, yesText, messageText, dialogType, noText);
        this.dialogTitle = dialogTitle;
    }

    /**
     * One-button dialog on the current base activity. A null or blank message for ERROR or WARNING
     * falls back to the CMS "general-error" text; other types show the message as given.
     */
    public static void openDialog(final String message, final DialogType dialogType) {
        String messageText;
        if ((message == null || message.trim().length() == 0) && (dialogType == DialogType.ERROR || dialogType == DialogType.WARNING)) {
            messageText = LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error");
        } else {
            messageText = message;
        }
        final String yesText = LanguageManager.getInstance().getCMSLabelText("common", "ok-btn");
        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(), yesText, messageText, dialogType, null);
        dialog.show();
        // The yes button exists only after onCreate has run during show, so the listener is
        // attached afterwards and only if the dialog actually opened.
        if (dialog.isShowing()) {
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Like openDialog but shown on the given activity, with the yes label looked up under "common"
     * by buttonKey; tapping it dismisses and then redirects to the cover page.
     */
    public static void openDialogWithActivity(final String message, final DialogType dialogType, final String buttonKey, final Activity activity) {
        String messageText;
        if ((message == null || message.trim().length() == 0) && (dialogType == DialogType.ERROR || dialogType == DialogType.WARNING)) {
            messageText = LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error");
        } else {
            messageText = message;
        }
        final String yesText = LanguageManager.getInstance().getCMSLabelText("common", buttonKey);
        final GTDialog dialog = new GTDialog(activity, yesText, messageText, dialogType, null);
        dialog.show();
        if (dialog.isShowing()) {
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();

                    ActivityUtils.redirectToCoverPage(null);
                }
            });
        }
    }

    /**
     * Shows the "service-server-unreachable" error; its OK button dismisses the dialog and then
     * exits the app.
     */
    public static void openMessageExitApp() {
        final String yesText = LanguageManager.getInstance().getCMSLabelText("common", "ok-btn");
        final String messageText = LanguageManager.getInstance().getCMSWarningsErrorText("common", "service-server-unreachable");
        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(), yesText, messageText, DialogType.ERROR, null);
        dialog.show();
        if (dialog.isShowing()) {
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    ActivityUtils.exitApp();
                }
            });
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gt_dialog);

        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        txtDialog = (TextView) findViewById(R.id.dialog_txt);
        ttlDialog = (TextView) findViewById(R.id.dialog_title);
        final ImageView iconDialog = (ImageView) findViewById(R.id.dialog_icon);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.headerLayout);

        // A logged-in user gets the personal-tab colour on the header; otherwise the layout's own
        // colour stays.
        if (LoginUtils.isUser(AppContext.getInstance().getSessionData().getAuthState())) {
            linearLayout.setBackgroundColor(ResourceUtil.getColor(R.color.colorPersonalTab));
        }

        yesButton.setText(yesText);
        txtDialog.setText(messageText);

        // Without a no text the button is hidden and its layout weight set to 0, so it takes no
        // share of the row; the yes button below is handled the same way.
        if (noText != null) {
            noButton.setVisibility(View.VISIBLE);
            noButton.setText(noText);
        } else {
            noButton.setVisibility(View.GONE);
            noButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        }

        if (yesText != null) {
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setText(yesText);
        } else {
            yesButton.setVisibility(View.GONE);
            yesButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        }

        setDialogTitleAndIcon(iconDialog);
        // Together with onKey and the disabled outside-touch cancel, this leaves the buttons as
        // the only way to close the dialog.
        setOnKeyListener(this);
        setCanceledOnTouchOutside(false);
    }

    /**
     * An explicit dialogTitle always wins; otherwise the title comes from CMS by type. ERROR,
     * WARNING and SUCCESS each have their own icon and title key, and any other type, null
     * included, gets the info icon and "info-ttl".
     */
    private void setDialogTitleAndIcon(final ImageView iconDialog) {
        if (dialogTitle != null) {
            ttlDialog.setText(dialogTitle);
        }
        if (DialogType.ERROR == dialogType) {
            iconDialog.setImageResource(R.drawable.message_warning_mini);
            if (dialogTitle == null) {
                ttlDialog.setText(LanguageManager.getInstance().getCMSLabelText("common", "error-ttl"));
            }
        } else if (DialogType.WARNING == dialogType) {
            iconDialog.setImageResource(R.drawable.message_warning_mini_2);
            if (dialogTitle == null) {
                ttlDialog.setText(LanguageManager.getInstance().getCMSLabelText("common", "warning-ttl"));
            }
        } else if (DialogType.SUCCESS == dialogType) {
            iconDialog.setImageResource(R.drawable.message_info_mini_2);
            if (dialogTitle == null) {
                ttlDialog.setText(LanguageManager.getInstance().getCMSLabelText("common", "success-ttl"));
            }
        } else {
            iconDialog.setImageResource(R.drawable.message_info_mini);
            if (dialogTitle == null) {
                ttlDialog.setText(LanguageManager.getInstance().getCMSLabelText("common", "info-ttl"));
            }
        }
    }

    public Button getYesButton() {
        return yesButton;
    }

    public TextView getTxtDialog() {
        return txtDialog;
    }

    public TextView getTtlDialog() {
        return ttlDialog;
    }

    public Button getNoButton() {
        return noButton;
    }

    public void setNoButton(final Button noButton) {
        this.noButton = noButton;
    }

    /**
     * Notifies the app controller before the window opens; onCreate runs inside super.show on
     * first display.
     */
    @Override
    public void show() {
        ActivityUtils.getBaseActivity().getAppController().showPopUp();
        super.show();
    }

    /**
     * Counterpart of show: tells the app controller the popup is closing, then closes it.
     */
    @Override
    public void dismiss() {
        ActivityUtils.getBaseActivity().getAppController().dismissPopUp();
        super.dismiss();
    }

    /**
     * Updates an already created dialog; it needs a non-null text and must be called after show,
     * since txtDialog is assigned in onCreate.
     */
    public void setMessageText(String messageText) {
        if (messageText.contains("\\n")) {
            messageText = messageText.replaceAll(N, "\n");
        }
        this.messageText = messageText;
        txtDialog.setText(messageText);
    }

    /**
     * Returns true for the back key, so it neither cancels nor dismisses the dialog; all other
     * keys get default handling.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
