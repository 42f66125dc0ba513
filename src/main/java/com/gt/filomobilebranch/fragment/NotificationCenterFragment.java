/*
 * Shows the user's notification list and lets them refresh it, delete entries and open
 * notification settings. Only the ListView's adapter holds the list: updateNotifList installs a
 * new NotificationListAdapter and getNotifList reads its list back, so every method works on
 * whatever list was installed last. A fetch fills the list and switches between the list and a
 * no-data panel, then marks unseen entries after a delay. Delete-all and long-press delete send
 * one delete request per entry without waiting for the results, and they update the list locally.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gt.common.constant.DialogType;
import com.gt.common.constant.NotificationConstant;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.adapter.NotificationListAdapter;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.NotificationCenterUtil;
import com.gt.filomobilebranch.utility.NotificationPushUtil;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.NotificationModel;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterFragment extends Fragment {

    private static final String TAG = "NotificationCenterFragment";

    /**
     * These are shared singleton helpers. Apart from the inflated view, the fragment keeps no
     * notification state of its own.
     */
    private NotificationCenterUtil notifCenterUtil = NotificationCenterUtil.getInstance();
    private NotificationPushUtil notifPushUtil = NotificationPushUtil.getInstance();
    private LanguageManager lang = LanguageManager.getInstance();

    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then reused, so every onCreateView call reattaches
        // the listeners and starts a new fetch.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_notification_center, container, false);
        }

        fragmentView.findViewById(R.id.settingsButtonLayout)
                .setOnClickListener(v -> openSettingsFragment());

        fragmentView.findViewById(R.id.deleteAllButtonLayout)
                .setOnClickListener(v -> showDeleteAllDialog(getActivity()));

        final ListView notifListLayout = fragmentView.findViewById(R.id.notifListLayout);

        // A long press only reveals that row's delete button. deleteSingleNotif returns true,
        // which consumes the event.
        notifListLayout.setOnItemLongClickListener((parent, view, position, id) ->
                deleteSingleNotif(view, position)
        );

        SwipeRefreshLayout refreshContainer = fragmentView.findViewById(R.id.swipeRefreshContainer);
        refreshContainer.setOnRefreshListener(() ->
                fetchNotifs(getActivity())
        );

        // The list is fetched when the page opens. clearAllPush is called right after, without
        // waiting for the fetch to finish.
        fetchNotifs(getActivity());
        notifPushUtil.clearAllPush(getActivity());

        ((TextView) fragmentView.findViewById(R.id.settingsTextView))
                .setText(lang.getCMSLabelText("notification-list", "settings"));
        ((TextView) fragmentView.findViewById(R.id.deleteAllTextView))
                .setText(lang.getCMSLabelText("notification-list", "delete-all"));
        ((TextView) fragmentView.findViewById(R.id.noDataTextView))
                .setText(lang.getCMSLabelText("notification-list", "no-data"));

        return fragmentView;
    }

    private void fetchNotifs(Context ctx) {
        notifCenterUtil.fetchList(ctx, new ServiceCompletionHandler<List<NotificationModel>>() {
            @Override
            public void onSuccess(BaseServiceOutput<List<NotificationModel>> baseServiceOutput) {
                // A null output, a null response and an empty list all lead to the no-data panel.
                if (baseServiceOutput != null &&
                        baseServiceOutput.getResponse() != null &&
                        !baseServiceOutput.getResponse().isEmpty()) {

                    updateNotifList(baseServiceOutput.getResponse());

                    // Marking runs 5000 ms later and reads the list from the adapter at that
                    // moment. If a later refresh or a delete has installed a new list by then,
                    // that newer list is the one marked.
                    new Handler().postDelayed(() -> markAllNotifs(), 5000);

                    setNotifListVisibility(true);
                } else {
                    setNotifListVisibility(false);
                }

                // The spinner is stopped after both success and error, which covers
                // pull-to-refresh as well as the first fetch.
                hideSwipeRefreshSpinner();
            }

            @Override
            public void onError(ServiceException ex) {
                GFYLogger.error(TAG, ex.getMessage());
                setNotifListVisibility(false);

                hideSwipeRefreshSpinner();
            }
        });
    }

    private void showDeleteAllDialog(Context ctx) {
        GTDialog gtDialog = new GTDialog(ctx,
                lang.getCMSLabelText("common", "yes-btn"),
                lang.getCMSMessageText("notification-list", "delete-msg"),
                DialogType.WARNING,
                lang.getCMSLabelText("common", "no-btn"));

        gtDialog.show();

        if (gtDialog.isShowing()) {

            gtDialog.getNoButton().setOnClickListener(
                    v -> gtDialog.cancel());

            gtDialog.getYesButton().setOnClickListener(
                    v -> {
                        gtDialog.dismiss();
                        deleteAllNotifs();
                    });

        }
    }

    private void deleteAllNotifs() {
        // The list and the top buttons are hidden, and the no-data panel shown, before any request
        // is sent.
        setNotifListVisibility(false);

        for (NotificationModel notif : getNotifList()) {

            // transit status 3 entries are not deleted on the server
            if (notif.getTransitStatus() != NotificationConstant.NOTIF_STATUS_DELETED) {
                // One request is sent per entry and none is awaited. The local list is emptied
                // whatever their results are.
                notifCenterUtil.deleteNotif(
                        getActivity(),
                        notif.getId()
                );
            }
        }

        // Installing an empty adapter makes later getNotifList calls return an empty list, so a
        // markAllNotifs that is still pending does nothing.
        updateNotifList(new ArrayList<>());
    }

    /**
     * The position is captured when the row is long-pressed. Clicking the button removes that
     * index from the adapter's list and installs a new adapter built from it.
     */
    private boolean deleteSingleNotif(View view, int position) {
        Button deleteSingleButton = view.findViewById(R.id.deleteSingleButton);

        deleteSingleButton.setText(lang.getCMSLabelText("notification-list", "delete"));
        deleteSingleButton.setVisibility(View.VISIBLE);
        deleteSingleButton.setOnClickListener(v -> {
            List<NotificationModel> listItems = getNotifList();

            notifCenterUtil.deleteNotif(getActivity(),
                    listItems.get(position).getId());

            listItems.remove(position);

            updateNotifList(listItems);

            deleteSingleButton.setVisibility(View.GONE);
        });

        return true;
    }

    private void markAllNotifs() {

        for (NotificationModel notif : getNotifList()) {

            // mark entries with transit status 0 or 1 as status 2
            switch (notif.getTransitStatus()) {
                case NotificationConstant.NOTIF_STATUS_SENT:
                case NotificationConstant.NOTIF_STATUS_DELIVERED:

                    notifCenterUtil.markNotif(
                            getActivity(),
                            notif.getId()
                    );
                    // The local status is changed as well, so another pass over the same list does
                    // not mark this entry a second time.
                    notif.setTransitStatus(NotificationConstant.NOTIF_STATUS_SEEN);

                default:
                    break;
            }
        }
    }

    /**
     * Each update creates a new adapter instead of notifying the existing one.
     */
    private void updateNotifList(List<NotificationModel> list) {
        ((ListView) fragmentView.findViewById(R.id.notifListLayout))
                .setAdapter(new NotificationListAdapter(getActivity(), list));
    }

    private List<NotificationModel> getNotifList() {
        NotificationListAdapter adapter = (NotificationListAdapter)
                ((ListView) fragmentView.findViewById(R.id.notifListLayout)).getAdapter();

        // No adapter is set before the first successful fetch, so callers get a new empty list
        // until then.
        return adapter != null ?
                adapter.getList() : new ArrayList<>();
    }

    /**
     * The top buttons (settings and delete all) are only shown together with the list.
     */
    private void setNotifListVisibility(boolean visible) {
        View notifListLayout = fragmentView.findViewById(R.id.notifListLayout);

        View topButtonLayout = fragmentView.findViewById(R.id.topButtonLayout);

        View noDataLayout = fragmentView.findViewById(R.id.noDataLayout);

        if (visible) {
            notifListLayout.setVisibility(View.VISIBLE);

            topButtonLayout.setVisibility(View.VISIBLE);

            noDataLayout.setVisibility(View.GONE);
        } else {
            notifListLayout.setVisibility(View.GONE);

            topButtonLayout.setVisibility(View.GONE);

            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSwipeRefreshSpinner() {
        SwipeRefreshLayout refreshContainer = fragmentView
                .findViewById(R.id.swipeRefreshContainer);

        // The null check stops this from failing if the refresh container is missing from the
        // layout.
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
        }
    }

    /**
     * Settings open through the shared cell navigation. A single Cell wrapping a new settings
     * fragment is stored as the shown cells. The level-2 item click listener is then called for
     * position 0, which is that cell's index, with a null parent and view.
     */
    private void openSettingsFragment() {
        NotificationSettingsFragment tempSettingsFragment = new NotificationSettingsFragment();
        Cell tempSettingsFragmentCell = new Cell(
                "page-ttl",
                null,
                null,
                null,
                tempSettingsFragment,
                "notification-preferences",
                null
        );

        List<Cell> tempCellList = new ArrayList<>();
        tempCellList.add(tempSettingsFragmentCell);
        AppContext.getInstance().setShowedCells(tempCellList);

        new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2).onItemClick(null, null, 0, 0L);
    }

}
