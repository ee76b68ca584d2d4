package com.af.v4.system.plugins.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

/**
 * 替身（stand-in）：af 公司库的类路径资源读取
 */
public class IOTools {

    public static boolean hasResource(String path) {
        return IOTools.class.getClassLoader().getResource(path) != null;
    }

    /**
     * 读取资源，不存在时不做任何事
     */
    public static void getStream(String path, Consumer<InputStream> consumer) {
        getStream(path, consumer, errorPath -> {
        });
    }

    public static void getStream(String path, Consumer<InputStream> consumer, Consumer<String> onMissing) {
        InputStream stream = IOTools.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            onMissing.accept(path);
            return;
        }
        try (stream) {
            consumer.accept(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
