/*
 * Opens the camera as soon as the screen is first created, decodes the returned picture with
 * ZXing's QR reader and finishes with a result for its caller. The base class's onActivityResult
 * turns the camera answer into a bitmap and calls onPhotoUriFound, which sets SUCCESS or ERROR and
 * finishes; the override here runs after that and reports CANCELED only when nothing finished the
 * screen.
 */
package com.tordanor.itms.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Takes a picture with the camera app and reads the QR code in it. The caller gets
 * CommonStatusCodes.SUCCESS with the extra "Barcode", or ERROR when no QR code was found, or
 * CANCELED when no picture was taken.
 */
public class BarcodeCaptureActivity extends CameraIntentHelper {

    private static final int RC_CAMERA = 9002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the first camera request's result is still on
        // its way, so asking again would open the camera twice.
        if (savedInstanceState == null) {
            startCameraIntent(RC_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isFinishing is already true when onPhotoUriFound ran; a cancelled camera, a null bitmap
        // or an exception in the base class leaves it false, so CANCELED is set.
        if (!isFinishing()) {
            setResult(CommonStatusCodes.CANCELED);
            finish();
        }
    }

    @Override
    protected void onPhotoUriFound(Uri photoUri, Bitmap bitmap, String type, String fileName) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Every ARGB pixel in row-major order, width*height ints, e.g. 57,600 for a 240x240
        // picture, the layout RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            Barcode barcode = new Barcode();
            barcode.format = Barcode.QR_CODE;
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            Intent data = new Intent();
            data.putExtra("Barcode", barcode);
            setResult(CommonStatusCodes.SUCCESS, data);
        } catch (Exception e) {
            setResult(CommonStatusCodes.ERROR);
        }
        finish();
    }
}
