/*
 * Binds each Cell to a row with an optional icon and a title read from the global-table CMS group.
 * Every returned row is also appended to a list exposed through getAllViews.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ResourceUtil;
import com.gt.service.servicemodel.Cell;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class CellListAdapter extends GTBaseAdapter {
	private List<View> allViews = new ArrayList<>();
	

	public CellListAdapter(Context context, List<Cell> cellList) {
		super(context, cellList);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View view = rowView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.cell_list_item, null);
		}

		ImageView cellIconImgVw = (ImageView) view
				.findViewById(R.id.cellIconImgVw);
		TextView cellTitleTxtVw = (TextView) view
				.findViewById(R.id.cellTitleTxtVw);
		Cell cell = (Cell) cellList.get(position);
		if (cell.getCellImage() != null) {
			// Visibility is set in both branches, so a recycled row that hid its icon shows it
			// again for a cell with an image. Hyphens are removed from the name first, turning
			// 'a-b' into 'ab'.
			cellIconImgVw.setVisibility(View.VISIBLE);
			cellIconImgVw.setImageDrawable(ResourceUtil.getDrawableWithName(cell
					.getCellImage().replaceAll("-", "")));
		} else {
			cellIconImgVw.setVisibility(View.GONE);
		}
		
		cellTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText(
				"global-table", cell.getCellText()));
		
		// Runs on every bind, reused rows included, so the list keeps growing until setAllViews
		// replaces it.
		allViews.add(view);

		return view;
	}

	public List<View> getAllViews() {
		return allViews;
	}

	public void setAllViews(List<View> allViews) {
		this.allViews = allViews;
	}

	
}
