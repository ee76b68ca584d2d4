/*
 * Exercises the /logic endpoint end to end over HTTP: POST with JSON or plain-text bodies, GET
 * with query parameters, response headers set by a Logic, the cache reset through /logic/clearall,
 * and the messages answered for a missing or failing Logic. The static post helper is imported by
 * the other test classes, so its content-type and header rules apply to their calls too.
 */
package com.af.v4.system.restful.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class LogicControllerTest {

    @Autowired
    private TestRestTemplate rest;

    /**
     * POST 调用Logic，返回 {code,data}
     */
    public static JSONObject post(TestRestTemplate rest, String logic, String body) {
        HttpHeaders headers = new HttpHeaders();
        // The content type follows the body: a body starting with '{' goes out as JSON and
        // anything else as plain text. For example, "plain text" is sent as TEXT_PLAIN, and the
        // echo Logic hands it back under str.
        headers.setContentType(body.startsWith("{") ? MediaType.APPLICATION_JSON : MediaType.TEXT_PLAIN);
        // The fixed X-Demo header lets the echo Logic show that request headers reach it; the
        // assertion below reads the header back under the lower-cased key x-demo.
        headers.set("X-Demo", "hello");
        return new JSONObject(rest.postForObject("/logic/" + logic, new HttpEntity<>(body, headers), String.class));
    }

    @Test
    void postRunsLogicOnData() {
        JSONObject computed = post(rest, "double", "{\"data\": {\"x\": 21}}");
        assertEquals(200, computed.getInt("code"));
        // getString is used, so the doubled value for x = 21 must come back as the string "42" in
        // data.value, not as a number.
        assertEquals("42", computed.getJSONObject("data").getString("value"));

        JSONObject text = post(rest, "echo", "plain text").getJSONObject("data");
        assertEquals("plain text", text.getString("str"));
        assertEquals("hello", text.getJSONObject("header").getString("x-demo"));

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // postForEntity is used here instead of post because the response headers are needed. The
        // headers Logic must set X-Demo to yes and return x in data.
        ResponseEntity<String> response = rest.postForEntity("/logic/headers",
                new HttpEntity<>("{\"data\": {\"x\": 1}}", headers), String.class);
        assertEquals("yes", response.getHeaders().getFirst("X-Demo"));
        assertEquals(1, new JSONObject(response.getBody()).getJSONObject("data").getInt("x"));
    }

    @Test
    void getRunsLogicOnRequestParameters() {
        JSONObject data = new JSONObject(rest.getForObject("/logic/echo?a=1&b=2", String.class)).getJSONObject("data");
        // Each query parameter arrives as an array of strings, so ?a=1 becomes a: ["1"].
        assertEquals("1", data.getJSONArray("a").getString(0));
        assertEquals("2", data.getJSONArray("b").getString(0));
    }

    @Test
    void clearAllRereadsChangedLogic() throws Exception {
        // The test edits version.logic in place through its classpath location, which works only
        // while test resources sit on disk as plain files.
        Path file = new ClassPathResource("test/version.logic").getFile().toPath();
        String source = Files.readString(file);
        try {
            assertEquals("v1", post(rest, "version", "{}").getJSONObject("data").getString("value"));
            Files.writeString(file, "'v2'");
            // The file now holds 'v2', but the answer is still v1, which shows the compiled Logic
            // is cached. Only after clearall answers ok does the new source take effect.
            assertEquals("v1", post(rest, "version", "{}").getJSONObject("data").getString("value"));
            assertTrue(rest.getForObject("/logic/clearall", String.class).contains("\"ok\""));
            assertEquals("v2", post(rest, "version", "{}").getJSONObject("data").getString("value"));
        } finally {
            // Restores the original source and clears the cache again, so that later calls to
            // version answer v1 once more.
            Files.writeString(file, source);
            rest.getForObject("/logic/clearall", String.class);
        }
    }

    @Test
    void errorsAnswerTheirMessage() {
        // A missing Logic answers a message saying the business logic was not found. A Logic that
        // fails while running answers only the generic server-internal-error text, not its own
        // exception message.
        assertTrue(post(rest, "missing", "{}").getString("message").contains("业务逻辑未找到"));
        assertEquals("服务器内部错误", post(rest, "fail", "{}").getString("message"));
    }
}
