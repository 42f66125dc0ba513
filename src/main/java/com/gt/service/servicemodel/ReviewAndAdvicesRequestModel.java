/*
 * A write-only form body: every setter stores its argument as given and nothing here checks it, so
 * any validation has to happen before the setters are called.
 */
package com.gt.service.servicemodel;

/**
 * Body of the suggestions form; the two booleans record the personal data and communication
 * consents.
 */
public class ReviewAndAdvicesRequestModel {

    private String name;
    private String surname;
    private String cellPhone;
    private String email;
    private String subject;
    private String message;
    /**
     * An optional text like the others; left unset it stays null.
     */
    private String companyTitle;
    /**
     * The two consents are primitives, so a consent that is never set stays false rather than
     * null.
     */
    private boolean personalDataStorageAllowed;
    private boolean communicationChannelAllowed;

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }

    public void setPersonalDataStorageAllowed(boolean personalDataStorageAllowed) {
        this.personalDataStorageAllowed = personalDataStorageAllowed;
    }

    public void setCommunicationChannelAllowed(boolean communicationChannelAllowed) {
        this.communicationChannelAllowed = communicationChannelAllowed;
    }
}
