package com.mivibex.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    @Test
    public void uploadNameCarriesDevicePrefixAndKeepsDateAndTime() {
        // Already in upload form: unchanged, so the date folder is the 4th "_" field.
        assertEquals("PU_1A2B_00_20240105_101112.jpg",
                Utils.getFixName2ForUpload("PU_1A2B_00_20240105_101112.jpg", "PU_1A2B"));
        // A custom record name gets the device prefix and channel 00 before its date and time.
        assertEquals("PU_1A2B_00_20240105_101112.mp4",
                Utils.getFixName2ForUpload("scan_20240105_101112.mp4", "1A2B"));
        // Without date and time there is nothing to keep: the name is left as it is.
        assertEquals("notes.txt", Utils.getFixName2ForUpload("notes.txt", "1A2B"));
    }

    @Test
    public void packedOrdersUnpackToTheirParts() {
        int power = Utils.fillOrder(3, 1);
        assertEquals(3, Utils.highOrder(power));
        assertEquals(1, Utils.lowOrder(power));

        int tag = Utils.fillOrder(2, 5, 0);
        assertEquals(2, Utils.high8Order(tag));
        assertEquals(5, Utils.secondHigh8Order(tag));
        // A lens index of -1 (no camera matched) survives the round trip.
        assertEquals(-1, Utils.high8Order(Utils.fillOrder(-1, 5, 0)));
    }

    @Test
    public void intWrittenIntoAPacketIsReadBack() {
        byte[] packet = new byte[32];
        Utils.intToByte(packet, 28, 480);
        assertEquals(480, Utils.bytesToInt(packet, 28));
        assertEquals(0, Utils.bytesToInt(packet, 24));
    }

    @Test
    public void recordFileNamePartIsCleanedAndCut() {
        assertEquals("a_b_c_d", Utils.cutString("a b/c:d", 20, true, "_"));
        assertEquals("abcde", Utils.cutString("abcdefgh", 5, true, "_"));
    }
}
