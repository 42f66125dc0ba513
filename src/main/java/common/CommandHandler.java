/*
 * Contract for code that acts on one kind of zIPS cloud command; CommandInterpreter keeps lists of
 * these per command name.
 */
package common;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

/**
 * Handles one kind of zIPS command from the cloud.
 */
public interface CommandHandler {
    void handle(Context context, ZipsZcloud.zIPSCommand command, String commandId);
}
