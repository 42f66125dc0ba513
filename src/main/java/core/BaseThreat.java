/*
 * A read-only view of a detected threat: its attack time, display type, name and summary, and its
 * severity both as text and as ThreatSeverity.
 */
package core;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

/**
 * A detected threat as the library hands it to listeners and classifications.
 */
public interface BaseThreat {
    long getAttackTime();

    String getHumanThreatType();

    String getHumanThreatName();

    String getSeverity();

    ThreatSeverity getThreatSeverity();

    ThreatType getThreatType();

    CharSequence getHumanThreatSummary();
}
