/*
 * Wraps a Context to show toasts and dialogs for the screens and to report a control's GPS
 * settings to the server. getLocation caches latitude and longitude in fields that updateCtrlGPS
 * then sends, so callers run getLocation first; updateGPS does the lookup itself after writing
 * CCTRL. Both network calls are fire-and-forget, with LogCallback only logging the HTTP code or
 * the failure.
 */
package com.tordanor.itms.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordanor.itms.Model.ResultStatus;
import com.tordanor.itms.R;
import com.tordanor.itms.database.DBAdapter;
import com.tordanor.itms.restful.ApiClient;
import com.tordanor.itms.restful.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Toasts and dialogs shared by the screens, and the GPS reports of the controls.
 */
public class Utility {

    private Context mContext;
    /**
     * Start at 0.0 like GPSTracker's defaults, so updateCtrlGPS before any getLocation sends
     * 0.0,0.0.
     */
    private String latitude = "0.0", longitude = "0.0";
    private String titlewarnning = "ข้อความแจ้งให้ทราบ";

    public Utility(Context context) {
        mContext = context;
    }

    public void Toast(String msg) {
        android.widget.Toast.makeText(mContext, msg, android.widget.Toast.LENGTH_LONG).show();
    }

    public void showDialogInfo(String msg) {
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setIcon(R.mipmap.warning_ico)
                .setTitle(titlewarnning)
                .setMessage(msg)
                .setPositiveButton("ตกลง", null)
                .create();
        alert.show();

        // The message view is looked up after show(), once the dialog's layout has been installed.
        TextView txtmsg = alert.findViewById(android.R.id.message);
        txtmsg.setTextSize(GlobalVariable.textsizemsg);
    }

    public void showGPSDisabledAlertToUser() {
        // setCancelable(false) leaves the two buttons as the only way out: one opens the system
        // location settings, the other cancels.
        new AlertDialog.Builder(mContext)
                .setMessage("คุณยังไม่ได้เปิด GPS\nคุณต้องการเปิดใช้งานหรือไม่?")
                .setCancelable(false)
                .setTitle("แจ้งเตือน การเปิด GPS")
                .setIcon(R.mipmap.warning_ico)
                .setPositiveButton("ไปที่การตั้งค่า GPS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    public void getLocation() {
        // FindLocation gives the strings 0.0 when no location is known, so that is what later
        // posts send.
        String[] arr = new GPSTracker(mContext).FindLocation();
        latitude = arr[0];
        longitude = arr[1];
    }

    /**
     * Sends the location taken by the last getLocation for one control.
     */
    public void updateCtrlGPS(String ctrlid) {
        // The per-device ANDROID_ID and the signed-in USERID from Prefs, empty when absent, go
        // along with the cached coordinates.
        String deviceid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiClient.updateCrStatus().create(ApiInterface.class)
                .postUpdateCtrlGPS(ctrlid, latitude, longitude, deviceid, Prefs.getString("USERID", ""))
                .enqueue(new LogCallback("updateCtrlGPS"));
    }

    /**
     * Turns GPS reporting of one control on (YESFLAG) or off (NOFLAG): CCTRL.CTRLGPSST is written
     * at once and the server is told with the current location.
     */
    public void updateGPS(String flag, String ctrlid) {
        // The local row is written before the location lookup and the network call, so the flag
        // stays set on the device even when the server call fails.
        new DBAdapter(mContext).execute("UPDATE CCTRL SET " + GlobalVariable.COLUMN_CTRLGPSST + " = ? WHERE "
                + GlobalVariable.COLUMN_CTRLID + " = ?", new Object[]{flag, ctrlid});
        getLocation();
        ApiClient.updateCrStatus().create(ApiInterface.class)
                .postUpdateCtrlGPSstatus(ctrlid, flag, Prefs.getString("USERID", ""), latitude, longitude)
                .enqueue(new LogCallback("updateGPS"));
    }

    /**
     * Shared by both posts; it ignores the ResultStatus list, so only the HTTP code or the failure
     * message reaches the log under the given tag.
     */
    private static class LogCallback implements Callback<List<ResultStatus>> {
        private String tag;

        LogCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(Call<List<ResultStatus>> call, Response<List<ResultStatus>> response) {
            Log.e(tag, "Response Code is : " + response.code());
        }

        @Override
        public void onFailure(Call<List<ResultStatus>> call, Throwable t) {
            Log.e(tag + " onFailure", String.valueOf(t.getMessage()));
        }
    }
}
