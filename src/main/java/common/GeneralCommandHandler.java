/*
 * Contract for code that acts on one kind of generic cloud command; CommandInterpreter keeps lists
 * of these per command type.
 */
package common;

import android.content.Context;

import com.prinevia.PrineviaProto;

/**
 * Handles one kind of generic command from the cloud.
 */
public interface GeneralCommandHandler {
    void handle(Context context, PrineviaProto.GeneralCommand command);
}
