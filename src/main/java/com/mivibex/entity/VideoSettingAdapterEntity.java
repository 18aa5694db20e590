package com.mivibex.entity;

/**
 * One row of a settings list: title, current value, an optional remark, and whether it is enabled.
 */
public class VideoSettingAdapterEntity {
    private String title;
    private String detail;
    private String remark;
    private boolean enable = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
