/*
 * Binds each Cell to a row with an optional icon, a title and a detail line. Both texts are looked
 * up under the global-table CMS group by the cell's own keys. Every row returned is also appended
 * to a list exposed through getAllViews.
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

public class CellDetailListAdapter extends GTBaseAdapter {
	/**
	 * Appended to on every getView call, including calls that reuse a row; it is emptied only by
	 * replacing it through setAllViews.
	 */
	private List<View> allViews = new ArrayList<>();
	
	public CellDetailListAdapter(Context context, List<Cell> cellList) {
		super(context, cellList);

	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View view = rowView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.cell_detail_list_item, null);
		}
		ImageView cellIconImgVw = (ImageView) view
				.findViewById(R.id.cellDetailIconImgVw);
		TextView cellTitleTxtVw = (TextView) view
				.findViewById(R.id.cellDetailTitleTxtVw);
		TextView cellDetailTxtVw = (TextView) view
				.findViewById(R.id.cellDetailDetailTxtVw);
		Cell cell = (Cell) cellList.get(position);
		if (cell.getCellImage() != null) {
			// Hyphens are stripped from the image name before the drawable lookup, so a cell image
			// 'car-key' resolves the name 'carkey'.
			cellIconImgVw.setImageDrawable(ResourceUtil.getDrawableWithName(cell.getCellImage().replaceAll("-", "")));
			cellIconImgVw.setVisibility(View.VISIBLE);
		} else {
			// The icon is hidden for cells without an image and shown again when a recycled row
			// is bound to a cell that has one.
			cellIconImgVw.setVisibility(View.GONE);
		}
		cellTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText(
				"global-table", cell.getCellText()));
		// The detail key is looked up in the same global-table group as the title.
		cellDetailTxtVw.setText(LanguageManager.getInstance().getCMSLabelText(
				"global-table", cell.getDetailText()));
		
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
