// Stand-in for the phone's back camera and the screen behind the camera preview, which can't be had here. Robolectric's
// camera manager gets a back camera; Robolectric shadows of the framework's camera session, camera image and
// SurfaceView do the hardware's part below CameraX: while a repeating request runs, the camera sensor writes a frame
// (luminance of what is before the camera, grey chroma) into each target surface ten times a second; the SurfaceView
// gets its surface once its size is set, as the window does. Before the camera is what a test points it at: a QR
// code of the given text, encoded with ZXing. CameraX, the app's analyzer and ML Kit stay real. Set up in
// src/test/resources/robolectric.properties (shadows).
package com.sollaro.stubs.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class CameraStandIn {

    private static volatile BitMatrix scene;

    private CameraStandIn() {
    }

    /** The phone has a back camera, pointed at a QR code of this text (as a TV shows it). */
    public static void pointAt(Context context, String text) throws WriterException {
        scene = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics set = Shadow.extract(back);
        set.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        set.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        set.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        set.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        set.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[]{new Size(640, 480), new Size(320, 240)}) {
            // YUV, JPEG (HAL blob) and the preview's private format
            sizes.addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(0x21, size).addOutputSize(size);
        }
        set.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", back);
    }

    /** The luminance the sensor sees: the code centred, as large as the frame's shorter side, on white. */
    private static byte[] luminance(int width, int height) {
        byte[] pixels = new byte[width * height];
        Arrays.fill(pixels, (byte) 255);
        BitMatrix code = scene;
        if (code != null) {
            int module = Math.min(width, height) / code.getWidth();
            int left = (width - code.getWidth() * module) / 2;
            int top = (height - code.getHeight() * module) / 2;
            for (int y = 0; y < code.getHeight() * module; y++) {
                for (int x = 0; x < code.getWidth() * module; x++) {
                    if (code.get(x / module, y / module)) {
                        pixels[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return pixels;
    }

    /** The camera session: a repeating request keeps the sensor writing frames into the request's surfaces. */
    @Implements(CameraCaptureSessionImpl.class)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        private ScheduledExecutorService sensor;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) {
            return repeat(request);
        }

        @Implementation
        @Override
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            return repeat(request);
        }

        private synchronized int repeat(CaptureRequest request) {
            stopRepeating();
            sensor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "camera sensor");
                thread.setDaemon(true);
                return thread;
            });
            Context device = RuntimeEnvironment.getApplication();
            sensor.scheduleAtFixedRate(() -> {
                // the camera goes with the test's device
                if (RuntimeEnvironment.getApplication() != device) {
                    stopRepeating();
                    return;
                }
                for (Surface target : request.getTargets()) {
                    target.unlockCanvasAndPost(target.lockCanvas(null));
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
            return 1;
        }

        @Implementation
        protected synchronized void stopRepeating() {
            if (sensor != null) {
                sensor.shutdownNow();
                sensor = null;
            }
        }

        @Implementation
        @Override
        protected void close() {
            stopRepeating();
            super.close();
        }
    }

    /** A frame the camera wrote into an image reader: YUV 4:2:0 planes of what is before the camera. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage) throws Exception {
            int width = getWidth();
            int height = getHeight();
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeType.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeType, 3);
            byte[] grey = new byte[width / 2 * height / 2];
            Arrays.fill(grey, (byte) 128);
            Array.set(planes, 0, plane.newInstance(image, width, 1, direct(luminance(width, height))));
            Array.set(planes, 1, plane.newInstance(image, width / 2, 1, direct(grey)));
            Array.set(planes, 2, plane.newInstance(image, width / 2, 1, direct(grey)));
            return planes;
        }

        private static ByteBuffer direct(byte[] bytes) {
            return ByteBuffer.allocateDirect(bytes.length).put(bytes).rewind();
        }
    }

    /** A SurfaceView gets its surface, and reports its size, once the size is set. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(false));

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setFixedSize(int width, int height) {
            new Handler(Looper.getMainLooper()).post(() -> emitSurfaceChanged(PixelFormat.RGBA_8888, width, height));
        }
    }
}
