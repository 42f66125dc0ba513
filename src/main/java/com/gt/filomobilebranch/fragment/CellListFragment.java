/*
 * Shows a list of Cell objects given through setShowedCellList and picks the adapter from the
 * data. If any cell has detail text, a CellDetailListAdapter is used; otherwise a CellListAdapter
 * is used. The list and the item click listener are read only in onCreateView, so they must be set
 * before it runs. The inflated view is kept and reused across onCreateView calls.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.adapter.CellDetailListAdapter;
import com.gt.filomobilebranch.adapter.CellListAdapter;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.service.servicemodel.Cell;

import java.util.List;

/**
 * Displays a list of cell objects
 */
public class CellListFragment extends Fragment {

    private List<Cell> showedCellList;
    private AdapterView.OnItemClickListener cellListOnItemClickListener;
    private View cellListView;

    public void setCellListOnItemClickListener(AdapterView.OnItemClickListener cellListOnItemClickListener) {
        this.cellListOnItemClickListener = cellListOnItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (cellListView == null) {
            cellListView =
                    inflater.inflate(R.layout.fragment_cell_list, container, false);
        }
        ListView listView = cellListView.findViewById(R.id.cellList);
        // With no list set, the ListView is left without an adapter or a click listener.
        if (showedCellList != null) {
            // A single cell with detail text switches the whole list to detail rows; an empty list
            // stays in plain mode.
            boolean isDetailMode = false;
            for (Cell cell : showedCellList) {
                if (cell.getDetailText() != null) {
                    isDetailMode = true;
                    break;
                }
            }
            // Both adapters get the application controller as their context, not the fragment's
            // activity.
            listView.setAdapter(
                    isDetailMode
                            ? new CellDetailListAdapter(
                                    ActivityUtils.getBaseActivity().getAppController(),
                                    getShowedCellList())
                            : new CellListAdapter(
                                    ActivityUtils.getBaseActivity().getAppController(),
                                    getShowedCellList()));
            // A null listener leaves the rows without click handling.
            listView.setOnItemClickListener(cellListOnItemClickListener);
        }
        return cellListView;
    }

    public List<Cell> getShowedCellList() {
        return showedCellList;
    }

    public void setShowedCellList(List<Cell> showedCellList) {
        this.showedCellList = showedCellList;
    }
}
