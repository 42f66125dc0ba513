/*
 * Exposes one language's CMS content through getters that return the stored maps themselves, so a
 * caller that edits a returned map changes the model.
 */
package com.gt.service.servicemodel;

import java.util.Map;

/**
 * CMS texts of one language. Labels, errors and messages map page to key to text; faqs map group
 * to id to entry; videos map id to video.
 */
public class CMSContentModel {

    private Map<String, Map<String, String>> labels;
    private Map<String, Map<String, String>> errors;
    private Map<String, Map<String, String>> messages;
    private Map<String, Map<String, FAQModel>> faqs;
    private Map<String, VideoModel> videos;

    /**
     * Leaves every map null until it is filled, so a section the content never supplies reads as
     * null rather than empty.
     */
    public CMSContentModel() {
    }

    public Map<String, Map<String, String>> getLabels() {
        return labels;
    }

    public Map<String, Map<String, String>> getErrors() {
        return errors;
    }

    public Map<String, Map<String, String>> getMessages() {
        return messages;
    }

    public Map<String, Map<String, FAQModel>> getFaqs() {
        return faqs;
    }

    public Map<String, VideoModel> getVideos() {
        return videos;
    }
}
