package com.mivibex.view.zbar;

import java.io.Serializable;

/**
 * How QRActivity looks and what it scans for; made with QrConfig.Builder and handed to it through
 * QrManager. The scan frame's colours, line speed and style, the crop, centre-only and zoom
 * settings are taken and kept; QRActivity's plain scan frame does not use them.
 */
public class QrConfig implements Serializable {

    public static final String EXTRA_THIS_CONFIG = "extra_this_config";

    private String desText = "";
    private boolean showDes = true;
    private boolean showLight = true;
    private boolean showTitle = true;
    private boolean showAlbum = true;
    private int cornerColor = 0xFFFFFFFF;
    private int lineColor = 0xFFFFFFFF;
    private int lineSpeed = 3000;
    /** What to scan for: 1 QR codes, 2 barcodes, 3 all, 4 only customBarcodeFormat. */
    private int scanType = 1;
    private int scanViewType = 1;
    private int customBarcodeFormat = -1;
    private boolean playSound = true;
    private boolean needCrop = true;
    private boolean onlyCenter = false;
    private String titleText = "";
    private int titleTextColor = 0xFFFFFFFF;
    private boolean showZoom = false;

    public String getDesText() {
        return desText;
    }

    public boolean isShowDes() {
        return showDes;
    }

    public boolean isShowLight() {
        return showLight;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }

    public int getScanType() {
        return scanType;
    }

    public int getCustomBarcodeFormat() {
        return customBarcodeFormat;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public static class Builder {
        private final QrConfig config = new QrConfig();

        public Builder setDesText(String desText) {
            config.desText = desText;
            return this;
        }

        public Builder setShowDes(boolean showDes) {
            config.showDes = showDes;
            return this;
        }

        public Builder setShowLight(boolean showLight) {
            config.showLight = showLight;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            config.showTitle = showTitle;
            return this;
        }

        public Builder setShowAlbum(boolean showAlbum) {
            config.showAlbum = showAlbum;
            return this;
        }

        public Builder setCornerColor(int cornerColor) {
            config.cornerColor = cornerColor;
            return this;
        }

        public Builder setLineColor(int lineColor) {
            config.lineColor = lineColor;
            return this;
        }

        public Builder setLineSpeed(int lineSpeed) {
            config.lineSpeed = lineSpeed;
            return this;
        }

        public Builder setScanType(int scanType) {
            config.scanType = scanType;
            return this;
        }

        public Builder setScanViewType(int scanViewType) {
            config.scanViewType = scanViewType;
            return this;
        }

        public Builder setCustombarcodeformat(int customBarcodeFormat) {
            config.customBarcodeFormat = customBarcodeFormat;
            return this;
        }

        public Builder setPlaySound(boolean playSound) {
            config.playSound = playSound;
            return this;
        }

        public Builder setNeedCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public Builder setIsOnlyCenter(boolean onlyCenter) {
            config.onlyCenter = onlyCenter;
            return this;
        }

        public Builder setTitleText(String titleText) {
            config.titleText = titleText;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            config.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setShowZoom(boolean showZoom) {
            config.showZoom = showZoom;
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
