package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;
import backend.BackendServer.Session;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stands in for the app's backend: the handlers of every ApiRestInterface method and of the
 * document downloads, working on the data of {@link BackendServer}.
 */
final class Api {

    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final String ALPHANUMERIC = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    /** URL part that DownloadTask intercepts, and the data list its documents come from. */
    private static final Map<String, String> DOCUMENTS = new LinkedHashMap<>();

    static {
        DOCUMENTS.put("/invoices/get-invoice", "invoices");
        DOCUMENTS.put("/inquiries/trafficpenalties/get-traffic-penalty-document", "trafficPenalties");
        DOCUMENTS.put("/document/get-main-contract", "contracts");
        DOCUMENTS.put("/document/traffic-insurance", "trafficInsurances");
    }

    private final BackendServer server;
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    /** KVKK consents given in this run, by user id; the data file's "infoPermit" counts as given. */
    private final Map<String, JsonObject> consents = new HashMap<>();
    private final Map<String, Map<Long, Boolean>> notificationPreferences = new HashMap<>();
    private final Map<String, JsonObject> pushRegistrations = new HashMap<>();
    private final List<JsonObject> reviews = new ArrayList<>();
    private int nextCaptchaId = 1;

    private static final class Route {
        final String method;
        final boolean needsLogin;
        final Function<Request, Reply> handler;

        Route(String method, boolean needsLogin, Function<Request, Reply> handler) {
            this.method = method;
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    Api(BackendServer server) {
        this.server = server;
        this.data = server.data;

        route("getAppInitInfo", "POST", false, this::appInit);
        route("getCmsContent", "GET", false, this::cmsContent);
        route("getSessionId", "GET", false, r -> text(r.session.id));
        route("getKey", "GET", false, r -> new Reply(200, "application/octet-stream", server.channelKeys.getPublic().getEncoded()));
        route("getNonceKey", "GET", false, this::nonce);
        route("getCaptcha", "GET", false, this::captcha);

        route("getPreLoginInitialValues", "GET", false, r -> menu("preLogin"));
        route("getInitialValues", "GET", true, r -> menu(isDriver(r.session) ? "driver" : "manager"));

        route("verifyDriver", "POST", false, r -> verify(r, "DRI"));
        route("verifyManager", "POST", false, r -> verify(r, "MGR"));
        route("verifyDriverOtp", "POST", false, r -> verifyOtp(r, "DRI"));
        route("verifyManagerOtp", "POST", false, r -> verifyOtp(r, "MGR"));
        route("sendDriverOtp", "POST", false, r -> resendOtp(r, "DRI"));
        route("sendManagerOtp", "POST", false, r -> resendOtp(r, "MGR"));
        route("permitInfoDriverPage", "GET", false, r -> permitPage(r, "DRI"));
        route("permitInfoManagerPage", "GET", false, r -> permitPage(r, "MGR"));
        route("permitInfoDriver", "POST", false, r -> permit(r, "DRI"));
        route("permitInfoManager", "POST", false, r -> permit(r, "MGR"));
        route("handleLogout", "GET", false, this::logout);

        route("getCityModelsPreLogin", "POST", false, this::cities);
        route("getCityModels", "POST", true, this::cities);
        route("getBrandModelsPreLogin", "POST", false, this::brands);
        route("getBrandModels", "POST", true, this::brands);
        route("getCarRepairsPreLogin", "POST", false, r -> services(r, 1));
        route("getCarRepairs", "POST", true, r -> services(r, 1));
        route("getCarCaresPreLogin", "POST", false, r -> services(r, 2));
        route("getCarCares", "POST", true, r -> services(r, 2));

        route("listNotifications", "GET", true, this::notifications);
        route("updateNotificationStatus", "POST", true, this::updateNotification);
        route("listNotificationSettings", "GET", true, this::notificationSettings);
        route("updateNotificationSetting", "POST", true, this::updateNotificationSetting);
        route("sendTokenBeforeLogin", "POST", false, this::registerToken);
        route("sendTokenAfterLogin", "POST", true, this::registerToken);

        route("createReviewAndAdvicesFor", "POST", false, this::review);
        route("checkKm", "POST", true, r -> km(r, false));
        route("updateKm", "POST", true, r -> km(r, true));
    }

    private void route(String name, String method, boolean needsLogin, Function<Request, Reply> handler) {
        routes.put(name, new Route(method, needsLogin, handler));
    }

    Reply handle(Request request) {
        if (request.path.startsWith("/api/")) {
            Route route = routes.get(request.path.substring("/api/".length()));
            if (route == null) {
                return Reply.envelope(404, "No such method", null).withStatus(404);
            }
            if (!route.method.equals(request.method)) {
                return Reply.envelope(405, "Use " + route.method, null).withStatus(405);
            }
            if (route.needsLogin && !request.session.loggedIn) {
                return Reply.forbidden("Login required");
            }
            return route.handler.apply(request);
        }
        if (request.path.startsWith("/videos/") && request.path.endsWith(".jpg")) {
            return new Reply(200, "image/jpeg", Thumbnail.jpeg(request.path));
        }
        for (Map.Entry<String, String> document : DOCUMENTS.entrySet()) {
            if (request.path.contains(document.getKey())) {
                return document(request, document.getValue());
            }
        }
        return Reply.envelope(404, "Not found", null).withStatus(404);
    }

    // ---- app start, keys, CMS

    private Reply appInit(Request r) {
        JsonObject in = body(r);
        String osType = string(in, "deviceOSType");
        JsonObject appVersions = osType == null ? null : data.getAsJsonObject("appVersions").getAsJsonObject(osType);
        JsonObject osVersions = osType == null ? null : data.getAsJsonObject("osVersions").getAsJsonObject(osType);
        boolean supported = appVersions != null && osVersions != null;
        String appVersion = string(in, "deviceAppVersion");
        String osVersion = string(in, "deviceOSVersion");

        JsonObject out = new JsonObject();
        boolean appMandatory = supported && compareVersions(appVersion, appVersions.get("minimum").getAsString()) < 0;
        out.addProperty("appUpdateMandatory", appMandatory);
        out.addProperty("appUpdateOptional", supported && !appMandatory
                && compareVersions(appVersion, appVersions.get("latest").getAsString()) < 0);
        boolean osMandatory = supported && compareVersions(osVersion, osVersions.get("minimum").getAsString()) < 0;
        out.addProperty("osUpdateMandatory", osMandatory);
        out.addProperty("osUpdateOptional", supported && !osMandatory
                && compareVersions(osVersion, osVersions.get("recommended").getAsString()) < 0);
        out.addProperty("osIncompatible", !supported);
        String cmsVersion = data.get("cmsVersion").getAsString();
        out.addProperty("currentCmsVersion", cmsVersion);
        out.addProperty("cmsUpdateMandatory", !cmsVersion.equals(string(in, "deviceCMSVersion")));
        out.addProperty("sslPinningEnabled", true);
        out.addProperty("serverTimestamp", LocalDateTime.now().withNano(0).toString());
        out.addProperty("idleTimeoutInMinutes", data.get("idleTimeoutInMinutes").getAsInt());
        out.addProperty("progressTimeoutSec", data.get("progressTimeoutSec").getAsInt());
        BackendServer.log("app init " + osType + " " + osVersion + ", app " + appVersion + ", device " + in.get("deviceDataModel"));
        return Reply.envelope(200, "OK", out);
    }

    /** Compares dotted numbers part by part, "4.1" < "4.10" < "5"; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\D+");
        String[] right = b == null ? new String[0] : b.split("\\D+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
            long rr = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
            if (l != rr) {
                return Long.compare(l, rr);
            }
        }
        return 0;
    }

    private Reply cmsContent(Request r) {
        JsonObject all;
        try {
            all = JsonParser.parseString(new String(Files.readAllBytes(BackendServer.CMS_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return Reply.envelope(503, "CMS content not available", null);
        }
        String lang = r.query.get("lang");
        if (lang == null || !all.has(lang)) {
            return Reply.envelope(400, "Unknown language " + lang, null);
        }
        return Reply.envelope(200, "CMS version " + data.get("cmsVersion").getAsString(), all.get(lang));
    }

    private Reply nonce(Request r) {
        StringBuilder nonce = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            nonce.append(ALPHANUMERIC.charAt(server.random.nextInt(ALPHANUMERIC.length())));
        }
        r.session.nonce = nonce.toString();
        return new Reply(200, "application/octet-stream", r.session.nonce.getBytes(StandardCharsets.UTF_8));
    }

    /** Decrypts an app field "value@@nonce" and gives the value, or null when the nonce is not the session's. */
    private String decrypt(Session session, String field) {
        if (field == null || session.nonce == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, server.channelKeys.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(field)), StandardCharsets.UTF_8);
            int separator = plain.lastIndexOf("@@");
            if (separator < 0 || !plain.substring(separator + 2).equals(session.nonce)) {
                BackendServer.log("nonce check failed for session " + session.id);
                return null;
            }
            return plain.substring(0, separator);
        } catch (Exception e) {
            BackendServer.log("cannot decrypt field: " + e);
            return null;
        }
    }

    private Reply captcha(Request r) {
        String answer = Captcha.answer(server.random);
        int id = nextCaptchaId++;
        server.setCaptcha(r.session, id, answer);
        JsonObject out = new JsonObject();
        out.addProperty("id", String.valueOf(id));
        out.addProperty("image", Base64.getEncoder().encodeToString(Captcha.png(answer, server.random)));
        return Reply.envelope(200, "OK", out);
    }

    // ---- menus

    private Reply menu(String name) {
        JsonObject out = new JsonObject();
        out.addProperty("menuJson", data.getAsJsonObject("menus").get(name).toString());
        return Reply.envelope(200, "OK", out);
    }

    // ---- login

    private Reply verify(Request r, String role) {
        Session s = r.session;
        JsonObject in = body(r);
        s.loggedIn = false;
        s.user = null;
        s.otp = null;
        int maxFailures = data.get("maxFailures").getAsInt();
        if (s.loginFailures >= maxFailures) {
            // Captcha state: each answer is used once, right or wrong.
            String given = string(in, "captchaAnswer");
            boolean solved = s.captchaAnswer != null && given != null && s.captchaAnswer.equalsIgnoreCase(given)
                    && String.valueOf(s.captchaId).equals(string(in, "captchaId"));
            server.setCaptcha(s, 0, null);
            if (!solved) {
                return loginState(s, role + "_LOGIN_CAPTCHA", null);
            }
        }
        JsonObject user = "DRI".equals(role) ? findDriver(in) : findManager(s, in);
        if (user == null) {
            s.loginFailures++;
            return loginState(s, role + (s.loginFailures >= maxFailures ? "_LOGIN_CAPTCHA" : "_LOGIN"), null);
        }
        s.loginFailures = 0;
        s.otpFailures = 0;
        s.user = user;
        server.issueOtp(s);
        return loginState(s, role + "_OTP", profile(user, true));
    }

    private JsonObject findDriver(JsonObject in) {
        String identity = string(in, "identityNumber");
        String plate = plate(string(in, "plate"));
        for (JsonElement element : data.getAsJsonArray("drivers")) {
            JsonObject driver = element.getAsJsonObject();
            if (driver.get("identityNumber").getAsString().equals(identity) && hasPlate(driver, plate)) {
                return driver;
            }
        }
        return null;
    }

    private JsonObject findManager(Session s, JsonObject in) {
        String identity = string(in, "identityNumber");
        String countryCode = digits(string(in, "countryCode")).replaceFirst("^0+", "");
        String phone = digits(string(in, "cellPhone"));
        String password = decrypt(s, string(in, "managerPassword"));
        for (JsonElement element : data.getAsJsonArray("managers")) {
            JsonObject manager = element.getAsJsonObject();
            if (manager.get("identityNumber").getAsString().equals(identity)
                    && manager.get("countryCode").getAsString().equals(countryCode)
                    && manager.get("phoneNumber").getAsString().equals(phone)
                    && manager.get("password").getAsString().equals(password)) {
                return manager;
            }
        }
        return null;
    }

    private Reply verifyOtp(Request r, String role) {
        Session s = r.session;
        if (!(role + "_OTP").equals(s.authState) || s.otp == null) {
            return loginState(s, role + "_LOGIN", null);
        }
        String otp = decrypt(s, string(body(r), "otp"));
        long age = System.currentTimeMillis() - s.otpIssuedAt;
        if (otp == null || !otp.equals(s.otp) || age > data.get("otpValiditySeconds").getAsLong() * 1000L) {
            s.otpFailures++;
            if (s.otpFailures >= data.get("maxFailures").getAsInt()) {
                s.otp = null;
                s.user = null;
                s.loginFailures = s.otpFailures;
                return loginState(s, role + "_LOGIN_CAPTCHA", null);
            }
            return loginState(s, role + "_OTP", profile(s.user, true));
        }
        s.otp = null;
        s.otpFailures = 0;
        if (hasConsent(s.user)) {
            s.loggedIn = true;
            BackendServer.log(role + " " + id(s.user) + " logged in");
            return loginState(s, role + "_LOGGED_IN", profile(s.user, false));
        }
        return loginState(s, role + "_INFO_PERMIT", profile(s.user, false));
    }

    private Reply resendOtp(Request r, String role) {
        Session s = r.session;
        boolean waiting = (role + "_OTP").equals(s.authState) && s.user != null;
        if (waiting) {
            server.issueOtp(s);
        }
        return json(waiting);
    }

    private Reply permitPage(Request r, String role) {
        Session s = r.session;
        if (!(role + "_INFO_PERMIT").equals(s.authState)) {
            return Reply.forbidden("No consent is pending");
        }
        JsonObject page = data.getAsJsonObject("permitPage");
        StringBuilder html = new StringBuilder();
        // The inline $ gives only submit, each and val, and wraps any argument that is not a
        // string as a single element. In jQuery, $ given a function runs it once the document is
        // ready, and submit() with no handler fires the form's submit event; here neither of those
        // happens, and submit and each return nothing to chain on.
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(page.get("title").getAsString())).append("</title>")
                // The app appends a form script written for jQuery ($(...).submit/.each/.val).
                .append("<script>function $(q){var e=typeof q==='string'?[].slice.call(document.querySelectorAll(q)):[q];")
                .append("return{submit:function(f){e.forEach(function(x){x.addEventListener('submit',f);});},")
                .append("each:function(f){e.forEach(function(x,i){f.call(x,i,x);});},")
                .append("val:function(){return e.length?e[0].value:undefined;}};}</script>")
                .append("</head><body><h3>").append(escape(page.get("title").getAsString())).append("</h3>")
                .append("<p>").append(escape(page.get("text").getAsString().replace("{name}", s.user.get("fullName").getAsString())))
                .append("</p><form id=\"privacy-policy-form\">");
        for (JsonElement element : data.getAsJsonArray("permitChannels")) {
            JsonObject channel = element.getAsJsonObject();
            html.append("<label><input type=\"checkbox\" name=\"communicationChannels\" value=\"")
                    .append(escape(channel.get("value").getAsString())).append("\"> ")
                    .append(escape(channel.get("label").getAsString())).append("</label><br>");
        }
        html.append("<button type=\"submit\">").append(escape(page.get("button").getAsString()))
                .append("</button></form></body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply permit(Request r, String role) {
        Session s = r.session;
        if (!(role + "_INFO_PERMIT").equals(s.authState)) {
            return Reply.forbidden("No consent is pending");
        }
        JsonArray given = body(r).getAsJsonArray("communicationChannels");
        JsonArray channels = new JsonArray();
        if (given != null) {
            for (JsonElement value : given) {
                if (!isPermitChannel(value.getAsString())) {
                    return loginState(s, role + "_INFO_PERMIT", profile(s.user, false));
                }
                channels.add(value.getAsString());
            }
        }
        JsonObject consent = new JsonObject();
        consent.add("communicationChannels", channels);
        consent.addProperty("time", LocalDateTime.now().withNano(0).toString());
        consents.put(id(s.user), consent);
        BackendServer.log("consent of " + id(s.user) + " recorded: " + consent);
        s.loggedIn = true;
        BackendServer.log(role + " " + id(s.user) + " logged in");
        return loginState(s, role + "_LOGGED_IN", profile(s.user, false));
    }

    private boolean isPermitChannel(String value) {
        for (JsonElement element : data.getAsJsonArray("permitChannels")) {
            if (element.getAsJsonObject().get("value").getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasConsent(JsonObject user) {
        return consents.containsKey(id(user)) || (user.has("infoPermit") && user.get("infoPermit").getAsBoolean());
    }

    private Reply logout(Request r) {
        BackendServer.log("logout of session " + r.session.id + (r.session.user != null ? " (" + id(r.session.user) + ")" : ""));
        r.session.loggedIn = false;
        server.endSession(r.session);
        return json(true);
    }

    private Reply loginState(Session s, String authState, JsonObject profile) {
        s.authState = authState;
        JsonObject out = new JsonObject();
        out.addProperty("authState", authState);
        out.add("userProfile", profile);
        return Reply.json(out);
    }

    private JsonObject profile(JsonObject user, boolean maskPhone) {
        String phone = user.get("phoneNumber").getAsString();
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", user.get("fullName").getAsString());
        profile.addProperty("companyName", user.get("companyName").getAsString());
        profile.addProperty("countryCode", user.get("countryCode").getAsString());
        profile.addProperty("phoneNumber", maskPhone && phone.length() > 5
                ? phone.substring(0, 3) + "*".repeat(phone.length() - 5) + phone.substring(phone.length() - 2) : phone);
        profile.addProperty("userEmailAddress", user.get("email").getAsString());
        return profile;
    }

    // ---- contracted services

    /** typeId 1 means repairs, any other type cares, as the app reads "supportedServices:<typeId>". */
    private static int kind(int typeId) {
        return typeId == 1 ? 1 : 2;
    }

    private List<JsonObject> matchingServices(int kind, int cityId, int brandId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("contractedServices")) {
            JsonObject service = element.getAsJsonObject();
            if (service.get("typeId").getAsInt() == kind
                    && (cityId <= 0 || service.get("cityId").getAsInt() == cityId)
                    && (brandId <= 0 || service.getAsJsonArray("brandIds").contains(new JsonPrimitive(brandId)))) {
                found.add(service);
            }
        }
        return found;
    }

    private Reply cities(Request r) {
        List<JsonObject> services = matchingServices(kind(integer(body(r), "typeId")), 0, 0);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("cities")) {
            int cityId = element.getAsJsonObject().get("id").getAsInt();
            if (services.stream().anyMatch(service -> service.get("cityId").getAsInt() == cityId)) {
                list.add(element);
            }
        }
        return Reply.envelope(200, "OK", dataList(list));
    }

    private Reply brands(Request r) {
        JsonObject in = body(r);
        List<JsonObject> services = matchingServices(kind(integer(in, "typeId")), integer(in, "cityId"), 0);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("brands")) {
            JsonElement brandId = element.getAsJsonObject().get("brandId");
            if (services.stream().anyMatch(service -> service.getAsJsonArray("brandIds").contains(brandId))) {
                list.add(element);
            }
        }
        return Reply.envelope(200, "OK", dataList(list));
    }

    private Reply services(Request r, int kind) {
        JsonObject in = body(r);
        JsonArray list = new JsonArray();
        for (JsonObject service : matchingServices(kind, integer(in, "cityId"), integer(in, "brandId"))) {
            JsonObject model = new JsonObject();
            for (String field : new String[]{"title", "address", "phone", "geoLat", "geoLon"}) {
                model.add(field, service.get(field));
            }
            list.add(model);
        }
        return Reply.envelope(200, "OK", dataList(list));
    }

    private static JsonObject dataList(JsonArray list) {
        JsonObject out = new JsonObject();
        out.add("data", list);
        return out;
    }

    // ---- notifications and push tokens

    private Reply notifications(Request r) {
        String userId = id(r.session.user);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("notifications")) {
            if (element.getAsJsonObject().get("user").getAsString().equals(userId)) {
                list.add(element);
            }
        }
        return Reply.envelope(200, "OK", list);
    }

    private Reply updateNotification(Request r) {
        JsonObject in = body(r);
        long notificationId = in.has("id") && !in.get("id").isJsonNull() ? in.get("id").getAsLong() : -1;
        JsonObject notification = null;
        for (JsonElement element : data.getAsJsonArray("notifications")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("id").getAsLong() == notificationId && candidate.get("user").getAsString().equals(id(r.session.user))) {
                notification = candidate;
            }
        }
        if (notification == null) {
            return Reply.envelope(404, "No such notification", new JsonPrimitive(false));
        }
        // 2 = read, 3 = deleted; a deleted notification stays deleted.
        if (in.has("transitStatus") && !in.get("transitStatus").isJsonNull()) {
            int status = in.get("transitStatus").getAsInt();
            if ((status != 2 && status != 3) || notification.get("transitStatus").getAsInt() == 3) {
                return Reply.envelope(400, "Status " + status + " cannot be set", new JsonPrimitive(false));
            }
            notification.addProperty("transitStatus", status);
        }
        if (in.has("engagementStatus") && !in.get("engagementStatus").isJsonNull()) {
            notification.addProperty("engagementStatus", in.get("engagementStatus").getAsInt());
        }
        return Reply.envelope(200, "OK", new JsonPrimitive(true));
    }

    private Map<Long, Boolean> preferences(Session s) {
        return notificationPreferences.computeIfAbsent(id(s.user), key -> new HashMap<>());
    }

    private Reply notificationSettings(Request r) {
        Map<Long, Boolean> preferences = preferences(r.session);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("notificationCategories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject setting = new JsonObject();
            long categoryId = category.get("id").getAsLong();
            setting.addProperty("id", categoryId);
            setting.add("name", category.get("name"));
            setting.add("nameEn", category.get("nameEn"));
            setting.addProperty("enabled", preferences.getOrDefault(categoryId, category.get("defaultEnabled").getAsBoolean()));
            list.add(setting);
        }
        return Reply.envelope(200, "OK", list);
    }

    private Reply updateNotificationSetting(Request r) {
        JsonObject in = body(r);
        long categoryId = in.has("categoryId") ? in.get("categoryId").getAsLong() : -1;
        for (JsonElement element : data.getAsJsonArray("notificationCategories")) {
            if (element.getAsJsonObject().get("id").getAsLong() == categoryId) {
                preferences(r.session).put(categoryId, in.has("preference") && in.get("preference").getAsBoolean());
                return Reply.envelope(200, "OK", new JsonPrimitive(true));
            }
        }
        return Reply.envelope(404, "No such category", new JsonPrimitive(false));
    }

    private Reply registerToken(Request r) {
        JsonObject in = body(r);
        String token = string(in, "token");
        if (token == null || token.trim().isEmpty()) {
            return Reply.envelope(400, "Token missing", new JsonPrimitive(false));
        }
        JsonObject registration = in.deepCopy();
        registration.addProperty("user", r.session.loggedIn ? id(r.session.user) : null);
        registration.addProperty("registered", LocalDateTime.now().withNano(0).toString());
        pushRegistrations.put(token, registration);
        server.recordPush(token, registration);
        BackendServer.log("push token registered " + (r.session.loggedIn ? "for " + id(r.session.user) : "before login")
                + ", device " + string(in, "deviceModel") + " " + string(in, "deviceVersion"));
        return Reply.envelope(200, "OK", new JsonPrimitive(true));
    }

    // ---- forms

    private Reply review(Request r) {
        JsonObject in = body(r);
        List<JsonObject> errors = new ArrayList<>();
        for (String field : new String[]{"name", "surname"}) {
            String value = string(in, field);
            if (value == null || value.trim().length() < 2) {
                errors.add(formError(field, "field-required", "At least 2 letters are needed."));
            }
        }
        String phone = string(in, "cellPhone");
        if (phone == null || phone.isEmpty()) {
            errors.add(formError("cellPhone", "field-required", "The mobile phone is needed."));
        } else if (!phone.matches("5\\d{9}")) {
            errors.add(formError("cellPhone", "phone-invalid", "A mobile number is 10 digits starting with 5."));
        }
        String email = string(in, "email");
        if (email == null || email.isEmpty()) {
            errors.add(formError("email", "field-required", "The e-mail is needed."));
        } else if (!EMAIL.matcher(email).matches()) {
            errors.add(formError("email", "email-invalid", "The e-mail is not valid."));
        }
        String subject = string(in, "subject");
        if (subject == null || !data.getAsJsonArray("reviewSubjects").contains(new JsonPrimitive(subject))) {
            errors.add(formError("subject", "field-required", "Choose a subject."));
        }
        String message = string(in, "message");
        if (message == null || message.trim().isEmpty()) {
            errors.add(formError("message", "field-required", "The message is needed."));
        }
        if (!in.has("personalDataStorageAllowed") || !in.get("personalDataStorageAllowed").getAsBoolean()) {
            errors.add(formError("personalDataStorageAllowed", "field-required", "The privacy notice must be accepted."));
        }
        JsonObject out = new JsonObject();
        if (!errors.isEmpty()) {
            out.add("errorList", array(errors));
            return Reply.envelope(500, "Validation failed", out);
        }
        JsonObject record = in.deepCopy();
        String reference = "RA-" + (1000 + reviews.size() + 1);
        record.addProperty("reference", reference);
        record.addProperty("user", r.session.loggedIn ? id(r.session.user) : null);
        record.addProperty("time", LocalDateTime.now().withNano(0).toString());
        reviews.add(record);
        BackendServer.log("review and advice " + reference + " recorded: " + record);
        out.add("infoList", array(List.of(formError(null, "review-created", reference))));
        return Reply.envelope(200, "OK", out);
    }

    private Reply km(Request r, boolean update) {
        JsonObject in = body(r);
        JsonObject plateModel = in.has("plateModel") && in.get("plateModel").isJsonObject() ? in.getAsJsonObject("plateModel") : new JsonObject();
        String plate = plate(string(plateModel, "plate"));
        JsonObject car = hasPlate(r.session.user, plate) ? car(plate) : null;
        String mileage = string(in, "currentMileage");
        List<JsonObject> errors = new ArrayList<>();
        if (car == null) {
            errors.add(formError("plateModel", "plate-not-found", "The vehicle is not among yours."));
        } else if (mileage == null || !mileage.matches("\\d{1,7}")) {
            errors.add(formError("currentMileage", "km-invalid", "Enter the km as a whole number."));
        } else if (Long.parseLong(mileage) < car.get("currentMileage").getAsLong()) {
            errors.add(formError("currentMileage", "km-lower-than-last",
                    "The km cannot be lower than the last saved km (" + car.get("currentMileage").getAsLong() + ")."));
        }
        JsonObject out = new JsonObject();
        if (!errors.isEmpty()) {
            out.add("errorList", array(errors));
            return Reply.envelope(500, "Validation failed", out);
        }
        if (update) {
            car.addProperty("currentMileage", Long.parseLong(mileage));
            BackendServer.log("km of " + plate + " set to " + mileage + " by " + id(r.session.user));
        }
        out.add("infoList", array(List.of(formError("currentMileage", update ? "km-updated" : "km-valid", mileage))));
        return Reply.envelope(200, "OK", out);
    }

    private static JsonObject formError(String field, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("inputFieldName", field);
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    // ---- documents

    private Reply document(Request r, String listName) {
        if (!r.session.loggedIn) {
            return Reply.forbidden("Login required");
        }
        String documentId = r.query.get("id");
        for (JsonElement element : data.getAsJsonArray(listName)) {
            JsonObject document = element.getAsJsonObject();
            if (document.get("id").getAsString().equals(documentId)) {
                if (!hasPlate(r.session.user, document.get("plate").getAsString())) {
                    return Reply.forbidden("Not your document");
                }
                List<String> lines = new ArrayList<>();
                for (Map.Entry<String, JsonElement> field : document.entrySet()) {
                    if (!field.getKey().equals("title")) {
                        lines.add(field.getKey() + ": " + field.getValue().getAsString());
                    }
                }
                lines.add("");
                lines.add("Issued to " + r.session.user.get("fullName").getAsString() + ", " + r.session.user.get("companyName").getAsString());
                return new Reply(200, "application/pdf", Pdf.page(document.get("title").getAsString(), lines));
            }
        }
        return Reply.envelope(404, "No such document", null).withStatus(404);
    }

    // ---- data helpers

    private boolean isDriver(Session s) {
        return s.authState != null && s.authState.startsWith("DRI");
    }

    private static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private static boolean hasPlate(JsonObject user, String plate) {
        return user != null && plate != null && user.getAsJsonArray("plates").contains(new JsonPrimitive(plate));
    }

    private JsonObject car(String plate) {
        for (JsonElement element : data.getAsJsonArray("cars")) {
            if (element.getAsJsonObject().get("plate").getAsString().equals(plate)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String plate(String value) {
        return value == null ? null : value.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    private static String digits(String value) {
        return value == null ? "" : value.replaceAll("\\D", "");
    }

    private static JsonObject body(Request r) {
        try {
            JsonElement body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            if (!body.isJsonObject()) {
                throw new BadRequest("A JSON object is expected");
            }
            return body.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new BadRequest("Malformed JSON");
        }
    }

    private static String string(JsonObject in, String field) {
        JsonElement value = in.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonObject in, String field) {
        JsonElement value = in.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static Reply json(boolean value) {
        return Reply.json(new JsonPrimitive(value));
    }

    private static Reply text(String value) {
        return new Reply(200, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
