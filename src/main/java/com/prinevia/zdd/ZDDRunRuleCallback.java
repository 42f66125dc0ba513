/*
 * Receives one rule's outcome: its identity, match flag, descriptive fields, severity and
 * root-cause flag.
 */
package com.prinevia.zdd;

public interface ZDDRunRuleCallback {
    void onRuleResult(String ruleID, boolean matched, String ruleName, String ruleDescription, int ruleSeverity, String ruleCategory, boolean isRootCause);
}
