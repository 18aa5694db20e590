package com.mivibex.mcu;

import android.content.Intent;
import android.media.AudioRecord;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.common.EventBusMessage;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.UserInfoActivity;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.testsupport.DialogResults;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.usermanager.UserObserver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A one-to-one voice call: to a contact who answers, from one who calls, and its screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {
    private final DialogResults dialogResults = new DialogResults();

    @After
    public void tearDown() {
        dialogResults.stop();
        ServiceTestSupport.tearDown();
    }

    @Test
    public void opensTheVoiceDialogAndHangsUp() {
        ServiceTestSupport.login();
        dialogResults.listen();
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
        ServiceTestSupport.idleFastUntil(() -> !dialogResults.results.isEmpty());
        assertEquals(Integer.valueOf(0), dialogResults.results.get(0));

        // another user going offline does not end this call
        BVCU_UCFG_User_Online other = new BVCU_UCFG_User_Online();
        other.szDevID = "PU_OTHER";
        other.iStatus = 0;
        EventBus.getDefault().post(new EventBusMessage(501, new Object[]{other}));
        assertFalse(call.isFinishing());

        call.findViewById(R.id.activity_audio_call_close_btn).performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void callsAnOnlineContactWhoAnswers() {
        PlatformServer.addUser("bob", "pw2", true);
        MCUApplication mcu = ServiceTestSupport.login();
        dialogResults.listen();
        ServiceTestSupport.idleUntil(() -> UserObserver.getUserOnlineForUserName("bob") != null);

        // the contact's page, opened from the contact list: call, by voice
        Intent info = new Intent(mcu, UserInfoActivity.class).putExtra("userName", "bob");
        UserInfoActivity contact = Robolectric.buildActivity(UserInfoActivity.class, info).setup().get();
        contact.findViewById(R.id.activity_user_info_call_btn).performClick();
        shadowOf(mcu).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_video_audio_choose_audio_text).performClick();

        // bob answers: the call screen opens and its voice dialog with bob's terminal
        ServiceTestSupport.idleUntil(() -> started(mcu, AudioCallActivity.class) != null);
        AudioCallActivity call = Robolectric.buildActivity(AudioCallActivity.class, started).setup().get();
        assertEquals("UA_BOB", call.getIntent().getStringExtra("targetID"));
        ServiceTestSupport.idleFastUntil(() -> !dialogResults.results.isEmpty());
        assertEquals(Integer.valueOf(0), dialogResults.results.get(0));
    }

    @Test
    public void anIncomingCallOpensTheCallScreen() {
        PlatformServer.addUser("bob", "pw2", true);
        MCUApplication mcu = ServiceTestSupport.login();

        PlatformServer.userCalls("bob", false);
        ServiceTestSupport.idleUntil(() -> started(mcu, PopupGroupActivity.class) != null);
        PopupGroupActivity ringing = Robolectric.buildActivity(PopupGroupActivity.class, started).setup().get();
        ringing.findViewById(R.id.popup_group_activity_call_btn).performClick();
        Intent call = shadowOf(ringing).getNextStartedActivity();
        assertEquals(AudioCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("UA_BOB", call.getStringExtra("targetID"));
        assertEquals("bob", call.getStringExtra("targetUserName"));
    }

    @Test
    public void theMicrophoneIsReadAgainAfterAReadError() throws Exception {
        ServiceTestSupport.startService();
        AudioHelper mic = AudioHelper.GetAudioHelper();
        mic.CaptureClose();
        mic.ReleaseAudioRecorder();
        // the microphone fails its first read, then gives its samples again
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return reads.incrementAndGet() == 1 ? AudioRecord.ERROR_INVALID_OPERATION : sizeInBytes;
            }
        });
        AtomicInteger frames = new AtomicInteger();
        mic.setOnVolumeChangeListener(volume -> frames.incrementAndGet());
        try {
            mic.InitAudioRecorder(1);
            mic.startRecordByCounter();       // the call's voice
            ServiceTestSupport.idleUntil(() -> reads.get() >= 1);
            Thread.sleep(200);

            mic.startRecordByCounter();       // a recording starts during the call
            ServiceTestSupport.idleUntil(() -> frames.get() > 0);
        } finally {
            mic.setOnVolumeChangeListener(null);
            mic.CaptureClose();
        }
    }

    private Intent started;

    /** The screen of that class the app started last, or null. */
    private Intent started(MCUApplication mcu, Class<?> type) {
        Intent next = shadowOf(mcu).getNextStartedActivity();
        for (; next != null; next = shadowOf(mcu).getNextStartedActivity()) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                started = next;
                return next;
            }
        }
        return null;
    }
}
