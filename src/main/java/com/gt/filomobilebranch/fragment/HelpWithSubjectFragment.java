/*
 * Shows help content: a spinner of FAQ subjects taken from the CMS FAQ map, the FAQ rows for the
 * chosen subject, and a list of CMS videos. The spinner listener only records selectedSubject. The
 * rows change when the show button is tapped, or once at creation if a default subject exists.
 * Rows for both lists come from adapters and are added one by one into LinearLayouts, which are
 * cleared first and hidden when empty.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.adapter.HelpAdapter;
import com.gt.filomobilebranch.adapter.HelpVideoAdapter;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.service.servicemodel.FAQModel;
import com.gt.service.servicemodel.FAQSearchModel;
import com.gt.service.servicemodel.VideoModel;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpWithSubjectFragment extends Fragment {

    private HelpAdapter helpAdapter;
    private HelpVideoAdapter helpVideoAdapter;
    private LinearLayout cellList;
    private LinearLayout dynamicVideoCellList;
    private String selectedSubject;
    /**
     * Cached root, inflated once; labels, spinner, adapters and row lists are rebuilt on every
     * onCreateView.
     */
    private View view;
    private FAQSearchModel faqBySubject;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.help_with_subject, container, false);
        }

        GAManager.getInstance().logPageView("helpline");

        final Spinner spinner = (Spinner) view.findViewById(R.id.subjectSpinner);
        final Button showResultButton = (Button) view.findViewById(R.id.showResultsBtn);
        showResultButton.setText(LanguageManager.getInstance().getCMSLabelText("help", "show-btn"));
        ((TextView) view.findViewById(R.id.subjectLabel)).setText(LanguageManager.getInstance().getCMSLabelText("help", "subject-label"));
        cellList = ((LinearLayout) view.findViewById(R.id.dynamicCellList));
        dynamicVideoCellList = ((LinearLayout) view.findViewById(R.id.dynamicVideoCellList));

        // Holds the subject-to-FAQ-list map and the default subject; when it or its map is null
        // the spinner gets no entries.
        faqBySubject = LanguageManager.getInstance().getFaqsBySubject();
        String[] faqSubjectList = {};
        if (faqBySubject!=null&&faqBySubject.getFaqBySubject()!=null) {

            faqSubjectList = faqBySubject.getFaqBySubject().keySet().toArray(new String[faqBySubject.getFaqBySubject().size()]);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, faqSubjectList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // With zero or one subject there is nothing to choose, so the spinner is disabled.
        if (faqSubjectList.length <= 1) {
            spinner.setEnabled(false);
            spinner.setClickable(false);
        }else {
            spinner.setEnabled(true);
            spinner.setClickable(true);
        }
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                final String selectedItem = (String) parent.getItemAtPosition(pos);
                selectedSubject = selectedItem;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        helpAdapter = new HelpAdapter(view.getContext(), new ArrayList<FAQModel>());
        // The CMS default subject replaces any earlier selection and its rows are shown right
        // away, without a tap.
        if (faqBySubject!=null&&faqBySubject.getDefaultSubject()!=null) {
            selectedSubject = faqBySubject.getDefaultSubject();
        }

        if (selectedSubject != null) {
            // Moves the spinner to the default subject's position in the key array.
            spinner.setSelection(Arrays.asList(faqSubjectList).indexOf(selectedSubject));
            showResult();
        }
        showResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HelpWithSubjectFragment.this.showResult();
            }
        });

        // A null video list counts as empty when deciding whether to show the videos heading.
        List<VideoModel> tempCmsVideos = LanguageManager.getInstance().getCmsVideos();

        if(tempCmsVideos == null) {
            tempCmsVideos = new ArrayList<>();
        }

        helpVideoAdapter = new HelpVideoAdapter(view.getContext(), LanguageManager.getInstance().getCmsVideos());
        TextView videosText = ((TextView) view.findViewById(R.id.videosText));
        videosText.setText(LanguageManager.getInstance().getCMSLabelText("help", "videos"));
        if(!tempCmsVideos.isEmpty()) {
            videosText.setVisibility(View.VISIBLE);
        } else {
            videosText.setVisibility(View.GONE);
        }
        showVideoResult();

        return view;
    }

    /**
     * Clears the rows, then rebuilds them from the list mapped to selectedSubject. The container
     * is hidden when the map is missing or the adapter ends up with no rows.
     */
    private void showResult() {

        cellList.removeAllViews();
        // With no FAQ data or no subject map there is nothing to show.
        if (faqBySubject == null || faqBySubject.getFaqBySubject() == null) {
            cellList.setVisibility(View.GONE);
            return;
        }
        helpAdapter.setCellList(faqBySubject.getFaqBySubject().get(selectedSubject));

        for (int i = 0; i < helpAdapter.getCount(); i++) {

            final View view = helpAdapter.getView(i, null, null);
            cellList.addView(view);
        }

        if (helpAdapter.getCount() == 0) {

            cellList.setVisibility(View.GONE);
        } else {
            cellList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the video rows from the adapter and hides the container when there are none.
     */
    private void showVideoResult() {

        dynamicVideoCellList.removeAllViews();

        for (int i = 0; i < helpVideoAdapter.getCount(); i++) {

            final View view = helpVideoAdapter.getView(i, null, null);
            dynamicVideoCellList.addView(view);
        }

        if (helpVideoAdapter.getCount() == 0) {

            dynamicVideoCellList.setVisibility(View.GONE);
        } else {
            dynamicVideoCellList.setVisibility(View.VISIBLE);
        }
    }
}
