/*
 * Immutable value holding the three detection states, with value equality so two snapshots compare
 * equal when all three states match. equals and hashCode use the same three fields, so instances
 * work as map keys and in sets. toString prints the three states in one bracketed line for logs.
 */
package common;

import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;

import java.util.Objects;

/**
 * The cloud, engine and error state of detection at one moment.
 */
public final class DetectionStateChange {
    public final ZCloudState cloudState;
    public final ZEngineState engineState;
    public final ZErrorState errorState;

    public DetectionStateChange(ZCloudState cloudState, ZEngineState engineState, ZErrorState errorState) {
        this.cloudState = cloudState;
        this.engineState = engineState;
        this.errorState = errorState;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also returns false for null, so equals(null) is false without a separate
        // check.
        if (!(other instanceof DetectionStateChange)) {
            return false;
        }
        DetectionStateChange state = (DetectionStateChange) other;
        // Identity comparison is correct for enum constants and also treats two null states as
        // equal.
        return cloudState == state.cloudState && engineState == state.engineState && errorState == state.errorState;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping equal objects at equal hashes; a null
        // state contributes 0.
        return Objects.hash(cloudState, engineState, errorState);
    }

    @Override
    public String toString() {
        // Each state prints through its own toString, so an enum prints its constant name and a
        // null state prints "null".
        return "[cloud=" + cloudState + " engine=" + engineState + " error=" + errorState + "]";
    }
}
