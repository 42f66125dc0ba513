/*
 * Has only getters, so each of the three strings is null when the response leaves it out.
 */
package com.gt.service.servicemodel;

/**
 * One remark on a submitted form: the input field it concerns, a code that names the CMS text and
 * the server's own message.
 */
public class FormResponseModel {

    private String inputFieldName;
    private String code;
    private String message;

    public String getInputFieldName() {
        return inputFieldName;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
