/*
 * A read-only help entry, as held in the faqs map of the CMS content. It has only getters, so
 * every flag is false and every text null unless the content sets it.
 */
package com.gt.service.servicemodel;

/**
 * One question of the help pages. The flags decide where it shows: generic on the help page,
 * detail under a menu cell, manager and user per role; defaultVal marks the subject shown first.
 * The answer is HTML.
 */
public class FAQModel {

    private String subjectTitle;
    private String question;
    private String answer;
    private boolean defaultVal;
    private boolean active;
    private boolean generic;
    private boolean detail;
    /**
     * manager and user are independent flags, so one entry can be marked for both roles or for
     * neither.
     */
    private boolean manager;
    private boolean user;

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isDefaultVal() {
        return defaultVal;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isGeneric() {
        return generic;
    }

    public boolean isDetail() {
        return detail;
    }

    public boolean isManager() {
        return manager;
    }

    public boolean isUser() {
        return user;
    }
}
