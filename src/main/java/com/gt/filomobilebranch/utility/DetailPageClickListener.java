/*
 * Click handler that opens a detail page for one cell. It stores a single Cell, built from the
 * held text, parent text and fragment, in AppContext as the shown cells. It then runs a level-2
 * CellOnItemClickListener whose back action defers to the base activity's cell back listener.
 */
package com.gt.filomobilebranch.utility;

import android.app.Fragment;
import android.view.View;

import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;

import java.util.ArrayList;
import java.util.List;

public class DetailPageClickListener implements View.OnClickListener {

    private String cellText;
    private String parentText;
    private Fragment fragment;

    public DetailPageClickListener(String cellText, String parentText, Fragment fragment) {
        this.cellText = cellText;
        this.parentText = parentText;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        List<Cell> toBeShowedCell = new ArrayList<>();
        toBeShowedCell.add(new Cell(cellText, null, null, null, fragment, parentText));
        AppContext.getInstance().setShowedCells(toBeShowedCell);
        // Called directly rather than from an adapter, so it gets null views and a zero position
        // and id.
        new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2, new DetailBackOnClickListener()).onItemClick(null, null, 0, 0);
    }

    private class DetailBackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ActivityUtils.getBaseActivity().getCellBackListener().onClick(null);
        }
    }
}
