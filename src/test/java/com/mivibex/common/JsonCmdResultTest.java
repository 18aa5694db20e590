package com.mivibex.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.mivibex.mcu.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonCmdResultTest {
    @Test
    public void resultCodesReadAsTheirLinkedMessages() {
        JsonCmdResult result = JsonCmdResult.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Success), result.getStringResult(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.AccountPasswordIncorrect), result.getStringResult(14));
        assertEquals("", result.getStringResult(-12345));
    }
}
