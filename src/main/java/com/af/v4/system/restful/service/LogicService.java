/*
 * Runs named logic scripts. A name is resolved to a resource path through LogicMapper, the script
 * source is loaded through ResourceMapper, and ExpressionHelper evaluates it with a variable map
 * that merges plugin values with this service's collaborators. The text overload of run turns raw
 * request text (XML, a JSON object or a JSON array) into a JSONObject before delegating to the
 * JSONObject overload. runMain wraps run so callers get "" instead of null, and any failure
 * reaches them as a ServiceException carrying a stack summary. remoteRun forwards a call to
 * another service through RemoteLogicService and parses the reply as JSON.
 */
package com.af.v4.system.restful.service;

import com.af.v4.system.api.RemoteLogicService;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.redis.RedisService;
import com.af.v4.system.restful.exception.FileNotFoundException;
import com.af.v4.system.restful.logic.ExpressionHelper;
import com.af.v4.system.restful.mapper.LogicMapper;
import com.af.v4.system.restful.mapper.PluginMapper;
import com.af.v4.system.restful.mapper.ResourceMapper;
import com.af.v4.system.restful.transaction.SessionPool;
import com.af.v4.system.restful.utils.ExceptionHelper;
import com.af.v4.system.restful.utils.enums.ResourceType;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Logic服务层
 */
@Service
public class LogicService {
    private static final Logger LOGGER = LogManager.getLogger(LogicService.class);

    private final SqlService sqlService;

    private final SessionPool sessionPool;

    private final ResourceMapper resourceMapper;

    private final RedisService redisService;

    private final RemoteLogicService remoteLogicService;

    private final LocalEntityService entityService;

    private final PluginMapper pluginMapper;

    private final LogicMapper logicMapper;

    public LogicService(SqlService sqlService, SessionPool sessionPool,
                        ResourceMapper resourceMapper, RedisService redisService, RemoteLogicService remoteLogicService,
                        LocalEntityService entityService, PluginMapper pluginMapper, LogicMapper logicMapper) {
        this.sqlService = sqlService;
        this.sessionPool = sessionPool;
        this.resourceMapper = resourceMapper;
        this.redisService = redisService;
        this.remoteLogicService = remoteLogicService;
        this.entityService = entityService;
        this.pluginMapper = pluginMapper;
        this.logicMapper = logicMapper;
    }



    @Transactional(rollbackFor = Exception.class)
    public Object run(String name, String text){
        // param stays null when the text is a JSON scalar such as a number or quoted string, and
        // that null is passed on as the script's data.
        JSONObject param = null;
        // Trimming lets surrounding whitespace pass the XML delimiter check; a null text throws
        // NullPointerException here.
        text = text.trim();
        // Text wrapped in angle brackets is not parsed but handed over whole, e.g. "<a>1</a>"
        // becomes {"xml":"<a>1</a>"}.
        if (text.startsWith("<") && text.endsWith(">")){
            param = new JSONObject();
            param.put("xml",text);
        }else {
            Object json = new JSONTokener(text).nextValue();

            if (json instanceof JSONObject jsonObject) {
                param = jsonObject;
                // Envelope form: when "data" holds an object, that inner object becomes the
                // parameters and a re-serialised copy of the full text is added as the string
                // "standardData"; if "data" is missing, null or not an object, the outer object is
                // used unchanged.
                if (!param.isNull("data")) {
                    Object dataParam = param.get("data");
                    if (dataParam instanceof JSONObject dataObject) {
                        param = dataObject;
                        param.put("standardData",new JSONObject(text).toString());
                    }
                }
            }else if (json instanceof JSONArray jsonArray){
                // A top-level array is wrapped under "arr", e.g. [1,2] becomes {"arr":[1,2]}.
                param = new JSONObject();
                param.put("arr",jsonArray);
            }
        }
        return run(name,param);
    }


    /**
     * 执行Logic
     *
     * @param name logic名称
     * @return 结果
     */
    @Transactional(rollbackFor = Exception.class)
    public Object run(String name, JSONObject param) {
        LOGGER.debug("维护信息:开始执行Logic[" + name + "]，参数："+param);

        // An unregistered name fails here, before any resource is read.
        final String path = logicMapper.getValue(name);
        if (path == null) {
            throw new ServiceException("业务逻辑未找到: " + name);
        }

        String source;
        try {
            source = resourceMapper.getString(ResourceType.LOGIC,name,path);
        }catch (FileNotFoundException e){
            throw new ServiceException(path+".文件无配置");
        }

        // Each plugin entry contributes its "value" under the plugin's key; the fixed names put
        // afterwards overwrite any plugin with the same key.
        final var params = pluginMapper.getAllMap()
                .entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, object -> object.getValue().get("value")));

        params.put("data", param);
        params.put("log", LOGGER);
        params.put("entity", entityService);
        params.put("sql", sqlService);
        params.put("session", sessionPool.getSession());
        params.put("redis", redisService);
        // Passing this service lets a script call run or remoteRun for other logic.
        params.put("logic", this);

        // Timing sits in a finally block so it is logged whether the script returns or throws:
        // 8000 ms or more logs an error, 4000 ms or more a warning, anything shorter at debug;
        // e.g. 5000 ms gives a warning.
        long begin = System.currentTimeMillis();
        try {
            return ExpressionHelper.run(source, params);
        } finally {
            long time = System.currentTimeMillis() - begin;
            String timeMessage = "维护信息:执行Logic[" + name + "]耗时:" + time;
            if (time >= 8000) {
                LOGGER.error(timeMessage);
            }else if (time >= 4000) {
                LOGGER.warn(timeMessage);
            } else {
                LOGGER.debug(timeMessage);
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public Object runMain(String logicName,String values){
        Object runResult;
        try{
            runResult = run(logicName,values);
            // A null script result is turned into an empty string so callers never receive null.
            if (runResult != null){
                return runResult;
            }else {
                return "";
            }
        }catch (Exception ex){
            String stack = ExceptionLogService.getErrorInfo(ExceptionHelper.stackToString(ex), 1);
            ServiceException serviceException = null;
            // A ServiceException thrown directly, or one wrapped as the target of an
            // InvocationTargetException cause, is rethrown with the stack summary as its detail
            // message. Any other exception is replaced by a generic "服务器内部错误" ServiceException
            // that keeps only the stack text. Because the exception is rethrown, the rollbackFor
            // rule on this method still applies.
            if (ex instanceof ServiceException found) {
                serviceException = found;
            }else if (ex.getCause() instanceof InvocationTargetException targetException) {
                if (targetException.getTargetException() instanceof ServiceException serviceEx) {
                    serviceException = serviceEx;
                }
            }
            if (serviceException != null) {
                serviceException.setDetailMessage(stack);
            }else {
                serviceException = new ServiceException();
                serviceException.setMessage("服务器内部错误");
                serviceException.setDetailMessage(stack);
            }
            throw serviceException;
        }
    }

    public JSONObject remoteRun(String serviceName,String logicName,String params){
        // The fourth argument is always the fixed string "inner"; the reply is parsed with
        // parseResponseJson.
        return remoteLogicService.run(serviceName, logicName, params, "inner").parseResponseJson();
    }

    public JSONObject remoteRun(String serviceName,String logicName,JSONObject params){
        // Serialises the object and delegates to the string overload.
        return remoteRun(serviceName,logicName,params.toString());
    }
}
