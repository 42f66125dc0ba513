/*
 * Single static entry whose every call throws, whatever the arguments; group, index and key take
 * no part before the throw, and no state is held. Callers must catch UnsupportedOperationException
 * or let it end the call.
 */
package common;

/**
 * Stands for the hidden class lookup the library uses to open its assets. The lookup keys are
 * encoded; they are not decoded here, so no class is resolved.
 */
public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    /**
     * Always throws an unchecked exception: the encoded lookup is not resolved, so every asset
     * opened through it fails to open.
     */
    public static Object resolve(int group, int index, char key) {
        throw new UnsupportedOperationException("ReflectionHelper.resolve: encoded class lookups are not resolved");
    }
}
