/*
 * Singleton that holds the selected language, TR or EN, and resolves localized texts, FAQs and
 * videos from CMS content kept on AppContext. fillCMSContent loads the Turkish and English models
 * from AppPref, and fillOfflineCMSContent loads fallback models from the bundled cmstexts.json
 * asset. Each lookup picks the pair of models for the current locale, prefers the first and falls
 * back to the offline copy. FAQ results are also filtered by active flags and the session's role.
 * The lookups rely on getInstance having set the selected locale and the supported list.
 */
package com.gt.service.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.gt.common.model.GELocale;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.LoginUtils;
import com.gt.service.R;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.CMSContentModel;
import com.gt.service.servicemodel.FAQModel;
import com.gt.service.servicemodel.FAQSearchModel;
import com.gt.service.servicemodel.VideoModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageManager {
    private final static String TAG = "LanguageManager";
    private static LanguageManager instance;

    /**
     * Lazy match of each {name} placeholder, so in "{a} and {b}" group 1 yields a and then b, not
     * one span running from the first brace to the last.
     */
    private static Pattern paramRegex =
            Pattern.compile("\\{(.*?)\\}");


    /**
     * Locale that every lookup reads; its name picks the TR or EN branch, and any other name
     * leaves the lookups without content.
     */
    private GELocale selectedLocale;
    /**
     * Index 0 is Turkish and index 1 is English, an order that setDefaultSelectedLocale and
     * changeAppLanguage depend on.
     */
    private List<GELocale> supportLocales;

    private LanguageManager() {
    }

    /**
     * The selected locale defaults to TR only while unset. Each call rebuilds the supported list,
     * discarding any earlier setSupportLocales; the null check runs outside the lock, so it
     * is not a true double-checked singleton.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                // The lock covers only creation; the null check inside setInstance stops a second
                // thread that passed the outer check from replacing an instance already made.
                setInstance();
            }
        }
        if (instance.selectedLocale == null) {
            instance.selectedLocale = new GELocale("TR", "TR".toLowerCase());
        }
        instance.supportLocales = new ArrayList<>(3);
        instance.supportLocales.add(new GELocale("TR", "TR".toLowerCase()));
        instance.supportLocales.add(new GELocale("EN", "EN".toLowerCase()));
        return instance;
    }

    /**
     * Replaces the singleton outright; passing null makes the next getInstance build a fresh
     * instance with a TR locale.
     */
    public static void setInstance(LanguageManager inst) {
        instance = inst;
    }

    public static void setInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
    }

    public GELocale getSelectedLocale() {
        return selectedLocale;
    }

    public void setSelectedLocale(GELocale selectedLocale) {
        this.selectedLocale = selectedLocale;
    }

    public List<GELocale> getSupportLocales() {
        return supportLocales;
    }

    public void setSupportLocales(List<GELocale> supportLocales) {
        // Writes to the static instance rather than to this object, which only matters if the two
        // differ.
        instance.supportLocales = supportLocales;
    }

    public void setDefaultSelectedLocale() {
        // Index 1 is EN in the list getInstance builds, so this selects English even though
        // getInstance's own default is TR.
        this.selectedLocale = supportLocales.get(1);
    }


    /**
     * Looks up key and then subKey in the primary map, falling back to the offline map when the
     * result is null or empty. A null map or a missing key throws NullPointerException, which is
     * logged and treated as no result.
     */
    public String getText(Map<String, Map<String, String>> cmsContent, Map<String, Map<String, String>> offlineCmsContent, String key, String subKey) {
        String result = "";
        try {
            result = cmsContent.get(key).get(subKey);
        } catch (NullPointerException e) {
            GFYLogger.error("Exception", e.getMessage());
        }
        if (result == null || result.isEmpty()) {
            try {
                result = offlineCmsContent.get(key).get(subKey);
            } catch (NullPointerException e) {
                GFYLogger.error("Exception", e.getMessage());
            }
        }
        // When both sources come up empty the caller gets "" and never null.
        if (result == null) {
            result = "";
        }
        // Turns each stored two-character sequence of backslash and n into a real line break; for
        // example, the stored text "A\nB" becomes A and B on separate lines.
        return result.contains("\\n") ? result.replaceAll("\\\\n", "\n") : result;
    }

    /**
     * Uses the labels section of the current locale's content; for a locale other than TR or EN
     * both maps stay null and the result is "".
     */
    public String getCMSLabelText(String key, String subKey) {
        Map<String, Map<String, String>> cmsContent = null;
        Map<String, Map<String, String>> offlineCmsContent = null;
        switch (getSelectedLocale().getName().toUpperCase()) {
            case "TR": {
                cmsContent = AppContext.getInstance().getCmsTrContent() != null ? AppContext.getInstance().getCmsTrContent().getLabels() : null;
                offlineCmsContent = AppContext.getInstance().getCmsOfflineTrContent() != null ? AppContext.getInstance().getCmsOfflineTrContent().getLabels() : null;
                break;
            }
            case "EN": {
                cmsContent = AppContext.getInstance().getCmsEnContent() != null ? AppContext.getInstance().getCmsEnContent().getLabels() : null;
                offlineCmsContent = AppContext.getInstance().getCmsOfflineEnContent() != null ? AppContext.getInstance().getCmsOfflineEnContent().getLabels() : null;
                break;
            }
        }
        return getText(cmsContent, offlineCmsContent, key, subKey);
    }

    /**
     * Same resolution as getCMSLabelText, but reads the errors section of each content model.
     */
    public String getCMSWarningsErrorText(String key, String subKey) {
        Map<String, Map<String, String>> cmsContent = null;
        Map<String, Map<String, String>> offlineCmsContent = null;
        switch (getSelectedLocale().getName().toUpperCase()) {
            case "TR": {
                cmsContent = AppContext.getInstance().getCmsTrContent() != null ? AppContext.getInstance().getCmsTrContent().getErrors() : null;
                offlineCmsContent = AppContext.getInstance().getCmsOfflineTrContent() != null ? AppContext.getInstance().getCmsOfflineTrContent().getErrors() : null;
                break;
            }
            case "EN": {
                cmsContent = AppContext.getInstance().getCmsEnContent() != null ? AppContext.getInstance().getCmsEnContent().getErrors() : null;
                offlineCmsContent = AppContext.getInstance().getCmsOfflineEnContent() != null ? AppContext.getInstance().getCmsOfflineEnContent().getErrors() : null;

                break;
            }
        }
        return getText(cmsContent, offlineCmsContent, key, subKey);
    }

    /**
     * Same resolution as getCMSLabelText, but reads the messages section of each content model.
     */
    public String getCMSMessageText(String key, String subKey) {
        Map<String, Map<String, String>> cmsContent = null;
        Map<String, Map<String, String>> offlineCmsContent = null;
        switch (getSelectedLocale().getName().toUpperCase()) {
            case "TR": {
                cmsContent = AppContext.getInstance().getCmsTrContent() != null ? AppContext.getInstance().getCmsTrContent().getMessages() : null;
                offlineCmsContent = AppContext.getInstance().getCmsOfflineTrContent() != null ? AppContext.getInstance().getCmsOfflineTrContent().getMessages() : null;
                break;
            }
            case "EN": {
                cmsContent = AppContext.getInstance().getCmsEnContent() != null ? AppContext.getInstance().getCmsEnContent().getMessages() : null;
                offlineCmsContent = AppContext.getInstance().getCmsOfflineEnContent() != null ? AppContext.getInstance().getCmsOfflineEnContent().getMessages() : null;

                break;
            }
        }
        return getText(cmsContent, offlineCmsContent, key, subKey);

    }

    /**
     * Returns the name of the other language, for a toggle label; null when the locale is neither
     * TR nor EN.
     */
    public String getLanguageSelectorText() {
        String languageName = null;

        if ("TR".equalsIgnoreCase(getSelectedLocale().getName())) {
            languageName = "ENGLISH";
        } else if ("EN".equalsIgnoreCase(getSelectedLocale().getName())) {
            languageName = "TÜRKÇE";
        }
        return languageName;
    }


    /**
     * Toggles between the two supported locales and saves the chosen code through AppPref; any
     * locale that is not EN, not only TR, switches to EN.
     */
    public void changeAppLanguage() {
        if ("EN".equalsIgnoreCase(getSelectedLocale().getName())) {
            setSelectedLocale(supportLocales.get(0));//set turkish
            AppPref.getInstance().setSelectedLanguage(AppContext.getInstance().getAppContContext(), "TR");
        } else {
            setSelectedLocale(supportLocales.get(1));//set english
            AppPref.getInstance().setSelectedLanguage(AppContext.getInstance().getAppContContext(), "EN");
        }
    }

    /**
     * Both stored JSON texts are parsed before either model is published, so a parse failure in
     * either one leaves AppContext's earlier content unchanged.
     */
    public void fillCMSContent(Context context) {
        CMSContentModel turkishCMSTextModel = new CMSContentModel();
        CMSContentModel englishCMSTextModel = new CMSContentModel();
        try {

            Gson gson = new Gson();
            turkishCMSTextModel = gson.fromJson(AppPref.getInstance().getCMSText(context, "trCMSTexts"), CMSContentModel.class);
            englishCMSTextModel = gson.fromJson(AppPref.getInstance().getCMSText(context, "enCMSTexts"), CMSContentModel.class);

            AppContext.getInstance().setCmsTrContent(turkishCMSTextModel);
            AppContext.getInstance().setCmsEnContent(englishCMSTextModel);
        } catch (Exception e) {
            GFYLogger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Reads the bundled asset as UTF-8 and expects top-level en and tr objects. A missing asset,
     * malformed JSON or a missing en or tr key is logged, and the offline content is left
     * unchanged because both models are built before either is stored.
     */
    public void fillOfflineCMSContent(Context context) {
        try (InputStream inputStream = context.getAssets().open("cmstexts.json");
             BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String str;
            while ((str = in.readLine()) != null) {
                // readLine drops line endings, so the lines are joined with nothing between them.
                sb.append(str);
            }
            in.close();
            String offlineCMSTexts = sb.toString();
            JSONObject jsonObject = new JSONObject(offlineCMSTexts);


            CMSContentModel offlineCMSTextModelEn = new Gson().fromJson(jsonObject.getJSONObject("en").toString(), CMSContentModel.class);
            CMSContentModel offlineCMSTextModelTr = new Gson().fromJson(jsonObject.getJSONObject("tr").toString(), CMSContentModel.class);

            AppContext.getInstance().setCmsOfflineTrContent(offlineCMSTextModelTr);
            AppContext.getInstance().setCmsOfflineEnContent(offlineCMSTextModelEn);

        } catch (JSONException | IOException e) {
            GFYLogger.error(TAG, e.getMessage(), e);
        } catch (NullPointerException e) {
            GFYLogger.error("Exception", e.getMessage());
        }

    }

    /**
     * Fills placeholders in their order of appearance with the variable at the same index; for
     * example, "Hi {n}, {c} left" with [A, 3] gives "Hi A, 3 left". Fewer variables than
     * placeholders throws IndexOutOfBoundsException. replace swaps every occurrence, so "{x} {x}"
     * with [1, 2] becomes "1 1" and the 2 is never used.
     */
    public String replaceCMSVariables(String message, List<String> variables) {
        List<String> matches = findVariableMatches(message);
        for (int i = 0; i < matches.size(); i++) {
            message = message.replace("{" + matches.get(i) + "}", variables.get(i));
        }
        return message;
    }

    /**
     * Returns placeholder names without their braces, in order of appearance, keeping duplicates.
     */
    public List<String> findVariableMatches(String message) {
        Matcher m = paramRegex.matcher(message);
        List<String> matches = new ArrayList<>();
        while (m.find()) {
            matches.add(m.group(1));
        }
        return matches;
    }

    /**
     * Reads the offline_msg array as alternating key and value entries, so [k1, v1, k2, v2] gives
     * {k1=v1, k2=v2}. An odd-length array throws ArrayIndexOutOfBoundsException at its last key,
     * and a repeated key keeps the later value.
     */
    public Map<String, String> getOfflineTrMessages(Context context) {
        Map<String, String> offlineMessages = new HashMap<>();
        String[] offlineMessage = context.getResources().getStringArray(R.array.offline_msg);
        for (int i = 0; i < offlineMessage.length; i += 2) {
            offlineMessages.put(offlineMessage[i], offlineMessage[i + 1]);
        }
        return offlineMessages;
    }

    /**
     * Same pairing as getOfflineTrMessages, applied to the offline_msg_en array.
     */
    public Map<String, String> getOfflineEnMessages(Context context) {
        Map<String, String> offlineMessages = new HashMap<>();
        String[] offlineMessage = context.getResources().getStringArray(R.array.offline_msg_en);
        for (int i = 0; i < offlineMessage.length; i += 2) {
            offlineMessages.put(offlineMessage[i], offlineMessage[i + 1]);
        }
        return offlineMessages;
    }

    /**
     * Groups the current locale's FAQs by subject, using the primary content when it has FAQs and
     * the offline copy otherwise. Returns null for a locale other than TR or EN, or when neither
     * source has FAQs.
     */
    public FAQSearchModel getFaqsBySubject() {
        FAQSearchModel faqSearchModel = null;
        if ("TR".equalsIgnoreCase(getSelectedLocale().getName())) {
            if (AppContext.getInstance().getCmsTrContent() != null && AppContext.getInstance().getCmsTrContent().getFaqs() != null) {
                faqSearchModel = findBySubject(AppContext.getInstance().getCmsTrContent().getFaqs());
            } else if (AppContext.getInstance().getCmsOfflineTrContent().getFaqs() != null) {
                faqSearchModel = findBySubject(AppContext.getInstance().getCmsOfflineTrContent().getFaqs());

            }

        } else if ("EN".equalsIgnoreCase(getSelectedLocale().getName())) {
            if (AppContext.getInstance().getCmsEnContent() != null && AppContext.getInstance().getCmsEnContent().getFaqs() != null) {
                faqSearchModel = findBySubject(AppContext.getInstance().getCmsEnContent().getFaqs());
            } else if (AppContext.getInstance().getCmsOfflineEnContent().getFaqs() != null) {
                faqSearchModel = findBySubject(AppContext.getInstance().getCmsOfflineEnContent().getFaqs());

            }
        }

        return faqSearchModel;
    }

    /**
     * Flattens the two-level FAQ map, keeps the entries that pass shouldShowFaqModelForGeneral and
     * groups them by subject title. The default subject comes from the last kept FAQ flagged as
     * default in map iteration order, so with several such flags the result depends on that order.
     * It stays null if no kept FAQ is flagged.
     */
    private FAQSearchModel findBySubject(Map<String, Map<String, FAQModel>> mapFaqs) {
        FAQSearchModel faqSearchModel = new FAQSearchModel();
        Map<String, List<FAQModel>> faqBySubject = new HashMap<>();
        String defaultSubject = null;
        FAQModel faqModel;
        for (String key : mapFaqs.keySet()) {
            Map<String, FAQModel> map = mapFaqs.get(key);
            for (String mapKey : map.keySet()) {
                faqModel = map.get(mapKey);
                if (shouldShowFaqModelForGeneral(faqModel)) {
                    List<FAQModel> faqModelList = faqBySubject.get(faqModel.getSubjectTitle());
                    // The first FAQ for a subject starts a new list; the put below stores it, and
                    // for later FAQs it writes back the same list.
                    if (faqModelList == null) {
                        faqModelList = new ArrayList<>();
                    }
                    if (faqModel.isDefaultVal()) {
                        defaultSubject = faqModel.getSubjectTitle();
                    }
                    faqModelList.add(faqModel);
                    faqBySubject.put(faqModel.getSubjectTitle(), faqModelList);
                }
            }
        }
        faqSearchModel.setDefaultSubject(defaultSubject);
        faqSearchModel.setFaqBySubject(faqBySubject);
        return faqSearchModel;
    }

    /**
     * Requires an active and generic FAQ, then narrows by role. When LoginUtils.isManager holds
     * for the session's auth state, the FAQ's manager flag is also needed; otherwise, when
     * LoginUtils.isUser holds, its user flag is needed. A session matching neither keeps only the
     * first test, and the isManager branch wins if both match.
     */
    private boolean shouldShowFaqModelForGeneral(FAQModel faqModel) {
        boolean shouldShowDetail = faqModel.isActive() && faqModel.isGeneric();
        boolean gotUserRole = LoginUtils.isManager(AppContext.getInstance().getSessionData().getAuthState());
        boolean gotAdminRole = LoginUtils.isUser(AppContext.getInstance().getSessionData().getAuthState());
        if (gotUserRole) {
            shouldShowDetail &= faqModel.isManager();
        } else if (gotAdminRole) {
            shouldShowDetail &= faqModel.isUser();
        }
        return shouldShowDetail;
    }

    /**
     * Same role rules as shouldShowFaqModelForGeneral, but it requires the detail flag instead of
     * the generic one; filterFaqModels applies it to per-key FAQ lists.
     */
    private boolean shouldShowFaqModel(FAQModel faqModel) {
        boolean shouldShowDetail = faqModel.isActive() && faqModel.isDetail();
        boolean gotUserRole = LoginUtils.isManager(AppContext.getInstance().getSessionData().getAuthState());
        boolean gotAdminRole = LoginUtils.isUser(AppContext.getInstance().getSessionData().getAuthState());
        if (gotUserRole) {
            shouldShowDetail &= faqModel.isManager();
        } else if (gotAdminRole) {
            shouldShowDetail &= faqModel.isUser();
        }
        return shouldShowDetail;
    }

    /**
     * Copies the FAQs under faqKey from the primary map, using the offline map only when the
     * primary one is null or lacks that key; null when neither has it.
     */
    private List<FAQModel> getCmsFaqsGeneric(Map<String, Map<String, FAQModel>> cmsFaqs, Map<String, Map<String, FAQModel>> cmsFaqsOffline, String faqKey) {
        List<FAQModel> faqModels = null;
        if (cmsFaqs != null && cmsFaqs.get(faqKey) != null) {
            faqModels = new ArrayList<>(cmsFaqs.get(faqKey).values());
        } else if (cmsFaqsOffline != null && cmsFaqsOffline.get(faqKey) != null) {
            faqModels = new ArrayList<>(cmsFaqsOffline.get(faqKey).values());
        }
        return faqModels;
    }

    /**
     * Returns the visible FAQs under faqKey for the current locale; an unknown locale or a missing
     * key ends in an empty list, never null.
     */
    public List<FAQModel> getCmsFaqs(String faqKey) {
        Map<String, Map<String, FAQModel>> cmsFaqs = null;
        Map<String, Map<String, FAQModel>> cmsFaqsOffline = null;
        switch (getSelectedLocale().getName().toUpperCase()) {
            case "TR": {
                cmsFaqs = AppContext.getInstance().getCmsTrContent() != null ? AppContext.getInstance().getCmsTrContent().getFaqs() : null;
                cmsFaqsOffline = AppContext.getInstance().getCmsOfflineTrContent() != null ? AppContext.getInstance().getCmsOfflineTrContent().getFaqs() : null;
                break;
            }
            case "EN": {
                cmsFaqs = AppContext.getInstance().getCmsEnContent() != null ? AppContext.getInstance().getCmsEnContent().getFaqs() : null;
                cmsFaqsOffline = AppContext.getInstance().getCmsOfflineEnContent() != null ? AppContext.getInstance().getCmsOfflineEnContent().getFaqs() : null;
                break;
            }
        }
        List<FAQModel> faqModels = null;
        // Both maps are null when the locale is neither TR nor EN or when no content of either
        // kind is loaded.
        if (cmsFaqs != null || cmsFaqsOffline != null) {
            faqModels = getCmsFaqsGeneric(cmsFaqs, cmsFaqsOffline, faqKey);
        }

        return filterFaqModels(faqModels);
    }

    /**
     * A null or empty input yields a new empty list, so getCmsFaqs never returns null.
     */
    private List<FAQModel> filterFaqModels(List<FAQModel> faqModels) {
        List<FAQModel> filteredFaqModels = new ArrayList<>();
        if (faqModels != null && !faqModels.isEmpty()) {
            for (FAQModel faqModel : faqModels) {
                if (shouldShowFaqModel(faqModel)) {
                    filteredFaqModels.add(faqModel);
                }
            }
        }

        return filteredFaqModels;
    }


    /**
     * Uses the primary map whenever it is non-null, even if it is empty, and only otherwise the
     * offline map; the order follows the map's key iteration.
     */
    private List<VideoModel> getCmsVideosGeneric(Map<String, VideoModel> videoModelMap, Map<String, VideoModel> videoModelMapOffline) {
        List<VideoModel> videoModels = new ArrayList<>();
        if (videoModelMap != null) {
            for (String key : videoModelMap.keySet()) {
                videoModels.add(videoModelMap.get(key));
            }
        } else if (videoModelMapOffline != null) {
            for (String key : videoModelMapOffline.keySet()) {
                videoModels.add(videoModelMapOffline.get(key));
            }
        }
        return videoModels;
    }


    /**
     * Returns the current locale's videos, or an empty list when neither source is loaded or the
     * locale is neither TR nor EN.
     */
    public List<VideoModel> getCmsVideos() {
        Map<String, VideoModel> videoModels = null;
        Map<String, VideoModel> videoModelsOffline = null;


        switch (getSelectedLocale().getName().toUpperCase()) {
            case "TR": {
                videoModels = AppContext.getInstance().getCmsTrContent() != null ? AppContext.getInstance().getCmsTrContent().getVideos() : null;
                videoModelsOffline = AppContext.getInstance().getCmsOfflineTrContent() != null ? AppContext.getInstance().getCmsOfflineTrContent().getVideos() : null;
                break;
            }
            case "EN": {
                videoModels = AppContext.getInstance().getCmsEnContent() != null ? AppContext.getInstance().getCmsEnContent().getVideos() : null;
                videoModelsOffline = AppContext.getInstance().getCmsOfflineEnContent() != null ? AppContext.getInstance().getCmsOfflineEnContent().getVideos() : null;
                break;
            }

        }
        if (videoModels == null && videoModelsOffline == null) {
            return new ArrayList<>();
        } else {
            return getCmsVideosGeneric(videoModels, videoModelsOffline);

        }

    }


}
