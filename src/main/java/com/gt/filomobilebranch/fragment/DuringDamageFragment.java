/*
 * Builds the claim-help screen from CMS labels under "accident-case": three step texts and a
 * documents button. When the CMS phone number passes validation, the first step gets tappable
 * phone text. onCreateView inflates the layout once and keeps it in a field, then fills the texts
 * and logs a page view each time it runs. setFirstStepStr chooses between plain and linked text.
 * The button hands a one-cell list to the shared AppContext and then triggers the cell click
 * handler.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gt.common.constant.ValidationResultType;
import com.gt.common.validator.PhoneNumberValidator;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.BaseActivity;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.PhoneClickListener;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.InitalValues;
import com.gt.service.servicemodel.SubTable;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class DuringDamageFragment extends Fragment {


    /**
     * Root view kept across onCreateView calls, so the layout is inflated only on the first call;
     * later calls reuse it and rewrite its texts.
     */
    private View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.during_damage, container, false);
        }


        final TextView firstStep = (TextView) view.findViewById(R.id.firstStep);
        final TextView secondStep = (TextView) view.findViewById(R.id.secondStep);
        final TextView thirdStep = (TextView) view.findViewById(R.id.thirdStep);
        final Button usefulDocsButton = (Button) view.findViewById(R.id.usefulDocsButton);

        GAManager.getInstance().logPageView("incaseofclaims");
        secondStep.setText(LanguageManager.getInstance().getCMSLabelText("accident-case", "second-step"));
        thirdStep.setText(LanguageManager.getInstance().getCMSLabelText("accident-case", "third-step"));
        usefulDocsButton.setText(LanguageManager.getInstance().getCMSLabelText("accident-case", "useful-docs-button"));


        // The first step gets its text with the tappable phone link.
        setFirstStepStr(firstStep);

        // Opens the sub table with id "0" as a second-level page; does nothing when no such sub
        // table exists.
        usefulDocsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubTable subTableData = InitalValues.getSubTableByTableId(String.valueOf(0));

                if (subTableData != null) {
                    List<Cell> cellList = new ArrayList<Cell>();

                    // Only the name and table id are filled; the list is stored in AppContext
                    // before the click call below, so position 0 matches this single cell.
                    cellList.add(new Cell(subTableData.getTableName(), (String) null, null, subTableData.getTableId(), (Fragment) null));
                    AppContext.getInstance().setShowedCells(cellList);

                    new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2).onItemClick(null, null, 0, 0);
                }
            }
        });

        return view;
    }

    /**
     * Fills the first step from the "first-step" label, putting the "phone" label in place of
     * "{phone}" and making that part clickable.
     */
    private void setFirstStepStr(final TextView firstStep) {
        final String firstStepStr = LanguageManager.getInstance().getCMSLabelText("accident-case", "first-step");
        final String phoneNumber = LanguageManager.getInstance().getCMSLabelText("accident-case", "phone");

        // The number is accepted if either the 11-digit or the 7-digit pattern validates it;
        // otherwise the label is shown unchanged, placeholder included.
        final boolean isPhoneNumberValid = new PhoneNumberValidator("[0-9]{11}").validate(phoneNumber).getValidationResultType() == ValidationResultType.VALID ||
                new PhoneNumberValidator("[0-9]{7}").validate(phoneNumber).getValidationResultType() == ValidationResultType.VALID;

        if (isPhoneNumberValid) {
            // The first '{' must open the {phone} placeholder, because its index is where the
            // number begins after replacement. Example: "Call {phone}" with an 11-digit number
            // gives start 5 and end 15, so the span covers characters 5 to 15.
            final int start = firstStepStr.indexOf('{');
            final String firstStepStrWithPhone = firstStepStr.replace("{phone}", phoneNumber);
            final int end = start + phoneNumber.length() - 1;

            // LinkMovementMethod is required for taps on the ClickableSpan to reach its onClick.
            firstStep.setMovementMethod(LinkMovementMethod.getInstance());
            // The SPANNABLE buffer type makes getText return a Spannable, so the span can be
            // attached to the shown text afterwards.
            firstStep.setText(firstStepStrWithPhone, TextView.BufferType.SPANNABLE);
            Spannable mySpannable = (Spannable) firstStep.getText();

            ClickableSpan myClickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Spaces are stripped before the number is passed on; the host activity is
                    // cast to BaseActivity, which PhoneClickListener takes.
                    PhoneClickListener phoneClickListener = new PhoneClickListener(phoneNumber.replaceAll(" ",""), (BaseActivity) getActivity());
                    phoneClickListener.onClick(firstStep);
                }
            };
            mySpannable.setSpan(myClickableSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            firstStep.setText(firstStepStr);
        }

    }


}
