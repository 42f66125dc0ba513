/*
 * Renders notification center rows with a title, long text and a short delivery date, and styles
 * unread items differently from seen ones. getView chooses between the primary and the English
 * texts based on the selected language. It formats the delivery time through formatDayAndMonth,
 * which uses the same language setting for month names. getList exposes the adapter's backing
 * list.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gt.common.constant.NotificationConstant;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ResourceUtil;
import com.gt.service.servicemodel.NotificationModel;
import com.gt.service.utility.LanguageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationListAdapter extends GTBaseAdapter {

    public NotificationListAdapter(Context context, List<NotificationModel> cells) {
        super(context, cells);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.notification_center_list_item, null);
        }

        TextView text = view.findViewById(R.id.notificationText);
        TextView title = view.findViewById(R.id.notificationTitle);
        TextView date = view.findViewById(R.id.notificationDate);
        View leftLayout = view.findViewById(R.id.notificationItemLeftLayout);

        NotificationModel model = (NotificationModel) cellList.get(position);

        // The defaults come from the primary fields, trimmed. The English fields replace them
        // below only when both have content.
        String titleStr = model.getTitle().trim();
        String textStr = model.getLongText().trim();
        String dateStr = formatDayAndMonth(model.getDeliveryTime());

        // The English pair is used as a whole. When the locale name is "EN" but either the English
        // title or the English text is null or blank, both primary fields stay, so a row's title
        // and body never come from different languages.
        if (LanguageManager.getInstance().getSelectedLocale().getName().equals("EN")
                && model.getTitleEn() != null
                && !model.getTitleEn().trim().isEmpty()
                && model.getLongTextEn() != null
                && !model.getLongTextEn().trim().isEmpty()) {
            titleStr = model.getTitleEn().trim();
            textStr = model.getLongTextEn().trim();
        }
        text.setText(textStr);
        title.setText(titleStr);
        date.setText(dateStr);

        // transit status 2 marks an already read notification
        if (model.getTransitStatus() == NotificationConstant.NOTIF_STATUS_SEEN) {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.colorWhite));
            // INVISIBLE rather than GONE keeps the left marker's space, so seen and unseen rows
            // stay aligned.
            leftLayout.setVisibility(View.INVISIBLE);
        } else {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.notif_new_item_bg));
            leftLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public List<NotificationModel> getList() {
        return cellList;
    }

    /**
     * Parses a time in the form "yyyy-MM-dd HH:mm:ss.S" and returns the unpadded day number
     * followed by the full month name. Month names are Turkish when the selected locale name is
     * "TR" and US English otherwise. A ParseException yields an empty string, leaving the date
     * label blank.
     */
    private String formatDayAndMonth(String dateStr) {
        Locale locale;
        if (LanguageManager.getInstance().getSelectedLocale().getName().equals("TR")) {
            locale = new Locale("TR");
        } else {
            locale = Locale.US;
        }
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", locale);
        SimpleDateFormat outDateFormat = new SimpleDateFormat("d MMMM", locale);
        String goal = "";
        try {
            Date date = inputFormat.parse(dateStr);
            goal = outDateFormat.format(date);
        } catch (ParseException e) {}
        return goal;
    }
}
