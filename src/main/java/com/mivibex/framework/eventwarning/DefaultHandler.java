/*
 * Turns action, warning, storage and status events into user feedback: a recorded voice clip
 * picked by the saved language setting, a TTS phrase, a beep, a toast or a vibration. init must
 * run first, because every handler reads the mcu, context and vibrator fields it fills. Most cases
 * compare the KeyLanguage preference (default "0") against fixed strings to choose a clip, then
 * pass it with a beep and a TTS string to commonVoiceBroadcast. That method decides from an int
 * flag value in AlarmTypeEntity which of those outputs actually fire.
 */
package com.mivibex.framework.eventwarning;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.MCULanguage;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

public class DefaultHandler implements IHandler {

    /**
     * Set only in init. Every handler dereferences it, so calling a handler before init throws
     * NullPointerException.
     */
    public MCUApplication mcu;
    public Context context;
    public MPUApplication mpu;
    /**
     * Used for the same single pulse pattern in every path that vibrates.
     */
    public Vibrator vibrator;

    @Override
    public void init(Context context) {
        this.context = context;
        // The cast requires the application object to be an MCUApplication, otherwise init throws
        // ClassCastException.
        mcu = ((MCUApplication) context.getApplicationContext());
        mpu = mcu.getMPUApplication();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean isMatchDevice() {
        return false;
    }

    /**
     * MCU应用事件处理器，处理 MCU 应用层事件
     *
     * @param actionEvent 事件类型
     */
    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int iStorageUsedState) {
        // Runs on every action event before the alarm settings, language and strings below are
        // read.
        MCULanguage.LanguageSet(mcu);
        AlarmTypeEntity alarmTypeEntity = mcu.getMcuShareDate().getAlarmTypeEntity();
        // This key-action flag value drives commonVoiceBroadcast for every case except
        // NETWORK_TRANSFER, which uses its own flag.
        int iKeyAction = alarmTypeEntity.iKeyAction;
        // A missing preference reads as "0", which selects the _zh clips in every mapping below.
        String language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
        switch (actionEvent) {
            // The same language mapping as the other cases, written as a flat chain: "0" or "1"
            // pick _zh, "3" _ru, "9" _es, "7" the _ae clip, "12" _fr, "13" _ja, and anything else
            // keeps the _en default. For example, "5" matches no branch and plays photo_en.
            case START_PHOTO:
                int startPhotoVoice = R.raw.photo_en;
                if (language.equals("0") || language.equals("1")) {
                    startPhotoVoice = R.raw.photo_zh;
                } else if (language.equals("3")) {
                    startPhotoVoice = R.raw.photo_ru;
                } else if (language.equals("9")) {
                    startPhotoVoice = R.raw.photo_es;
                } else if (language.equals("7")) {
                    startPhotoVoice = R.raw.hytera_photo_ae;
                } else if (language.equals("12")) {
                    startPhotoVoice = R.raw.photo_fr;
                } else if (language.equals("13")) {
                    startPhotoVoice = R.raw.photo_ja;
                }
                // instk_pic is passed as the beep and the TakePhoto string as the TTS phrase.
                // Which of them plays depends on iKeyAction.
                commonVoiceBroadcast(startPhotoVoice, R.raw.instk_pic, mcu.getString(R.string.TakePhoto), iKeyAction);
                break;
            case START_RECORD:
                int startRecordVoice = R.raw.record_start_en;
                // The negated form of the same mapping: "0" or "1" skip to the outer else and get
                // the _zh clip, while the inner else reassigns the _en value already set as the
                // default.
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        startRecordVoice = R.raw.record_start_ru;
                    } else if (language.equals("9")) {
                        startRecordVoice = R.raw.record_start_es;
                    } else if (language.equals("7")) {
                        startRecordVoice = R.raw.hytera_record_start_ae;
                    } else if (language.equals("12")) {
                        startRecordVoice = R.raw.record_start_fr;
                    } else if (language.equals("13")) {
                        startRecordVoice = R.raw.record_start_ja;
                    } else {
                        startRecordVoice = R.raw.record_start_en;
                    }
                } else {
                    startRecordVoice = R.raw.record_start_zh;
                }
                // START_RECORD and START_AUDIO share the av_start beep, and the two END cases
                // share av_end.
                commonVoiceBroadcast(startRecordVoice, R.raw.av_start, mcu.getString(R.string.startVideoRecord), iKeyAction);
                break;
            case END_RECORD:
                int endRecordVoice = R.raw.record_end_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        endRecordVoice = R.raw.record_end_ru;
                    } else if (language.equals("9")) {
                        endRecordVoice = R.raw.record_end_es;
                    } else if (language.equals("7")) {
                        endRecordVoice = R.raw.hytera_record_end_ae;
                    } else if (language.equals("12")) {
                        endRecordVoice = R.raw.record_end_fr;
                    } else if (language.equals("13")) {
                        endRecordVoice = R.raw.record_end_ja;
                    } else {
                        endRecordVoice = R.raw.record_end_en;
                    }
                } else {
                    endRecordVoice = R.raw.record_end_zh;
                }
                commonVoiceBroadcast(endRecordVoice, R.raw.av_end, mcu.getString(R.string.stopVideoRecord), iKeyAction);
                break;
            case START_AUDIO:
                int startAudioVoice = R.raw.audio_start_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        startAudioVoice = R.raw.audio_start_ru;
                    } else if (language.equals("9")) {
                        startAudioVoice = R.raw.audio_start_es;
                    } else if (language.equals("7")) {
                        startAudioVoice = R.raw.hytera_audio_start_ae;
                    } else if (language.equals("12")) {
                        startAudioVoice = R.raw.audio_start_fr;
                    } else if (language.equals("13")) {
                        startAudioVoice = R.raw.audio_start_ja;
                    } else {
                        startAudioVoice = R.raw.audio_start_en;
                    }
                } else {
                    startAudioVoice = R.raw.audio_start_zh;
                }
                commonVoiceBroadcast(startAudioVoice, R.raw.av_start, mcu.getString(R.string.StartAudio), iKeyAction);
                break;
            case END_AUDIO:
                int endAudioVoice = R.raw.audio_end_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        endAudioVoice = R.raw.audio_end_ru;
                    } else if (language.equals("9")) {
                        endAudioVoice = R.raw.audio_end_es;
                    } else if (language.equals("7")) {
                        endAudioVoice = R.raw.hytera_audio_end_ae;
                    } else if (language.equals("12")) {
                        endAudioVoice = R.raw.audio_end_fr;
                    } else if (language.equals("13")) {
                        endAudioVoice = R.raw.audio_end_ja;
                    } else {
                        endAudioVoice = R.raw.audio_end_en;
                    }
                } else {
                    endAudioVoice = R.raw.audio_end_zh;
                }
                commonVoiceBroadcast(endAudioVoice, R.raw.av_end, mcu.getString(R.string.EndAudio), iKeyAction);
                break;
            case MARK_FILE:
                int markFileVoice = R.raw.mark_file_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        markFileVoice = R.raw.mark_file_ru;
                    } else if (language.equals("9")) {
                        markFileVoice = R.raw.mark_file_es;
                    } else if (language.equals("7")) {
                        markFileVoice = R.raw.hytera_mark_file_ae;
                    } else if (language.equals("12")) {
                        markFileVoice = R.raw.mark_file_fr;
                    } else if (language.equals("13")) {
                        markFileVoice = R.raw.mark_file_ja;
                    } else {
                        markFileVoice = R.raw.mark_file_en;
                    }
                } else {
                    markFileVoice = R.raw.mark_file_zh;
                }
                // MARK_FILE and CANCEL_FILE both use key_beep, so with only the beep enabled the
                // two actions sound alike.
                commonVoiceBroadcast(markFileVoice, R.raw.key_beep, mcu.getString(R.string.MarkFile), iKeyAction);
                break;
            case CANCEL_FILE:
                int cancelMarkFileVoice = R.raw.mark_cancel_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        cancelMarkFileVoice = R.raw.mark_cancel_ru;
                    } else if (language.equals("9")) {
                        cancelMarkFileVoice = R.raw.mark_cancel_es;
                    } else if (language.equals("7")) {
                        cancelMarkFileVoice = R.raw.hytera_cancel_mark_ae;
                    } else if (language.equals("12")) {
                        cancelMarkFileVoice = R.raw.mark_cancel_fr;
                    } else if (language.equals("13")) {
                        cancelMarkFileVoice = R.raw.mark_cancel_ja;
                    } else {
                        cancelMarkFileVoice = R.raw.mark_cancel_en;
                    }
                } else {
                    cancelMarkFileVoice = R.raw.mark_cancel_zh;
                }
                commonVoiceBroadcast(cancelMarkFileVoice, R.raw.key_beep, mcu.getString(R.string.CancelMarkFile), iKeyAction);
                break;
            case EMERGENCY_ALARM:
                int emergencyAlarmVoice = R.raw.alarm_emergency_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        emergencyAlarmVoice = R.raw.alarm_emergency_ru;
                    } else if (language.equals("9")) {
                        emergencyAlarmVoice = R.raw.alarm_emergency_es;
                    } else if (language.equals("7")) {
                        emergencyAlarmVoice = R.raw.hytera_emergency_alarm_ae;
                    } else if (language.equals("12")) {
                        emergencyAlarmVoice = R.raw.alarm_emergency_fr;
                    } else if (language.equals("13")) {
                        emergencyAlarmVoice = R.raw.alarm_emergency_ja;
                    } else {
                        emergencyAlarmVoice = R.raw.alarm_emergency_en;
                    }
                } else {
                    emergencyAlarmVoice = R.raw.alarm_emergency_zh;
                }
                // The emergency pair uses its own alarm_emergency and alarm_cancel beeps instead
                // of the generic start and end tones.
                commonVoiceBroadcast(emergencyAlarmVoice, R.raw.alarm_emergency, mcu.getString(R.string.EmergencyAlarm), iKeyAction);
                break;

            case CANCEL_ALARM:

                int cancelAlarmVoice = R.raw.alarm_cancel_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        cancelAlarmVoice = R.raw.alarm_cancel_ru;
                    } else if (language.equals("9")) {
                        cancelAlarmVoice = R.raw.alarm_cancel_es;
                    } else if (language.equals("7")) {
                        cancelAlarmVoice = R.raw.hytera_cancel_alarm_ae;
                    } else if (language.equals("12")) {
                        cancelAlarmVoice = R.raw.alarm_cancel_fr;
                    } else if (language.equals("13")) {
                        cancelAlarmVoice = R.raw.alarm_cancel_ja;
                    } else {
                        cancelAlarmVoice = R.raw.alarm_cancel_en;
                    }
                } else {
                    cancelAlarmVoice = R.raw.alarm_cancel_zh;
                }
                commonVoiceBroadcast(cancelAlarmVoice, R.raw.alarm_cancel, mcu.getString(R.string.CancelEmergencyAlarm), iKeyAction);
                break;
            case NETWORK_TRANSFER:
                //网络 AV 数据上传语音
                int networkTransfer = mcu.getMcuShareDate().getAlarmTypeEntity().networkTransfer;
                int videoPullStartVoice = R.raw.video_pull_start_en;
                if (!language.equals("0") && !language.equals("1")) {
                    if (language.equals("3")) {
                        videoPullStartVoice = R.raw.video_pull_start_ru;
                    } else if (language.equals("9")) {
                        videoPullStartVoice = R.raw.video_pull_start_es;
                    } else if (language.equals("7")) {
                        // Here "7" selects video_pull_start_ae, not a clip with the prefix the
                        // other cases use for that code.
                        videoPullStartVoice = R.raw.video_pull_start_ae;
                    } else if (language.equals("12")) {
                        videoPullStartVoice = R.raw.video_pull_start_fr;
                    } else if (language.equals("13")) {
                        videoPullStartVoice = R.raw.video_pull_start_ja;
                    } else {
                        videoPullStartVoice = R.raw.video_pull_start_en;
                    }
                } else {
                    videoPullStartVoice = R.raw.video_pull_start_zh;
                }
                commonVoiceBroadcast(videoPullStartVoice, R.raw.transmission_prompt, mcu.getString(R.string.StartVideoUpload), networkTransfer);
                break;
        }

    }

    /**
     * MCU 应用简单提示事件处理器，处理 MCU 应用层事件对外接口
     *
     * @param warningEvent 事件类型
     */
    @Override
    public void handleWarningEvent(EventWarningMgr.WarningEvent warningEvent) {
        AlarmTypeEntity alarmTypeEntity = mcu.getMcuShareDate().getAlarmTypeEntity();
        // lowPower is the allowVocal test on iKeyAction, not a battery reading. It decides between
        // a spoken, language-specific clip and the plain osmium bell.
        boolean lowPower = AlarmTypeEntity.allowVocal(alarmTypeEntity.iKeyAction);
        String language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
        if (warningEvent == EventWarningMgr.WarningEvent.POWER_LOW) {
            //电量低  语音播放
            if (lowPower) {
                // For "7" and "13" the clip goes through localKeyActionPlayBell, which also
                // requires allowVoice and may vibrate. The other codes play directly once
                // allowVocal holds.
                if (language.equals("0") || language.equals("1")) {
                    PlayConfBell.playBell(context, R.raw.hytera_power_low_zh);
                } else if (language.equals("3")) {
                    PlayConfBell.playBell(context, R.raw.hytera_power_low_ru);
                } else if (language.equals("9")) {
                    PlayConfBell.playBell(context, R.raw.power_low_es);
                } else if (language.equals("7")) {//阿联酋
                    localKeyActionPlayBell(context, R.raw.hytera_power_low_ae);
                } else if (language.equals("12")) {
                    PlayConfBell.playBell(context, R.raw.power_low_fr);
                } else if (language.equals("13")) {
                    localKeyActionPlayBell(context, R.raw.power_low_ja);
                } else {
                    PlayConfBell.playBell(context, R.raw.hytera_power_low_en);
                }
            } else {
                PlayConfBell.playBell(context, R.raw.osmium);
            }
        } else if (warningEvent == EventWarningMgr.WarningEvent.VIDEO_LOSS) {
            // The toast appears on every VIDEO_LOSS. The loss sound and the vibration each depend
            // on their own test of iExtCameraMiss.
            ToastUtils.showToast(context, context.getString(R.string.ExtCamDisconnect));
            if (AlarmTypeEntity.allowVoice(alarmTypeEntity.iExtCameraMiss)) {
                PlayConfBell.playBell(context, R.raw.loss);
            }
            if (AlarmTypeEntity.allowVibrate(alarmTypeEntity.iExtCameraMiss)) {
                // Pattern {100, 200} with repeat -1 waits 100 ms, vibrates 200 ms, then stops.
                vibrator.vibrate(new long[]{100, 200}, -1);  // 震动语音叠加效果
            }
        }
    }

    /**
     * 存储相关异常
     *
     * @param storageExceptionEvent 事件类型
     * @param errorCode             具体错误码
     */
    @Override
    public void handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent storageExceptionEvent, int errorCode) {
        // errorCode is read only by FILE_DELETE_ERROR. The three storage-error cases show a toast
        // and play the suffient bell without checking any AlarmTypeEntity flag.
        switch (storageExceptionEvent) {
            case PHOTO_STORAGE_ERROR:
                ToastUtils.showToast(context, context.getString(R.string.PhotoStorageError));
                PlayConfBell.playBell(context, R.raw.suffient);
                break;
            case VIDEO_STORAGE_ERROR:
                ToastUtils.showToast(context, context.getString(R.string.VideoStorageError));
                PlayConfBell.playBell(context, R.raw.suffient);
                break;
            case AUDIO_STORAGE_ERROR:
                ToastUtils.showToast(context, context.getString(R.string.AudioStorageError));
                PlayConfBell.playBell(context, R.raw.suffient);
                break;
            case STORAGE_INSUFFICIENT:
                // With an empty or missing record_path, or a path Utils.isWritable rejects, this
                // case does nothing at all: no toast, sound or vibration.
                String recordingPath = mcu.getSharedTools().getShareString("record_path", "");
                if (!TextUtils.isEmpty(recordingPath) && Utils.isWritable(recordingPath)) {
                    // The toast always carries the fixed code -120, whereas FILE_DELETE_ERROR
                    // appends the caller's errorCode.
                    String result = context.getString(R.string.InsufficientStorage)+" error code:-120";
                    ToastUtils.showToast(context, result);
                    // iStorageFull, not iKeyAction, decides which outputs commonVoiceBroadcast
                    // fires for this warning.
                    int soundStorageFull = mcu.getMcuShareDate().getAlarmTypeEntity().iStorageFull;
                    String languages = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
                    int storageInsufficientVoice = R.raw.storage_insufficient_en;
                    if (!languages.equals("0") && !languages.equals("1")) {
                        if (languages.equals("3")) {
                            storageInsufficientVoice = R.raw.storage_insufficient_ru;
                        } else if (languages.equals("9")) {
                            storageInsufficientVoice = R.raw.storage_insufficient_es;
                        } else if (languages.equals("7")) {
                            storageInsufficientVoice = R.raw.hytera_storage_insufficient_ae;
                        } else if (languages.equals("12")) {
                            storageInsufficientVoice = R.raw.storage_insufficient_fr;
                        } else if (languages.equals("13")) {
                            storageInsufficientVoice = R.raw.storage_insufficient_ja;
                        } else {
                            storageInsufficientVoice = R.raw.storage_insufficient_en;
                        }
                    } else {
                        storageInsufficientVoice = R.raw.storage_insufficient_zh;
                    }
                    commonVoiceBroadcast(storageInsufficientVoice, R.raw.suffient, mcu.getString(R.string.InsufficientStorage), soundStorageFull);
                }
                break;
            case FILE_DELETE_ERROR:
                // For example, errorCode 5 produces the FileDeleteError text followed by " error
                // code:5". The delete_error bell plays regardless of settings.
                ToastUtils.showToast(context, context.getString(R.string.FileDeleteError)+" error code:"+errorCode);
                PlayConfBell.playBell(context, R.raw.delete_error);
                break;
        }
    }

    /**
     * 状态事件处理器，处理 MCU 应用层状态
     *
     * @param statusEvent 事件类型
     */
    @Override
    public void handleStatusEvent(EventWarningMgr.StatusEvent statusEvent, int storageState) {
        String language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
        switch (statusEvent) {
            case RECORDING:
                //语音播放
                int recordingVoice = R.raw.recording_en;
                if (!language.equals("0") && !language.equals("1")) {
                    // This chain has no "9" branch, so "9" falls to the inner else and plays
                    // recording_en.
                    if (language.equals("3")) {
                        recordingVoice = R.raw.recording_ru;
                    } else if (language.equals("7")) {//阿联酋
                        recordingVoice = R.raw.hytera_recording_ae;
                    } else if (language.equals("12")) {
                        recordingVoice = R.raw.recording_fr;
                    } else if (language.equals("13")) {
                        recordingVoice = R.raw.recording_ja;
                    } else {
                        recordingVoice = R.raw.recording_en;
                    }
                } else {
                    recordingVoice = R.raw.recording_zh;
                }
                // The flag value is read fresh from AlarmTypeEntity here, the same source
                // handleActionEvent uses.
                commonVoiceBroadcast(recordingVoice, R.raw.key_beep, mcu.getString(R.string.RecordingVideo), mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction);
                break;
        }
    }

    /**
     * Tests iKeyAction with allowVoice and allowVibrate independently, and plays soundId through
     * the given context rather than mcu. Unlike commonVoiceBroadcast, it ignores allowVocal and
     * allowBeep and never speaks TTS.
     */
    public void localKeyActionPlayBell(Context context, int soundId) {
        AlarmTypeEntity alarmTypeEntity = mcu.getMcuShareDate().getAlarmTypeEntity();
        boolean vibrate = AlarmTypeEntity.allowVibrate(alarmTypeEntity.iKeyAction);
        boolean voice = AlarmTypeEntity.allowVoice(alarmTypeEntity.iKeyAction);
        if (voice) PlayConfBell.playBell(context, soundId);
        if (vibrate) vibrator.vibrate(new long[]{100, 200}, -1);  // 震动语音叠加效果
    }

    /**
     * Same gating as localKeyActionPlayBell, with the message spoken through TTSManager instead of
     * a sound resource.
     */
    public void localKeyActionTTsSpeak(Context context, String message) {
        AlarmTypeEntity alarmTypeEntity = mcu.getMcuShareDate().getAlarmTypeEntity();
        boolean vibrate = AlarmTypeEntity.allowVibrate(alarmTypeEntity.iKeyAction);
        boolean voice = AlarmTypeEntity.allowVoice(alarmTypeEntity.iKeyAction);
        if (voice) {
            TTSManager.speak(context, message);
        }
        if (vibrate) vibrator.vibrate(new long[]{100, 200}, -1);  // 震动语音叠加效果
    }

    /**
     * 按键响应设置语音播报
     *
     * @param soundId   资源文件id
     * @param beepId    嘟嘟音id
     * @param ttsStr    tts播报文字
     * @param iKeyValue 响应值
     */
    private void commonVoiceBroadcast(int soundId, int beepId, String ttsStr, int iKeyValue) {
        // Vibration is decided up front and happens even when allowVoice fails. A value that
        // passes only allowVibrate still vibrates with no sound.
        boolean vibrate = AlarmTypeEntity.allowVibrate(iKeyValue);

        // allowVoice gates all three sound outputs. Inside it, the clip, the TTS phrase and the
        // beep are tested separately and requested in that order, so a value passing allowVocal
        // and allowBeep requests the clip and then the beep.
        if (AlarmTypeEntity.allowVoice(iKeyValue)) {
            if (AlarmTypeEntity.allowVocal(iKeyValue)) {
                PlayConfBell.playBell(mcu, soundId);
            }
            if (AlarmTypeEntity.allowText(iKeyValue)) {
                TTSManager.speak(mcu, ttsStr);
            }
            if (AlarmTypeEntity.allowBeep(iKeyValue)) {
                PlayConfBell.playBell(mcu, beepId);
            }
        }
        if (vibrate) vibrator.vibrate(new long[]{100, 200}, -1);  // 震动语音叠加效果
    }
}
