/*
 * Captures a handwritten signature for the invoice id passed in the INVID extra. It saves the
 * signature as a JPEG under Pictures/Sign on external storage and uploads it as a multipart form
 * part. Saving runs first because it assigns imageSignName, which the upload then uses as the
 * part's file name. The activity finishes right after starting the upload, so the outcome is
 * reported only as a toast from the asynchronous callback. Clear wipes the canvas, and exit leaves
 * without saving or uploading.
 */
package com.tordanor.itms;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.kyanogen.signatureview.SignatureView;
import com.tordanor.itms.Model.ResultStatus;
import com.tordanor.itms.restful.ApiClient;
import com.tordanor.itms.restful.ApiInterface;
import com.tordanor.itms.util.CameraIntentHelper;
import com.tordanor.itms.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignActivity extends CameraIntentHelper {

    SignatureView signatureView;

    Button btnclear;
    Button btnsave;
    private Button btnexit;

    private Utility customToast;

    /**
     * Taken from the INVID extra, so the activity must be started with extras; getExtras() would
     * otherwise be null and onCreate would throw.
     */
    private String invid;

    /**
     * Stays null until saveImage assigns it, and is then reused as the upload's file name.
     */
    private String imageSignName;

    Bitmap bitmap;

    /**
     * Holds the path returned by saveImage, or "" when writing failed; deleteImgSign reads it.
     */
    String pathImgSignName;

    private final static String IMAGE_DIRECTORY = "/Pictures/Sign";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        invid = getIntent().getExtras().getString("INVID");
        customToast = new Utility(this);

        signatureView = findViewById(R.id.signature_view);
        btnclear = findViewById(R.id.btnclear);
        btnsave = findViewById(R.id.btnsave);
        btnexit = findViewById(R.id.btnexit);


        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clearCanvas();
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmap = signatureView.getSignatureBitmap();
                // saveImage must run before uploadSign because the upload part takes its file name
                // from imageSignName, which saveImage sets.
                pathImgSignName = saveImage(bitmap);
                uploadSign(bitmap);
                // The activity closes at once while the enqueued upload carries on and reports
                // through its callback.
                finish();
            }
        });

        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Returns the absolute path of the written file, or "" when writing throws. The signature is
     * written as a JPEG at full quality, as its .jpg name says.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The JPEG is encoded in memory first and written only after the directory is ensured.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File signDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.

        if (!signDirectory.exists()) {
            // The mkdirs result is ignored. If the directory cannot be created, createNewFile
            // below throws IOException and the method returns "".
            signDirectory.mkdirs();
            Log.e("hhhhh", signDirectory.toString());
        }

        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The name is the invoice id plus a second-resolution timestamp; for example, INVID
            // A12 gives A12_ followed by yyyyMMdd_HHmmss and .jpg.
            imageSignName = invid + "_" + timeStamp + ".jpg";
            File f = new File(signDirectory, imageSignName);
            // createNewFile returns false for an existing file, but the stream below still
            // overwrites it, so two saves within the same second share one file.
            f.createNewFile();
            // try-with-resources closes the stream even when write throws, and the exception then
            // reaches the catch below.
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
            // Registers the file with the media index so gallery apps can list it; no completion
            // callback is needed.
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            Log.e("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * With an empty pathImgSignName the File does not exist, so nothing is deleted or logged.
     */
    private void deleteImgSign(){
        File file = new File(pathImgSignName);
        if(file.exists()){
            if(file.delete()){
                Log.e("file Deleted :",pathImgSignName);
            }else{
                Log.e("file not Deleted :",pathImgSignName);
            }

        }
    }

    private void uploadSign(Bitmap mBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is re-encoded here rather than read from disk, so the upload still proceeds
        // when saveImage failed.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageBytes);
        // Sent under the form field filUpload, with imageSignName as the file name.
        MultipartBody.Part body1 = MultipartBody.Part.createFormData("filUpload", imageSignName, reqFile);

        Call<ResultStatus> resultCall = ApiClient.UploadImgSign().create(ApiInterface.class).postImageSign(body1);
        resultCall.enqueue(new Callback<ResultStatus>() {
            @Override
            public void onResponse(Call<ResultStatus> call, Response<ResultStatus> response) {
                try {
                    // Only a status of "1" counts as success. A null body throws here, and the
                    // catch turns it into the message prefixed 2, so prefixes 1, 2 and 3 separate
                    // a refused upload, an unreadable reply and a transport failure.
                    if (response.body().getStatusID().equals("1")) {
                        customToast.Toast("อัพโหลดลายเซ็นต์เรียบร้อยแล้ว");
                    } else {
                        customToast.Toast("1-ไม่สามารถอัพโหลดลายเซ็นต์ได้ \n กรุณาลองใหม่อีกครั้ง");
                    }

                } catch (Exception ex) {
                    Log.e("restful", String.valueOf(ex.getMessage()));
                    customToast.Toast("2-ไม่สามารถอัพโหลดลายเซ็นต์ได้ \n กรุณาลองใหม่อีกครั้ง");
                }
            }

            @Override
            public void onFailure(Call<ResultStatus> call, Throwable ex) {
                Log.e("restful_fail", String.valueOf(ex.getMessage()));
                customToast.Toast("3-พบข้อผิดพลาด อาจจะอัพโหลดลายเซ็นต์ได้" +
                        "\n\nคลิกรายละเอียดบิล" +
                        "\nเพื่อตรวจสอบ");
            }
        });
    }


}
