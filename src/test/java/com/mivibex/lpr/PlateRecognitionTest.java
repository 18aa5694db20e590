package com.mivibex.lpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Rect;

import com.mivibex.libbvface.entity.DrawInfo;
import com.mivibex.libbvface.util.DrawHelper;
import com.mivibex.lpr.bean.Plate;
import com.mivibex.stubs.shadows.ShadowLpr;
import com.mivibex.testsupport.PlateFrames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A camera frame goes through the plate recogniser; the plates it is sure of are listed as boxes
 * on the preview, registered plates among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLpr.class)
public class PlateRecognitionTest {

    @After
    public void tearDown() {
        Lpr.getInstance().release();
    }

    @Test
    public void recognisedPlatesAreListedAndUnsurePlateIsDropped() {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Before init the recogniser has no engine and reports nothing.
        assertNull(Lpr.getInstance().plateRecognition(frame, 480, 640, 0, 5));

        Lpr.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals(0, Lpr.getInstance().plateRecognition(frame, 480, 640, 0, 5).length);
        PlateFrames.draw(frame, 640, 480, "京A12345", 0x0000ff, 100, 200);
        PlateFrames.draw(frame, 640, 480, "沪AD12345", 0x00ff00, 300, 210);
        PlateFrames.draw(frame, 640, 480, "粤C1*345", 0x0000ff, 500, 220, 80, 176);   // faint: too unsure, dropped

        Plate[] plates = Lpr.getInstance().plateRecognition(frame, 480, 640, 0, 5);

        assertEquals(2, plates.length);
        assertEquals("京A12345", plates[0].getCode());
        assertEquals("蓝牌", Lpr.PLATE_TYPE_MAPS[plates[0].getType()]);
        assertEquals("绿牌新能源", Lpr.PLATE_TYPE_MAPS[plates[1].getType()]);

        // The boxes are mapped from the 640x480 frame onto a 1280x960 preview.
        DrawHelper drawHelper = new DrawHelper(640, 480, 1280, 960, 0, 0, false, false, false);
        drawHelper.setCarTargetList(Arrays.asList("沪AD12345"));
        List<DrawInfo> listed = new ArrayList<>();
        for (Plate plate : plates) {
            Rect rect = new Rect((int) plate.getX1(), (int) plate.getY1(), (int) plate.getX2(), (int) plate.getY2());
            DrawInfo drawInfo = new DrawInfo(drawHelper.adjustRect(rect), 1);
            drawInfo.setName(plate.getCode());
            listed.add(drawInfo);
        }
        assertEquals(new Rect(200, 400, 314, 466), listed.get(0).getRect());
        assertEquals("沪AD12345", listed.get(1).getName());
        assertEquals(Arrays.asList("沪AD12345"), DrawHelper.getCarTargetList());
    }
}
