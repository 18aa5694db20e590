package com.mivibex.view.zbar.Qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds a code in an Image; the decoding itself is zxing's. setConfig(symbology, ENABLE, 0 or 1)
 * turns a symbology off or on (symbology 0 means all of them); every symbology is on at first.
 * Other settings (such as the densities 0x100 and 0x101) are taken and have no effect.
 */
public class ImageScanner {

    /** setConfig setting: turn the symbology on (value 1) or off (value 0). */
    public static final int ENABLE = 0;

    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(Symbol.QRCODE, BarcodeFormat.QR_CODE);
        FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
        FORMATS.put(Symbol.CODE39, BarcodeFormat.CODE_39);
        FORMATS.put(Symbol.CODE93, BarcodeFormat.CODE_93);
        FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
        FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
        FORMATS.put(Symbol.UPCE, BarcodeFormat.UPC_E);
        FORMATS.put(Symbol.I25, BarcodeFormat.ITF);
        FORMATS.put(Symbol.CODABAR, BarcodeFormat.CODABAR);
        FORMATS.put(Symbol.PDF417, BarcodeFormat.PDF_417);
        FORMATS.put(Symbol.DATABAR, BarcodeFormat.RSS_14);
        FORMATS.put(Symbol.DATABAR_EXP, BarcodeFormat.RSS_EXPANDED);
    }

    private final Set<BarcodeFormat> enabled = EnumSet.copyOf(FORMATS.values());
    private final List<Symbol> results = new ArrayList<>();
    private final MultiFormatReader reader = new MultiFormatReader();

    public void setConfig(int symbology, int config, int value) {
        if (config != ENABLE) {
            return;
        }
        if (symbology == Symbol.NONE) {
            if (value == 0) {
                enabled.clear();
            } else {
                enabled.addAll(FORMATS.values());
            }
            return;
        }
        BarcodeFormat format = FORMATS.get(symbology);
        if (format == null) {
            return;
        }
        if (value == 0) {
            enabled.remove(format);
        } else {
            enabled.add(format);
        }
    }

    /**
     * Scans the image; returns the number of codes found (0 or 1), which getResults then holds.
     */
    public int scanImage(Image image) {
        results.clear();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        String format = image.getFormat();
        if (data == null || enabled.isEmpty() || data.length < width * height
                || !("Y800".equals(format) || "GREY".equals(format))) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(enabled));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        synchronized (reader) {
            try {
                Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                results.add(new Symbol(result.getText()));
            } catch (ReaderException e) {
                // nothing found
            } finally {
                reader.reset();
            }
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return new ArrayList<>(results);
    }
}
