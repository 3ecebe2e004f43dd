/*
 * Shows one delivery invoice from the local database, picked by the CTRLID and INVID extras, and
 * lets the driver act on it through an icon grid: map directions, camera or gallery photo upload,
 * QR scanning and signature capture. onCreate fills the screen from the local row. It then posts
 * the invoice id to a web endpoint on a background task, which fills in the ship-to phone, address
 * and uploaded picture and signature counts. Each matching QR scan removes one code from the
 * stored QRNO list; when the list reaches "0", a confirm dialog records location, time and
 * receiver name. The back button returns RELISTACT so the caller can tell whether to reload its
 * list.
 */
package com.tordanor.itms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.tordanor.itms.Model.InvData;
import com.tordanor.itms.Model.ResultStatus;
import com.tordanor.itms.database.DBAdapter;
import com.tordanor.itms.database.GridViewAdapter;
import com.tordanor.itms.restful.ApiClient;
import com.tordanor.itms.restful.ApiInterface;
import com.tordanor.itms.util.BarcodeCaptureActivity;
import com.tordanor.itms.util.CameraIntentHelper;
import com.tordanor.itms.util.GPSTracker;
import com.tordanor.itms.util.GlobalVariable;
import com.tordanor.itms.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InvDetailActivity extends CameraIntentHelper {

    /**
     * Request code for the barcode screen; onActivityResult handles only this code itself and
     * passes every other code to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "BarcodeMain";
    private ProgressDialog progressDialog;
    private GridViewAdapter adapterViewAndroid;
    private DBAdapter DataAdapter;
    private ImageView btnback;
    private GridView gridviewimgtext;
    private LinearLayout linearscan;
    private InvData invdata;
    private TextView txtdtctrlno, txtdtinvno, txtdtscan, txtdtsentimg, txtdtinvdue, txtdtarea, txtdtcustdesc, txtdtcknote;
    private TextView txtcusttel,txtcustaddr, txtdtlat, txtdtlongt, txtdtconfirm, txtdtdatetime, txtdtckstatus;
    private TextView txtviewdetail;
    /**
     * Copied from the InvData row in bindData. qrno is a comma-separated list of codes still to
     * scan, and it is "0" once none remain. An empty shlat hides the map entry in the grid.
     */
    private String invid, invno, invq10, qrno, ctrlno, ctrlid, shlat, shlong, locationText,
            latitude, longitude, confirmaddress, custatusqr, cucode, dtcode, uploadstatus,
           custatus;
    private Utility customToast;
    /**
     * True only after a scan result has emptied qrno; onActivityResult resets it to false on every
     * call, and BackPressResult returns it as RELISTACT.
     */
    private boolean reListAct;
    /**
     * clickcount counts location refreshes made from the confirm dialog and is reset to 0 whenever
     * a scan opens that dialog.
     */
    private int sentimg,clickcount;
    /**
     * These labels are both the grid cell texts and the case labels of the grid click switch; as
     * final fields with constant initializers they count as compile-time constants, which is what
     * lets the switch use them.
     */
    private final String imgtextmaps = "แผนที่ร้าน";
    private final String imgtextcamera = "กล้อง";
    private final String imgtextqrcode = "สแกน";
    private final String imgtextsign = "เซ็นต์ชื่อ";
    private final String imgtextgallery = "คลังรูป";
    private String mIntConnType;

    // Message ทั้งหมด
    private String
            gpswarnningmsg = "มือถือของคุณยังไม่ได้เปิด GPS\nคุณต้องการเปิดใช้งานหรือไม่?",
            setgpsmsg = "ไปที่การตั้งค่า GPS",
            btncancelmsg = "ยกเลิก", // ยกเลิก
            titlegpsmsg = "แจ้งเตือน การเปิด GPS",
            scanmsg = "ข้อมูลบิล ไม่ตรงกับข้อมูลที่สแกน กรุณาตรวจสอบ!",
            btnconfirmmsg = "ยืนยัน",
            titlewarnning = "ข้อความแจ้งให้ทราบ",
            titleconfirmmsg = "ยืนยันตำแหน่ง ส่งเสร็จ",
            receiverwarnningmsg = "กรุณาใส่ชื่อผู้รับ",
            findlocationmsg = "กรุณากดค้นหาตำแหน่งอีกครั้ง";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inv_detail);
        // getExtras() must be non-null, so the caller has to supply CTRLID, INVID and CTRLNO.
        ctrlid = getIntent().getExtras().getString("CTRLID");
        invid = getIntent().getExtras().getString("INVID");
        ctrlno = getIntent().getExtras().getString("CTRLNO");
        customToast = new Utility(this);

        // bindWidget must run first because bindData and the ship-to task's onPostExecute write
        // into the views it looks up.
        bindWidget();
        bindData();
        try {
            bindShipTo();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setWidgetListener();

    }
    /**
     * Sets mIntConnType to "" when there is no connected network and to "Unknown" for connected
     * types not listed below. bindShipTo only checks whether the value is empty.
     */
    private void ckIntConnType() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        mIntConnType = "";
        if (activeNetwork != null && activeNetwork.isConnected()) {
            int activeNetworkType = activeNetwork.getType();
            mIntConnType = "Unknown";
            switch (activeNetworkType) {

                case ConnectivityManager.TYPE_MOBILE: // network type = Mobile, 0
                    mIntConnType = "Mobile";
                    break;
                case ConnectivityManager.TYPE_WIFI: // network type = WiFi, 1
                    mIntConnType = "Wi-Fi";
                    break;
                case ConnectivityManager.TYPE_ETHERNET: // network type = LAN,
                    // 9
                    mIntConnType = "LAN";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH: // network type =
                    // Bluetooth, 7
                    mIntConnType = "Bluetooth";
                    break;

            }
        } else {
            mIntConnType = "";
        }

    }

    /**
     * Builds the form body "sID=<url-encoded invid>"; for example, invid "123" gives "sID=123".
     * The base URL comes from the itms.shipto.url system property, with a built-in default. Called
     * from onCreate, from the detail text click and after every photo upload response.
     */
    private void bindShipTo() throws UnsupportedEncodingException {
        ckIntConnType();
        // With no connection the request is skipped and the ship-to fields keep their current
        // text.
        if(!mIntConnType.equals("")){
            String param =
                    "sID" + "=" +
                            URLEncoder.encode(invid, "utf-8");

            MyAsyncTask asyncTask = new MyAsyncTask();
            asyncTask.execute(System.getProperty("itms.shipto.url", "https://itms.example") + "/zapi/itms/asdata/json-inv-web.php", param);
        }
        else{
            Log.e("API-ITMS-INV","AsyncTask !.. Get Data Error ไม่พบสัญญาณ Internet");
        }

    }

    /**
     * Posts the form body on a worker thread and hands the raw response text to onPostExecute on
     * the main thread.
     */
    private class MyAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String strResult = "";
            HttpURLConnection conn = null;
            try {

                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);

                // The body is written after connect(); params[0] is the URL and params[1] is the
                // already encoded body.
                conn.connect();

                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(params[1]);
                wr.flush();
                wr.close();

                InputStream in = conn.getInputStream();

                // The \A delimiter matches only at the start of input, so next() returns the whole
                // response as one string, decoded as TIS-620.
                Scanner s = new Scanner(in, "tis-620").useDelimiter("\\A");
                strResult = s.next();

            } catch (Exception e) {
                Log.e("API-ITMS-INV", "AsyncTask " + e.getMessage());
                strResult = "";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return strResult;
        }

        /**
         * A parse failure or a missing key throws JSONException; it is only logged and the views
         * keep their previous text.
         */
        @Override
        protected void onPostExecute(String strResult) {
            try {
                JSONObject json_data = new JSONObject(strResult);

                // This local invid shadows the activity field and holds the value the server
                // returned.
                String invid = json_data.getString("INVID"),
                        shaddr1 = json_data.getString("SHADDR1"),
                        shaddr2 = json_data.getString("SHADDR2"),
                        shaddr3 = json_data.getString("SHADDR3"),
                        shtel = json_data.getString("SHTEL"),
                        invpic = json_data.getString("INVPIC"),
                        invsign = json_data.getString("INVSIGN");

                // A non-empty INVID means the server knows the invoice. Otherwise the contact
                // fields are cleared and the counts show zero.
                if (!invid.equals("")) {
                    txtcusttel.setText(shtel);
                    txtcustaddr.setText(shaddr1+" "+shaddr2+" "+shaddr3);
                    txtdtsentimg.setText(invpic + " รูป " + invsign + " ลายเซ็น");
                    txtdtsentimg.setTextColor(Color.parseColor("#199D23"));

                } else {

                    txtcusttel.setText("");
                    txtcustaddr.setText("");
                    txtdtsentimg.setText("0 รูป 0 ลายเซ็น");
                    txtdtsentimg.setTextColor(Color.parseColor("#199D23"));

                }

            } catch (JSONException e) {
                Log.e("API-ITMS-INV",
                        "JSON" + "-" + strResult + "-" + e.getMessage());
                e.printStackTrace();
            }

        }

    }

    /**
     * Reloads the invoice row from the local database into the views and fields, then chooses the
     * grid mode. It runs in onCreate and again on the main thread after the confirm dialog saves
     * its data.
     */
    private void bindData() {

        DataAdapter = new DBAdapter(getApplicationContext());

        // A new DBAdapter is created on each call; onActivityResult and UpdateSentImg later use
        // this field.
        invdata = DataAdapter.queryData(ctrlid, invid);

        txtdtctrlno.setText(ctrlno);

        sentimg = invdata.getSentimg();
        txtdtinvdue.setText(invdata.getInvdue());

        txtdtarea.setText(invdata.getArdesc());
        txtdtcustdesc.setText(invdata.getShdesc());
        txtdtcknote.setText(invdata.getInvcknote());
        txtdtlat.setText(invdata.getInvcklat());
        txtdtlongt.setText(invdata.getInvcklong());
        txtdtconfirm.setText(invdata.getInvckdesc());
        txtdtdatetime.setText(invdata.getInvckdate());
        txtdtckstatus.setText(invdata.getStatusdesc());

        shlat = invdata.getShlat();
        shlong = invdata.getShlong();
        custatusqr = invdata.getCustatusqr();
        custatus = invdata.getCustatus();
        dtcode = invdata.getDtcode();
        cucode = invdata.getCucode();
        qrno = invdata.getQrno();
        invq10 = invdata.getInvq10();
        invno = invdata.getInvno();
        txtdtinvno.setText(invno + "(" + invdata.getInvtran() + ")");
        uploadstatus = invdata.getInvuload();

        Log.e("qrno",""+qrno);
        Log.e("custatusqr",""+custatusqr);
        Log.e("uploadstatus",""+uploadstatus);

        // Scan mode needs all three conditions: the customer status flag equals AFLAG, codes
        // remain in qrno, and the upload flag equals NOFLAG.
        if (
                custatusqr.equals(GlobalVariable.AFLAG) &&
                !qrno.equals("0") &&
                uploadstatus.equals(GlobalVariable.NOFLAG)
                ) {
            setGridViewButton(true);
        } else {
            setGridViewButton(false);
        }

    }

    /**
     * Builds one of four grids. With scanning on, it has five cells with a shop location and four
     * without. With scanning off, it has four cells with a shop location and three without. The
     * column count equals the cell count, so the icons sit in one row.
     */
    private void setGridViewButton(Boolean statusqr) {

        if (statusqr) {
            // show scan qr code
            String[] title;
            int[] imgid;
            // show image
            if (shlat.trim().equals("")) {
                // Title and icon arrays are built in matching order; keep them the same length
                // when adding an entry.
                title = new String[]{ imgtextqrcode,imgtextcamera,imgtextgallery,imgtextsign};
                imgid = new int[]{R.mipmap.qrcode_ico, R.mipmap.camera_ico, R.mipmap.gallery_ico,R.mipmap.sign_ico};
                gridviewimgtext.setNumColumns(4);
            } else {
                title = new String[]{imgtextmaps,imgtextqrcode, imgtextcamera,imgtextgallery,imgtextsign};
                imgid = new int[]{R.mipmap.ggmaps_round, R.mipmap.qrcode_ico, R.mipmap.camera_ico,
                        R.mipmap.gallery_ico,R.mipmap.sign_ico};
                gridviewimgtext.setNumColumns(5);
            }

            linearscan.setVisibility(View.VISIBLE);
            // Shows the remaining codes followed by invq10 in parentheses, for example "A1,A2
            // (5)".
            txtdtscan.setText(qrno + " " + "(" + invq10 + ")");
            txtdtscan.setTextColor(Color.parseColor("#DE133E"));



            adapterViewAndroid = new GridViewAdapter(getApplicationContext(), title, imgid);
        } else {

            String[] title;
            int[] imgid;
            if (shlat.trim().equals("")) {

                title = new String[]{ imgtextcamera,imgtextgallery,imgtextsign};
                imgid = new int[]{R.mipmap.camera_ico, R.mipmap.gallery_ico,R.mipmap.sign_ico};
                gridviewimgtext.setNumColumns(3);

            } else {
                title = new String[] {imgtextmaps,imgtextcamera,imgtextgallery,imgtextsign};
                imgid = new int[]{R.mipmap.ggmaps_round, R.mipmap.camera_ico,R.mipmap.gallery_ico,
                        R.mipmap.sign_ico};
                gridviewimgtext.setNumColumns(4);
            }
            // The scan row is hidden whenever scanning is not required.
            linearscan.setVisibility(View.GONE);

            adapterViewAndroid = new GridViewAdapter(getApplicationContext(), title, imgid);
        }
        gridviewimgtext.setAdapter(adapterViewAndroid);

    }

    private void setWidgetListener() {

        btnback.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BackPressResult();
            }

        });

        // Re-runs the ship-to request. The toast appears at once, before the asynchronous reply
        // arrives, which is why it asks the user to wait and click again.
        txtviewdetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // อัพเดทข้อมูล

                try {
                    bindShipTo();
                    String msg ="โหลดข้อมูลแล้ว"+"\n";
                    msg +="ถ้าข้อมูลไม่อัพเดตกรุณารอสักครู่ แล้วคลิกใหม่";
                    customToast.Toast(msg);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        });

        gridviewimgtext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long l) {
                // Dispatches on the cell's label rather than its position, because positions shift
                // between the four grid layouts.
                TextView txtgrid = v.findViewById(R.id.gridview_text);

                switch (txtgrid.getText().toString()) {

                    case imgtextmaps:
                        LocationManager locationManager = (LocationManager)
                                getSystemService(Context.LOCATION_SERVICE);

                        // Check if enabled and if not ask the user to open the GPS settings
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                            showGPSDisabledAlertToUser();

                        } else {
                            if (!shlat.trim().equals("") && !shlong.trim().equals("")) {
                                // getLocation runs synchronously here, so latitude and longitude
                                // are filled before the URL is built.
                                getLocation();

                                String strgps = latitude + "," + longitude;
                                String strcustgps = shlat + "," + shlong;

                                // Google Maps directions from the current position to the shop;
                                // for example, 13.7,100.5 and 13.8,100.6 give
                                // "saddr=13.7,100.5&daddr=13.8,100.6".
                                String url = "http://maps.google.com/maps?saddr=" + strgps +
                                        "&daddr=" + strcustgps;
                                Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                // If no app can open the view intent, ActivityNotFoundException is
                                // caught; a second identical attempt is made and its failure is
                                // ignored.
                                try {
                                    startActivity(sendIntent);
                                } catch (ActivityNotFoundException ex) {
                                    try {
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                }

                            } else {
                                customToast.Toast("ไม่มีข้อมูลที่ตั้ง(ละติจูด ลองจิจูด) ของร้าน");
                            }

                        }

                        break;
                    case imgtextcamera:
                        startCameraIntent(1000);
                        break;


                    case imgtextqrcode:
                        try {

                            // AutoFocus and UseFlash go to BarcodeCaptureActivity, whose result
                            // comes back to onActivityResult under RC_BARCODE_CAPTURE.
                            Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
                            intent.putExtra("AutoFocus", true);
                            intent.putExtra("UseFlash", false);

                            startActivityForResult(intent, RC_BARCODE_CAPTURE);

                        }catch (Exception ex){
                            Log.e("setWidget default",ex.getMessage());
                        }

                        break;
                    case imgtextsign:
                        // The signature screen receives only the invoice id.
                        Intent i = new Intent(getApplicationContext(), SignActivity.class);
                        i.putExtra("INVID", invid);
                        startActivity(i);
                        break;

                    case imgtextgallery:
                        startGalleryIntent(1000);
                        break;

                }
            }


        });
    }

    /**
     * A valid QR holds five pipe-separated fields. Fields 0, 1, 2 and 4 must equal dtcode, cucode,
     * invno and invq10, and field 3 is the code to remove from qrno.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        reListAct = false;
        try{

            if (requestCode == RC_BARCODE_CAPTURE) {
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    if (data != null) {
                        Barcode barcode = data.getParcelableExtra("Barcode");
                        String qrvalue = barcode.displayValue;
                        String[] strqr = qrvalue.split("\\|");
                        if (strqr.length == 5) {

                            // qr
                            boolean dtenable = strqr[0].equals(dtcode)
                                    && strqr[1].equals(cucode)
                                    && strqr[2].equals(invno)
                                    && strqr[4].equals(invq10);

                            if (dtenable) {

                                String qrvalue2 = "";
                                String[] arrqr = qrno.split("\\,");

                                if (arrqr.length > 0) {

                                    // Keeps every stored code that differs from the scanned one.
                                    // With qrno "A1,A2,A3" and scan A2, the loop builds "A1,A3,",
                                    // and the trailing comma is then cut to give "A1,A3". A code
                                    // not in the list leaves qrno unchanged, and duplicate copies
                                    // of the scanned code are all removed.
                                    for (String strv : arrqr) {

                                        if (!strqr[3].trim().equals(strv.trim())) {
                                            qrvalue2 += strv + ",";
                                        }

                                    }
                                }

                                // Removing the last code leaves an empty string, which is stored
                                // as "0", the value the rest of the class treats as nothing left
                                // to scan.
                                if (qrvalue2.equals("")) {
                                    qrvalue2 = "0";
                                } else {
                                    qrvalue2 = qrvalue2.substring(0, qrvalue2.length() - 1);
                                }
                                // sqlEscapeString quotes the list so it is stored as one text
                                // value.
                                String strsql = "UPDATE BINV  SET QRNO = " + DatabaseUtils.sqlEscapeString(qrvalue2) +
                                        "WHERE INVID = " +
                                        invid +
                                        " ";

                                // update InvData
                                DataAdapter.execute(strsql);

                            } else {

                                customToast.showDialogInfo(scanmsg);
                            }

                        } else if (strqr.length < 5) {
                            if (custatusqr.equals(GlobalVariable.AFLAG)) {
                                customToast.showDialogInfo(scanmsg);
                            } else {
                                customToast.showDialogInfo("strqr.length < 5");
                            }

                        }
                        // Re-reads the row so qrno reflects the update just executed. When it is
                        // "0", the grid switches to non-scan mode, reListAct is set, clickcount is
                        // reset and the delivery confirm dialog opens.
                        DataAdapter = new DBAdapter(getApplicationContext());
                        invdata = DataAdapter.queryData(ctrlid, invid);
                        qrno = invdata.getQrno();
                        if (qrno.equals("0")) {
                            setGridViewButton(false);
                            reListAct = true;
                            clickcount = 0;
                            showDialogConfirm();
                        } else {
                            setGridViewButton(true);
                        }
                        Log.e(TAG,"Barcode read: " + barcode.displayValue);
                    } else {
                        Log.e(TAG,"No barcode captured, intent data is null");
                    }
                } else {
                    // A cancelled or failed capture shows the status code's name as a toast.
                    customToast.Toast(CommonStatusCodes.getStatusCodeString(resultCode));
                }
            }
            else {
                // Camera, gallery and any other request codes go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }

        }catch (Exception ex){
            reListAct = false;
            Log.e("onActivityResult",ex.getMessage());
        }

    }

    private void bindWidget() {
        gridviewimgtext = findViewById(R.id.gvinv_image_text);
        btnback = findViewById(R.id.btnback);
        txtdtctrlno = findViewById(R.id.txtdtctrlno);
        txtdtinvno = findViewById(R.id.txtdtinvno);
        txtdtscan = findViewById(R.id.txtdtscan);
        txtdtsentimg = findViewById(R.id.txtdtsentimg);
        txtdtinvdue = findViewById(R.id.txtdtinvdue);
        txtdtarea = findViewById(R.id.txtdtarea);
        txtdtcustdesc = findViewById(R.id.txtdtcustdesc);
        txtcusttel = findViewById(R.id.txtdtcusttel);
        txtcustaddr = findViewById(R.id.txtdtcustaddr);
        txtdtcknote = findViewById(R.id.txtdtcknote);
        txtdtlat = findViewById(R.id.txtdtlat);
        txtdtlongt = findViewById(R.id.txtdtlongt);
        txtdtconfirm = findViewById(R.id.txtdtconfirm);
        txtdtdatetime = findViewById(R.id.txtdtdatetime);
        txtdtckstatus = findViewById(R.id.txtdtckstatus);
        linearscan = findViewById(R.id.linearscan);
        txtviewdetail = findViewById(R.id.txtviewdetail);

    }
    /**
     * Home finishes without setting a result, unlike the back button, which returns RELISTACT.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * A type containing "Sign" goes to the signature upload; any other type, including one without
     * that text, is uploaded as a photo.
     */
    @Override
    protected void onPhotoUriFound(Uri photoUri,Bitmap bitmap, String type, String fileName) {
        super.onPhotoUriFound(photoUri, bitmap, type, fileName);
        try{
            if(type.indexOf("Sign") == -1){
                upload(bitmap);
            }else{
                uploadSign(bitmap);
            }
        }catch (Exception ex){
            Log.e("onPhotoUriFound",ex.getMessage());
        }
    }
    /**
     * Compresses the bitmap to JPEG at quality 100 and sends it as multipart field "filUpload".
     * The file name is invid, an underscore, a yyyyMMdd_HHmmss timestamp and ".jpg".
     */
    private void upload(Bitmap bitmap) {

        Retrofit retrofit = ApiClient.UploadImg();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byte_arr = stream.toByteArray();

        RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), byte_arr);
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = s.format(new Date());
        MultipartBody.Part part = MultipartBody.Part.createFormData("filUpload", invid+"_" + timeStamp+".jpg", fileReqBody);

        ApiInterface getResponse = retrofit.create(ApiInterface.class);
        Call<ResultStatus> call = getResponse.postImage(part);
        call.enqueue(new Callback<ResultStatus>() {
            @Override
            public void onResponse(Call<ResultStatus> call, Response<ResultStatus> response) {

                Log.d("restful", "Response Code is : " + response.code());

                // Only HTTP 200 counts as success; any other code shows the "2-" message.
                if (response.code() == 200) {

                    try{
                        String strmsg;
                        strmsg= "อัพโหลดรูปเรียบร้อยแล้ว";
                        customToast.Toast(strmsg);

                    }catch (Exception ex){
                        Log.d("restful",String.valueOf(ex.getMessage()));
                        customToast.Toast("1-ไม่สามารถอัพโหลดรูปได้ \n กรุณาลองใหม่อีกครั้ง");
                    }


                }else{
                    Log.d("restful", "Response Code error is : " + response.code());
                    customToast.Toast("2-ไม่สามารถอัพโหลดรูปได้ \n กรุณาลองใหม่อีกครั้ง");
                }
                // Every server response, success or not, refreshes the ship-to counts so the
                // picture count reflects the server.
                try {
                    bindShipTo();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultStatus> call, Throwable e) {
                // Log error here since request failed
                Log.d("restful_fail",String.valueOf(e.getMessage()));
                String msg = "3-พบข้อผิดพลาด อาจจะอัพโหลดรูปได้" +"\n\n";
                msg += "คลิกรายละเอียดบิล"+"\n";
                msg += "เพื่อตรวจสอบ";
                customToast.Toast(msg);

            }
        });


    }
    /**
     * Same packaging as upload, but sent through the signature client and postImageSign. The
     * counts are not refreshed afterwards.
     */
    private void uploadSign(Bitmap bitmap) {


        Retrofit retrofit = ApiClient.UploadImgSign();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byte_arr = stream.toByteArray();

        RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), byte_arr);

        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = s.format(new Date());
        MultipartBody.Part part = MultipartBody.Part.createFormData("filUpload", invid+"_" + timeStamp+".jpg", fileReqBody);



        ApiInterface getResponse = retrofit.create(ApiInterface.class);
        Call<ResultStatus> call = getResponse.postImageSign(part);
        call.enqueue(new Callback<ResultStatus>() {
            @Override
            public void onResponse(Call<ResultStatus> call, Response<ResultStatus> response) {

                Log.d("restful", "Response Code is : " + response.code());

                if (response.code() == 200) {
                    String strmsg;

                    try{
                        strmsg= "อัพโหลดลายเซ็นต์เรียบร้อยแล้ว";
                        customToast.Toast(strmsg);

                    }catch (Exception ex){
                        Log.d("restful",String.valueOf(ex.getMessage()));
                        customToast.Toast("1-ไม่สามารถอัพโหลดลายเซ็นต์ได้ \n กรุณาลองใหม่อีกครั้ง");
                    }


                }else{
                    Log.d("restful", "Response Code error is : " + response.code());
                    customToast.Toast("2-ไม่สามารถอัพโหลดลายเซ็นต์ได้ \n กรุณาลองใหม่อีกครั้ง");
                }
            }

            @Override
            public void onFailure(Call<ResultStatus> call, Throwable e) {
                // Log error here since request failed
                Log.e("restful_fail",String.valueOf(e.getMessage()));
                String msg = "3-พบข้อผิดพลาด อาจจะอัพโหลดลายเซ็นต์ได้" +"\n\n";
                msg += "คลิกรายละเอียดบิล"+"\n";
                msg += "เพื่อตรวจสอบ";
                customToast.Toast(msg);

            }
        });


    }
    private void UpdateSentImg (){
        try{
            String strsql =
                    "UPDATE BINV  SET SENTIMG = "+sentimg +
                            " WHERE  INVID = "+invid;
            DataAdapter.execute(strsql);
        }catch (Exception ex){
            Log.e("UpdateSentImg err",ex.getMessage());
        }

    }
    /**
     * Runs synchronously and reads four values from FindLocation: latitude, longitude, confirm
     * address and display text, in that order. It is called on the main thread from the map entry
     * and the confirm dialog, and on a worker thread from RefreshLocation.
     */
    private void getLocation(){

        GPSTracker gps = new GPSTracker(this.getApplicationContext());
        String[] arr = gps.FindLocation();

        latitude= arr[0];
        longitude= arr[1]  ;
        confirmaddress= arr[2];
        locationText= arr[3];

    }
    /**
     * The dialog cannot be dismissed by back or an outside tap; the positive button opens the
     * system location settings, and cancel closes it.
     */
    public void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(gpswarnningmsg)
                .setCancelable(false)
                .setTitle(titlegpsmsg)
                .setIcon(R.mipmap.warning_ico)
                .setPositiveButton(setgpsmsg,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton(
                btncancelmsg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * Fetches the location before inflating, so the dialog shows the newest locationText. It
     * reuses layout_spin with the reason spinner hidden.
     */
    private void showDialogConfirm() {
        getLocation();

        LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.layout_spin, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);

        TextView txtmsg = view.findViewById(R.id.txtmsg);
        TextView txtmsgconf = view.findViewById(R.id.txtcaptconf);
        Button btncancel= view.findViewById(R.id.btncancel);
        Button btnconfirm= view.findViewById(R.id.btnok);
        btnconfirm.setText(btnconfirmmsg);
        btncancel.setText(btncancelmsg);
        final EditText edtsignname = view.findViewById(R.id.edtsignname);
        final Spinner spinreason = view.findViewById(R.id.spinreason);

        txtmsg.setText(locationText);
        txtmsgconf.setText("");

        spinreason.setVisibility(View.GONE);

        alertDialog.setTitle(titleconfirmmsg);
        alertDialog.setIcon(R.mipmap.sent_ico);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        btnconfirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final String signname = edtsignname.getText().toString();
                final DBAdapter dbAdapter = new DBAdapter(getApplicationContext());

                // A receiver name is required when custatus equals AFLAG. A latitude of "0.0" is
                // refused only until the user has pressed refresh once (clickcount above 0); after
                // that it is saved as is.
                if (custatus.equals(GlobalVariable.AFLAG) && signname.trim().equals("")) {
                    // ถ้าต้องการชื่อไม่ใส่ จะไม่สามารถ บันทึกข้อมูลได้
                    customToast.Toast(receiverwarnningmsg);
                }
                else if(
                        latitude.equals("0.0")
                                && clickcount == 0 ){
                    customToast.Toast(findlocationmsg);
                }
                else
                {
                    // The Handler is created in a click callback on the main thread, so the posted
                    // bindData runs on the main thread after the database write has finished.
                    final Handler mHandler;
                    mHandler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String strdate;
                            Calendar cal = Calendar.getInstance();
                            // The confirm time is stored in "yyyy/MM/dd HH:mm:ss" form.
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                            strdate = simpledateformat.format(cal.getTime());


                            // ทำงานก่อน
                            try {
                                // Saves the location, SENDFLAG, confirm address, time and receiver
                                // name for this invoice. A failure is only logged, and bindData
                                // still runs.
                                dbAdapter.updateConfirmStatus(
                                        latitude
                                        , longitude
                                        , GlobalVariable.SENDFLAG
                                        , confirmaddress
                                        , strdate
                                        , signname
                                        , ctrlid
                                        , invid);


                            } catch (Exception ex) {
                                Log.e("updateConfirmStatus err", ex.getMessage());
                            }



                            // จะทำงานหลังสุด
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bindData();

                                }
                            });
                        }
                    });
                    thread.start();

                    // The dialog closes right after the worker starts, without waiting for the
                    // save.
                    dialog.dismiss();


                }

            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Refresh closes this dialog, counts the press and runs RefreshLocation, which opens a
        // fresh dialog, so any name already typed is lost.
        Button btnrefresh = view.findViewById(R.id.btnrefresh);
        btnrefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                clickcount++ ;
                new RefreshLocation(InvDetailActivity.this).execute(GlobalVariable.SENDFLAG);
            }
        });
    }
    /**
     * Shows a non-cancelable spinner while getLocation runs off the main thread, then reopens the
     * confirm dialog with the new reading. doInBackground returns its first parameter unchanged.
     */
    public class RefreshLocation extends AsyncTask<String, Void, String>{
        private ProgressDialog mProgressDialog;

        public RefreshLocation(InvDetailActivity activity) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage("กำลังค้นหาตำแหน่ง กรุณารอซักครู่...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
        }

        @Override protected void onPreExecute(){
            super.onPreExecute();

            mProgressDialog.show();
        }

        protected String doInBackground(String... params){
            getLocation();
            return params[0];
        }

        @Override
        protected void onPostExecute(String result){
            mProgressDialog.dismiss();
            showDialogConfirm();
        }
    }
    @Override public void onBackPressed(){
        BackPressResult();
    }
    /**
     * Always returns RESULT_OK, carrying reListAct, whether or not a delivery was confirmed.
     */
    private void BackPressResult() {
        Intent intent = new Intent();
        intent.putExtra("RELISTACT", reListAct);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    private void deleteImgSign() {
    }
}
