/*
 * Seeds the "ziap_features" preferences once: when the file holds no keys at all,
 * SupportedFeatures writes its off values into one editor, which is then applied.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zdetection.SupportedFeatures;

/**
 * Gives the feature switches in the "ziap_features" preferences their initial values: every
 * feature off until the cloud turns it on.
 */
public class ConfigInitializer {
    private final Context context;

    public ConfigInitializer(Context context) {
        this.context = context;
    }

    public void load() {
        SharedPreferences features = context.getSharedPreferences("ziap_features", Context.MODE_PRIVATE);
        // Any existing key, even a single one, skips seeding, so values already stored are never
        // reset here.
        if (features.getAll().isEmpty()) {
            SharedPreferences.Editor editor = features.edit();
            // Only fills the editor; nothing is stored until apply, which saves in memory at once
            // and writes to disk in the background.
            SupportedFeatures.disableAllFeatures(editor);
            editor.apply();
        }
    }
}
