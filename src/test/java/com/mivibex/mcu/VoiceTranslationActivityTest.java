package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.findInWindows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.service.MCUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Voice translation: the source and target languages are picked from the bottom list and
 * swapped; cancelling the list keeps the language shown.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslationActivityTest {

    @Test
    public void languagesArePickedAndSwapped() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        VoiceTranslationActivity screen = Robolectric.buildActivity(VoiceTranslationActivity.class,
                new Intent(mcu, VoiceTranslationActivity.class)).setup().get();
        TextView source = screen.findViewById(R.id.voice_translation_source_language);
        TextView target = screen.findViewById(R.id.voice_translation_target_language);
        String chinese = mcu.getString(R.string.LanguageChinese);
        String english = mcu.getString(R.string.LanguageEnglish);

        assertEquals(chinese, source.getText().toString());
        assertEquals(english, target.getText().toString());

        // swap
        screen.findViewById(R.id.voice_translation_exchange_language).performClick();
        assertEquals(english, source.getText().toString());
        assertEquals(chinese, target.getText().toString());

        // source: Chinese picked in the list, then cancelled; the source stays English
        source.performClick();
        ListView list = (ListView) findInWindows(screen, R.id.popup_osd_information_list_view);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        findInWindows(screen, R.id.popup_osd_information_view_cancel).performClick();
        assertEquals(english, source.getText().toString());

        // target: English picked and confirmed
        target.performClick();
        list = (ListView) findInWindows(screen, R.id.popup_osd_information_list_view);
        list.performItemClick(null, 1, 1);
        findInWindows(screen, R.id.popup_osd_information_view_ok).performClick();
        assertEquals(english, target.getText().toString());
    }
}
