/*
 * Parses a serialized protobuf payload once and gives read access to its parts. Header values
 * (command id, type, generic type and zIPS command name) come from the payload's header. The
 * general and zIPS command bodies come from the payload itself.
 */
package com.prinevia.zips;

import com.prinevia.PrineviaProto;
import com.prinevia.zips.zcloud.ZipsZcloud;

public class CommandHelper {
    private PrineviaProto.ProtoPayload zCloudCommand;

    private CommandHelper(PrineviaProto.ProtoPayload zCloudCommand) {
        this.zCloudCommand = zCloudCommand;
    }

    public static CommandHelper getCommandHelper(byte[] bytes) {
        // Parsing happens only here; every getter reads the already-parsed message.
        PrineviaProto.ProtoPayload zCloudCmd = PrineviaProto.ProtoPayload.parseFrom(bytes);
        return new CommandHelper(zCloudCmd);
    }

    public String getCommandId() {
        return zCloudCommand.getHeader().getCommandId();
    }

    public PrineviaProto.CommandType getCommandType() {
        return zCloudCommand.getHeader().getType();
    }

    public PrineviaProto.GeneralCommand getGeneralCmd() {
        return zCloudCommand.getGeneralCommand();
    }

    public PrineviaProto.GenericType getGenericType() {
        return zCloudCommand.getHeader().getGenericType();
    }

    public ZipsZcloud.zIPSCommand getZipsCmd() {
        return zCloudCommand.getZipsPayload();
    }

    public ZipsZcloud.zips_command_names getZipsCommand() {
        return zCloudCommand.getHeader().getZipsCommandName();
    }
}
