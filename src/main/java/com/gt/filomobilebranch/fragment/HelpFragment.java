/*
 * Lists the FAQ entries given through setFaqModels as rows built by HelpAdapter inside the
 * dynamicCellList layout. Rows are added in onStart and removed in onStop, so each start rebuilds
 * the list from the current faqModels without stacking duplicates.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.adapter.HelpAdapter;
import com.gt.service.servicemodel.FAQModel;

import java.util.List;

public class HelpFragment extends Fragment {

    private List<FAQModel> faqModels;

    public List<FAQModel> getFaqModels() {
        return faqModels;
    }

    public void setFaqModels(List<FAQModel> faqModels) {
        this.faqModels = faqModels;
    }

    private LinearLayout cellList;

    private HelpAdapter helpAdapter;
    private View view;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.help, container, false);
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        cellList.removeAllViews();
        cellList = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looked up again on each start because onStop drops the reference.
        cellList = ((LinearLayout) view.findViewById(R.id.dynamicCellList));

        helpAdapter = new HelpAdapter(view.getContext(), faqModels);
        showResult();
    }


    private void showResult() {
        for (int i = 0; i < helpAdapter.getCount(); i++) {

            View view = helpAdapter.getView(i, null, cellList);
            cellList.addView(view);
            // The tag is the row's position as text, e.g. "0" for the first row and "1" for the
            // second.
            view.setTag(Integer.toString(cellList.indexOfChild(view)));
        }

        // An empty FAQ list hides the container.
        if (cellList.getChildCount() == 0) {

            cellList.setVisibility(View.GONE);
        } else {
            cellList.setVisibility(View.VISIBLE);
        }
    }

}
