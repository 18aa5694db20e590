package com.mivibex.view.zbar.Qr;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageScannerTest {

    private static final String TEXT = "{\"i\":\"127.0.0.1\",\"p\":9701,\"u\":\"user\"}";

    /** A grey (Y800) picture of a QR code holding text, as the camera frame gives it. */
    private static Image qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        Image image = new Image(width, height, "Y800");
        image.setData(grey);
        return image;
    }

    @Test
    public void qrCodeScannedAsTheQrScanTypeConfiguresItDecodesToItsText() throws Exception {
        // Camera2Manager's configuration for scan type 1: everything off, then QR codes on.
        ImageScanner scanner = new ImageScanner();
        scanner.setConfig(0, 0, 0);
        scanner.setConfig(64, 0, 1);

        assertEquals(1, scanner.scanImage(qrImage(TEXT)));
        List<Symbol> results = scanner.getResults();
        assertEquals(1, results.size());
        assertEquals(TEXT, results.get(0).getData());
    }

    @Test
    public void barcodeOnlyScanTypeFindsNoQrCode() throws Exception {
        // Camera2Manager's configuration for scan type 2: the one-dimensional barcodes only.
        ImageScanner scanner = new ImageScanner();
        scanner.setConfig(0, 0, 0);
        for (int symbology : new int[]{128, 39, 13, 8, 12, 9}) {
            scanner.setConfig(symbology, 0, 1);
        }

        assertEquals(0, scanner.scanImage(qrImage(TEXT)));
        assertEquals(0, scanner.getResults().size());
    }
}
