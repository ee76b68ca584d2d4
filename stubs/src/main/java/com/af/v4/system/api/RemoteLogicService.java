package com.af.v4.system.api;

import com.af.v4.system.common.core.domain.R;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 替身（stand-in）：真实的远程Logic调用是经网关的 Feign 客户端；
 * 此处把参数 POST 到 {af.remote.base}/{serviceName}/logic/{logicName}
 */
@Service
public class RemoteLogicService {
    private final HttpClient client = HttpClient.newHttpClient();

    private final Environment environment;

    public RemoteLogicService(Environment environment) {
        this.environment = environment;
    }

    public R<Object> run(String serviceName, String logicName, String params, String source) {
        String base = environment.getProperty("af.remote.base");
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/" + serviceName + "/logic/" + logicName))
                .header("Content-Type", "application/json")
                .header("from-source", source)
                .POST(HttpRequest.BodyPublishers.ofString(params))
                .build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("远程Logic调用失败：" + request.uri(), e);
        }
        JSONObject answer = new JSONObject(response.body());
        // 成功时为 R 的 {code,msg,data}，失败时为 Spring Boot 的错误体 {status,message,...}
        return new R<>(answer.optInt("code", response.statusCode()),
                answer.optString("msg", answer.optString("message")), answer.opt("data"));
    }
}
