/*
 * Runs Logic that calls other Logic, once locally and once through the remote service, with the
 * application served under the /demo context path.
 */
package com.af.v4.system.restful.service;

import static com.af.v4.system.restful.controller.LogicControllerTest.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * af.remote.base is built from local.server.port, so remote Logic calls are posted back to this
 * same running server, whose paths all sit under /demo.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "server.servlet.context-path=/demo", "af.remote.base=http://localhost:${local.server.port}"})
class LogicServiceTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void logicRunsOtherLogicInItsTransaction() {
        // The outer Logic runs another Logic inside its own transaction, and the inner Logic's
        // result z comes back as data.value.
        assertEquals("z", post(rest, "outer", "{\"data\": {}}").getJSONObject("data").getString("value"));
    }

    @Test
    void remoteRunCallsLogicOfService() {
        JSONObject data = post(rest, "remote", "{\"data\": {\"x\": 2}}").getJSONObject("data");
        // With x = 2, the remote Logic is called once with an object argument and once with a text
        // argument, and the two answers are expected to be 4 and 10.
        assertEquals("4", data.getJSONObject("object").getString("value"));
        assertEquals("10", data.getJSONObject("text").getString("value"));
    }
}
