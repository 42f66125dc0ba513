/*
 * Shows help videos as rows with a title, a thumbnail and a divider, loading each thumbnail
 * asynchronously with Glide. When the bitmap arrives, the thumbnail view is resized to the row
 * width while keeping the bitmap's aspect ratio. The bitmap is then set as the view's background,
 * and the view becomes clickable to open FullScreenVideoActivity with the video URL. Until the
 * thumbnail has loaded, the image has no click listener.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.FullScreenVideoActivity;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.service.servicemodel.VideoModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class HelpVideoAdapter extends GTBaseAdapter {
    public HelpVideoAdapter(Context context, List<VideoModel> videoList) {
        super(context, videoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View video = convertView;
        if (video == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            video = vi.inflate(R.layout.help_video_item, null);
        }

        VideoModel model = (VideoModel) cellList.get(position);
        final TextView title = video.findViewById(R.id.title);
        final ImageView imageView = video.findViewById(R.id.video);
        final View divider = video.findViewById(R.id.divider);

        title.setText(model.getVideoTitle());

        // The last row hides its divider so the list ends without a trailing line.
        if (position == cellList.size() - 1) {
            divider.setVisibility(View.GONE);
        }

        Glide
                .with(video.getContext())
                .asBitmap()
                .load(model.getThumbnail())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                        // The size is computed in a posted runnable so that getWidth returns the
                        // measured width; before layout it can still be zero.
                        imageView.post(() -> {
                            // The scale is view width over bitmap width, kept to 10 decimals, and
                            // the new height is that scale times the bitmap height, truncated. For
                            // a 1080 px wide view and a 480 x 270 bitmap: 1080 / 480 = 2.25, and
                            // 2.25 x 270 = 607.5, giving 607.
                            BigDecimal rs = new BigDecimal(imageView.getWidth())
                                    .divide(new BigDecimal(resource.getWidth()), 10, RoundingMode.HALF_UP);
                            // The width matches the parent, so only the height follows the bitmap.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    rs.multiply(new BigDecimal(resource.getHeight())).intValue());
                            imageView.setLayoutParams(lp);
                        });
                        imageView.setBackgroundDrawable(bitmapDrawable);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The intent is built from and started by the base activity that
                                // ActivityUtils returns, and carries the video URL under the
                                // "videoPath" extra.
                                Intent intent = new Intent(ActivityUtils.getBaseActivity(), FullScreenVideoActivity.class);
                                intent.putExtra("videoPath", model.getUrl());
                                ActivityUtils.getBaseActivity().startActivity(intent);
                            }
                        });
                    }
                });

        return video;
    }

    public List<VideoModel> getCellList() {
        return cellList;
    }

    public void setCellList(List<VideoModel> cellList) {
        this.cellList = cellList;
    }
}
