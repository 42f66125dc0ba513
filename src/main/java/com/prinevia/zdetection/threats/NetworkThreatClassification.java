/*
 * Collects the threats found in one classification pass. Every added threat goes into an ordered
 * list. Active threats also go into a map that keeps, for each threat type, the one with the
 * latest attack time, and two flags record whether any active threat was CRITICAL or IMPORTANT.
 */
package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.BaseThreat;

public class NetworkThreatClassification {
    private List<BaseThreat> allThreats = new ArrayList<>();
    /**
     * Holds one threat per type, and getActiveThreats returns this map's values view.
     */
    private Map<ThreatType, BaseThreat> activeThreats = new HashMap<>();
    /**
     * This flag is only ever set to true, so it stays set once any active critical threat has been
     * added, even one the map did not keep.
     */
    private boolean hasActiveCriticalThreat = false;
    private boolean hasActiveElevatedThreat = false;

    NetworkThreatClassification(){
    }

    public void addThreat(BaseThreat threat, boolean isActive) {
        allThreats.add(threat);
        if (isActive) {
            BaseThreat threatFound = activeThreats.get(threat.getThreatType());
            if(threatFound != null){
                // A strictly later time wins: with a stored time of 100, a new time of 200
                // replaces it, while an equal time keeps the threat added first.
                if(threatFound.getAttackTime() < threat.getAttackTime()){
                    activeThreats.put(threat.getThreatType(), threat);
                }
            } else {
                activeThreats.put(threat.getThreatType(), threat);
            }
            // Severity is checked for every active threat, whether or not it replaced the stored
            // one.
            if (threat.getThreatSeverity() == ThreatSeverity.CRITICAL) {
                hasActiveCriticalThreat = true;
            } else if (threat.getThreatSeverity() == ThreatSeverity.IMPORTANT) {
                hasActiveElevatedThreat = true;
            }
        }
    }

    /**
     * The parameter has the class type, so this overloads Object.equals rather than overriding it,
     * and it compares the full threat lists element by element in order.
     */
    public boolean equals(NetworkThreatClassification threatClassification) {
        if (this == threatClassification) {
            return true;
        }
        return allThreats.equals(threatClassification.allThreats);
    }

    public Collection<BaseThreat> getActiveThreats(){
        return activeThreats.values();
    }


    public List<BaseThreat> getThreats() {
        return allThreats;
    }

    public boolean hasActiveCriticalThreat() {
        return hasActiveCriticalThreat;
    }

    public boolean hasActiveElevatedThreat() {
        return hasActiveElevatedThreat;
    }

    /**
     * Only the latest active threat of each type is scanned, so an older active threat with the
     * matching severity is not returned.
     */
    public List<BaseThreat> getActiveThreats(ThreatSeverity severity) {
        List<BaseThreat> threatList = new ArrayList<>();
        for (BaseThreat threat: activeThreats.values()) {
            if (threat.getThreatSeverity() == severity) {
                threatList.add(threat);
            }
        }
        return threatList;
    }
}
