package com.af.v4.system.plugins.json;

import com.af.v4.system.plugins.io.IOTools;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 替身（stand-in）：af 公司库的 JSON 文件读取
 */
public class JsonTools {

    public static JSONObject readJsonFile(String path) {
        JSONObject[] result = new JSONObject[1];
        IOTools.getStream(path, stream -> result[0] = new JSONObject(new JSONTokener(stream)));
        return result[0];
    }
}
