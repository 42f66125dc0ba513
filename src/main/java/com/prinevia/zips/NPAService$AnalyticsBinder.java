/*
 * Receives Knox network analytics callbacks. For each JSON flow record delivered, it builds a
 * network flow event command from the record's process, port, protocol, address, name, hostname,
 * interface and end-time fields, then sends it through Zcloud.notifyZipsCommand. When a profile is
 * deactivated, it stops the collection named "Z_NETWORK_COLLECTION".
 */
package com.prinevia.zips;

import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.internal.ZipsInternal;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class NPAService$AnalyticsBinder extends INetworkAnalyticsService.Stub {
    @Override
    public final int onActivateProfile(String profileName, int userId, String profileConfig) {
        return 0;
    }

    // Each entry is a JSON network flow record that is forwarded as a zIPS command.
    @Override
    public final void onDataAvailable(String profileName, List<String> dataList) {
        Iterator<String> iterator = dataList.iterator();

        while (iterator.hasNext()) {
            String entry = iterator.next();

            // A record that is not valid JSON, or lacks any listed key, throws JSONException and
            // is skipped alone; the rest of the list is still processed.
            try {
                JSONObject flow = new JSONObject(entry);
                ZipsInternal.zIPSCommand command = ZipsInternal.zIPSCommand.newBuilder().setResponseNetworkFlowEvent(ZipsInternal.zCommandNetworkFlowEvent.newBuilder().setUid(flow.getInt("uid")).setPid(flow.getInt("pid")).setPuid(flow.getInt("puid")).setPpid(flow.getInt("ppid")).setSport(flow.getInt("sport")).setDport(flow.getInt("dport")).setProtocol(flow.getInt("protocol")).setSrc(flow.getString("src")).setDst(flow.getString("dst")).setProcName(flow.getString("procname")).setParentProcName(flow.getString("parentprocname")).setHostname(flow.getString("hostname")).setIface(flow.getString("iface")).setTimestamp(flow.getInt("end"))).build();
                Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_NETWORK_FLOW_EVENT, command);
            } catch (JSONException e) {
            }
        }

    }

    @Override
    public final int onDeactivateProfile(String profileName, int userId) {
        // Stops the fixed collection name whatever profileName is passed.
        EnterpriseKnoxManager.getInstance(ZDetectionInternal.getAppContext()).getNetworkAnalytics().stop("Z_NETWORK_COLLECTION");
        return 0;
    }
}
