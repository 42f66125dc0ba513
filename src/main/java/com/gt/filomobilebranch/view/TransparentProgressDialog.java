/*
 * Builds a frameless dialog that cannot be cancelled and whose only content is an ImageView inside
 * a wrap-content LinearLayout. The constructor sets up the window and the view once, and each call
 * to show then attaches an endless rotation to that image. Because a new animation is made on
 * every show, the spinner starts again from zero degrees each time it appears.
 */
package com.gt.filomobilebranch.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Progress indicator without a frame: only the given drawable, centred on a transparent window and
 * turning while shown. It cannot be cancelled by the user; the request interceptors dismiss it.
 */
public class TransparentProgressDialog extends Dialog {

    private ImageView imageView;

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        // Must run before any content is added, because Android rejects window feature requests
        // once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background removes the default dialog frame, so only the image shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The back key and taps outside do not close it; only dismiss does.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(context);
        imageView.setImageResource(resourceIdOfImage);
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The layout is added after the window is configured; both it and the image wrap their
        // content, so the dialog is as large as the drawable.
        addContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // The window is shown first, so the rotation starts on an image that is already attached.
        super.show();
        // One full turn per second, repeated until the dialog is dismissed.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        // The view keeps the animation through setAnimation, and startAnimation begins it straight
        // away.
        imageView.setAnimation(anim);
        imageView.startAnimation(anim);
    }
}
