/*
 * Reads systemConfig.json from the classpath once and spreads its values into static fields of
 * three nested holders: System (web application name), Resources (file root and optional extra
 * paths) and Hibernate (dialect, entity config locations, optional subclass list). Each holder's
 * static initializer calls load, so the first use of any holder fills all three at once. A missing
 * file, system.webAppName, hibernate.dialect or hibernate.cfgLocations stops loading with an
 * exception, while a missing fileRootPath only logs a warning and falls back to a default.
 */
package com.af.v4.system.restful.config;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.plugins.io.IOTools;
import com.af.v4.system.plugins.json.JsonTools;
import com.af.v4.system.restful.exception.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SystemConfig {
    private final static Logger LOGGER = LoggerFactory.getLogger(SystemConfig.class);

    public final static String CONFIG_PATH = "systemConfig.json";

    /**
     * Set to true at the very start of load, because writing another holder's field from inside
     * load starts that holder's initializer, which calls load again and must return at once
     * instead of recursing.
     */
    private static boolean isLoaded = false; //是否已经load过文件

    private SystemConfig() {
    }

    private static void load() {
        if (!isLoaded) {
            isLoaded = true;
            if (!IOTools.hasResource(CONFIG_PATH)) {
                throw new FileNotFoundException("系统配置文件" + CONFIG_PATH + "不存在", CONFIG_PATH);
            }

            JSONObject params = JsonTools.readJsonFile(CONFIG_PATH);

            JSONObject system = params.getJSONObject("system");
            if (!system.has("webAppName")) {
                throw new ServiceException("systemConfig.json中服务应用模块名参数[system:webAppName]不存在，" +
                        "请配置该参数为web应用名称，如revenue,webmeter等");
            }
            // System here is the nested holder, not java.lang.System; the name read here also
            // builds the default resource root below.
            System.webAppName = system.getString("webAppName");

            JSONObject resources = params.getJSONObject("resources");
            if (!resources.has("fileRootPath")) {
                LOGGER.warn("systemConfig.json中资源根目录参数[resources:fileRootPath]不存在，以按照缺省值["
                        + "D:/" + System.webAppName + "Res]配置");
            }
            // Default example: webAppName revenue with no fileRootPath gives D:/revenueRes.
            Resources.fileRootPath = resources.optString("fileRootPath",
                    "D:/" + System.webAppName + "Res");

            // extraPaths stays null when the key is absent.
            if (resources.has("extraPaths")) {
                Resources.extraPaths = resources.getJSONObject("extraPaths");
            }

            JSONObject hibernate = params.getJSONObject("hibernate");
            if (!hibernate.has("dialect")) {
                throw new ServiceException("systemConfig.json中Hibernate方言类参数[hibernate:dialect]不存在");
            }
            if (!hibernate.has("cfgLocations")) {
                throw new ServiceException("systemConfig.json中Hibernate实体配置参数[hibernate:cfgLocations]不存在");
            }
            Hibernate.dialect = hibernate.getString("dialect");
            Hibernate.cfgLocations = hibernate.getJSONArray("cfgLocations");

            //附加项，非必须
            Hibernate.subClassArray = hibernate.optJSONArray("subclass");

        }
    }

    public static class System {
        private static String webAppName; //服务应用的名称，如：revenue、webmeter等

        static {
            SystemConfig.load();
        }

        public static String getWebAppName() {
            return webAppName;
        }

    }

    public static class Resources {
        private static String fileRootPath; //系统文件资源根目录，如：D:/revenueRes

        private static JSONObject extraPaths;

        static {
            SystemConfig.load();
        }

        public static String getFileRootPath() {
            return fileRootPath;
        }

        /**
         * Looks up one named path in the extraPaths object; org.json's getString throws when the
         * key is missing.
         */
        public static String getExtraPath(String key) {
            return extraPaths.getString(key);
        }
    }

    public static class Hibernate {
        private static String dialect;
        //方言类，如：org.hibernate.dialect.Oracle10gDialect

        private static JSONArray cfgLocations;
        //Hibernate实体配置资源路径，如：classpath*:com/**/hbm.xml

        private static JSONArray subClassArray; //附加项，非必须

        static {
            SystemConfig.load();
        }

        public static String getDialect() {
            return dialect;
        }

        public static JSONArray getCfgLocations() {
            return cfgLocations;
        }

        public static JSONArray getSubClassArray() {
            return subClassArray;
        }

        /**
         * True only when the config held a hibernate.subclass array, since optJSONArray leaves the
         * field null otherwise.
         */
        public static boolean hasSubClassArray() {
            return subClassArray != null;
        }

    }
}
