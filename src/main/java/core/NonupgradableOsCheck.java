package core;

/**
 * The non-upgradeable vulnerable OS check; its result is read from the
 * "nonupgradable_vulnerable_os" preferences.
 */
public class NonupgradableOsCheck {
}
