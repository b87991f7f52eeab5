/*
 * Declares file operations addressed by a File plus a name or path: read, copy, move, write and
 * delete report through callback interfaces, while loadFile returns its object directly or throws
 * IOException, and exists returns a boolean.
 */
package experiments.api;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface FileStore {
    void readFile(@NotNull File file, @NotNull String name,
                  @NotNull ObjectCallback callback);

    @NotNull
    Object loadFile(@NotNull File file, @NotNull String name) throws IOException;

    void copyFile(@NotNull File source, @NotNull String target,
                  @NotNull TextCallback callback);

    void moveFile(@NotNull File source, @NotNull File target,
                  boolean flag, @NotNull ValueCallback<Object> callback);

    void writeFile(@NotNull Object data, @NotNull File file,
                   @NotNull String name, @NotNull PathCallback callback);

    boolean exists(@NotNull File file, @NotNull String name);

    void deleteFile(@NotNull File file, @NotNull String relativePath,
                    @NotNull BooleanCallback callback);
}
