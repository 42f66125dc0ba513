/*
 * Shows the text set through setText in a single text view, applying it each time the view is
 * created.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gt.filomobilebranch.R;

public class OnlyTextFragment extends Fragment{

    private View view;
    private String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(view == null){
            view = inflater.inflate(R.layout.only_text, container, false);
        }

        TextView label = (TextView) view.findViewById(R.id.contentText);
        label.setText(text);

        return view;
    }

    public String getText() {
        return text;
    }

    /**
     * This takes effect the next time onCreateView runs. It does not change a view that is already
     * on screen.
     */
    public void setText(String text) {
        this.text = text;
    }
}
