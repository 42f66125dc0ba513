/*
 * Renders FAQ entries into help_list_item rows, showing the question as plain text and the answer
 * as parsed rich text whose links respond to taps. Row views are reused through a ViewHolder kept
 * in the view tag, so findViewById runs only when a row is first inflated.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gt.common.utility.RichTextUtil;
import com.gt.filomobilebranch.R;
import com.gt.service.servicemodel.FAQModel;

import java.util.List;

public class HelpAdapter extends GTBaseAdapter{


    public HelpAdapter(Context context, List<FAQModel> faqList) {
        super(context, faqList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new HelpAdapter.ViewHolder();
            // Inflating against the parent without attaching gives the row layout params that fit
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.help_list_item, parent, false);
            holder.answer =  convertView.findViewById(R.id.answer);
            holder.question = convertView.findViewById(R.id.question);
            convertView.setTag(holder);
        } else {
            holder = (HelpAdapter.ViewHolder) convertView.getTag();
        }

        FAQModel model = (FAQModel) cellList.get(position);

        holder.answer.setText(RichTextUtil.parseRichText(model.getAnswer()));
        // Without LinkMovementMethod, links in the parsed answer would be displayed but would not
        // react to taps.
        holder.answer.setMovementMethod(LinkMovementMethod.getInstance());
        holder.question.setText(model.getQuestion());

        return convertView;
    }

    public List<FAQModel> getCellList() {
        return cellList;
    }

    public void setCellList(List<FAQModel> cellList) {
        this.cellList = cellList;
    }

    /**
     * Cached child views of one row, carried in the row's tag between getView calls.
     */
    private static class ViewHolder {
        TextView answer;
        TextView question;
    }
}
