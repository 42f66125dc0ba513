/*
 * Binds each PlateModel of a vehicle list to a row with make, line, model and year, and marks the
 * row whose contract id matches the selected plate as the default. Each row has two buttons that
 * open level-2 screens through the shared shown-cells list and CellOnItemClickListener. A row tap
 * switches the global plate by dispatching app-controller events and then notifying the fragment's
 * PlateChangeClickListener.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.OtherVehiclesFragment;
import com.gt.filomobilebranch.fragment.UpdateKmFragment;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.ResourceUtil;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.PlateModel;
import com.gt.service.utility.JsonUtils;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends GTBaseAdapter {
	/**
	 * Its contract id decides which row is drawn as the default. It must not be null while rows
	 * are bound, because getView reads it for every row.
	 */
	private PlateModel selectedPlate;
	/**
	 * Receives the tapped plate through setCurrentModel, then onClick(null), but only when a row
	 * tap changes the selection.
	 */
	private OtherVehiclesFragment.PlateChangeClickListener listener;

	public CarListAdapter(Context context, List<PlateModel> cellList,
			PlateModel selectedPlate, OtherVehiclesFragment.PlateChangeClickListener listener) {
		super(context, cellList);
		this.selectedPlate = selectedPlate;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View view = rowView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.car_list_item, null);
		}
		PlateModel currentModel = (PlateModel) cellList.get(position);
		TextView titleInfoTxtVw = (TextView) view.findViewById(R.id.titleInfo);
		TextView midleInfoTxtVw = (TextView) view.findViewById(R.id.midleInfo);

		TextView bottomInfoTxtVw = (TextView) view
				.findViewById(R.id.bottomInfo);
		View selectedView = view.findViewById(R.id.selected);
		LinearLayout containerLayout = (LinearLayout) view
				.findViewById(R.id.containerId);

		Button updateKmBtn = (Button) view.findViewById(R.id.updateKmBtn);
		Button carDetailBtn = (Button) view.findViewById(R.id.carDetailBtn);

		// Parts are joined with a single space, so a null make or line shows as the word null.
		titleInfoTxtVw.setText(currentModel.getVehicleMake() + " "
				+ currentModel.getVehicleCarLine());
		midleInfoTxtVw.setText(currentModel.getVehicleModel() + " "
				+ currentModel.getModelYear());
		updateKmBtn.setText(LanguageManager.getInstance().getCMSLabelText(
				"other-vehicles", "current-km"));
		carDetailBtn.setText(LanguageManager.getInstance().getCMSLabelText(
				"other-vehicles", "car-detail"));

		// Both branches set visibility, text, radio drawable and background, so a recycled row
		// that was the default is fully reset when bound to another plate.
		if (currentModel.getContractId() == selectedPlate.getContractId()) {
			bottomInfoTxtVw.setVisibility(View.VISIBLE);
			bottomInfoTxtVw.setText(LanguageManager.getInstance()
					.getCMSLabelText("other-vehicles", "default"));
			selectedView.setBackground(ResourceUtil
					.getDrawable(R.drawable.select_radio_item));
			containerLayout.setBackgroundColor(ResourceUtil
					.getColor(R.color.selectedCarColor));
		} else {
			bottomInfoTxtVw.setVisibility(View.GONE);
			bottomInfoTxtVw.setText("");
			selectedView.setBackground(ResourceUtil
					.getDrawable(R.drawable.non_select_radio_item));
			containerLayout.setBackgroundColor(ResourceUtil
					.getColor(R.color.nonSelectedCarColor));
		}

		updateKmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a fresh fragment and replaces the shown-cells list with a
				// single cell, so the position 0 passed to onItemClick refers to that cell.
				UpdateKmFragment updateKmFragment = new UpdateKmFragment();
				updateKmFragment.setSelectedPlate(currentModel);
				List<Cell> cells = new ArrayList<Cell>();
				Cell cellParamCurrentKm = new Cell("current-km-row", null, null,
						null, updateKmFragment);

				cells.add(cellParamCurrentKm);
				AppContext.getInstance().setShowedCells(cells);
				CellOnItemClickListener cellOnItemClickListener = new CellOnItemClickListener(
						HeaderUtility.FragmentLevel.LEVEL2);
				cellOnItemClickListener.onItemClick(null, null, 0, 0);
			}
		});

		carDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The plate is dispatched as JSON before the navigation call below.
				ActivityUtils
						.getBaseActivity()
						.getAppController()
						.dispatcEvent(
								"SELECTED_PLATE_FOR_CAR_DETAIL",
								JsonUtils.convertModelToJson(currentModel));
				List<Cell> cells = new ArrayList<Cell>();
				// Unlike the km cell, this one holds no fragment, only the relative URL set next.
				Cell cellParamVehicleDetails = new Cell("vehicle-details-row",
						null, null, null, null);
				cellParamVehicleDetails
						.setRelativeUrl("car-park/cars/all/car-detail");
				cells.add(cellParamVehicleDetails);
				AppContext.getInstance().setShowedCells(cells);
				CellOnItemClickListener cellOnItemClickListener = new CellOnItemClickListener(
						HeaderUtility.FragmentLevel.LEVEL2);
				cellOnItemClickListener.onItemClick(null, null, 0, 0);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Compares against the session's selected plate, not the adapter's selectedPlate
				// field. Tapping the car that is already selected does nothing.
				if (currentModel.getContractId() != AppContext.getInstance()
						.getSessionData().getSelectedPlateModel()
						.getContractId()) {
					// Both events are sent before the listener runs, with the global selection
					// sent first.
					ActivityUtils
							.getBaseActivity()
							.getAppController()
							.dispatcEvent(
									"SELECTED_PLATE_GLOBAL",
									JsonUtils.convertModelToJson(currentModel));
					ActivityUtils
							.getBaseActivity()
							.getAppController()
							.dispatcEvent(
									"SELECTED_PLATE_FOR_CAR_DETAIL",
									JsonUtils.convertModelToJson(currentModel));

					// The model is set first, because onClick is passed null rather than the row
					// view.
					listener.setCurrentModel(currentModel);
					listener.onClick(null);
				}

			}
		});

		return view;

	}

	public List<PlateModel> getCellList() {
		return cellList;
	}

	/**
	 * Replaces the list that rows are read from; the positions passed to getView index into this
	 * list.
	 */
	public void setCellList(List<PlateModel> cellList) {
		this.cellList = cellList;
	}

	public PlateModel getSelectedPlate() {
		return selectedPlate;
	}

	/**
	 * Changes which contract id is drawn as the default. Rows already on screen keep their look
	 * until they are bound again.
	 */
	public void setSelectedPlate(PlateModel selectedPlate) {
		this.selectedPlate = selectedPlate;
	}

}
