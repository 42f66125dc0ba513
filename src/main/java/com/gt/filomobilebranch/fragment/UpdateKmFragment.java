/*
 * Screen where the user picks a plate and types a new current-km value, which is sent to
 * UpdateKmService.checkKm for validation before anything is saved. setDropdown fills the spinner
 * from the session's plate list, picks the session's selected plate as the default and moves the
 * spinner to it. Changing to a different plate clears the typed value and any error. When the
 * check returns success, the request's plate and mileage are handed to a new
 * UpdateKmApproveFragment, which is opened as a level-2 cell. Failures appear inline under the
 * field or in a dialog.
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
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.service.service.UpdateKmService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.KmCheckResponseModel;
import com.gt.service.servicemodel.KmRequestModel;
import com.gt.service.servicemodel.PlateModel;
import com.gt.service.utility.LanguageManager;
import com.gt.service.utility.NumberTextWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller for execute update km web service
 */
public class UpdateKmFragment extends Fragment {

	private Spinner spinner;
	private View view;
	private EditText currentKm;
	private TextView currentKmError;

	/**
	 * The plate currently chosen in the spinner; a caller may preset it with setSelectedPlate,
	 * otherwise setDropdown takes the session's selected plate.
	 */
	private PlateModel selectedPlate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is reused across onCreateView calls, so the fields keep their widgets,
		// while the text watcher, labels and listeners are bound again on each call.
		if (view == null) {
			view = inflater.inflate(R.layout.update_km, container, false);
		}
		GAManager.getInstance().logPageView("current-km");
		spinner = (Spinner) view.findViewById(R.id.plateSpinner);
		Button updateKmServiceBtn = (Button) view.findViewById(R.id.enterBtn);
		updateKmServiceBtn.setText(LanguageManager.getInstance().getCMSLabelText("common", "enter-btn"));
		TextView infoText = (TextView) view.findViewById(R.id.explanationTxt);
		infoText.setText(LanguageManager.getInstance().getCMSLabelText("current-km", "top-info"));
		TextView plateLabel = (TextView) view.findViewById(R.id.plateLabel);
		plateLabel.setText(LanguageManager.getInstance().getCMSLabelText("current-km", "plate"));
		TextView kmLabel = (TextView) view.findViewById(R.id.kmLabel);
		kmLabel.setText(LanguageManager.getInstance().getCMSLabelText("current-km", "current-km"));
		TextView kmInfo = (TextView) view.findViewById(R.id.kmInfo);
		kmInfo.setText(LanguageManager.getInstance().getCMSLabelText("current-km", "km-text"));
		currentKm = (EditText) view.findViewById(R.id.kmText);
		currentKm.addTextChangedListener(new NumberTextWatcher(new WeakReference<>(currentKm)));
		currentKmError = (TextView) view.findViewById(R.id.currentKmError);
		currentKmError.setText(LanguageManager.getInstance().getCMSLabelText("current-km", "error-enter-km"));
		setDropdown();
		updateKmServiceBtn.setOnClickListener(UpdateKmServiceBtnListener(currentKm, currentKmError));
		return view;
	}

	private void setDropdown() {
		List<PlateModel> accountList = AppContext.getInstance().getSessionData().getPlateModels();
		if (accountList==null) accountList = new ArrayList<>();
		ArrayAdapter<PlateModel> accountAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, accountList );
		accountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// The plate picker is only interactive when there is a choice: zero or one plate leaves it
		// disabled.
		if(accountList.size() <= 1) {
			spinner.setEnabled(false);
			spinner.setClickable(false);
		} else {
			spinner.setEnabled(true);
			spinner.setClickable(true);
		}

		spinner.setAdapter(accountAdapter);
		spinner.setOnItemSelectedListener(SpinnerOnItemSelectListener());
		// A plate preset by the caller is kept; only when none is set does the session's selected
		// plate become the default.
		if(!accountList.isEmpty() && selectedPlate == null) {
			selectedPlate = AppContext.getInstance().getSessionData().getSelectedPlateModel();
		}
		// The initial index is only set when rows exist, so an empty plate list leaves the spinner
		// without a selection.
		if(!accountList.isEmpty()) setInitialPlateIndex();
	}

	private AdapterView.OnItemSelectedListener SpinnerOnItemSelectListener() {

		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				PlateModel selectedPlate = (PlateModel) parent.getItemAtPosition(position);
				// Plates are compared by their plate string; picking a different one clears the
				// typed km and hides any error, since the value belonged to the previous vehicle.
				if(!selectedPlate.getPlate().equals(UpdateKmFragment.this.selectedPlate.getPlate())){
					currentKm.setText("");
					if(currentKmError!=null) {
						currentKmError.setText("");
						currentKmError.setVisibility(View.GONE);
					}
				}
				UpdateKmFragment.this.selectedPlate = selectedPlate;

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

				// A null model means the km field was empty and the inline error is already
				// visible, so no service call is made.
				final KmRequestModel getKmResponseModel = getKmUpdateCheckRequestModel(currentKm, currentKmError);
				if(getKmResponseModel==null) {
					return;
				}

				UpdateKmService.checkKm(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<KmCheckResponseModel>() {
					@Override
					public void onSuccess(BaseServiceOutput<KmCheckResponseModel> output) {
						if (output == null || output.getResponse() == null || output.getServiceStatus() == null) {
							GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
						} else {
							// The request model is passed on so that a successful check can hand
							// the same plate and mileage to the approval screen.
							handleSuccessCase(output, currentKmError, getKmResponseModel);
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

	private void handleSuccessCase(BaseServiceOutput<KmCheckResponseModel> output, TextView currentKmError, KmRequestModel requestModel) {
		final KmCheckResponseModel response = output.getResponse();
		// Success moves on to approval; an internal-error status with errors shows the first
		// error's CMS text under the current-km key, or the server message if that text is null or
		// empty; any other status shows the status message as a warning.
		if(output.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS){
			openApproveFragment(requestModel);
		} else if(output.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_INTERNAL_ERROR && response.getErrorList()!=null && response.getErrorList().size()>0){
			currentKmError.setVisibility(View.VISIBLE);
			String cmsText = LanguageManager.getInstance().getCMSWarningsErrorText("current-km",response.getErrorList().get(0).getCode());
			currentKmError.setText(cmsText!=null && !cmsText.isEmpty() ?cmsText : response.getErrorList().get(0).getMessage());
		} else {
			GTDialog.openDialog(output.getServiceStatus().getMessage(), DialogType.WARNING);
		}
	}

	/**
	 * Opens the approval step by giving the new fragment the checked plate and separator-free
	 * mileage, so the approval screen shows exactly what was validated.
	 */
	private void openApproveFragment(KmRequestModel requestModel) {
		UpdateKmApproveFragment fragment = new UpdateKmApproveFragment();
		fragment.setSelectedPlate(requestModel.getPlateModel());
		fragment.setNewKmEntry(requestModel.getCurrentMileage());
		List<Cell> cells = new ArrayList<>();
		cells.add(new Cell("current-km-approve", null, null, null, fragment));
		// The shown cells are replaced with this single cell, and the level-2 click handler is
		// invoked on position 0, which is that cell.
		AppContext.getInstance().setShowedCells(cells);
		(new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2)).onItemClick(null,null,0,0);
	}

	private KmRequestModel getKmUpdateCheckRequestModel(EditText currentKm, TextView currentKmError) {
		KmRequestModel kmRequestModel = new KmRequestModel();
		if(currentKm.getText().toString().trim().length()==0){
			currentKmError.setText(LanguageManager.getInstance().getCMSLabelText("current-km", "error-enter-km"));
			currentKmError.setVisibility(View.VISIBLE);
			return null;
		}
		currentKmError.setVisibility(View.GONE);
		currentKmError.setText("");
		// Commas and dots are stripped as separators before sending, e.g. "1.250" or "1,250"
		// becomes "1250".
		kmRequestModel.setCurrentMileage(currentKm.getText().toString().replaceAll(",", "").replaceAll("\\.", "").trim());
		kmRequestModel.setPlateModel(selectedPlate);
		return kmRequestModel;
	}

	public void setSelectedPlate(PlateModel selectedPlate) {
		this.selectedPlate = selectedPlate;
	}

	/**
	 * Selects the row whose contract id matches selectedPlate, with the last match winning if
	 * several match, or row 0 when no plate is set.
	 */
	private void setInitialPlateIndex() {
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
