// Stand-in for ML Kit's native barcode decoder (libbarhopper_v2, built for Android only, which the JVM can't load):
// a Robolectric shadow of its Java face, BarhopperV2, decodes a QR code in the frame's luminance with ZXing and
// answers as the native decoder does. The rest of ML Kit (its image handling, options and results) stays real. Set up
// in src/test/resources/robolectric.properties (shadows, and instrumentedPackages naming the BarhopperV2 class only).
package com.sollaro.stubs.google;

import com.google.android.libraries.barhopper.Barcode;
import com.google.android.libraries.barhopper.BarhopperV2;
import com.google.android.libraries.barhopper.RecognitionOptions;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = BarhopperV2.class, isInAndroidSdk = false)
public class BarcodeStandIn {

    @Implementation
    protected void __constructor__() {
        // the native library is not loaded
    }

    @Implementation
    protected long createNative() {
        return 1;
    }

    @Implementation
    protected void closeNative(long context) {
    }

    @Implementation
    protected Barcode[] recognizeBufferNative(long context, int width, int height, ByteBuffer frame,
            RecognitionOptions options) {
        byte[] luminance = new byte[width * height];
        frame.duplicate().get(luminance);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
            Barcode barcode = new Barcode();
            barcode.isRecognized = true;
            barcode.format = Barcode.QR_CODE;
            barcode.valueFormat = Barcode.TEXT;
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            barcode.rawBytes = result.getRawBytes();
            return new Barcode[]{barcode};
        } catch (ReaderException notFound) {
            return new Barcode[0];
        }
    }
}
