/*
 * Handles event-warning actions on devices whose Build.MODEL is "msm8953 for arm64": it turns LEDs
 * on or off for recording and audio, and speaks a prompt for each listed action when the alarm
 * settings allow voice. For each call, handleActionEvent first reads the voice setting and the
 * language setting. It then either speaks and returns, or breaks out to
 * DefaultHandler.handleActionEvent. While HyteraActionCB reports the alert state, the prompts for
 * start record, end record, start audio and mark file are suppressed, and the default handling
 * runs instead.
 */
package com.mivibex.business.hytera;

import android.content.Context;
import android.os.Build;

import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.HyteraActionCB;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.mcu.R;

public class HyteraEwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        // Matches only this exact, case-sensitive model string and returns false for any other
        // one.
        return (Build.MODEL.equals("msm8953 for arm64"));
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent action, int count) {
        // Computed once per call from the stored alarm type's iKeyAction. When it is false, no
        // case speaks, and every action reaches the superclass call at the end.
        boolean isAudio = AlarmTypeEntity.allowVocal(mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction);
        // The language key falls back to "0" when nothing is stored, so an unset preference
        // behaves like "1" and "2" and uses the localized string resources.
        String lang = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
        switch (action) {
            case START_PHOTO:
                // This repeats the isMatchDevice test, so on a non-matching model the action goes
                // straight to the superclass handling.
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    if (isAudio) {
                        // Language values "0", "1" and "2" speak the app's string resource, and
                        // any other value, such as "3", speaks the fixed English phrase instead.
                        if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.TakePhoto));
                        } else {
                            localKeyActionTTsSpeak(context, "Take a picture");
                        }
                        // Returning here skips super.handleActionEvent, so a spoken action gets no
                        // default handling. Without voice permission, the break below hands the
                        // action to the superclass.
                        return;
                    }
                }
                break;
            case START_RECORD:
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    // The LED is opened before the alert-state test, so it lights even when the
                    // spoken prompt is suppressed.
                    PhlMgr.getmPhl().openLED(1, 2);
                    // In the alert state nothing is spoken and control breaks to the superclass
                    // call, while the LED change above still stands.
                    if (HyteraActionCB.isHyteraAlertState() == false) {
                        if (isAudio) {
                            if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                                localKeyActionTTsSpeak(context, context.getString(R.string.startVideoRecord));
                            } else {
                                localKeyActionTTsSpeak(context, "Start video");
                            }
                            return;
                        }
                    }
                }
                break;
            case END_RECORD:
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    // LED 1 is closed before any voice or alert test, pairing with the openLED(1,
                    // 2) in START_RECORD.
                    PhlMgr.getmPhl().closeLED(1);
                    if (HyteraActionCB.isHyteraAlertState() == false) {
                        if (isAudio) {
                            if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                                localKeyActionTTsSpeak(context, context.getString(R.string.stopVideoRecord));
                            } else {
                                localKeyActionTTsSpeak(context, "End video");
                            }
                            return;
                        }
                    }
                }
                break;
            case START_AUDIO:
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    PhlMgr.getmPhl().openLED(2, 2);
                    if (HyteraActionCB.isHyteraAlertState() == false) {
                        if (isAudio) {
                            if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                                localKeyActionTTsSpeak(context, context.getString(R.string.StartAudio));
                            } else {
                                localKeyActionTTsSpeak(context, "Start audio");
                            }
                            return;
                        }
                    }
                }
                break;
            case END_AUDIO:
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    // Unlike START_AUDIO, this case has no alert-state test, so the end-of-audio
                    // prompt is spoken even during an alert.
                    PhlMgr.getmPhl().closeLED(2);
                    if (isAudio) {
                        if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.EndAudio));
                        } else {
                            localKeyActionTTsSpeak(context, "End audio");
                        }
                        return;
                    }
                }
                break;
            case MARK_FILE:
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    if (HyteraActionCB.isHyteraAlertState() == false) {
                        if (isAudio) {
                            if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                                localKeyActionTTsSpeak(context, context.getString(R.string.MarkFile));
                            } else {
                                localKeyActionTTsSpeak(context, "Mark file");
                            }
                            return;
                        }
                    }
                }
                break;
            case CANCEL_FILE:
                // CANCEL_FILE, like END_AUDIO and both alarm cases, speaks regardless of the alert
                // state.
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    if (isAudio) {
                        if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.CancelMark));
                        } else {
                            localKeyActionTTsSpeak(context, "Cancel Mark");
                        }
                        return;
                    }
                }
                break;
            case EMERGENCY_ALARM:
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    if (isAudio) {
                        if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.EmergencyAlarm));
                        } else {
                            localKeyActionTTsSpeak(context, "Emergency alarm");
                        }
                        return;
                    }
                }
                break;
            case CANCEL_ALARM:
                if (Build.MODEL.equals("msm8953 for arm64")) {
                    if (isAudio) {
                        if (lang.equals("0") || lang.equals("1") || lang.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.CancelEmergencyAlarm));
                        } else {
                            localKeyActionTTsSpeak(context, "Cancel emergency alarm");
                        }
                        return;
                    }
                }
            // CANCEL_ALARM has no break and falls into default, which only breaks, so its
            // non-speaking path still reaches the superclass call.
            default:
                break;
        }

        // Reached only when no prompt was spoken: voice is off, the alert state blocked the
        // prompt, the model did not match, or the action has no case here.
        super.handleActionEvent(action, count);
    }
}
