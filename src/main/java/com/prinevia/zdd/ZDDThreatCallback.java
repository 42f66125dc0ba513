/*
 * Receives a rule's threat report with its descriptive fields, severity and threat count.
 */
package com.prinevia.zdd;

public interface ZDDThreatCallback {
    void onThreat(String ruleID, String ruleName, String ruleDescription, int ruleSeverity, int threatCount);
}
