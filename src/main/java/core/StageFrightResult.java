package core;

/**
 * Outcome of the StageFright test; error is set when the test could not run.
 */
public class StageFrightResult {
    public Exception error;
    private final boolean vulnerable;

    public StageFrightResult(boolean vulnerable, Exception error) {
        this.vulnerable = vulnerable;
        this.error = error;
    }

    public boolean isVulnerable() {
        return vulnerable;
    }
}
