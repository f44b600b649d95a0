// Stand-in for the Bukkit API, not the real one: a YAML file's top-level keys, read and written with SnakeYAML.
package org.bukkit.util.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class Configuration {

    private final File file;
    private Map<String, Object> root = new LinkedHashMap<>();

    public Configuration(File file) {
        this.file = file;
    }

    /** Reads the file; a missing file gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public void load() {
        root = new LinkedHashMap<>();
        if (!file.exists()) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object data = new Yaml().load(reader);
            if (data instanceof Map) {
                root = (Map<String, Object>) data;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public double getDouble(String path, double defaultValue) {
        Object value = root.get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    /** The parsed list; its mapping entries are LinkedHashMaps. Null when the key holds no list. */
    @SuppressWarnings("unchecked")
    public List<Object> getList(String path) {
        Object value = root.get(path);
        return value instanceof List ? (List<Object>) value : null;
    }

    /** Writes the file, creating missing parent folders. */
    public boolean save() {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml().dump(root, writer);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
