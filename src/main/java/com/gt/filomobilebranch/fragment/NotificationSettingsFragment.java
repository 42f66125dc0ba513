/*
 * Lists notification categories as on/off switches and sends each change to the server. When the
 * view is created, the ListView gets an adapter that builds its rows from the categorySettings
 * field. fetchSettings replaces that field and refills the adapter when the server answers.
 * Flipping a switch sends an update request and changes the enabled flag of the model at that
 * row's index.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.NotificationSettingsUtil;
import com.gt.service.servicemodel.NotificationSettingModel;
import com.gt.service.servicemodel.NotificationSettingUpdateInput;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsFragment extends Fragment {

    private static final String TAG = "NotificationSettingsFragment";

    private NotificationSettingsUtil notifSettingsUtil = NotificationSettingsUtil.getInstance();
    private LanguageManager lang = LanguageManager.getInstance();

    /**
     * This is the source of the row contents. getView reads it by position, so it must hold the
     * same entries in the same order as the adapter.
     */
    private List<NotificationSettingModel> categorySettings = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);

        ListView listView = view.findViewById(R.id.category_list);
        Activity activity = getActivity();
        ArrayAdapter<NotificationSettingModel> categoryListAdapter = createSettingsAdapter(activity, inflater);

        listView.setAdapter(categoryListAdapter);
        // The adapter is attached empty and filled later by fetchSettings, so the list is blank
        // until the server answers.
        fetchSettings(activity, categoryListAdapter);

        return view;
    }

    private ArrayAdapter<NotificationSettingModel> createSettingsAdapter(
            Context ctx,
            LayoutInflater inflater) {

        return new ArrayAdapter<NotificationSettingModel>(ctx, R.layout.notification_category_setting_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so no listener
                // from an earlier row can stay attached to the switch.
                View view = inflater.inflate(R.layout.notification_category_setting_item,
                        null, true);

                NotificationSettingModel settingModel = categorySettings.get(position);
                SwitchCompat settingSwitch = view.findViewById(R.id.category_switch);

                // The category label comes from getName when the selected locale's name is TR, and
                // from getNameEn for every other locale.
                if (lang.getSelectedLocale().getName().equals("TR")) {
                    settingSwitch.setText(settingModel.getName());
                } else {
                    settingSwitch.setText(settingModel.getNameEn());
                }

                // The checked state is set before the listener is attached, so displaying the
                // stored value does not send an update request.
                settingSwitch.setChecked(settingModel.isEnabled());
                settingSwitch.setOnCheckedChangeListener(
                        createSettingSwitchListener(ctx, settingModel, position));

                return view;
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener createSettingSwitchListener(
            Context ctx,
            NotificationSettingModel settingModel,
            int listIndex) {

        // The update runs asynchronously and its outcome is only logged. The local flag is set at
        // once, so a redrawn row shows the new state whatever the server returns.
        return (b, isChecked) -> {
            NotificationSettingUpdateInput updateInput = new NotificationSettingUpdateInput();
            updateInput.setCategoryId(settingModel.getId());
            updateInput.setPreference(isChecked);

            updateSetting(ctx, updateInput);

            categorySettings.get(listIndex).setEnabled(isChecked);
        };
    }

    private void fetchSettings(Context ctx, ArrayAdapter<NotificationSettingModel> categoryListAdapter) {
        notifSettingsUtil.fetchList(ctx, new ServiceCompletionHandler<List<NotificationSettingModel>>() {
                    @Override
                    public void onSuccess(BaseServiceOutput<List<NotificationSettingModel>> out) {
                        GFYLogger.info(TAG, "list success");

                        // A null response is treated as an empty list; errors only log and leave
                        // the list empty.
                        List<NotificationSettingModel> response = out.getResponse();
                        categorySettings = response != null ? response : new ArrayList<>();
                        // The adapter is cleared and refilled from the new list so that its count
                        // and order match categorySettings, which getView reads by index.
                        categoryListAdapter.clear();
                        categoryListAdapter.addAll(categorySettings);
                        categoryListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ServiceException ex) {
                        GFYLogger.error(TAG, "list error", ex);
                    }
                });
    }

    /**
     * Only logs success or error. Nothing in the list is changed here.
     */
    private void updateSetting(Context ctx, NotificationSettingUpdateInput settingModel) {
        notifSettingsUtil.update(
                ctx,
                settingModel,
                new ServiceCompletionHandler<Boolean>() {
                    @Override
                    public void onSuccess(BaseServiceOutput<Boolean> output) {
                        GFYLogger.info(TAG, "update success");
                    }

                    @Override
                    public void onError(ServiceException ex) {
                        GFYLogger.error(TAG, "update error", ex);
                    }
                }
        );
    }
}
