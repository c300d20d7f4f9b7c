/*
 * Hosts the full-screen back-camera scanner. It checks the camera permission, obtains the CameraX
 * provider and binds a preview, an image capture and a frame analysis use case. The analysis
 * frames go to CustomImageAnalyzer on a single background thread. onCreate runs the permission
 * check and then handleScanning, which starts loading the provider and binds the use cases once it
 * is ready; a granted permission result binds them again. A denied permission and the rationale
 * dialog's cancel button both end the activity through onBackPressed, which the analyzer and
 * upload task also use to close the scanner.
 */
package com.sollaro.android.samsungqrscanner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Size;
import android.view.WindowManager;
import android.widget.Button;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QrScannerActivity extends TTActivity {
    /**
     * Ties the permission request to its answer in onRequestPermissionsResult; results with any
     * other request code are ignored there.
     */
    private static final int CAMERA_REQUEST_CODE=200;
    private PreviewView previewView;
    private ExecutorService cameraExecutor;
    private CustomImageAnalyzer analyzer;
    /**
     * Set in handleScanning and read again when permission is granted, so handleScanning must run
     * before a permission result arrives.
     */
    private ListenableFuture cameraListanableFuture;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        // The permission request is asynchronous, so scanning setup continues at once; the camera
        // is bound again when the user grants access.
        checkPermissions();
        handleScanning();
    }

    /**
     * Request for camera permission
     */
    private void requestPermissions() {
        // Only asks when access is not yet granted; calling this after a grant does nothing.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==CAMERA_REQUEST_CODE){
            // An empty result array is treated as a denial, which is what Android returns when the
            // request is interrupted.
            if(grantResults.length==0 || grantResults[0]== PackageManager.PERMISSION_DENIED){
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.need_camera_permission_info))
                        .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QrScannerActivity.this.onBackPressed();
                            }
                        }).setCancelable(false).show();
            }else{
                try {
                    // Reads the provider future started in handleScanning so the preview can be
                    // bound now that the camera may be used; exceptions are only printed.
                    ProcessCameraProvider provider = (ProcessCameraProvider) cameraListanableFuture.get();
                    startPreview(provider);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkPermissions() {

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            // When the system says a rationale should be shown, the user is offered the app's
            // settings screen instead of another request dialog.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.CAMERA))
                showPermissionRationaleDialog();
            else
                requestPermissions();
        }
    }

    private void handleScanning() {

        //switch the window to fullscreen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //preview the canera
        previewView= findViewById(R.id.preview);

        //create camera executor
        cameraExecutor = Executors.newSingleThreadExecutor();

        //access the video frames from camera
        cameraListanableFuture = ProcessCameraProvider.getInstance(this);
        // One analyzer lives for the whole activity, so its detected flag carries over when the
        // camera is bound again.
        analyzer = new CustomImageAnalyzer(this);

        // The listener runs on the main thread once the provider is available, which is where
        // CameraX requires bindToLifecycle to be called.
        cameraListanableFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    //placeholder to get the camera ready for usage
                    ProcessCameraProvider provider = (ProcessCameraProvider) cameraListanableFuture.get();
                    startPreview(provider);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));

    }

    /**
     * Builds the use cases and binds them to this activity's lifecycle, so CameraX starts and
     * stops the camera with it; unbindAll first means a second call replaces rather than adds
     * bindings.
     */
    private void startPreview(ProcessCameraProvider provider) {
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        //enables capabilities forz image capture

        ImageCapture imageCapture = new ImageCapture.Builder().build();
        //below class is being used to capture each frame
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setTargetResolution(new Size(1280,720))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
        // Frames are analysed on the single-thread executor, and with the keep-only-latest
        // strategy only the newest frame waits while one is still open, so the 1280x720 stream
        // never queues up.
        imageAnalysis.setAnalyzer(cameraExecutor, analyzer);

        //Camera selector
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        //unbind the already bound camera
        provider.unbindAll();
        //bind the camera the parameters passed in camera selector
        provider.bindToLifecycle(this, cameraSelector,preview, imageCapture, imageAnalysis);

    }

    @Override
    public void onBackPressed() {
        // Closing the scanner means finishing the activity; the dialogs here, CustomImageAnalyzer
        // and ProcessQrCodeAsyncTask all leave the screen through this method.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the analysis thread after the lifecycle has released the camera; a frame already
        // being analysed may still finish.
        cameraExecutor.shutdown();
    }

    ////To get To Settings
    private void showPermissionRationaleDialog() {
        // The dialog is non-cancellable, so it ends through one of its two buttons: opening the
        // system settings page for this app, or leaving the scanner.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.enable_camera_permission))
                .setPositiveButton(getResources().getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        // Opens this app's details settings screen. The result for request code 0 is not
                        // handled here.
                        QrScannerActivity.this.startActivityForResult(intent, 0);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QrScannerActivity.this.onBackPressed();
                    }
                }).setCancelable(false).create();

        // The buttons exist only once the dialog is shown, so their text size is set from the show
        // listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Get the alert dialog buttons reference
                Button positiveButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                // Change the alert dialog buttons text size
                positiveButton.setTextSize(13);
                negativeButton.setTextSize(13);

            }
        });
        alertDialog.show();
    }
}
