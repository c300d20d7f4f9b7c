package com.sollaro.android.samsungqrscanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Image;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.sollaro.android.R;
import com.sollaro.android.samsungqrscanner.asynctasks.ProcessQrCodeAsyncTask;

import java.util.List;

public class CustomImageAnalyzer implements ImageAnalysis.Analyzer {
    /**
     * Set after the first non-empty result batch; from then on onSuccess ignores all further
     * results, so one scanner session acts on one detection.
     */
    private boolean isDetected=false;
    private Context mContext;
    /**
     * Created on the first frame and reused for every later frame, so the options built in
     * analyzeImage only take effect the first time.
     */
    private BarcodeScanner barcodeScanner;

    public CustomImageAnalyzer(Context context){
        this.mContext=context;
    }
    @OptIn(markerClass = ExperimentalGetImage.class)
    @Override
    public void analyze(@NonNull ImageProxy imageProxy) {
        analyzeImage(imageProxy);
    }

    @OptIn(markerClass = ExperimentalGetImage.class)
    private void analyzeImage(ImageProxy image) {

        //associate an image with image mediator
        Image mediaImage = image.getImage();
        InputImage inputImage = null;
        if (mediaImage != null) {
            // The rotation from CameraX tells ML Kit how the frame is oriented, so codes are found
            // however the device is held.
            inputImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
        }

        //BarcodeScanningOptions
        BarcodeScannerOptions barcodeScannerOptions = new BarcodeScannerOptions.Builder().setBarcodeFormats(
                Barcode.FORMAT_QR_CODE
        ).build();

        //Barcode detector and passing input image
        if (barcodeScanner == null) {
            barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions);
        }
        barcodeScanner.process(inputImage).addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
            @Override
            public void onSuccess(List<Barcode> barcodes) {
                if(!isDetected){
                    processScannedCodes(barcodes);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A detection failure only shows a short toast; isDetected stays unchanged, so the
                // next frame is tried again.
                Toast.makeText(CustomImageAnalyzer.this.mContext, mContext.getResources().getString(R.string.smart_tv_action_failed), Toast.LENGTH_SHORT).show();
            }
        }).addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
            // Runs after both success and failure, so the frame is closed either way; CameraX
            // delivers no further frame to this analyzer until it is.
            @Override
            public void onComplete(@NonNull Task<List<Barcode>> task) {
                // release the frame so the next one can be analyzed
                image.close();
            }
        });
    }

    private void processScannedCodes(List<Barcode> barcodes) {

        // Every code in the batch is handled in turn, because isDetected is only checked in
        // onSuccess, not inside this loop.
        for (Barcode barcode : barcodes) {
            String qrCodeValue = barcode.getRawValue();

            String defaultServer_h_URL = mContext.getResources().getString(R.string.tt_leading_server_authproxy_url);
            String samsungTVEndPoint = mContext.getResources().getString(R.string.tt_samsungtv_url);

            // The two resources are joined into one template whose __QRCodeValue_HOLDER__ marker
            // receives the scanned payload.
            String completeRequestURL = defaultServer_h_URL+samsungTVEndPoint;

            if(qrCodeValue != null && qrCodeValue.contains("sollaro://smarttv/")){
                qrCodeValue = qrCodeValue.replace("sollaro://smarttv/", "");
                completeRequestURL = completeRequestURL.replace("__QRCodeValue_HOLDER__", qrCodeValue);

                new ProcessQrCodeAsyncTask(mContext).execute(completeRequestURL);

            }else{
                // The dialog cannot be cancelled, so the user must press OK, which closes the
                // scanner; this requires mContext to be a QrScannerActivity.
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.smart_tv_action_failed)
                        .setTitle(R.string.smart_dialog_title)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                dialog.dismiss();
                                ((QrScannerActivity)mContext).onBackPressed();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

            isDetected=true;
        }
    }
}
