/*
 * Finds files and walks directory trees in sorted path order, and can pair each file with a
 * mirrored output directory beside the input folder. I/O failures become PRException.
 */
package shz;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import shz.msg.ServerFailureMsg;

/**
 * 文件辅助类
 */
public final class FileHelp {
    private FileHelp() {
        throw new IllegalStateException();
    }

    /**
     * @return 路径处的文件, 不存在时抛出{@link PRException}
     */
    public static File findFile(String path) {
        File file = new File(path);
        // exists() is also true for a directory, so a directory path passes this check.
        ServerFailureMsg.requireNon(!file.exists(), "文件不存在:%s", path);
        return file;
    }

    /**
     * 按路径顺序处理目录(含子目录)下的每个文件
     */
    public static void consumer(String folder, Consumer<File> consumer) {
        try (Stream<Path> paths = Files.walk(Paths.get(folder))) {
            // try-with-resources closes the walk. Sorting uses Path order, so tiles/c.png comes
            // before tiles/sub/d.png.
            paths.filter(Files::isRegularFile).sorted().forEach(p -> consumer.accept(p.toFile()));
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 按路径顺序处理目录(含子目录)下的每个文件及其目标目录;
     * 目标目录在目录旁的镜像目录 {folder}_out 中的相同子路径处, 由调用方创建
     */
    public static void consumer(String folder, BiConsumer<File, File> consumer) {
        Path root = Paths.get(folder).toAbsolutePath().normalize();
        Path out = root.resolveSibling(root.getFileName() + "_out");
        // Both paths are made absolute and normalized so that relativize works for a relative
        // folder. For folder in and file in/sub/b.png the target is in_out/sub, and a file
        // directly in in gets in_out itself.
        consumer(folder, f -> consumer.accept(f,
                out.resolve(root.relativize(f.toPath().toAbsolutePath().normalize().getParent())).toFile()));
    }

    /**
     * 把文件(UTF-8)的每一行加入lines
     */
    public static void readString(String path, Collection<String> lines) {
        IOHelp.read(IOHelp.getBr(findFile(path)), lines::add);
    }
}
