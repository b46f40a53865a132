/*
 * Opens buffered file streams and UTF-8 readers and rethrows IOException as PRException. Drains a
 * reader into a Writer or line by line. Each read method takes over the reader and closes it,
 * while the Writer or consumer stays with the caller.
 */
package shz;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * IO辅助类; IOException转为{@link PRException}
 */
public final class IOHelp {
    private IOHelp() {
        throw new IllegalStateException();
    }

    /**
     * 静默关闭
     */
    public static void close(Closeable closeable) {
        // Accepts null and drops failures on close, so it can run in a finally block without
        // replacing the first exception.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static BufferedOutputStream getBos(String path) {
        try {
            // FileOutputStream creates or truncates the file. A path that cannot be opened raises
            // FileNotFoundException, which is an IOException and is wrapped here.
            return new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedInputStream getBis(File file) {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedReader getBr(InputStream is, Charset charset) {
        return new BufferedReader(new InputStreamReader(is, charset));
    }

    public static BufferedReader getBr(File file) {
        return getBr(getBis(file), StandardCharsets.UTF_8);
    }

    /**
     * 把全部字符写入writer, 然后关闭reader
     */
    public static void read(BufferedReader br, Writer writer) {
        try {
            char[] buf = new char[8192];
            // Copies in 8192-char chunks. The writer is neither flushed nor closed here.
            for (int n; (n = br.read(buf)) != -1; ) writer.write(buf, 0, n);
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            close(br);
        }
    }

    /**
     * 逐行交给consumer, 然后关闭reader
     */
    public static void read(BufferedReader br, Consumer<String> consumer) {
        try {
            // readLine strips line terminators. An exception thrown by consumer propagates
            // unchanged after finally closes the reader.
            for (String line; (line = br.readLine()) != null; ) consumer.accept(line);
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            close(br);
        }
    }
}
