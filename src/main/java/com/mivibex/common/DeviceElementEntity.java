package com.mivibex.common;

/**
 * One row of the device tree: the service root (level 0), a device (level 1) or one of its
 * audio/video channels (level 2). Rows point to their parent row by id.
 */
public class DeviceElementEntity {
    private int id;
    private String outlineTitle;
    private boolean mhasParent;
    private boolean mhasChild;
    private int parent;
    private int level;
    private boolean expanded;

    private String deviceID;
    private int iOnlineStatus;
    /**
     * Number of audio/video channel rows under a device row.
     */
    private int avChannelCount;
    private int AVStreamDir;
    private int channelIndex;
    /**
     * PUID of the device a channel row belongs to.
     */
    private String channelDevicesId;
    /**
     * Whether the channel is being shown in a preview window.
     */
    private boolean bDisplay;
    /**
     * MAC address of a manually added Bluetooth device; kept for the JSON the Bluetooth list
     * stores.
     */
    private String mac;

    public DeviceElementEntity() {
    }

    public DeviceElementEntity(int id, String outlineTitle, boolean mhasParent, boolean mhasChild,
                               int parent, int level, boolean expanded) {
        this.id = id;
        this.outlineTitle = outlineTitle;
        this.mhasParent = mhasParent;
        this.mhasChild = mhasChild;
        this.parent = parent;
        this.level = level;
        this.expanded = expanded;
    }

    public DeviceElementEntity(int id, String outlineTitle, String mac) {
        this.id = id;
        this.outlineTitle = outlineTitle;
        this.mac = mac;
    }

    /**
     * Counts one more channel row under this device.
     */
    public void avChannelCounter() {
        avChannelCount++;
    }

    public int getAvChannelCount() {
        return avChannelCount;
    }

    public int getId() {
        return id;
    }

    public String getOutlineTitle() {
        return outlineTitle;
    }

    public void setOutlineTitle(String outlineTitle) {
        this.outlineTitle = outlineTitle;
    }

    public boolean isMhasChild() {
        return mhasChild;
    }

    public int getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getdeviceID() {
        return deviceID == null ? "" : deviceID;
    }

    public void setdeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getiOnlineStatus() {
        return iOnlineStatus;
    }

    public void setiOnlineStatus(int iOnlineStatus) {
        this.iOnlineStatus = iOnlineStatus;
    }

    public int getAVStreamDir() {
        return AVStreamDir;
    }

    public void setAVStreamDir(int AVStreamDir) {
        this.AVStreamDir = AVStreamDir;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public String getChannelDevicesId() {
        return channelDevicesId;
    }

    public void setChannelDevicesId(String channelDevicesId) {
        this.channelDevicesId = channelDevicesId;
    }

    public boolean isbDisplay() {
        return bDisplay;
    }

    public void setbDisplay(boolean bDisplay) {
        this.bDisplay = bDisplay;
    }
}
