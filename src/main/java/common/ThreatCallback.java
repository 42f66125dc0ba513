/*
 * A single-method sink that threat filtering calls once for each threat it passes.
 */
package common;

import core.BaseThreat;

/**
 * Receives the threats a threat filter lets through.
 */
public interface ThreatCallback {
    void onThreat(BaseThreat threat);
}
