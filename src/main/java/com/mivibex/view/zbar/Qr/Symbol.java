package com.mivibex.view.zbar.Qr;

/**
 * A code found by ImageScanner: its text. The constants name the symbologies
 * ImageScanner.setConfig takes; scanType and scanFormat are the scan settings QRActivity takes from
 * its QrConfig (1 QR codes, 2 barcodes, 3 all, 4 only scanFormat).
 */
public class Symbol {

    public static final int NONE = 0;
    public static final int EAN8 = 8;
    public static final int UPCE = 9;
    public static final int UPCA = 12;
    public static final int EAN13 = 13;
    public static final int I25 = 25;
    public static final int DATABAR = 34;
    public static final int DATABAR_EXP = 35;
    public static final int CODABAR = 38;
    public static final int CODE39 = 39;
    public static final int PDF417 = 57;
    public static final int QRCODE = 64;
    public static final int CODE93 = 93;
    public static final int CODE128 = 128;

    /** What to scan for: 1 QR codes, 2 barcodes, 3 all, 4 only scanFormat. */
    public static int scanType = 1;
    /** The one symbology scanned for when scanType is 4. */
    public static int scanFormat = QRCODE;

    private final String data;

    public Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
