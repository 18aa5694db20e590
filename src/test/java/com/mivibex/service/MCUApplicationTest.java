package com.mivibex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start of the app: the Application built from the manifest runs init() to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class MCUApplicationTest {

    @Test
    public void onCreateRunsInitToTheEnd() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();

        // set up along the way
        assertNotNull(mcu.getMcuShareDate());
        assertNotNull(mcu.getMPUApplication().getMpuShareDate());
        assertNotNull(mcu.getConfAudioFileEntity());
        // the settings load copied the OSD fonts and the ONVIF configuration out of the assets
        assertTrue(new File(mcu.getFilesDir(), "font.ttf").length() > 0);
        assertTrue(new File(mcu.getFilesDir(), "font2.ttf").length() > 0);
        assertTrue(new File(mcu.getCacheDir(), "config.xml").length() > 0);
        // one of the last steps: the configuration schema is a JSON document
        assertFalse(MCUApplication.configSchemaJson.isEmpty());
        assertEquals("http://json-schema.org/draft-07/schema#", JsonParser.parseString(MCUApplication.configSchemaJson)
                .getAsJsonObject().get("$schema").getAsString());
    }
}
