package com.gt.filomobilebranch.utility;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.gt.common.utility.GFYLogger;

/**
 * The ResourceUtil class is use to get the values of static XML Content from the xml file,
 * such as values of Strings, Drawables, Colors etc.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static String getStringValue(int reference) {
        // All lookups go through the current base activity's app controller, so they fail if no
        // base activity is set.
        return ActivityUtils.getBaseActivity().getAppController().getResources().getString(reference);
    }

    public static String[] getStringValues(int reference) {
        return ActivityUtils.getBaseActivity().getAppController().getResources().getStringArray(reference);
    }

    public static int getColor(int reference) {
        // This getColor overload takes no theme, so themed color attributes are not resolved.
        return ActivityUtils.getBaseActivity().getAppController().getResources().getColor(reference);
    }

    public static Drawable getDrawable(int reference) {
        return ActivityUtils.getBaseActivity().getAppController().getResources().getDrawable(reference);
    }

    public static ColorStateList getColorStateList(int reference) {
        return ActivityUtils.getBaseActivity().getAppController().getResources().getColorStateList(reference);
    }


    /**
     * Method to get drawable with identifier name
     * @param name String name
     * @return Drawable
     */
    public static Drawable getDrawableWithName(String name) {
    	try {

            Resources resources = ActivityUtils.getBaseActivity().getAppController().getResources();
            // getIdentifier returns 0 for an unknown name, which makes getDrawable throw; the
            // catch turns that into a null result.
            return resources.getDrawable(resources.getIdentifier(name,
                    "drawable", ActivityUtils.getBaseActivity().getAppController().getPackageName()));
        } catch (Exception e) {
        	GFYLogger.error("Exception",e.getMessage());
        	return null;
        }
    }


}
