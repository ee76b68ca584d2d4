/*
 * Tests ResCheckUtil's full check and ResourceMapper's cache modes. brokenModule gives a module
 * mapper that lists only the module broken, which holds an unparsable Logic and registrations
 * whose files are absent; SqlServiceTest reuses it. The second test rewrites module.xml and
 * version.logic on disk, then restores both files and resets the static mode and Logic cache in
 * its finally block.
 */
package com.af.v4.system.restful.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.af.v4.system.restful.mapper.LogicMapper;
import com.af.v4.system.restful.mapper.ModuleMapper;
import com.af.v4.system.restful.mapper.ResourceMapper;
import com.af.v4.system.restful.mapper.SqlMapper;
import com.af.v4.system.restful.utils.enums.ResourceType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ClassPathResource;

/**
 * OutputCaptureExtension supplies CapturedOutput, so the messages the check prints can be
 * asserted.
 */
@ExtendWith(OutputCaptureExtension.class)
public class ResCheckUtilTest {

    /**
     * 只含 broken 模块（一个不能解析的Logic、缺文件的Logic与SQL）的模块映射
     */
    public static ModuleMapper brokenModule() {
        return new ModuleMapper() {
            @Override
            public Map<String, Map<String, String>> getMap() {
                // Exposes broken as the only module name, so the mappers built over this one see
                // nothing but its registrations.
                return Map.of("broken", new HashMap<>());
            }
        };
    }

    @Test
    void checkStopsOnUnparsableLogicAndMissingFiles(CapturedOutput output) {
        ModuleMapper moduleMapper = brokenModule();
        ResCheckUtil check = new ResCheckUtil(new ResourceMapper(), new SqlMapper(moduleMapper),
                moduleMapper, new LogicMapper(moduleMapper));
        // checkAll reports every problem it finds (the compile error in bad and both missing
        // files) and then throws its summary error that the forced check failed.
        assertTrue(assertThrows(RuntimeException.class, check::checkAll).getMessage().contains("Logic或SQL强制检查未通过"));
        assertTrue(output.getOut().contains("Logic【bad】编译错误"));
        assertTrue(output.getOut().contains("Logic【missingLogic】未找到文件：broken/missing.logic"));
        assertTrue(output.getOut().contains("Sql【missingSql】未找到文件：broken/missing.sql"));
    }

    @Test
    void debugModeRereadsFilesWhileDefaultCaches() throws Exception {
        Path module = new ClassPathResource("module.xml").getFile().toPath();
        Path logic = new ClassPathResource("test/version.logic").getFile().toPath();
        String moduleXml = Files.readString(module), source = Files.readString(logic);
        ResourceMapper resourceMapper = new ResourceMapper();
        try {
            // Turning the cfg element into mode=debug and then constructing a ModuleMapper is what
            // switches ResourceMapper to debug mode. The new instance itself is discarded.
            Files.writeString(module, moduleXml.replace("<cfg>", "<cfg mode=\"debug\">"));
            new ModuleMapper();
            // Reads the file once before it changes, so the next read shows whether debug mode
            // rereads it.
            resourceMapper.getString(ResourceType.LOGIC, "debugVersion", "test/version.logic");
            Files.writeString(logic, "'v2'");
            assertEquals("'v2'", resourceMapper.getString(ResourceType.LOGIC, "debugVersion", "test/version.logic"));

            // Back in NORMAL mode, the file is rewritten to 'v3', but the read still answers 'v2',
            // the text cached by the last debug read.
            ResourceMapper.mode = ResourceMapper.CACHE_MODE.NORMAL;
            Files.writeString(logic, "'v3'");
            assertEquals("'v2'", resourceMapper.getString(ResourceType.LOGIC, "debugVersion", "test/version.logic"));
        } finally {
            // mode and the Logic cache are static, so they are reset here along with both files;
            // otherwise they would carry over into other tests.
            Files.writeString(module, moduleXml);
            Files.writeString(logic, source);
            ResourceMapper.mode = ResourceMapper.CACHE_MODE.NORMAL;
            ResourceMapper.clearLogicCache();
        }
    }
}
