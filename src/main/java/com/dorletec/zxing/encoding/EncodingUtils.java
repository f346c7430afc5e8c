/*
 * Turns a string into a QR code Bitmap with ZXing and can stamp a logo in its middle. createQRCode
 * encodes the content into a BitMatrix of the requested size and copies it into ARGB pixels row by
 * row. If a logo is given, it then hands the bitmap to addLogo, which draws on that same bitmap in
 * place.
 */
package com.dorletec.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class EncodingUtils {

    /**
     * Draws content as a black-on-white QR code of widthPix x heightPix. A non-null logo is
     * scaled to a fifth of the width and drawn in the centre; the code then uses the highest
     * error correction so it still scans.
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets content outside ASCII, such as Chinese text, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        if (logoBm != null) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        // Encoding failures reach the caller as the declared WriterException.
        BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        int[] pixels = new int[widthPix * heightPix];
        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < widthPix; x++) {
                // Row-major index: with a width of 200, the module at x 5, y 2 lands at 2 * 200 +
                // 5 = 405.
                pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        if (logoBm != null) {
            addLogo(bitmap, logoBm);
        }
        return bitmap;
    }

    private static void addLogo(Bitmap src, Bitmap logo) {
        int logoWidth = src.getWidth() / 5;
        // Keeps the logo's aspect ratio: a 300×150 logo on a 500-wide code becomes 100 wide and
        // 150 * 100 / 300 = 50 high.
        int logoHeight = logo.getHeight() * logoWidth / logo.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
        Canvas canvas = new Canvas(src);
        // Centred: on a 500×500 code, a 100×50 logo is drawn at (200, 225).
        canvas.drawBitmap(scaled, (src.getWidth() - logoWidth) / 2f, (src.getHeight() - logoHeight) / 2f, null);
    }
}
