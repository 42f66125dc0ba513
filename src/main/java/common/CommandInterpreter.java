/*
 * Two registries from cloud command name to its list of handlers, one keyed by zIPS command name
 * and one by generic command type. Both maps start empty and are filled by other code.
 */
package common;

import com.prinevia.PrineviaProto;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handlers of cloud commands, by command name. A command without handlers is logged and
 * dropped by Zcloud.
 */
public class CommandInterpreter {
    /**
     * Final only as a reference: entries are added and removed directly by callers, and HashMap
     * does no locking of its own.
     */
    public final Map<ZipsZcloud.zips_command_names, List<CommandHandler>> zipsHandlers = new HashMap<>();
    public final Map<PrineviaProto.GenericType, List<GeneralCommandHandler>> genericHandlers = new HashMap<>();
}
