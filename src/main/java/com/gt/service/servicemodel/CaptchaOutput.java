/*
 * A read-only captcha challenge; both fields stay null until a response fills them.
 */
package com.gt.service.servicemodel;

/**
 * A captcha challenge: its id goes back with the answer, the image is a Base64 encoded picture.
 */
public class CaptchaOutput {

    private String id;
    private String image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
