/*
 * Plain holder pairing a conference base info with two independent boolean flags, each read and
 * written through a getter and setter; nothing here links the flags to the base info or to each
 * other.
 */
package com.mivibex.view.specialGroupView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;

public class SpecialGroupEntity {
    private BVCU_Conf_BaseInfo baseInfo;
    private boolean withMe;
    private boolean expand;

    public boolean isWithMe() {
        return withMe;
    }

    public void setWithMe(boolean withMe) {
        this.withMe = withMe;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public BVCU_Conf_BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BVCU_Conf_BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }
}
