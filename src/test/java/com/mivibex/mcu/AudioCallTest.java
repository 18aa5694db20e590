package com.mivibex.mcu;

import android.content.Intent;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.common.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12: a one-to-one voice call, opened as MainService opens it when the other side answers. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {
    private final List<Integer> dialogResults = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        if (message.getMessageType() == 1802) {
            dialogResults.add((Integer) message.getObjectArray()[0]);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Screens1TestSupport.tearDown();
    }

    @Test
    public void opensTheVoiceDialogAndHangsUp() {
        Screens1TestSupport.login();
        EventBus.getDefault().register(this);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AudioCallActivity.class);
        it.putExtra("targetID", "PU_TEST01");     // the device the platform stand-in has online
        it.putExtra("active", true);
        it.putExtra("applierID", 0);
        it.putExtra("targetUserName", "user");
        it.putExtra("callID", "CALL01");
        it.putExtra("channelIndex", 0);
        it.putExtra("mediaDir", 0x0C);
        it.putExtra("newAvCall", true);
        AudioCallActivity call = Robolectric.buildActivity(AudioCallActivity.class, it).setup().get();
        assertEquals("user", ((TextView) call.findViewById(R.id.activity_audio_call_name_text)).getText().toString());

        // the voice dialog opens a second after the screen
        Screens1TestSupport.idleFastUntil(() -> !dialogResults.isEmpty());
        assertEquals(Integer.valueOf(0), dialogResults.get(0));

        // another user going offline does not end this call
        BVCU_UCFG_User_Online other = new BVCU_UCFG_User_Online();
        other.szDevID = "PU_OTHER";
        other.iStatus = 0;
        EventBus.getDefault().post(new EventBusMessage(501, new Object[]{other}));
        assertFalse(call.isFinishing());

        call.findViewById(R.id.activity_audio_call_close_btn).performClick();
        assertTrue(call.isFinishing());
    }
}
