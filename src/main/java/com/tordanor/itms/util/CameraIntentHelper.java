package com.tordanor.itms.util;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen that asks the camera app or the gallery for a picture and hands the result to
 * onPhotoUriFound. A camera picture has the type "Camera"; a picked picture has "Gallery", or
 * "Sign" when it lies in the Pictures/Sign folder that SignActivity saves into.
 */
public class CameraIntentHelper extends AppCompatActivity {

    public void startCameraIntent(int requestCode) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public void startGalleryIntent(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            Uri photoUri = data.getData();
            Bitmap bitmap;
            String type;
            String fileName = null;
            if (photoUri == null) {
                bitmap = data.getParcelableExtra("data");
                type = "Camera";
            } else {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
                String path = getPath(photoUri);
                fileName = path.substring(path.lastIndexOf('/') + 1);
                type = path.contains("/Pictures/Sign/") ? "Sign" : "Gallery";
            }
            if (bitmap != null) {
                onPhotoUriFound(photoUri, bitmap, type, fileName);
            }
        } catch (Exception e) {
            Log.e("CameraIntentHelper", String.valueOf(e.getMessage()));
        }
    }

    /**
     * The file path of a picked picture: a file Uri's own path, else the media store's.
     */
    private String getPath(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    protected void onPhotoUriFound(Uri photoUri, Bitmap bitmap, String type, String fileName) {
        Log.e("onPhotoUriFound", type + " " + fileName);
    }
}
