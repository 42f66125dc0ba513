/*
 * Binds each ContractServiceModel to a striped row showing its title and, when a current location
 * is known, its straight-line distance from that location. Rows with zero latitude and longitude
 * get a darkened arrow and no distance text.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.gt.common.utility.NumberFormatter;
import com.gt.filomobilebranch.R;
import com.gt.service.servicemodel.ContractServiceModel;

import java.math.BigDecimal;
import java.util.List;

public class ContractServiceListAdapter extends GTBaseAdapter {

	/**
	 * May be null, in which case rows show '-' in place of a distance.
	 */
	private LatLng currentLocation;
	

	public ContractServiceListAdapter(Context context,
			List<ContractServiceModel> cellList, LatLng currentLocation) {
		super(context, cellList);
		this.currentLocation = currentLocation;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View view = rowView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.contract_service_list_item, null);
		}
		ContractServiceModel cell = (ContractServiceModel) cellList.get(position);

		TextView cellTitleTxtVw = (TextView) view
				.findViewById(R.id.cellTitleTxtVw);
		TextView cellDistanceTxtVw = (TextView) view
				.findViewById(R.id.cellDistanceTxtVw);
		ImageView cellRightArrowImageVw = (ImageView) view
				.findViewById(R.id.cellRightArrowImageVw);
		LinearLayout rightIconLayout = (LinearLayout) view.findViewById(R.id.rightIconLayout);

		cellTitleTxtVw.setText(cell.getTitle());
		
		
		// Even positions get a gray row and icon strip, and odd ones get white with a lighter gray
		// strip: rows 0, 2 and 4 are gray, rows 1 and 3 are white.
		if (position%2==0) {
			view.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
			rightIconLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
		} else {
			view.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
			rightIconLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGrayLighter));
		}
		
		// Exactly 0,0 is treated as having no coordinates, so the distance text is cleared.
		if (cell.getGeoLat() == 0 && cell.getGeoLon() == 0) {
			cellRightArrowImageVw
					.setColorFilter(new PorterDuffColorFilter(Color.BLACK,
							PorterDuff.Mode.MULTIPLY));
			cellRightArrowImageVw.setImageResource(R.drawable.sagok);
			cellDistanceTxtVw.setText("");
		} else {
			cellRightArrowImageVw.setVisibility(View.VISIBLE);
			if (currentLocation != null) {
				// Location.distanceBetween writes the distance in metres into result[0].
				float[] result = new float[1];
				Location.distanceBetween(cell.getGeoLat(),
						cell.getGeoLon(), currentLocation.latitude,
						currentLocation.longitude, result);
				// Values below 1000 are shown in metres with ' m'. Values of 1000 and above are
				// divided by 1000 and shown with ' Km', so 2500 is formatted from 2.5. Both paths
				// pass 1 as NumberFormatter's second argument.
				if (result[0] < 1000) {
					cellDistanceTxtVw.setText((NumberFormatter
							.getNumberStr(BigDecimal.valueOf(result[0]), 1) + " m"));
				} else {
					cellDistanceTxtVw.setText((NumberFormatter
							.getNumberStr(BigDecimal.valueOf(result[0]).divide(
									new BigDecimal(1000)), 1) + " Km"));
				}
			} else {
				cellDistanceTxtVw.setText("-");
			}
		}

		return view;
	}

	public List<ContractServiceModel> getCellList() {
		return cellList;
	}

	public void setCellList(List<ContractServiceModel> cellList) {
		this.cellList = cellList;
	}
}
