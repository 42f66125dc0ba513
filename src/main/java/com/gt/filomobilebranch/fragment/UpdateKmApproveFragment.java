/*
 * Shows the confirmation screen for a new current-km value that was already checked, and submits
 * it to the km update service once the user approves. The caller must call setNewKmEntry and
 * setSelectedPlate before the view is built. onCreateView then fills the labels from CMS text,
 * shows the mileage read-only and locks the plate spinner on the chosen plate. The approve button
 * builds a KmRequestModel and sends it with UpdateKmService.updateKm. A success status shows a
 * dialog whose button broadcasts a CURRENT_KM_CHANGE_ACTION event and jumps to the first footer
 * tab; errors appear inline or in a dialog.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gt.common.constant.DialogType;
import com.gt.common.constant.HTTPConstants;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.NumberFormatter;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.service.service.UpdateKmService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.KmRequestModel;
import com.gt.service.servicemodel.KmUpdateResponseModel;
import com.gt.service.servicemodel.PlateModel;
import com.gt.service.servicemodel.UpdateCurrentKmModel;
import com.gt.service.utility.JsonUtils;
import com.gt.service.utility.LanguageManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UpdateKmApproveFragment extends Fragment {

    private Spinner spinner;
    private View view;
    /**
     * Mileage to approve as a plain number string, set by the previous screen before display;
     * onCreateView parses it with new BigDecimal, so it must be set and numeric by then.
     */
    private String newKmEntry;
    /**
     * Plate the mileage belongs to; it goes into both the update request and the change event, and
     * the spinner listener overwrites it with whatever row the spinner reports.
     */
    private PlateModel selectedPlate;

    /**
     * Fragment functions
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so returning to this fragment
        // reuses the same widgets, while labels, listeners and the spinner adapter are bound again
        // each time.
        if (view == null) {
            view = inflater.inflate(R.layout.update_km_approve, container, false);
        }
        GAManager.getInstance().logPageView("current-km-approve");
        spinner = (Spinner) view.findViewById(R.id.plateSpinner);
        Button updateKmServiceBtn = (Button) view.findViewById(R.id.enterBtn);
        updateKmServiceBtn.setText(LanguageManager.getInstance().getCMSLabelText("approve-new-current-km", "approve-btn"));
        TextView infoText = (TextView) view.findViewById(R.id.explanationTxt);
        infoText.setText(LanguageManager.getInstance().getCMSLabelText("approve-new-current-km", "approve-top-info"));
        TextView plateLabel = (TextView) view.findViewById(R.id.plateLabel);
        plateLabel.setText(LanguageManager.getInstance().getCMSLabelText("approve-new-current-km", "plate"));
        TextView kmLabel = (TextView) view.findViewById(R.id.kmLabel);
        kmLabel.setText(LanguageManager.getInstance().getCMSLabelText("approve-new-current-km", "new-current-km"));
        TextView kmInfo = (TextView) view.findViewById(R.id.kmInfo);
        kmInfo.setText(LanguageManager.getInstance().getCMSLabelText("approve-new-current-km", "km-text"));
        EditText currentKm = (EditText) view.findViewById(R.id.kmText);
        // The mileage is display-only here: it is formatted from newKmEntry and made
        // non-focusable, so the value sent on approval is the one checked on the previous screen.
        currentKm.setText(NumberFormatter.getNumberStr(new BigDecimal(newKmEntry), 1000));
        currentKm.setFocusable(false);
        final TextView currentKmError = (TextView) view.findViewById(R.id.currentKmError);
        currentKmError.setText(LanguageManager.getInstance().getCMSLabelText("approve-new-current-km", "error-enter-km"));
        // setDropdown must run first, because setPlateModel selects a spinner index and needs the
        // adapter in place.
        setDropdown();
        setPlateModel();
        updateKmServiceBtn.setOnClickListener(UpdateKmServiceBtnListener(currentKm, currentKmError));
        return view;
    }

    private void setDropdown() {
        List<PlateModel> accountList = AppContext.getInstance().getSessionData().getPlateModels();
        if (accountList==null) accountList = new ArrayList<>();
        ArrayAdapter<PlateModel> accountAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, accountList );
        accountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // The spinner is disabled and unclickable, so the plate cannot be changed on the approval
        // step.
        spinner.setEnabled(false);
        spinner.setClickable(false);

        spinner.setAdapter(accountAdapter);
        spinner.setOnItemSelectedListener(SpinnerOnItemSelectListener());
    }

    /**
     * Listeners
     */

    private AdapterView.OnItemSelectedListener SpinnerOnItemSelectListener() {

        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the fragment's selectedPlate in step with the row the spinner reports,
                // including the row chosen by setPlateModel.
                PlateModel selectedPlate = (PlateModel) parent.getItemAtPosition(position);
                UpdateKmApproveFragment.this.selectedPlate = selectedPlate;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    private View.OnClickListener UpdateKmServiceBtnListener(final EditText currentKm, final TextView currentKmError) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null model means the field was empty; the inline error is already shown, so no
                // service call is made.
                final KmRequestModel getKmResponseModel = getKmUpdateRequestModel(currentKm, currentKmError);
                if(getKmResponseModel==null) {
                    return;
                }

                UpdateKmService.updateKm(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<KmUpdateResponseModel>() {
                    @Override
                    public void onSuccess(BaseServiceOutput<KmUpdateResponseModel> output) {
                        // A missing output, response or service status is treated as a general
                        // failure rather than passed to handleSuccessCase, which reads all three.
                        if (output == null || output.getResponse() == null || output.getServiceStatus() == null) {
                            GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                        } else {
                            handleSuccessCase(output, currentKmError);
                        }
                    }

                    @Override
                    public void onError(ServiceException ex) {
                        GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                    }
                }, getKmResponseModel);
            }
        };
    }

    /**
     * View Utility Functions
     */

    private void handleSuccessCase(BaseServiceOutput<KmUpdateResponseModel> output, TextView currentKmError) {
        final KmUpdateResponseModel response = output.getResponse();
        // Three outcomes: success opens the confirmation dialog; an internal-error status with a
        // non-empty error list shows the first error inline; any other status shows the server's
        // status message in a warning dialog.
        if(output.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS){
            openSuccessModalAndRedirect();
        } else if(output.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_INTERNAL_ERROR && response.getErrorList()!=null && response.getErrorList().size()>0){
            currentKmError.setVisibility(View.VISIBLE);
            // The first error's code is looked up as a CMS key under approve-new-current-km, and
            // the server's own message is used when that lookup is null or empty.
            String cmsText = LanguageManager.getInstance().getCMSWarningsErrorText("approve-new-current-km",response.getErrorList().get(0).getCode());
            currentKmError.setText(cmsText!=null && !cmsText.isEmpty() ?cmsText : response.getErrorList().get(0).getMessage());
        } else {
            GTDialog.openDialog(output.getServiceStatus().getMessage(), DialogType.WARNING);
        }
    }

    /**
     * Shows the success dialog, and its close button finishes the flow by broadcasting the change
     * and returning to the home tab.
     */
    private void openSuccessModalAndRedirect() {
        final GTDialog gtDialog = new GTDialog(ActivityUtils.getBaseActivity(), LanguageManager.getInstance().getCMSLabelText("common", "close-btn"),
                LanguageManager.getInstance().getCMSMessageText("approve-new-current-km", "success-msg"),
                DialogType.SUCCESS, null, LanguageManager.getInstance().getCMSMessageText("approve-new-current-km", "msg-ttl"));
        gtDialog.show();
        // The button listener is only attached when the dialog actually showed, so the navigation
        // step runs only after a visible confirmation.
        if(gtDialog.isShowing()) {
            final Button yesButton = gtDialog.getYesButton();
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gtDialog.dismiss();
                    // The event carries the approved mileage and plate as JSON so other parts of
                    // the app can refresh their km data.
                    UpdateCurrentKmModel update = new UpdateCurrentKmModel();
                    update.setCurrentMileage(newKmEntry);
                    update.setPlateModel(selectedPlate);
                    ActivityUtils.getBaseActivity().getAppController().dispatcEvent("CURRENT_KM_CHANGE_ACTION", JsonUtils.convertModelToJson(update));
                    // Simulates a tap on footer tab 0 by calling the grid's own click listener
                    // with its first child, so the normal tab navigation runs.
                    ActivityUtils.getMainActivity().getFooterTabGridVw().getOnItemClickListener().onItemClick(null, ActivityUtils.getMainActivity().getFooterTabGridVw().getChildAt(0), 0, 0l);
                }
            });
        }
    }

    /**
     * Request Model
     */
    private KmRequestModel getKmUpdateRequestModel(EditText currentKm, TextView currentKmError) {
        KmRequestModel kmRequestModel = new KmRequestModel();
        // Whitespace-only input counts as empty.
        if(currentKm.getText().toString().trim().length()==0){
            currentKmError.setText(LanguageManager.getInstance().getCMSLabelText("approve-new-current-km", "error-enter-km"));
            currentKmError.setVisibility(View.VISIBLE);
            return null;
        }
        currentKmError.setVisibility(View.GONE);
        currentKmError.setText("");
        // Both commas and dots are removed as thousands separators: "12.345" and "12,345" both
        // become "12345".
        kmRequestModel.setCurrentMileage(currentKm.getText().toString().replaceAll(",", "").replaceAll("\\.", "").trim());
        kmRequestModel.setPlateModel(selectedPlate);
        return kmRequestModel;
    }

    /**
     * Getters Setters
     */
    public void setSelectedPlate(PlateModel selectedPlate) {
        this.selectedPlate = selectedPlate;
    }

    public void setNewKmEntry(String newKmEntry) {
        this.newKmEntry = newKmEntry;
    }

    /**
     * Moves the spinner to the row whose contract id equals selectedPlate's; if several rows
     * match, the last one wins. With no plate set, row 0 is selected.
     */
    private void setPlateModel() {
            if(selectedPlate!=null) {
                for (int i = 0; i < AppContext.getInstance().getSessionData().getPlateModels().size(); i++) {
                    PlateModel temp = AppContext.getInstance().getSessionData().getPlateModels().get(i);
                    if (selectedPlate.getContractId() == temp.getContractId()) {
                        spinner.setSelection(i);
                    }
                }
            } else {
                spinner.setSelection(0);
            }
        }
}
