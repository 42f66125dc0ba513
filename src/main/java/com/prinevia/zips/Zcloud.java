/*
 * Bridges Java and a native library. It decodes protobuf commands and events arriving as bytes and
 * dispatches them to registered handlers. It also declares native entry points for login,
 * configuration, scanning and messaging, and builds outgoing protobuf events and commands that it
 * hands to native code as bytes. The command and event interpreters are shared static instances,
 * so a handler registered on them applies to every incoming message. Incoming payloads that fail
 * to parse, or whose handlers throw, are dropped silently.
 */
package com.prinevia.zips;

import android.content.Context;
import android.util.Log;

import com.prinevia.PrineviaProto;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZCommandHelper;
import com.prinevia.zips.zcloud.ZEventHelper;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.io.UnsupportedEncodingException;
import java.util.List;

import common.CommandHandler;
import common.CommandInterpreter;
import common.DateFormatter;
import common.EventInterpreter;
import common.FileUtils;
import common.GeneralCommandHandler;
import common.Logger2;

public class Zcloud {
    /**
     * Shared by all incoming commands. cloudCommand looks up handler lists in its zipsHandlers and
     * genericHandlers maps, keyed by command name or generic type.
     */
    static private CommandInterpreter commandInterpreter = new CommandInterpreter();
    static private EventInterpreter eventInterpreter = new EventInterpreter();

    public static void cloudCommand(byte[] bytes) {
        // The length is read before the try, so a null array throws out of the method instead of
        // being discarded.
        Logger2.debugFields("[*] Received a command from the cloud", "bytes", bytes.length);

        try {
            CommandHelper commandHelper = CommandHelper.getCommandHelper(bytes);
            PrineviaProto.CommandType type = commandHelper.getCommandType();

            // Only the two command types below are dispatched. Any other type falls through the
            // switch and is ignored.
            switch (type) {
                case ZIPS_COMMAND: {
                    Logger2.log(Log.INFO, "Received Zips Command", "type", commandHelper.getZipsCommand());

                    CommandInterpreter ci = commandInterpreter;
                    Context context = ZDetectionInternal.getAppContext();
                    ZipsZcloud.zips_command_names command = commandHelper.getZipsCommand();
                    ZipsZcloud.zIPSCommand zipsCommandObject = commandHelper.getZipsCmd();
                    String commandUid = commandHelper.getCommandId();
                    List<CommandHandler> commands = ci.zipsHandlers.get(command);

                    // Every registered handler runs in list order with the same context, command
                    // object and command id. An exception in one handler ends the whole try, so
                    // the remaining handlers are skipped.
                    if (commands == null || commands.isEmpty()) {
                        Logger2.log(Log.DEBUG, "Unknown command from zips native", "command", command);
                    } else {
                        for (CommandHandler c : commands) {
                            c.handle(context, zipsCommandObject, commandUid);
                        }
                    }
                    break;
                }
                case GENERIC_COMMAND: {
                    Logger2.log(Log.INFO, "Received Generic Command", "type", commandHelper.getGenericType());

                    CommandInterpreter ci = commandInterpreter;
                    Context context = ZDetectionInternal.getAppContext();
                    PrineviaProto.GenericType command = commandHelper.getGenericType();
                    PrineviaProto.GeneralCommand genericCmd = commandHelper.getGeneralCmd();
                    List<GeneralCommandHandler> commands = ci.genericHandlers.get(command);

                    // Generic handlers get only the context and the general command, not the
                    // command id.
                    if (commands == null || commands.isEmpty()) {
                        Logger2.log(Log.DEBUG, "Unknown command from zips native", "command", command);
                    } else {
                        for (GeneralCommandHandler c : commands) {
                            c.handle(context, genericCmd);
                        }
                    }
                    break;
                }
            }

        } catch (Exception e) {
            // discard
        }
    }

    public static String getPackageNameFromUid(int uid) {
        String name = ZDetectionInternal.getAppContext().getPackageManager().getNameForUid(uid);
        //Strip the ":uid" suffix of shared user names
        if (name != null) {
            // For example, "shared.name:10123" becomes "shared.name", and a plain package name
            // without a colon is returned whole.
            return name.split("\\:")[0];
        }
        // getNameForUid returns null for an unknown uid, which maps to an empty string rather than
        // null.
        return "";
    }

    public static void runnerEvent(byte[] bytes) {
        Logger2.debugFields("[*] Received an event", "bytes", bytes.length);

        try {
            // Unlike commands, every event goes to the single EventInterpreter along with its
            // decoded name, and parse or handler failures are swallowed below.
            ZEventHelper eventHelper = ZEventHelper.getEventHelper(bytes);

            Logger2.debug("[*] " + eventHelper.getZipsInternalEvent());

            EventInterpreter ei = eventInterpreter;
            Context context = ZDetectionInternal.getAppContext();
            ZipsInternal.zips_event_names command = eventHelper.getZipsInternalEvent();
            ZipsInternal.zIPSEvent ipsEvent = eventHelper.getZipsInternalEvent2();

            ei.handle(context, command, ipsEvent);
        } catch (Exception e) {
            // discard
        }
    }


    private static void info(String m) {
        Logger2.log(Log.INFO, "Zcloud", m);
    }

    /**
     * Each native method below is bound in the library loaded by the static initializer. That
     * initializer always runs before the first call, because invoking a static method initializes
     * the class.
     */
    public native static String getStringFromSiteInsightDB();

    public native static void setConnectionState(int state, String host, String port);

    public native static void updatePhishingDB();

    public native static String getPhishingDBRevisionNumber();

    public native static long getPhishingDBDate();

    public native static void setAgentType(int type);

    public native static void setVerboseLevel(int type);

    public native static void setLocalPath(String path);

    public native static void setUniqueDeviceId(String id);

    public native static void setUniqueMdmId(String id);

    public native static void setTenantId(String tenantId);

    public native static String[] readPublicKeyHashes();

    public native static String readCerts();

    public native static boolean setCert(String cert);

    public native static void clearUserData();

    public native static void setSyncRate(int rateInMinutes);

    public native static void setVersion(String major, String minor, String patch, String commit);

    public native static void setTrackingIds(String uid, String tid);

    public native static void setCommunicationChannel(String channel);

    public native static void setSecureCommunicationChannel(String ip, String port);

    public native static String loginWithJWT(String token);

    public native static String loginForGood(String token);

    public native static String loginWithSoftbank(String userId, String phoneNumber, String ceroid, String token);

    public native static String loginWithActivationId(String activationId);

    public native static String loginWithIam(String accessKey, String secretKey, String region, String sessionToken);

    public native static String loginWithInTune(String resourceName, String accessToken);

    public native static String login(String domanmIp, String port);

    public native static String login(String refreshToken);

    public native static void logout();

    public native static int resetPassword(String hostName);

    public native static boolean isOSVulnerable(String vulnerabilitiesIgnore, String blacklist);

    public native static void sendSync();

    public native static void destroy_context_no_safe();

    public native static void init_context_no_safe(String filesDir);

    public native static void init2(String type, String key, String bucket);

    public native static void init();

    public native static void notifyScreenOff();

    public native static void notifyScreenOn();

    public native static void terminate();

    public native static void checkDefaultTRM();

    public native static String getDefaultTRM();

    public native static boolean isCaptivePortal();

    /**
     * notifyEventObj and sendEvent behave alike: both serialize the event with ZEventHelper and
     * pass the bytes to the native notifyEvent.
     */
    public static void notifyEventObj(PrineviaProto.ProtoEvent event) {
        byte[] protobuf = ZEventHelper.toByteArray(event);
        notifyEvent(protobuf);
    }

    /**
     * Receives every outgoing event built in this class.
     */
    public native static void notifyEvent(byte[] protobuf);

    public static void sendEvent(PrineviaProto.ProtoEvent event) {
        byte[] protobuf = ZEventHelper.toByteArray(event);
        notifyEvent(protobuf);
    }

    /**
     * Internal events are tagged ZIPS_INTERNAL_EVENT with an internal event name. The ZipsZcloud
     * overload below uses ZIPS_EVENT instead, and both then send through notifyEventObj.
     */
    public static void notifyZipsEvent(ZipsInternal.zips_event_names command, ZipsInternal.zIPSEvent zipsEvent) {
        PrineviaProto.EventHeader header =
                PrineviaProto.EventHeader.newBuilder()
                        .setEventType(PrineviaProto.EventType.ZIPS_INTERNAL_EVENT)
                        .setInternalEventName(command)
                        .build();

        PrineviaProto.ProtoEvent zipsEventProtobuf =
                PrineviaProto.ProtoEvent.newBuilder()
                        .setHeader(header)
                        .setInternalEvent(zipsEvent)
                        .build();

        Zcloud.notifyEventObj(zipsEventProtobuf);
    }

    public static void notifyCommandObj(PrineviaProto.ProtoPayload command) {
        byte[] protobuf = ZCommandHelper.toByteArray(command);
        notifyCommand(protobuf);
    }

    public static void sendCommand(PrineviaProto.ProtoPayload command) {
        byte[] protobuf = ZCommandHelper.toByteArray(command);
        notifyCommand(protobuf);
    }

    /**
     * Wraps the internal command and its name into a ProtoPayload and sends it the same way as
     * notifyCommandObj.
     */
    public static void notifyZipsCommand(ZipsInternal.zips_command_names command, ZipsInternal.zIPSCommand zipsCommand) {
        PrineviaProto.InternalCommand zipsInternalCommand =
                PrineviaProto.InternalCommand.newBuilder()
                        .setType(PrineviaProto.CommandType.ZIPS_INTERNAL_COMMAND)
                        .setId("")
                        .setZipsCommandName(command)
                        .build();

        PrineviaProto.ProtoPayload zipsCommandProtobuf =
                PrineviaProto.ProtoPayload.newBuilder()
                        .setInternalCommand(zipsInternalCommand)
                        .setZipsCommand(zipsCommand)
                        .build();

        Zcloud.notifyCommandObj(zipsCommandProtobuf);
    }


    /**
     * Receives every outgoing command serialized in this class.
     */
    public native static void notifyCommand(byte[] protobuf);

    public static void notifyZipsEvent(ZipsZcloud.zips_event_names command, ZipsZcloud.zIPSEvent zipsEvent) {
        // A detected threat whose type has statistics collection turned off is not forwarded. Its
        // active threats of that type are marked mitigated, deleted locally, and the method
        // returns early.
        if (command == ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED) {
            // The threat type is looked up by the number of the protobuf threat type enum.
            final ThreatType threatType = ThreatType.getThreatType(zipsEvent.getThreatDetected().getType().getNumber());
            //Purge Threats
            if (!DateFormatter.getInstance(ZDetectionInternal.getAppContext()).getCollectStat(threatType)) {
                final List<Threat> activeThreats = ThreatUtil.getActiveThreats(threatType);
                for (Threat t : activeThreats) {
                    t.getThreatUUID();
                    t.setMitigated(ZDetectionInternal.getAppContext());
                    ThreatUtil.deleteThreat(ZDetectionInternal.getAppContext(), t);
                }
                return;
            }
        }

        // All other events, and threats whose type collects statistics, get a ZIPS_EVENT header
        // and are sent to native code.
        PrineviaProto.EventHeader header =
                PrineviaProto.EventHeader.newBuilder()
                        .setEventType(PrineviaProto.EventType.ZIPS_EVENT)
                        .setZipsEventName(command)
                        .build();

        PrineviaProto.ProtoEvent zipsEventProtobuf =
                PrineviaProto.ProtoEvent.newBuilder()
                        .setHeader(header)
                        .setZipsEvent(zipsEvent)
                        .build();
        Zcloud.notifyEventObj(zipsEventProtobuf);

    }

    /**
     * The bytes are decoded as UTF-8 into a package name, which FileUtils resolves to its APK
     * path. Every Java platform must support UTF-8, so the catch is not expected to run, but if it
     * did, path would stay null.
     */
    public static String getPkgPath(byte[] p0) {
        String path = null;
        try {
            path = FileUtils.getApkPath(new String(p0, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger2.error("getPkgName: can't get pkg path=" + e.getMessage());
        }
        Logger2.debug("getPkgPath=" + path);
        return path;
    }

    /**
     * The two shared system user names and this app's own package count as system without a
     * lookup. Other names go to FileUtils.isSystemApp, and a null name gives false.
     */
    public static boolean isSystemApp(byte[] p0) {
        String pkg = null;
        try {
            pkg = new String(p0, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.error("isSystemApp: can't get package name=" + e.getMessage());
        }
        Logger2.debug("[*] isSystemApp : checking package name : " + pkg);
        if (pkg != null) {
            if (pkg.equals("com.google.uid.shared") || pkg.equals("android.uid.system")) {
                return true;
            } else if (pkg.equals(ZDetectionInternal.getAppContext().getPackageName())) {
                return true;
            } else {
                return FileUtils.isSystemApp(ZDetectionInternal.getAppContext(), pkg);
            }
        }
        return false;
    }

    public static void notifyZcloudSubscriptionEnded() {
        // The subscription-ended message carries no fields. As a non-threat event it always passes
        // the filter in notifyZipsEvent and is forwarded.
        final ZipsZcloud.zEventSubscriptionEnded sub = ZipsZcloud.zEventSubscriptionEnded.newBuilder().build();
        final ZipsZcloud.zIPSEvent zipsEvent = ZipsZcloud.zIPSEvent.newBuilder().
                setSubscriptionEnded(sub).build();
        notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_SUBSCRIPTION_ENDED, zipsEvent);
    }

    /**
     * The body only logs, but calling it forces class initialization, so the static block loads
     * the native library; Zips relies on this.
     */
    public static void no_op_load() {
        Logger2.log(Log.WARN, "Loading libzcloud", "class", Zcloud.class.getName());
    }

    static {
        // The library must be loaded before setApp, itself native, can be called. This pair runs
        // once per class load.
        System.loadLibrary("e");
        Logger2.log(Log.INFO, Zcloud.class.getSimpleName(), "loading zcloud");
        setApp(0);
    }

    public native static void setApp(int type);

}
