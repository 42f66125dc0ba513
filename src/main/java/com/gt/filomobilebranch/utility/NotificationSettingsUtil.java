/*
 * Exposes the notification settings list and update calls as a singleton that passes each request,
 * with the caller's handler, straight to NotificationSettingsService.
 */
package com.gt.filomobilebranch.utility;

import android.content.Context;

import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.service.service.NotificationSettingsService;
import com.gt.service.servicemodel.NotificationSettingModel;
import com.gt.service.servicemodel.NotificationSettingUpdateInput;

import java.util.List;

public class NotificationSettingsUtil {
    private static final NotificationSettingsUtil INSTANCE = new NotificationSettingsUtil();

    private NotificationSettingsUtil() {
    }

    public static NotificationSettingsUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The caller's handler receives the service result unchanged, including any error.
     */
    public void fetchList(final Context context, final ServiceCompletionHandler<List<NotificationSettingModel>> externalHandler) {
        NotificationSettingsService.list(context, externalHandler);
    }

    public void update(final Context context, final NotificationSettingUpdateInput input,
                                    final ServiceCompletionHandler<Boolean> externalHandler) {
        NotificationSettingsService.update(context, input, externalHandler);
    }

}
