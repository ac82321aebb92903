/*
 * Renders a square QR code bitmap with a logo over its centre. The text is encoded as UTF-8 at
 * error-correction level H, the highest, so the code still reads with its middle modules covered.
 * The logo is scaled to a square 2*logoPadding wide and its pixels replace the modules in that
 * window. Every other pixel becomes opaque black or white from the matrix.
 */
package com.norvano.czyp.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * QrCode工具类（二维码工具类）
 */
public class QrCodeUtils {

    private static int logoPadding = 50;

    public static Bitmap generateQrCodeWithLogo(String str, int qrCodeSize, Bitmap mBitmap) {
        Bitmap bitmap;
        try {
            // A static field rewritten on every call, set to a tenth of the side. For a 500 px
            // code the padding is 50 and the logo window is 100x100.
            logoPadding = qrCodeSize / 10;
            //配置参数
            Hashtable<EncodeHintType, Object> mHashtable = new Hashtable<>();
            mHashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            mHashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维码矩阵信息
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix mMatrix = writer.encode(str, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, mHashtable);
            int width = mMatrix.getWidth();
            int height = mMatrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;
            //构造Logo
            Matrix m = new Matrix();
            // These scale factors stretch the logo to exactly 2*logoPadding on each side, whatever
            // its aspect ratio.
            float sx = 2.0f * logoPadding / mBitmap.getWidth();
            float sy = 2.0f * logoPadding / mBitmap.getHeight();
            m.setScale(sx, sy);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);
            //插入Logo
            int[] pixels = new int[qrCodeSize * qrCodeSize];
            for (int y = 0; y < qrCodeSize; y++) {
                for (int x = 0; x < qrCodeSize; x++) {
                    // The bounds are strict: for size 500 (half 250, padding 50), x and y run
                    // 201..299 and map to logo coordinates 1..99.
                    if (x > halfW - logoPadding && x < logoPadding + halfW && y > halfH - logoPadding && y
                            < logoPadding + halfH) {
                        pixels[y * width + x] = mBitmap.getPixel(x - halfW + logoPadding, y - halfH + logoPadding);
                    } else {
                        if (mMatrix.get(x, y)) {
                            pixels[y * qrCodeSize + x] = 0xff000000;
                        } else {
                            pixels[y * qrCodeSize + x] = 0xffffffff;
                        }
                    }
                }
            }
            //生成新的Bitmap
            bitmap = Bitmap.createBitmap(qrCodeSize, qrCodeSize, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrCodeSize, 0, 0, qrCodeSize, qrCodeSize);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
}
