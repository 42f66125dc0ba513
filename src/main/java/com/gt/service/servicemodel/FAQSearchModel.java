/*
 * Groups FAQModel entries into lists keyed by subject name and records which subject is the
 * default; nothing checks that defaultSubject is one of the keys.
 */
package com.gt.service.servicemodel;

import java.util.List;
import java.util.Map;

public class FAQSearchModel {
    private Map<String, List<FAQModel>> faqBySubject;

    private String defaultSubject;

    public Map<String, List<FAQModel>> getFaqBySubject() {
        return faqBySubject;
    }

    public void setFaqBySubject(Map<String, List<FAQModel>> faqBySubject) {
        this.faqBySubject = faqBySubject;
    }

    public String getDefaultSubject() {
        return defaultSubject;
    }

    public void setDefaultSubject(String defaultSubject) {
        this.defaultSubject = defaultSubject;
    }
}
