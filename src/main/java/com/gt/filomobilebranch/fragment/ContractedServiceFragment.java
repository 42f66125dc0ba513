/*
 * Lets the user pick a city and a car make from two spinners, loads the makes for the chosen city,
 * and on the button press lists the contracted services for that pair. A city change calls the
 * brands service, and its callback rebuilds the brand spinner through setSpinnerData, which then
 * preselects an entry. The results callback inflates one row per service through the list adapter
 * and adds it to a LinearLayout. Rows that have coordinates open a detail fragment. The location
 * from MapUtils goes into a replacement adapter and into the detail fragment. The city list, brand
 * list and type id survive recreation through the saved-instance bundle.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.gt.common.constant.DialogType;
import com.gt.common.constant.HTTPConstants;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.MainActivity;
import com.gt.filomobilebranch.adapter.ContractServiceListAdapter;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.MapEventListener;
import com.gt.filomobilebranch.utility.MapUtils;
import com.gt.service.service.BrandsService;
import com.gt.service.service.ContractServicesService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.BrandModel;
import com.gt.service.servicemodel.BrandModelInput;
import com.gt.service.servicemodel.BrandModelOutput;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.CityModel;
import com.gt.service.servicemodel.CityOutput;
import com.gt.service.servicemodel.ContractServiceModel;
import com.gt.service.servicemodel.ContractServiceOutput;
import com.gt.service.servicemodel.ContractedServiceInput;
import com.gt.service.servicemodel.User;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class ContractedServiceFragment extends Fragment implements MapEventListener {

    /**
     * Inflated only once and reused by later onCreateView calls, so the views and the select
     * entries added to the lists persist while the fragment instance lives.
     */
    private View cellListView;
    private ContractServiceListAdapter cellListAdapter;
    private LinearLayout noRecordLayout;
    private LinearLayout cellList;
    /**
     * The services from the latest successful response. Row positions and DetailItemClickListener
     * indexes refer to this list.
     */
    private List<ContractServiceModel> showedCellList = new ArrayList<>();
    /**
     * City list supplied through setOutput or the saved bundle. It must be non-null by the time
     * the view is created, because onCreateView dereferences it whether or not it was set.
     */
    private CityOutput output;
    private BrandModelOutput brandOutput;
    /**
     * Sent with both the brands request and the contracted-services request.
     */
    private int typeId;
    private Spinner brandSpinner;
    /**
     * Holds the plate value of the selected city. The select entry puts -1 here.
     */
    private int cityId;
    /**
     * Holds the id of the selected brand. It is -1 for the select entry, and getBrands resets it
     * to 0 on each city change.
     */
    private int brandId;
    private Button showBtn;
    /**
     * Keeps the last known position. A later null location does not clear it.
     */
    private LatLng currentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring happens before super.onCreate. The null checks let lists already set through
        // the setters on this instance win over the bundled copies.
        if (savedInstanceState != null) {
            try {
                // The keys here must match those written in onSaveInstanceState.
                typeId = savedInstanceState.getInt("TYPE_BUNDLE");
                if(output == null) {
                    output = savedInstanceState.getParcelable("CITY_BUNDLE");
                }
                if(brandOutput == null) {
                    brandOutput = savedInstanceState.getParcelable("BRAND_BUNDLE");
                }
            } catch (Exception e) {
                GFYLogger.error("Exception", "contracted services fragment bundle exception");
            }
        }
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        boolean addSelectMenu = true;

        if(cellListView == null) {
            cellListView = inflater.inflate(R.layout.contracted_services, container, false);
        }
        GAManager.getInstance().logPageView("contractedservices");

        Spinner citySpinner = (Spinner) cellListView.findViewById(R.id.citySpinner);
        citySpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        brandSpinner = (Spinner) cellListView.findViewById(R.id.brandSpinner);
        brandSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        TextView cityLabel = (TextView) cellListView.findViewById(R.id.cityLabel);
        cityLabel.setText(LanguageManager.getInstance().getCMSLabelText("contracted-services", "city"));
        TextView brandLabel = (TextView) cellListView.findViewById(R.id.brandLabel);
        brandLabel.setText(LanguageManager.getInstance().getCMSLabelText("contracted-services", "car-make"));
        Button showResultsBtn = (Button) cellListView.findViewById(R.id.showResultsBtn);
        showResultsBtn.setOnClickListener(new ShowResultBtnClickListener());
        noRecordLayout = (LinearLayout) cellListView.findViewById(R.id.noRecordLayout);
        TextView noRecordText = (TextView) cellListView.findViewById(R.id.noRecordText);
        noRecordText.setText(LanguageManager.getInstance().getCMSLabelText("contracted-services", "no-record-text"));
        cellList = (LinearLayout) cellListView.findViewById(R.id.dynamicCellList);

        // This looks up the same view id as showResultsBtn, so the listener set above and the
        // styling below apply to one button. It starts in the passive colour.
        showBtn = (Button) cellListView.findViewById(R.id.showResultsBtn);
        showBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.passiveColor));
        showBtn.setText(LanguageManager.getInstance().getCMSLabelText("contracted-services", "show-button"));

        // Starts with no location. onMapResult or onMapError replace this adapter once the
        // location lookup answers.
        cellListAdapter = new ContractServiceListAdapter(cellListView.getContext(), new ArrayList<>(), null);
        MapUtils mapUtils = new MapUtils(this, ActivityUtils.getBaseActivity());
        mapUtils.checkPermissionAndGetLocation();

        // The -1 check on the first city keeps the select entry from being inserted a second time
        // when the view is rebuilt over a list that already starts with it.
        if(output != null && output.getCityModels().size() != 0) {
            CityModel cityModel = output.getCityModels().get(0);
            if (cityModel.getCityPlate() == -1) {
                addSelectMenu = false;
            } else {
                addSelectMenu = true;
            }
        }

        if(addSelectMenu) {
            output.getCityModels().add(0, new CityModel(LanguageManager.getInstance().getCMSLabelText("common", "select-label"),
                    -1));
        }
        ArrayAdapter<CityModel> spinnerAdapter = new ArrayAdapter<>(cellListView.getContext(), android.R.layout.simple_spinner_item,
                output.getCityModels());
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // A list that holds only the select entry leaves nothing to choose, so the spinner is
        // disabled.
        if (output.getCityModels().size() <= 1) {
            citySpinner.setEnabled(false);
            citySpinner.setClickable(false);
        } else {
            citySpinner.setEnabled(true);
            citySpinner.setClickable(true);
        }
        citySpinner.setAdapter(spinnerAdapter);
        // Builds the brand spinner from whatever brandOutput holds now, and gets an empty list
        // with just the select entry before any brands have loaded.
        setSpinnerData();
        return cellListView;

    }

    /**
     * Rebuilds the brand spinner each time brands load or fail to load. With no brandOutput it
     * shows a disabled spinner holding only the select entry.
     */
    private void setSpinnerData() {
        List<BrandModel> models = new ArrayList<>();
        if (brandOutput != null) {
            models = brandOutput.getModels();
        }
        boolean addSelectMenu = true;
        // As with cities, the select entry is added only when the list does not already start with
        // a -1 brand.
        if(!models.isEmpty()) {
            BrandModel brandModel = models.get(0);
            if (brandModel.getBrandId() == -1) {
                addSelectMenu = false;
            } else {
                addSelectMenu = true;
            }
        }
        if(addSelectMenu) {
            models.add(0, new BrandModel(LanguageManager.getInstance().getCMSLabelText("common", "select-label"), -1));
        }
        if (models.size() <= 1) {
            brandSpinner.setEnabled(false);
            brandSpinner.setClickable(false);
        } else {
            brandSpinner.setEnabled(true);
            brandSpinner.setClickable(true);
        }
        ArrayAdapter<BrandModel> brandSpinnerAdapter = new ArrayAdapter<>(cellListView.getContext(), android.R.layout.simple_spinner_item,
                models);
        brandSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        brandSpinner.setAdapter(brandSpinnerAdapter);
        setDefaultForBrandSpinner(models);
    }

    /**
     * Chooses the initial brand position. An item matches if its id equals a positive brandId, or
     * if the base activity is MainActivity and its name equals the selected plate's vehicle make,
     * ignoring case. The first matching position wins, and with no match the spinner falls back to
     * position 0. For example, with models [select(-1), A(5), B(7)] and brandId 7, the index is 2.
     */
    private void setDefaultForBrandSpinner(List<BrandModel> models) {
        boolean fromMainPage = ActivityUtils.getBaseActivity() instanceof MainActivity &&
                AppContext.getInstance().getSessionData().getSelectedPlateModel() != null;
        int index = -1;
        for(int i = 0; i < models.size(); i++) {
            BrandModel model = models.get(i);
            // Because getBrands resets brandId to 0 before loading, this check cannot match right
            // after a city change, and only the vehicle-make rule can.
            if (brandId > 0 && brandId == model.getBrandId()) {
                index = i;
                break;
            }
            if (fromMainPage && model.getBrandName().equalsIgnoreCase(AppContext.getInstance().getSessionData().getSelectedPlateModel().getVehicleMake())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            brandSpinner.setSelection(index);
        } else {
            brandSpinner.setSelection(0);
        }
    }

    @Override
    public void onMapResult(Location location) {
        if(location != null) {
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            cellListAdapter = new ContractServiceListAdapter(cellListView.getContext(), new ArrayList<>(), currentLocation);
        } else {
            cellListAdapter = new ContractServiceListAdapter(cellListView.getContext(), new ArrayList<>(), null);
        }
    }

    @Override
    public void onMapError() {
        cellListAdapter = new ContractServiceListAdapter(cellListView.getContext(), new ArrayList<>(), null);
    }

    /**
     * One listener serves both spinners and tells them apart by the type of the selected item.
     */
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
            Object selectedItem = parent.getItemAtPosition(position);
                if (selectedItem instanceof CityModel) {
                    cityId = ((CityModel) selectedItem).getCityPlate();
                    // Every city selection triggers a brands request, including the select entry
                    // with -1.
                    getBrands();
                } else if (selectedItem instanceof BrandModel) {
                    brandId = ((BrandModel) selectedItem).getBrandId();
                }

            // A select entry carries -1, so the button stays passive until both spinners hold a
            // real item. A value of 0, the initial state and the value after a city change, is not
            // treated as unselected here.
            if (cityId < 0 || brandId < 0) {
                showBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.passiveColor));
                showBtn.setClickable(false);
            } else {
                showBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.colorDarkBlue));
                showBtn.setClickable(true);
            }
        }

        /**
         * Clears the brand state first so that the spinner rebuilt in the callback shows only what
         * this city returns. Both the success and failure paths call setSpinnerData so the spinner
         * is always rebuilt.
         */
        private void getBrands() {
            brandOutput = null;
            BrandModelInput input = new BrandModelInput();
            brandId = 0;
            input.setTypeId(typeId);
            input.setCityId(cityId);
            BrandsService.getBrandModels(ActivityUtils.getBaseActivity(), new User("User"), new ServiceCompletionHandler<BrandModelOutput>() {
                @Override
                public void onSuccess(BaseServiceOutput<BrandModelOutput> arg) {
                    BrandModelOutput output = arg.getResponse();
                    // A response body that comes with a non-success status is ignored. The spinner
                    // is then rebuilt from the cleared list and the service message is shown.
                    if (output != null && arg.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS) {
                        brandOutput = output;
                        setSpinnerData();
                    } else {
                        setSpinnerData();
                        GTDialog.openDialog(arg.getServiceStatus().getMessage(), DialogType.WARNING);
                    }
                }

                @Override
                public void onError(ServiceException e) {
                    setSpinnerData();
                    GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            }, input);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    private class ShowResultBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Old rows are removed before the request, so a failed request leaves the list empty
            // rather than stale.
            cellList.removeAllViews();
            ContractedServiceInput input = new ContractedServiceInput();
            input.setBrandId(brandId);
            input.setCityId(cityId);
            ContractServicesService.getContractServiceOutput(view.getContext(), new User("Admin"), new ServiceCompletionHandler<ContractServiceOutput>() {
                @Override
                public void onSuccess(BaseServiceOutput<ContractServiceOutput> arg) {
                    if (arg != null && arg.getServiceStatus() != null) {
                        if (arg.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS) {
                            handleSuccess(arg);
                        } else {
                            GTDialog.openDialog(arg.getServiceStatus().getMessage(), DialogType.WARNING);
                        }
                    } else {
                        GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common","general-error"), DialogType.ERROR);
                    }
                }

                @Override
                public void onError(ServiceException e) {
                    GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common","general-error"), DialogType.ERROR);
                }

                // Builds rows eagerly by asking the adapter for each view and adding it to the
                // LinearLayout, instead of binding the adapter to a list view.
                private void handleSuccess(BaseServiceOutput<ContractServiceOutput> output) {
                    ContractServiceOutput contractServiceOutput = output.getResponse();
                    showedCellList = contractServiceOutput.getContractServiceModels();
                    cellListAdapter.setCellList(showedCellList);
                    for (int i = 0; i < cellListAdapter.getCount(); i++) {
                        View view = cellListAdapter.getView(i, null, null);
                        // A latitude or longitude of exactly 0 counts as missing. For example, a
                        // service at (41.0, 0.0) gets a row but no detail click.
                        if(showedCellList.get(i).getGeoLat() == (double) 0 || showedCellList.get(i).getGeoLon() == (double) 0) {
                            // No click listener, because there is no geographic location data
                        } else {
                            view.setOnClickListener(new DetailItemClickListener(i));
                        }
                        cellList.addView(view);
                    }
                    // Even when the list is empty the rows were still cleared above, so only the
                    // no-record message shows.
                    if (showedCellList.isEmpty()) {
                        cellList.setVisibility(LinearLayout.GONE);
                        noRecordLayout.setVisibility(LinearLayout.VISIBLE);
                    } else {
                        noRecordLayout.setVisibility(LinearLayout.GONE);
                        cellList.setVisibility(LinearLayout.VISIBLE);
                    }
                }
            }, input, typeId);

        }
    }

    /**
     * Stores a position rather than the model, and looks it up in showedCellList at click time.
     * This is consistent because every new search clears and rebuilds the rows.
     */
    private class DetailItemClickListener implements View.OnClickListener {

        private int index;

        public DetailItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            ContractedServiceDetailFragment cellDetailFragment = new ContractedServiceDetailFragment();
            cellDetailFragment.setModel(showedCellList.get(index));
            cellDetailFragment.setCurrentLocation(currentLocation);

            // The detail page is handed over as a single Cell in AppContext, and the click is
            // replayed at position 0 so CellOnItemClickListener opens it as a second-level
            // fragment.
            List<Cell> cells = new ArrayList<>();
            cells.add(new Cell("page-ttl", null, null, null, cellDetailFragment, "contracted-service-detail"));
            AppContext.getInstance().setShowedCells(cells);
            CellOnItemClickListener cellOnItemClickListener = new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2);
            cellOnItemClickListener.onItemClick(null, null, 0, 0);
        }
    }

    public List<ContractServiceModel> getShowedCellList() {
        return showedCellList;
    }

    public void setShowedCellList(
            List<ContractServiceModel> showedCellList) {
        this.showedCellList = showedCellList;
    }

    public CityOutput getOutput() {
        return output;
    }

    /**
     * Callers must set this before the fragment's view is created.
     */
    public void setOutput(CityOutput output) {
        this.output = output;
    }

    public BrandModelOutput getBrandOutput() {
        return brandOutput;
    }

    public void setBrandOutput(BrandModelOutput brandOutput) {
        this.brandOutput = brandOutput;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Must be set before the first city selection, since getBrands reads it when it builds the
     * request.
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys mirror the ones read back in onCreate.
        outState.putParcelable("CITY_BUNDLE", output);
        outState.putParcelable("BRAND_BUNDLE", brandOutput);
        outState.putInt("TYPE_BUNDLE", typeId);
        super.onSaveInstanceState(outState);
    }
}
