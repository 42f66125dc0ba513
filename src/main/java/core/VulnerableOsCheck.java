package core;

/**
 * The vulnerable OS check; its result is read from the "vulnerable_os" preferences.
 */
public class VulnerableOsCheck {
}
