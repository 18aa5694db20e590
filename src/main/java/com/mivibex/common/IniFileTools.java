package com.mivibex.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small INI file: "[SECTION]" headers followed by "key=value" lines. Lines starting with ';' or
 * '#' are comments. Sections and keys keep their file order when saved.
 */
public class IniFileTools {
    private static final String TAG = "IniFileTools";

    private final Map<String, Map<String, Object>> sections = new LinkedHashMap<>();

    public IniFileTools() {
    }

    /**
     * Reads the file; a file that cannot be read leaves the values empty.
     */
    public IniFileTools(File file) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String section = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int index = line.indexOf('=');
                if (index > 0) {
                    set(section, line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read " + file + ": " + e.getMessage());
        }
    }

    /**
     * The value of key in section, or null when either is missing.
     */
    public Object get(String section, String key) {
        Map<String, Object> values = sections.get(section);
        return values == null ? null : values.get(key);
    }

    public void set(String section, String key, Object value) {
        Map<String, Object> values = sections.get(section);
        if (values == null) {
            values = new LinkedHashMap<>();
            sections.put(section, values);
        }
        values.put(key, value);
    }

    /**
     * Writes all sections to the file, replacing its content.
     */
    public void save(File file) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Map<String, Object>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, Object> entry : section.getValue().entrySet()) {
                    writer.write(entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue()) + "\n");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "save " + file + ": " + e.getMessage());
        }
    }
}
