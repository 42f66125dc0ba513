/*
 * Holds a video title plus separate test and production URLs for the video and its thumbnail.
 * getUrl and getThumbnail choose between them using the build flavor from FlavorConstant. They
 * return the production pair when the flavor equals "prd" and the test pair for any other flavor.
 */
package com.gt.service.servicemodel;

import com.gt.common.constant.FlavorConstant;

public class VideoModel {

    private String videoTitle;
    private String videoTestUrl;
    private String thumbnailTestUrl;
    private String videoProdUrl;
    private String thumbnailProdUrl;

    public VideoModel() {
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoTestUrl() {
        return videoTestUrl;
    }

    public void setVideoTestUrl(String videoTestUrl) {
        this.videoTestUrl = videoTestUrl;
    }

    public String getThumbnailTestUrl() {
        return thumbnailTestUrl;
    }

    public void setThumbnailTestUrl(String thumbnailTestUrl) {
        this.thumbnailTestUrl = thumbnailTestUrl;
    }

    public String getVideoProdUrl() {
        return videoProdUrl;
    }

    public void setVideoProdUrl(String videoProdUrl) {
        this.videoProdUrl = videoProdUrl;
    }

    public String getThumbnailProdUrl() {
        return thumbnailProdUrl;
    }

    public void setThumbnailProdUrl(String thumbnailProdUrl) {
        this.thumbnailProdUrl = thumbnailProdUrl;
    }

    public String getUrl() {
        // The match is exact and case-sensitive: a flavor of "PRD" or "prod" selects the test URL.
        if (FlavorConstant.getBuildFlavor().equals("prd")) {
            return getVideoProdUrl();
        } else {
            return getVideoTestUrl();
        }
    }

    public String getThumbnail() {
        // Uses the same test as getUrl, so a video and its thumbnail always come from the same
        // environment.
        if (FlavorConstant.getBuildFlavor().equals("prd")) {
            return getThumbnailProdUrl();
        } else {
            return getThumbnailTestUrl();
        }
    }
}
