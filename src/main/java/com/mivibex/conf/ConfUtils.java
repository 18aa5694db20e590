/*
 * Looks up conference and participant records in ConfObserver's lists. getAllConfInfos() supplies
 * full conference records with participator arrays, and the two base-info lists are scanned for ID
 * checks. Each method is a stateless linear scan that re-reads these lists on every access. It
 * returns the first match in list order, or null or false when nothing matches. Most lookups
 * compare with szID.equals(...), so a null argument simply never matches.
 */
package com.mivibex.conf;

import android.text.TextUtils;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;

import java.util.ArrayList;
import java.util.List;

public class ConfUtils {
    /**
     * 在指定会议中按用户名和申请者ID找到参会者
     *
     * @param cID       会议ID
     * @param uname     用户名
     * @param applierID 申请者ID
     */
    public static BVCU_Conf_Participator_Info getParticipatorInfoForNameAndApplierID(String cID, String uname, int applierID) {
        for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
            if (ConfObserver.getAllConfInfos().get(i).baseInfo.szID.equals(cID)) {
                for (int j = 0; j < ConfObserver.getAllConfInfos().get(i).pParticipators.length; j++) {
                    // Both the user name and the applier ID must match, so a user present under a
                    // different applierID yields null.
                    if (ConfObserver.getAllConfInfos().get(i).pParticipators[j].szUserName.equals(uname) && ConfObserver.getAllConfInfos().get(i).pParticipators[j].iApplierID == applierID) {
                        return ConfObserver.getAllConfInfos().get(i).pParticipators[j];
                    }
                }
                // Returning here stops at the first conference whose ID matches, even when no
                // participator in it matched, so later entries with the same ID are never
                // examined.
                return null;
            }
        }
        return null;
    }

    public static BVCU_Conf_Participator_Info getParticipatorInfoForName(String cID, String uname) {
        for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
            if (ConfObserver.getAllConfInfos().get(i).baseInfo.szID.equals(cID)) {
                for (int j = 0; j < ConfObserver.getAllConfInfos().get(i).pParticipators.length; j++) {
                    // Matches on user name alone, so if a name appears more than once in the
                    // conference, the first array entry wins.
                    if (ConfObserver.getAllConfInfos().get(i).pParticipators[j].szUserName.equals(uname)) {
                        return ConfObserver.getAllConfInfos().get(i).pParticipators[j];
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike the two lookups above, a matching conference with no participator for which
     * IMControl.isMe is true does not end the search; later conferences are still checked before
     * null is returned.
     */
    public static BVCU_Conf_Participator_Info getMeParticipatorInfo(String allCID) {
        for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
            if (ConfObserver.getAllConfInfos().get(i).baseInfo.szID.equals(allCID)) {
                for (int j = 0; j < ConfObserver.getAllConfInfos().get(i).pParticipators.length; j++) {
                    if (ConfObserver.getAllConfInfos().get(i).pParticipators.length >= j + 1 && IMControl.isMe(ConfObserver.getAllConfInfos().get(i).pParticipators[j])) {
                        return ConfObserver.getAllConfInfos().get(i).pParticipators[j];
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断会议ID是否在 getBaseInfosWithoutMe() 的会议列表中，不在则返回false
     *
     * @param cID 会议ID
     */
    public static boolean canManagerConf(String cID) {
        // True only when cID appears among getBaseInfosWithoutMe(); groupExist runs the same test
        // against getBaseInfosWithinMe().
        boolean gotoConf = false;
        for (int i = 0; i < ConfObserver.getBaseInfosWithoutMe().size(); i++) {
            if (ConfObserver.getBaseInfosWithoutMe().get(i).szID.equals(cID)) {
                gotoConf = true;
                break;
            }
        }
        return gotoConf;
    }

    public static BVCU_Conf_Participator_Info getOneOnlinePInfoWithMe(String uname) {
        // The conference IDs are collected first so that the scan below only considers
        // participants of those conferences.
        List<String> cids = new ArrayList<String>();
        for (int i = 0; i < ConfObserver.getBaseInfosWithinMe().size(); i++) {
            cids.add(ConfObserver.getBaseInfosWithinMe().get(i).szID);
        }
        for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
            if (cids.contains(ConfObserver.getAllConfInfos().get(i).baseInfo.szID)) {
                for (int j = 0; j < ConfObserver.getAllConfInfos().get(i).pParticipators.length; j++) {
                    if (ConfObserver.getAllConfInfos().get(i).pParticipators[j].szUserName.equals(uname)) {
                        int state = ConfObserver.getAllConfInfos().get(i).pParticipators[j].iStatus;
                        // Any nonzero iStatus counts as a match. A participant with status 0 is
                        // skipped and the search goes on, possibly to the same name in another
                        // conference.
                        if (state != 0) {
                            return ConfObserver.getAllConfInfos().get(i).pParticipators[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    public static BVCU_Conf_Participator_Info getOneOnlinePInfoWithMeForDeviceID(String deviceID) {
        List<String> cids = new ArrayList<String>();
        for (int i = 0; i < ConfObserver.getBaseInfosWithinMe().size(); i++) {
            cids.add(ConfObserver.getBaseInfosWithinMe().get(i).szID);
        }
        for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
            if (cids.contains(ConfObserver.getAllConfInfos().get(i).baseInfo.szID)) {
                for (int j = 0; j < ConfObserver.getAllConfInfos().get(i).pParticipators.length; j++) {
                    // Same search as getOneOnlinePInfoWithMe, but keyed on the participator's szID
                    // instead of the user name.
                    if (ConfObserver.getAllConfInfos().get(i).pParticipators[j].szID.equals(deviceID)) {
                        int state = ConfObserver.getAllConfInfos().get(i).pParticipators[j].iStatus;
                        if (state != 0) {
                            return ConfObserver.getAllConfInfos().get(i).pParticipators[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    public static boolean groupExist(String groupID) {
        boolean gotoConf = false;
        for (int i = 0; i < ConfObserver.getBaseInfosWithinMe().size(); i++) {
            if (ConfObserver.getBaseInfosWithinMe().get(i).szID.equals(groupID)) {
                gotoConf = true;
                break;
            }
        }
        return gotoConf;
    }


    public static boolean isPublicConf(BVCU_Conf_BaseInfo conf) {
        if (conf == null) {
            return false;
        }

        // Tests bit 0x02 of iMode alone. For example, iMode 3 gives 3 & 2 = 2, so true, while
        // iMode 1 gives 0, so false.
        return (conf.iMode & 0x02) == 0x02;
    }

    /**
     * 按会议ID获得会议信息
     */
    public static BVCU_Conf_Info getConfInfoForID(String confID) {
        // Null or empty IDs return null without scanning. Calling equals on confID keeps a record
        // with a null szID from throwing.
        if (TextUtils.isEmpty(confID)) {
            return null;
        }
        for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
            if (confID.equals(ConfObserver.getAllConfInfos().get(i).baseInfo.szID)) {
                return ConfObserver.getAllConfInfos().get(i);
            }
        }
        return null;
    }

}
