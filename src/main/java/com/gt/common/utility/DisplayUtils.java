/*
 * Static helpers for screen size and density, dp-to-pixel conversion, view measurement, progress
 * wheels and the soft keyboard. Several methods cast the Context to Activity, so they need an
 * Activity. getScreenResolution formats the result of getScreenWidthAndHeight.
 * getScreenWidthHeightInDp also stores its result in the static widhtAndHeight field.
 */
package com.gt.common.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class DisplayUtils {

    /**
     * Holds the values from the most recent call; recomputed on every call so rotation or a
     * display change is reflected.
     */
    private static float[] widhtAndHeight;

    /**
     * Rounds to nearest by adding 0.5 before truncating: 3dp at density 1.5 is 4.5 + 0.5, giving
     * 5, where dpToPixel truncates the same case to 4.
     */
    public static int getPixelValue(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Any style other than WHEEL_SMALL, null included, gives the large wheel; the centered layout
     * params only take effect inside a FrameLayout.
     */
    public static View creteProgressWheel(Context context, ProgressStyle srcStyle) {
        ProgressBar progressBar;

        if (srcStyle == ProgressStyle.WHEEL_SMALL) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        } else {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(params);

        return progressBar;
    }

    /**
     * Width, a capital X, then height, e.g. 1080X1920; a failed lookup gives 0X0.
     */
    public static String getScreenResolution(Context context) {
        int[] dimens = getScreenWidthAndHeight(context);
        return dimens[0] + "X" + dimens[1];
    }

    /**
     * Needs an Activity context. Pixels are divided by density, e.g. 1080 px at density 3.0 is 360
     * dp. Each call makes a new array, so arrays returned earlier keep their values.
     */
    public static float[] getScreenWidthHeightInDp(Context _context) {

        Display display = ((Activity) _context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = _context.getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        widhtAndHeight = new float[2];
        widhtAndHeight[0] = dpWidth;
        widhtAndHeight[1] = dpHeight;

        return widhtAndHeight;
    }

    /**
     * Returns 0 below API 17, where getRealMetrics is unavailable. Otherwise the result is real
     * minus usable height, e.g. 1920 - 1794 = 126 px, or 0 when the two are equal.
     */
    public static int getSoftButtonsBarHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Decides from the absence of a permanent menu key alone.
     */
    public static boolean hasSoftKeys(Context context) {
        ViewConfiguration value = ViewConfiguration.get(context);
        boolean hasMenuKey = value.hasPermanentMenuKey();
        return !hasMenuKey;
    }

    /**
     * Measures a view without a parent, assuming MATCH_PARENT width and WRAP_CONTENT height when
     * it has no layout params. A parent spec of 0 means unspecified with no size, so only a fixed
     * width in the params constrains the width.
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is exact; 0, MATCH_PARENT and WRAP_CONTENT all measure
        // unconstrained.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Any exception leaves both values at 0 instead of failing.
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        int width = 0;
        int height = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // getSize exists from API 13; earlier releases only have the deprecated getWidth and
            // getHeight.
            if (Build.VERSION.SDK_INT >= 13) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                width = display.getWidth(); // dep.
                height = display.getHeight();  // dep.
            }
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }

        int[] dimens = new int[2];
        dimens[0] = width;
        dimens[1] = height;
        return dimens;
    }

    /**
     * The Handler is bound to the calling thread's Looper, and posting defers showSoftInput until
     * the current message has finished. Exceptions thrown inside the posted code are not caught by
     * this try block.
     */
    public static void openKeyboard(final Activity activity, final EditText editText) {
        try {
            new Handler().post(() -> {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            });
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
    }

    /**
     * Hides the keyboard using the field's window token, which exists only while the field is
     * attached to a window.
     */
    public static void closeKeyboard(Activity activity, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
    }

    /**
     * Maps density by thresholds, e.g. 2.625 gives xhdpi; anything below 2.0, 1.0 included, gives
     * hdpi.
     */
    public static String getDensity(Context cx) {
        DisplayMetrics dm = cx.getResources().getDisplayMetrics();
        float density = dm.density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        return "hdpi";
    }

    /**
     * Uses the system display metrics rather than an app Context, and truncates.
     */
    public static int dpToPixel(int dp) {
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    /**
     * Measures without constraints, so the result is the size the view asks for, not its laid-out
     * size; the view's stored measured dimensions are overwritten.
     */
    public static int getHeightOfView(View view) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Same unconstrained measure as getHeightOfView, returning the width.
     */
    public static int getWidthOfView(View view) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredWidth();
    }

    public enum ProgressStyle {WHEEL_SMALL, WHEEL_LARGE}


}
