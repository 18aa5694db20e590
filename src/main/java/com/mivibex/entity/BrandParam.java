package com.mivibex.entity;

/**
 * Brand (name badge) settings, saved as JSON under "mcp.brand.param". Field names are the JSON keys.
 */
public class BrandParam {
    private boolean enable;
    // Seconds between two showings of the badge.
    private int displayInterval;
    // Index of the layout in the setup type list.
    private int setupType;
    // Index in the background list; 3 is a picture the user picks.
    private int background;
    // Opacity, 0 to 1.
    private float brightness;
    private String name;
    private String job;
    private String number;
    private String companyName;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getDisplayInterval() {
        return displayInterval;
    }

    public void setDisplayInterval(int displayInterval) {
        this.displayInterval = displayInterval;
    }

    public int getSetupType() {
        return setupType;
    }

    public void setSetupType(int setupType) {
        this.setupType = setupType;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
