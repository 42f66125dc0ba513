package common;

/**
 * Held by ZDetectionInternal; the library calls no member of it.
 */
public interface CloudListener {
}
