/*
 * Wraps the notification center service as a singleton. fetchList pulls the user's notifications
 * and drops deleted ones, and fetchCount builds on fetchList to count the entries not yet seen.
 * deleteNotif and markNotif send a status update for one notification id. These update calls are
 * fire-and-forget: their outcome is only logged, through handlers from a shared factory method.
 */
package com.gt.filomobilebranch.utility;

import android.content.Context;

import com.gt.common.constant.NotificationConstant;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.service.NotificationCenterService;
import com.gt.service.servicemodel.NotificationCenterUpdateInput;
import com.gt.service.servicemodel.NotificationModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterUtil {
    private static final String TAG = "NotificationCenterUtil";
    private static final NotificationCenterUtil INSTANCE = new NotificationCenterUtil();

    private NotificationCenterUtil() {
    }

    public static NotificationCenterUtil getInstance() {
        return INSTANCE;
    }

    public void fetchList(final Context context, final ServiceCompletionHandler<List<NotificationModel>> externalHandler) {
        NotificationCenterService.list(context, new ServiceCompletionHandler<List<NotificationModel>>() {
            @Override
            public void onSuccess(BaseServiceOutput<List<NotificationModel>> output) {
                // A missing output or response produces an empty list passed to onSuccess rather
                // than an error.
                List<NotificationModel> visibleList = new ArrayList<>();

                if (output != null && output.getResponse() != null) {
                    for (NotificationModel notif : output.getResponse()) {
                        // transit status 3 marks a deleted notification
                        if (notif.getTransitStatus() != NotificationConstant.NOTIF_STATUS_DELETED) {
                            visibleList.add(notif);
                        }
                    }
                }

                // A fresh output is built with only the filtered list set, so the caller does not
                // receive the service status of the original response.
                BaseServiceOutput<List<NotificationModel>> result = new BaseServiceOutput<>();
                result.setResponse(visibleList);
                externalHandler.onSuccess(result);
            }

            @Override
            public void onError(ServiceException e) {
                externalHandler.onError(e);
            }
        });
    }

    public void fetchCount(final Context context, final ServiceCompletionHandler<Integer> externalHandler) {
        // The count is taken from fetchList, so deleted entries are already excluded; for example,
        // statuses seen, new and new give a count of 2.
        fetchList(context, new ServiceCompletionHandler<List<NotificationModel>>() {
            @Override
            public void onSuccess(BaseServiceOutput<List<NotificationModel>> output) {
                BaseServiceOutput<Integer> countOutput = new BaseServiceOutput<>();

                if (output != null && output.getResponse() != null) {
                    int count = 0;
                    for (NotificationModel notif : output.getResponse()) {
                        // transit status 2 marks a viewed notification
                        if (notif.getTransitStatus() != NotificationConstant.NOTIF_STATUS_SEEN) {
                            count++;
                        }
                    }
                    countOutput.setResponse(count);
                    externalHandler.onSuccess(countOutput);
                } else {
                    externalHandler.onError(new ServiceException("NotificationCenterUtil - fetchCount"));
                }
            }

            @Override
            public void onError(ServiceException e) {
                externalHandler.onError(e);
            }
        });
    }

    /**
     * Asks the server to mark one notification as deleted by setting its transit status. No local
     * list is changed; the entry drops out of a later fetchList once the server returns it with
     * that status.
     */
    public void deleteNotif(final Context context, final long id) {
        NotificationCenterUpdateInput input = new NotificationCenterUpdateInput();
        input.setTransitStatus(NotificationConstant.NOTIF_STATUS_DELETED);
        input.setId(id);
        NotificationCenterService.update(context, input, createUpdateCallback());
    }

    /**
     * Sets the seen status for one id, which removes that entry from later fetchCount results once
     * the server reflects it.
     */
    public void markNotif(final Context context, final long id) {
        NotificationCenterUpdateInput input = new NotificationCenterUpdateInput();
        input.setTransitStatus(NotificationConstant.NOTIF_STATUS_SEEN);
        input.setId(id);
        NotificationCenterService.update(context, input, createUpdateCallback());
    }

    /**
     * Each call creates a new handler. Success and failure are only logged, so callers get no
     * signal either way.
     */
    private ServiceCompletionHandler<Boolean> createUpdateCallback() {
        return new ServiceCompletionHandler<Boolean>() {
            @Override
            public void onSuccess(BaseServiceOutput<Boolean> output) {
                GFYLogger.info(TAG, "Notif update success");
            }

            @Override
            public void onError(ServiceException e) {
                GFYLogger.debug(TAG, "Notif update error");
            }
        };
    }

}
