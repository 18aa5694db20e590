package com.mivibex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IniFileToolsTest {

    @Test
    public void savedValuesAreReadBackBySection() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "auth.ini");
        IniFileTools tools = new IniFileTools();
        tools.set("INFO", "ID", "a1b2");
        tools.set("INFO", "SN", "SN-9");
        tools.set("ZFY", "DevNo", "000000");
        tools.save(file);

        IniFileTools read = new IniFileTools(file);
        assertEquals("a1b2", read.get("INFO", "ID"));
        assertEquals("SN-9", read.get("INFO", "SN"));
        assertEquals("000000", read.get("ZFY", "DevNo"));
        assertNull(read.get("ZFY", "ID"));
    }

    @Test
    public void handWrittenFileSkipsCommentsAndTrimsValues() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".DEVICESTATE");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("; device state\n[INFO]\n IP = 127.0.0.1 \n#PORT=1\nPORT=8080\n".getBytes(StandardCharsets.UTF_8));
        }
        IniFileTools tools = new IniFileTools(file);
        assertEquals("127.0.0.1", tools.get("INFO", "IP"));
        assertEquals("8080", tools.get("INFO", "PORT"));
    }
}
