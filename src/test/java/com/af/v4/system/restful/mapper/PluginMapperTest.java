/*
 * Runs the plugin Logic over HTTP and checks that it reached plugins by their aliases. dice must
 * be an integer from 1 to 6, and pour must be true.
 */
package com.af.v4.system.restful.mapper;

import static com.af.v4.system.restful.controller.LogicControllerTest.post;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PluginMapperTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void logicReachesPluginsByAlias() {
        JSONObject data = post(rest, "plugin", "{\"data\": {}}").getJSONObject("data");
        int dice = data.getInt("dice");
        // Only the range is checked, because the roll is random and differs on each run.
        assertTrue(dice >= 1 && dice <= 6);
        assertTrue(data.getBoolean("pour"));
    }
}
