/*
 * Lists the session's plate models as rows and lets the user choose the default one. setCellList
 * builds each row through CarListAdapter.getView and adds it to a plain LinearLayout, which is
 * hidden when there are no plates. A single PlateChangeClickListener handed to the adapter does
 * three things on a click: it restyles the previously selected row, stores its own currentModel as
 * the session's selected plate, and styles the row of the new selection. Rows are found by their
 * index in the list.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.adapter.CarListAdapter;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.ResourceUtil;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.PlateModel;
import com.gt.service.utility.LanguageManager;

public class OtherVehiclesFragment extends Fragment {

    private View view;
    private CarListAdapter carListAdapter;
    private LinearLayout cellList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.other_vehicles, container, false);
        }

        GAManager.getInstance().logPageView("other-vehicles");
        TextView topInfo = (TextView) view.findViewById(R.id.topInfo);
        topInfo.setText(LanguageManager.getInstance().getCMSLabelText("other-vehicles", "info"));

        cellList = (LinearLayout) view.findViewById(R.id.dynamicCellList);
        // One click listener instance is handed to the adapter for all of its rows.
        carListAdapter = new CarListAdapter(view.getContext(),AppContext.getInstance().getSessionData().getPlateModels(),AppContext.getInstance().getSessionData().getSelectedPlateModel(), new PlateChangeClickListener());

        setCellList();

        return view;
    }

    private void setCellList(){
        // Old rows are removed first so that child index i stays the row for plate i, which the
        // click listener relies on.
        cellList.removeAllViews();
        carListAdapter.setCellList(AppContext.getInstance().getSessionData().getPlateModels());
        carListAdapter.setSelectedPlate(AppContext.getInstance().getSessionData().getSelectedPlateModel());
        for(int i=0; i<carListAdapter.getCount(); i++){
            View v = carListAdapter.getView(i, null, null);
            cellList.addView(v);
        }

        if(AppContext.getInstance().getSessionData().getPlateModels().size() == 0){
            cellList.setVisibility(View.GONE);
        }else{
            cellList.setVisibility(View.VISIBLE);
        }
    }

    public class PlateChangeClickListener implements View.OnClickListener {

        /**
         * This is the plate that becomes selected on a click. It must be set through
         * setCurrentModel before the click happens.
         */
        private PlateModel currentModel;

        @Override
        public void onClick(View v) {
            // This is the index of the plate that was selected before this click. It is looked up
            // before the session value changes.
            int ind = getCurrentModelInd();

            // Clear the default marker on the previous selection
            View currentView = cellList.getChildAt(ind);
            TextView bottomInfo = (TextView) currentView.findViewById(R.id.bottomInfo);
            View radio = currentView.findViewById(R.id.selected);
            bottomInfo.setVisibility(View.GONE);
            bottomInfo.setText("");
            radio.setBackground(ResourceUtil.getDrawable(R.drawable.non_select_radio_item));
            currentView.setBackgroundColor(ResourceUtil.getColor(R.color.nonSelectedCarColor));

            // Set Selected Plate
            AppContext.getInstance().getSessionData().setSelectedPlateModel(this.currentModel);

            // Set New Selection
            ind = getCurrentModelInd();
            currentView = cellList.getChildAt(ind);
            bottomInfo = (TextView) currentView.findViewById(R.id.bottomInfo);
            radio = currentView.findViewById(R.id.selected);
            bottomInfo.setVisibility(View.VISIBLE);
            bottomInfo.setText(LanguageManager.getInstance().getCMSLabelText("other-vehicles", "default"));
            radio.setBackground(ResourceUtil.getDrawable(R.drawable.select_radio_item));
            currentView.setBackgroundColor(ResourceUtil.getColor(R.color.selectedCarColor));

        }

        /**
         * Finds the first plate whose contract id equals the selected plate's contract id,
         * compared with ==. When no plate matches it returns 0, so row 0 is styled in that case.
         */
        private int getCurrentModelInd(){
            for(int i=0; i<AppContext.getInstance().getSessionData().getPlateModels().size(); i++){
                if(AppContext.getInstance().getSessionData().getPlateModels().get(i).getContractId() == AppContext.getInstance().getSessionData().getSelectedPlateModel().getContractId()){
                    return i;
                }
            }
            return 0;
        }

        public void setCurrentModel(PlateModel currentModel) {
            this.currentModel = currentModel;
        }
    }
}
