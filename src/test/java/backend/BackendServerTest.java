package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Rules of the backend stand-in, called over HTTPS the way RetrofitClient calls it (cookies,
 * X-XSRF-TOKEN, RSA "value@@nonce" fields).
 */
public class BackendServerTest {

    @BeforeClass
    public static void startServer() {
        BackendServer.startOnce();
    }

    @Test
    public void driverLoginGoesThroughOtpToTheMenuAndLogsOut() throws Exception {
        Client c = new Client();
        c.keys();
        JsonObject otpState = c.json("api/verifyDriver", "{\"identityNumber\":\"14974650758\",\"plate\":\"34 abc 123\"}");
        assertEquals("DRI_OTP", otpState.get("authState").getAsString());
        assertEquals("532*****67", otpState.getAsJsonObject("userProfile").get("phoneNumber").getAsString());

        assertEquals("DRI_OTP", c.otp("api/verifyDriverOtp", "12345x", c.nonce).get("authState").getAsString());
        JsonObject loggedIn = c.otp("api/verifyDriverOtp", BackendServer.lastOtp(c.sessionId), c.nonce);
        assertEquals("DRI_LOGGED_IN", loggedIn.get("authState").getAsString());
        assertEquals("5321234567", loggedIn.getAsJsonObject("userProfile").get("phoneNumber").getAsString());

        String menuJson = c.json("api/getInitialValues", null).getAsJsonObject("response").get("menuJson").getAsString();
        assertEquals("dashboard", JsonParser.parseString(menuJson).getAsJsonObject().getAsJsonArray("TabBar")
                .get(0).getAsJsonObject().get("relative_url").getAsString());

        assertEquals("true", new String(c.send("api/handleLogout", null).body(), StandardCharsets.UTF_8));
        assertEquals(403, c.send("api/getInitialValues", null).statusCode());
    }

    @Test
    public void callsThatNeedALoginOrTheXsrfTokenAnswer403() throws Exception {
        Client c = new Client();
        c.keys();
        c.json("api/verifyDriver", "{\"identityNumber\":\"14974650758\",\"plate\":\"34ABC123\"}");
        // waiting for the OTP is no login yet
        assertEquals(403, c.send("api/getInitialValues", null).statusCode());
        assertEquals(403, c.send("api/listNotifications", null).statusCode());
        assertEquals(403, c.send("api/checkKm", "{\"currentMileage\":\"50000\",\"plateModel\":{\"plate\":\"34ABC123\"}}").statusCode());
        assertEquals(403, c.send("invoices/get-invoice?id=INV-2026-1101", null).statusCode());

        c.xsrf = "forged";
        assertEquals(403, c.send("api/createReviewAndAdvicesFor", "{}").statusCode());
    }

    @Test
    public void repeatedFailuresAskForACaptchaThatMustBeSolved() throws Exception {
        Client c = new Client();
        String wrong = "{\"identityNumber\":\"14974650758\",\"plate\":\"34XYZ999\"}";
        assertEquals("DRI_LOGIN", c.state("api/verifyDriver", wrong));
        assertEquals("DRI_LOGIN", c.state("api/verifyDriver", wrong));
        assertEquals("DRI_LOGIN_CAPTCHA", c.state("api/verifyDriver", wrong));
        String right = "{\"identityNumber\":\"14974650758\",\"plate\":\"34ABC123\"";
        assertEquals("DRI_LOGIN_CAPTCHA", c.state("api/verifyDriver", right + "}"));

        JsonObject captcha = c.json("api/getCaptcha", null).getAsJsonObject("response");
        assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(captcha.get("image").getAsString()))));
        assertEquals("DRI_LOGIN_CAPTCHA", c.state("api/verifyDriver",
                right + ",\"captchaId\":" + captcha.get("id") + ",\"captchaAnswer\":\"11111\"}"));

        captcha = c.json("api/getCaptcha", null).getAsJsonObject("response");
        assertEquals("DRI_OTP", c.state("api/verifyDriver", right + ",\"captchaId\":" + captcha.get("id")
                + ",\"captchaAnswer\":\"" + BackendServer.captchaAnswer(c.sessionId) + "\"}"));
    }

    @Test
    public void managerPasswordNeedsTheSessionNonceAndFirstLoginAsksForConsent() throws Exception {
        Client c = new Client();
        c.keys();
        String manager = "{\"manager\":true,\"identityNumber\":\"77127684260\",\"countryCode\":\"0049\",\"cellPhone\":\"15112345678\",\"managerPassword\":\"";
        assertEquals("MGR_LOGIN", c.state("api/verifyManager", manager + c.encrypt("Yeni123", "other-nonce") + "\"}"));
        assertEquals("MGR_OTP", c.state("api/verifyManager", manager + c.encrypt("Yeni123", c.nonce) + "\"}"));
        assertEquals("MGR_OTP", c.otp("api/verifyManagerOtp", BackendServer.lastOtp(c.sessionId), "other-nonce").get("authState").getAsString());
        assertEquals("MGR_INFO_PERMIT", c.otp("api/verifyManagerOtp", BackendServer.lastOtp(c.sessionId), c.nonce).get("authState").getAsString());
        assertEquals(403, c.send("api/getInitialValues", null).statusCode());

        assertTrue(new String(c.send("api/permitInfoManagerPage", null).body(), StandardCharsets.UTF_8).contains("id=\"privacy-policy-form\""));
        assertEquals("MGR_LOGGED_IN", c.state("api/permitInfoManager", "{\"communicationChannels\":[\"SMS\",\"EMAIL\"]}"));
        assertEquals(200, c.send("api/getInitialValues", null).statusCode());
    }

    @Test
    public void kmMustBeANumberNotBelowTheCarsKm() throws Exception {
        Client c = new Client();
        c.keys();
        c.json("api/verifyManager", "{\"manager\":true,\"identityNumber\":\"3307924403\",\"countryCode\":\"90\",\"cellPhone\":\"5559876543\",\"managerPassword\":\""
                + c.encrypt("Filo2024", c.nonce) + "\"}");
        assertEquals("MGR_LOGGED_IN", c.otp("api/verifyManagerOtp", BackendServer.lastOtp(c.sessionId), c.nonce).get("authState").getAsString());

        assertEquals("[km-invalid]", c.km("api/checkKm", "35TR909", "77.5"));
        assertEquals("[km-lower-than-last]", c.km("api/checkKm", "35TR909", "77301"));
        assertEquals("[plate-not-found]", c.km("api/checkKm", "35EG1907", "90000"));
        assertEquals("[]", c.km("api/checkKm", "35TR909", "80000"));
        assertEquals("[]", c.km("api/updateKm", "35TR909", "80000"));
        assertEquals("[km-lower-than-last]", c.km("api/checkKm", "35TR909", "79999"));
    }

    @Test
    public void reviewAndAdvicesNameEachWrongField() throws Exception {
        Client c = new Client();
        JsonObject empty = c.json("api/createReviewAndAdvicesFor", "{}");
        assertEquals(500, empty.getAsJsonObject("serviceStatus").get("statusCode").getAsInt());
        assertEquals("[name, surname, cellPhone, email, subject, message, personalDataStorageAllowed]",
                fields(empty, "inputFieldName").toString());

        String form = "{\"name\":\"Ali\",\"surname\":\"Veli\",\"subject\":\"request\",\"message\":\"Lastik talebi\",\"personalDataStorageAllowed\":true,";
        JsonObject wrong = c.json("api/createReviewAndAdvicesFor", form + "\"cellPhone\":\"2121234567\",\"email\":\"ali@\"}");
        assertEquals("[phone-invalid, email-invalid]", fields(wrong, "code").toString());
        JsonObject right = c.json("api/createReviewAndAdvicesFor", form + "\"cellPhone\":\"5321234567\",\"email\":\"ali@example.com\"}");
        assertEquals(200, right.getAsJsonObject("serviceStatus").get("statusCode").getAsInt());
    }

    private static List<String> fields(JsonObject output, String name) {
        List<String> values = new ArrayList<>();
        JsonArray errors = output.getAsJsonObject("response").getAsJsonArray("errorList");
        if (errors != null) {
            for (JsonElement error : errors) {
                values.add(error.getAsJsonObject().get(name).getAsString());
            }
        }
        return values;
    }

    /** Keeps the cookies the server sets and sends them back with X-XSRF-TOKEN, as the app does. */
    private static final class Client {
        private final HttpClient http = HttpClient.newHttpClient();
        String sessionId;
        String xsrf;
        byte[] publicKey;
        String nonce;

        HttpResponse<byte[]> send(String path, String json) throws Exception {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("https://localhost:" + BackendServer.PORT + "/" + path));
            if (sessionId != null) {
                request.header("Cookie", "JSESSIONID=" + sessionId + "; XSRF-TOKEN=" + xsrf).header("X-XSRF-TOKEN", xsrf);
            }
            if (json != null) {
                request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
            }
            HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            for (String cookie : response.headers().allValues("Set-Cookie")) {
                String value = cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
                if (cookie.startsWith("JSESSIONID=")) {
                    sessionId = value;
                } else if (cookie.startsWith("XSRF-TOKEN=")) {
                    xsrf = value;
                }
            }
            return response;
        }

        JsonObject json(String path, String json) throws Exception {
            HttpResponse<byte[]> response = send(path, json);
            assertEquals(200, response.statusCode());
            return JsonParser.parseString(new String(response.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        }

        String state(String path, String json) throws Exception {
            return json(path, json).get("authState").getAsString();
        }

        void keys() throws Exception {
            publicKey = send("api/getKey", null).body();
            nonce = new String(send("api/getNonceKey", null).body(), StandardCharsets.UTF_8);
        }

        String encrypt(String value, String withNonce) throws Exception {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
            return Base64.getEncoder().encodeToString(cipher.doFinal((value + "@@" + withNonce).getBytes(StandardCharsets.UTF_8)));
        }

        JsonObject otp(String path, String otp, String withNonce) throws Exception {
            return json(path, "{\"otp\":\"" + encrypt(otp, withNonce) + "\"}");
        }

        String km(String path, String plate, String km) throws Exception {
            return fields(json(path, "{\"currentMileage\":\"" + km + "\",\"plateModel\":{\"plate\":\"" + plate + "\"}}"), "code").toString();
        }
    }
}
