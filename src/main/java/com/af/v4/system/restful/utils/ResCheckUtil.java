/*
 * Runs at startup to check every module's logic and SQL resource declarations. checkAll walks the
 * module map, builds each module's logic.xml and sql.xml locations, and passes them to
 * checkLogicGrammar and checkSqlResource. Those two parse the XML through loadDocument, resolve
 * each declared alias through the mappers, and add a message to the shared ERROR_ARRAY for every
 * failure. The per-module error counts are summed. If either total is positive, the collected
 * messages are logged and a RuntimeException aborts bean initialisation; otherwise a success
 * banner is logged.
 */
package com.af.v4.system.restful.utils;

import com.af.v4.system.expression.Program;
import com.af.v4.system.plugins.core.CommonTools;
import com.af.v4.system.plugins.io.IOTools;
import com.af.v4.system.restful.exception.FileNotFoundException;
import com.af.v4.system.restful.mapper.LogicMapper;
import com.af.v4.system.restful.mapper.ModuleMapper;
import com.af.v4.system.restful.mapper.ResourceMapper;
import com.af.v4.system.restful.mapper.SqlMapper;
import com.af.v4.system.restful.utils.enums.ResourceType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

/**
 * 关于静态资源强制检查
 */
@Component
public class ResCheckUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResCheckUtil.class);
    /**
     * Static list that both check methods append to; checkAll prints it in insertion order with a
     * zero-based index, so the first failure appears as " * 0. ...".
     */
    private static final List<String> ERROR_ARRAY = new ArrayList<>();
    /**
     * Candidate lines for the result summary; one is chosen at random on each checkAll run.
     */
    private static final String[] sentence = new String[]{
            "软件开发往往是这样：最开始的90%代码占用了开始的90%的开发时间；剩下10%代码同样需要90%的开发时间。",
            "这不是一个bug，这只是一个未列出来的特性。",
            "作为一个程序员，郁闷的事情是，⾯对一个代码块，却不敢去修改。更糟糕的是，这个代码块还是⾃⼰写的。",
            "在系统测试阶段查找并修复 Bug，花费的时间和工作量是让开发者自己找 Bug 的三倍。在正式上线后查找并修复 Bug，花费的时间和工作量是系统测试阶段的十倍。因此一定要让开发者自己做单元测试。",
            "不要站着调试。站着会让你的耐心减半，而且你需要集中所有精力。",
            "测试可以发现bug的存在，但不能证明bug不存在。",
            "新系统的每个新用户都会发现一类新的Bug。",
            "修复损坏的程序的第一步就是让它不断失败。",
            "有两种方法能写出没有错误的程序；但只有第三种好用。",
            "代码写的越急，程序跑得越慢。",
            "在所有的程序错误中，80%是语法错误，剩下20%里，80%是简单的逻辑错误，再剩下4%里，80%是指针错误，只有余下的0.8%才是困难的问题。",
    };
    /**
     * Mappers injected through the constructor: the logic and SQL mappers turn an alias into a
     * resource path, the resource mapper loads the file behind that path, and the module mapper
     * supplies the modules to check.
     */
    private final ResourceMapper resourceMapper;
    private final SqlMapper sqlMapper;
    private final ModuleMapper moduleMapper;
    private final LogicMapper logicMapper;

    public ResCheckUtil(ResourceMapper resourceMapper, SqlMapper sqlMapper, ModuleMapper moduleMapper, LogicMapper logicMapper) {
        this.resourceMapper = resourceMapper;
        this.sqlMapper = sqlMapper;
        this.moduleMapper = moduleMapper;
        this.logicMapper = logicMapper;
    }

    /**
     * Runs once after Spring has injected the mappers; an exception thrown here fails creation of
     * this bean, which stops application startup.
     */
    @PostConstruct
    public void checkAll() {
        LOGGER.info("==================开始资源强制检查==================");
        Map<String, Map<String, String>> map = moduleMapper.getMap();
        int logicErrorNums = 0, sqlErrorNums = 0;
        String logicUrl, sqlUrl;
        for (String module : map.keySet()) {
            String modulePath = map.get(module).get("path");
            // A module with no "path" entry is looked up at the top level: module foo gives
            // foo/logic.xml, while foo with path a/b gives a/b/foo/logic.xml; the SQL location
            // follows the same rule.
            logicUrl = modulePath == null ? module + "/logic.xml" : modulePath + "/" + module + "/logic.xml";
            sqlUrl = modulePath == null ? module + "/sql.xml" : modulePath + "/" + module + "/sql.xml";
            // Counts are added across all modules and neither check stops early, so every module
            // is inspected before the pass or fail decision.
            logicErrorNums += this.checkLogicGrammar(module, logicUrl);
            sqlErrorNums += this.checkSqlResource(module, sqlUrl);
        }
        boolean throwError = false;
        String msg = "检查结果：";
        // Each non-zero total adds its own line to the summary, so logic and SQL failures can be
        // reported together.
        if (logicErrorNums > 0) {
            throwError = true;
            msg = msg + "\n * >>> Logic强制检查未通过，共有" + logicErrorNums + "项错误";
        }
        if (sqlErrorNums > 0) {
            throwError = true;
            msg = msg + "\n * >>> SQL强制检查未通过，共有" + sqlErrorNums + "项错误";
        }
        // The random index is requested between 0 and the last array position, sentence.length -
        // 1.
        msg = msg + "\n * >>> 至理名言：" + sentence[CommonTools.getRandomNumber(0, sentence.length - 1)];
        if (throwError) {
            String errorWelcome = "/***"
                    + "\n * _ooOoo_"
                    + "\n * o8888888o"
                    + "\n * 88\" . \"88"
                    + "\n * (| -_- |)"
                    + "\n *  O\\ = /O"
                    + "\n * ___/`---'\\____"
                    + "\n * .   ' \\\\| |// `."
                    + "\n * / \\\\||| : |||// \\"
                    + "\n * / _||||| -:- |||||- \\"
                    + "\n * | | \\\\\\ - /// | |"
                    + "\n * | \\_| ''\\---/'' | |"
                    + "\n * \\ .-\\__ `-` ___/-. /"
                    + "\n * ___`. .' /--.--\\ `. . __"
                    + "\n * .\"\" '< `.___\\_<|>_/___.' >'\"\"."
                    + "\n * | | : `- \\`.;`\\ _ /`;.`/ - ` : | |"
                    + "\n * \\ \\ `-. \\_ __\\ /__ _/ .-` / /"
                    + "\n * ======`-.____`-.___\\_____/___.-`____.-'======"
                    + "\n * `=---='"
                    + "\n * ............................................."
                    + "\n * 佛曰：bug泛滥，我已瘫痪！\n";
            errorWelcome += "\n * " + msg + "\n";
            LOGGER.error(errorWelcome);
            // Lists every collected message, numbered from 0 in the order the checks added them.
            for (int i = 0; i < ERROR_ARRAY.size(); i++) {
                LOGGER.error(" * " + i + ". " + ERROR_ARRAY.get(i));
            }
            LOGGER.error("==================资源强制检查完成==================\n");
            // Waits one second before aborting; if the thread is interrupted, the interruption is
            // rethrown wrapped in a RuntimeException instead of the abort message below.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Thrown from the PostConstruct method, this aborts startup; the details are only in
            // the log lines written above.
            throw new RuntimeException("Logic或SQL强制检查未通过，程序已强制中止，请在应用日志中查看错误详情");
        }
        // Reached only when both error totals are zero.
        String successWelcome = "/***"
                + "\n *                    _ooOoo_"
                + "\n *                   o8888888o"
                + "\n *                   88\" . \"88"
                + "\n *                   (| -_- |)"
                + "\n *                    O\\ = /O"
                + "\n *                ____/`---'\\____"
                + "\n *              .   ' \\\\| |// `."
                + "\n *               / \\\\||| : |||// \\"
                + "\n *             / _||||| -:- |||||- \\"
                + "\n *               | | \\\\\\ - /// | |"
                + "\n *             | \\_| ''\\---/'' | |"
                + "\n *              \\ .-\\__ `-` ___/-. /"
                + "\n *           ___`. .' /--.--\\ `. . __"
                + "\n *        .\"\" '< `.___\\_<|>_/___.' >'\"\"."
                + "\n *       | | : `- \\`.;`\\ _ /`;.`/ - ` : | |"
                + "\n *         \\ \\ `-. \\_ __\\ /__ _/ .-` / /"
                + "\n * ======`-.____`-.___\\_____/___.-`____.-'======"
                + "\n *                    `=---='"
                + "\n *"
                + "\n * ............................................."
                + "\n *          佛祖保佑             永无BUG"
                + "\n */";
        LOGGER.info(successWelcome);
    }

    /**
     * Counts SQL declarations in one module's sql.xml that cannot be resolved. An alias is an
     * error when the SQL mapper has no path for it or when the resource mapper reports the file
     * missing; the SQL text itself is not parsed. Returns 0 if the stream callback never runs.
     */
    private int checkSqlResource(String module, String sqlUrl) {
        // Counters are AtomicIntegers because the lambdas can only capture effectively final
        // variables, so they serve as mutable holders.
        AtomicInteger errorNums = new AtomicInteger();
        IOTools.getStream(sqlUrl, stream -> {
            Element root = this.loadDocument(stream);
            List<Element> sqls = root.elements("sql");
            LOGGER.debug("检查【" + module + "】模块下Sql资源映射，共 " + sqls.size() + " 个...");
            AtomicInteger i = new AtomicInteger(1);
            AtomicInteger success = new AtomicInteger(0);
            AtomicInteger error = new AtomicInteger(0);
            sqls.forEach(it -> {
                // index shows position out of total, e.g. the third of five entries gives "(3/5)";
                // it appears only in the not-configured message.
                String index = "(" + i + "/" + sqls.size() + ")", alias = it.attribute("alias").getValue(), path = sqlMapper.getValue(alias);
                if (path == null) {
                    ERROR_ARRAY.add("Sql【" + alias + "】未配置" + index);
                    error.set(error.get() + 1);
                } else {
                    try {
                        resourceMapper.getString(ResourceType.SQL, alias, path);
                        success.set(success.get() + 1);
                    } catch (FileNotFoundException e) {
                        ERROR_ARRAY.add("Sql【" + alias + "】未找到文件：" + path);
                        error.set(error.get() + 1);
                    }
                }
                // Advanced for every entry, whether it passed or failed, so the index stays
                // aligned with the element's position.
                i.set(i.get() + 1);
            });
            LOGGER.debug("【" + module + "】模块语法检查完成，共 " + sqls.size() + "个,正确" + success.get() + " 个,错误 " + error.get() + " 个");
            errorNums.set(errorNums.get() + error.get());
        });
        return errorNums.get();
    }

    /**
     * Parses an XML stream with external general entities, external parameter entities and
     * external DTD loading switched off, then returns its root element. Failures to set a feature
     * or to read are printed, not rethrown.
     */
    private Element loadDocument(InputStream stream) {
        SAXReader reader = new SAXReader();
        // 禁止加载外部实体
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            document = reader.read(stream);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        assert document != null;
        return document.getRootElement();
    }

    /**
     * Works like checkSqlResource, but for logic.xml: each resolved alias is also loaded and
     * compiled with Program.parse, and a RuntimeException from parsing is recorded as a compile
     * error with its message.
     */
    private int checkLogicGrammar(String module, String logicUrl) {
        AtomicInteger errorNums = new AtomicInteger();
        IOTools.getStream(logicUrl, stream -> {
            Element root = this.loadDocument(stream);
            List<Element> logics = root.elements("logic");
            LOGGER.debug("检查【" + module + "】模块下Logic语法，共 " + logics.size() + " 个...");
            AtomicInteger i = new AtomicInteger(1);
            AtomicInteger success = new AtomicInteger(0);
            AtomicInteger error = new AtomicInteger(0);
            //记录当前缓存模式
            ResourceMapper.CACHE_MODE metaMode = ResourceMapper.mode;
            //强制设置为debug以获取每次最新的logic进行语法检查
            ResourceMapper.mode = ResourceMapper.CACHE_MODE.DEBUG;
            logics.forEach(it -> {
                String index = "(" + i + "/" + logics.size() + ")", alias = it.attribute("alias").getValue(), path = logicMapper.getValue(alias);
                if (path == null) {
                    ERROR_ARRAY.add("Logic【" + alias + "】未配置" + index);
                    error.set(error.get() + 1);
                } else {
                    try {
                        // A missing file surfaces here as FileNotFoundException and skips parsing,
                        // so each failing alias is counted once.
                        String source = resourceMapper.getString(ResourceType.LOGIC, alias, path);
                        Program program = new Program(source);
                        try {
                            // Only parse is called and the program is not run, so this step checks
                            // syntax alone.
                            program.parse();
                            success.set(success.get() + 1);
                        } catch (RuntimeException e) {
                            ERROR_ARRAY.add("Logic【" + alias + "】编译错误：" + e.getMessage());
                            error.set(error.get() + 1);
                        }
                    } catch (FileNotFoundException e) {
                        ERROR_ARRAY.add("Logic【" + alias + "】未找到文件：" + path);
                        error.set(error.get() + 1);
                    }
                }
                i.set(i.get() + 1);
            });
            //将缓存模式归还
            ResourceMapper.mode = metaMode;
            LOGGER.debug("【" + module + "】模块语法检查完成，共 " + logics.size() + " 个,正确 " + success.get() + " 个,错误 " + error.get() + " 个");
            // Adds this module's errors to the value returned to checkAll.
            errorNums.set(errorNums.get() + error.get());
        });
        return errorNums.get();
    }
}
