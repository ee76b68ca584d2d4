/*
 * Exposes Logic scripts over HTTP under /logic/{logicName}: GET turns the query parameters into a
 * JSON object, POST takes the body and wraps non-JSON text together with the request headers, and
 * both hand the JSON string to LogicService.runMain. The script's result is then unpacked: a
 * JSONObject carrying both header and content sets response headers and is replaced by its
 * content, and the value is converted to plain maps, lists or a value map before being wrapped in
 * R.ok. A separate endpoint clears the ResourceMapper caches.
 */
package com.af.v4.system.restful.controller;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.log.annotation.Log;
import com.af.v4.system.common.log.enums.BusinessType;
import com.af.v4.system.restful.mapper.ResourceMapper;
import com.af.v4.system.restful.service.LogicService;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/logic")
public class LogicController {

    private final LogicService logicService;

    public LogicController(LogicService logicService) {
        this.logicService = logicService;
    }

    /**
     * 以GET方式调用Logic，请求参数作为入参
     *
     * @param logicName Logic脚本名称
     * @return 执行结果（JSON，包括原始值封装）
     */
    @Log(title = "调用Logic(GET)", businessType = BusinessType.LOGIC)
    @GetMapping(value = "{logicName}", produces = "application/json")
    public R<Object> runGet(@PathVariable("logicName") String logicName,
                            HttpServletResponse response,
                            HttpServletRequest request) {
        // getParameterMap holds string arrays, so ?id=5 reaches the script as {"id":["5"]}.
        return runMain(logicName, new JSONObject(request.getParameterMap()).toString(), response);

    }

    /**
     * 以POST方式调用Logic，返回数据
     *
     * @param logicName Logic脚本名称
     * @param values    入参JSON数据
     * @return 执行返回值
     */
    @Log(title = "调用Logic", businessType = BusinessType.LOGIC)
    @PostMapping(value = "{logicName}", produces = "application/json")
    public R<Object> run(@PathVariable("logicName") String logicName,
                         @RequestBody String values,
                         HttpServletResponse response,
                         HttpServletRequest request) {

        //对非json数据进行封装
        values = getValues(values, request);

        return runMain(logicName, values, response);

    }

    /**
     * 重置所有缓存
     *
     * @return ok
     */
    @Log(title = "清理所有缓存", businessType = BusinessType.CLEAR_CACHE)
    @GetMapping(value = "/clearall", produces = "application/json")
    public R<String> clearAllCache() {
        // The logic and SQL caches are cleared one after the other; the ok reply is built only
        // after both calls return.
        ResourceMapper.clearLogicCache();
        ResourceMapper.clearSqlCache();
        return R.ok("ok");
    }

    /**
     * 非JSON格式数据，封装
     *
     * @param values  入参
     * @param request 请求
     * @return JSON字符串
     */
    private String getValues(String values, HttpServletRequest request) {
        // Only a body whose first character is { passes through unchanged; plain text, an array
        // body or text with leading spaces becomes {"str": body, "header": {name: value, ...}}, so
        // the script still receives a JSON object.
        if (!values.startsWith("{")) {
            JSONObject paramJson = new JSONObject();
            paramJson.put("str", values);
            Enumeration<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                JSONObject header = new JSONObject();
                while (headerNames.hasMoreElements()) {
                    String headerName = headerNames.nextElement();
                    // getHeader gives only the first value of a header that appears more than
                    // once.
                    header.put(headerName, request.getHeader(headerName));
                }
                paramJson.put("header", header);
            }
            values = paramJson.toString();
        }
        return values;
    }

    /**
     * 执行Logic
     *
     * @param logicName 名称
     * @param values    入参 JSON
     * @param response  响应
     * @return JSON 结果
     */
    private R<Object> runMain(String logicName, String values,
                              HttpServletResponse response) {
        Object runResult = logicService.runMain(logicName, values);

        /*
         * 处理返回Header
         */
        if (runResult instanceof JSONObject object) {
            // Both keys must be present; a result with only header is returned whole. Example:
            // {header:{X-A:1}, content:[1]} sets the response header X-A to 1 and returns [1].
            if (object.has("header") && object.has("content")) {
                JSONObject paramHeader = object.getJSONObject("header");
                Iterator<String> keys = paramHeader.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Non-string header values are sent as their string form.
                    response.setHeader(key, String.valueOf(paramHeader.get(key)));
                }
                runResult = object.get("content");
            }
        }

        Object result;
        if (runResult instanceof JSONObject object) {
            // JSONObject and JSONArray are turned into Map and List so the response serializer
            // writes ordinary JSON structures.
            result = object.toMap();
        } else if (runResult instanceof JSONArray array) {
            result = array.toList();
        } else if (runResult instanceof Map<?, ?> || runResult instanceof Collection<?>) {
            result = runResult;
        } else {
            // Any other value, such as a number or string, is wrapped as its text: a result of 5
            // is returned as {"value":"5"}.
            Map<String, Object> objResult = new HashMap<>(1);
            objResult.put("value", runResult.toString());
            result = objResult;
        }

        return R.ok(result);
    }

}
