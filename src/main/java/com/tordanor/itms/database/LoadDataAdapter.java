/*
 * Binds a list of delivery control records (InvData) to rows. Each row shows the control number
 * with its local invoice count, a selection checkbox, a GPS-sending toggle and a status icon.
 * Tapping a row opens the invoice list, flips the GPS flag through Utility.updateGPS, or moves a
 * control one status forward, from 0 to 4, after a confirm dialog. A status step first posts to
 * the server from a worker thread and waits for its answer; only then does it write the timestamp
 * and current coordinates into the local CCTRL table. Location comes from GPSTracker into shared
 * latitude/longitude fields that getLocation refreshes before each use, and every change ends by
 * asking LoadDataActivity to rebind the list.
 */
package com.tordanor.itms.database;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.itms.InvListActivity;
import com.tordanor.itms.LoadDataActivity;
import com.tordanor.itms.Model.InvData;
import com.tordanor.itms.Model.ResultStatus;
import com.tordanor.itms.R;
import com.tordanor.itms.restful.ApiClient;
import com.tordanor.itms.restful.ApiInterface;
import com.tordanor.itms.util.GPSTracker;
import com.tordanor.itms.util.GlobalVariable;
import com.tordanor.itms.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The context must be a LoadDataActivity, because the click handlers cast mContext to it to call
 * setCheckAll and bindData.
 */
public class LoadDataAdapter extends RecyclerView.Adapter<LoadDataAdapter.ViewHolder> {

    private Utility customToast;
    private Context mContext;
    private ArrayList<InvData> item_list;
    private DBAdapter dbAdapter;
    /**
     * Tag values put on imgonline so its click handler can tell which icon is showing; only start
     * is compared, so any other tag means the next click sends the yes flag.
     */
    private String visible = "visible";
    private String start = "start";
    private String stop = "stop";
    private String crmsg;
    private String confirmaddress = "";
    /**
     * Latest fix written by getLocation, kept as strings; callers treat both "" and "0.0" as a
     * missing coordinate.
     */
    private String latitude, longitude, locationText;
    /**
     * Item count taken once in the constructor; checkedCount scans this many rows and its result
     * is compared with it to decide the check-all state.
     */
    private int datasize;
    private String distCheckinMsg = "คุณไม่สามารถทำการเช็คอินได้\nเนื่องจากคุณอยู่ไกลจากจุดหมายเกินกว่า 100 เมตร";
    private String titlewarnning = "ข้อความแจ้งให้ทราบ";
    private String findlocationmsg = "กรุณากดค้นหาตำแหน่งอีกครั้ง";
    private LocationManager locationManager = null;
    /**
     * Set true only after the start-GPS dialog's confirm path has run, and false when that dialog
     * opens or is cancelled.
     */
    private Boolean isExecute;
    private String deviceid;

    /**
     * Holds the four views of one ctrlno_list_items row, looked up once per inflated view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView ctrlnoTextView;
        public CheckBox chkbox;
        public ImageView imgonline;
        public ImageView imgchkin;

        public ViewHolder(View v) {
            super(v);

            ctrlnoTextView = v.findViewById(R.id.item_list_txtctrlno);
            chkbox = v.findViewById(R.id.item_list_chkboxctrl);
            imgonline = v.findViewById(R.id.item_list_imgonline);
            imgchkin = v.findViewById(R.id.item_list_imgchkin);
        }
    }

    private String mUserid;
    // Provide a suitable constructor (depends on the kind of dataset)
    public LoadDataAdapter(Context context, ArrayList<InvData> myDataset, String userid) {
        // Keeps the caller's list object itself, so selection flags set here are seen by the
        // activity that holds the same list; mUserid is sent with each server status update.
        mContext = context;
        item_list = myDataset;
        this.datasize = myDataset.size();
        this.mUserid = userid;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public LoadDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate (R.layout.ctrlno_list_items, null);
                ViewHolder vh = new ViewHolder(v);
        return vh;


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder ,final int position) {
        // Captured as finals because the click listeners created below read them later, after this
        // bind returns.
        final String crstatus = item_list.get (position).getCrstatus ();
        final String ctrlgpsst = item_list.get (position).getCtrlgpsst ();
        final String thisCtrlid = item_list.get (position).getCtrlid ();

        // These shared fields are reassigned on every bind, so listeners from any row use the
        // instances set by the most recent bind.
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        customToast = new Utility(mContext);
        deviceid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);


        dbAdapter = new DBAdapter (mContext);

        // The LEFT JOIN keeps the control row even when it has no BINV invoices, and COUNT on
        // I.INVID skips the null this produces, so such a control counts 0 rather than 1.
        String sql = "SELECT COUNT(I.INVID) AS COLCOUNT FROM " +
                "CCTRL C LEFT JOIN BINV I ON C.CTRLID = I.CTRLID " +
                "WHERE C.CTRLID = " + thisCtrlid;

        final int countData = dbAdapter.getCountData (sql);


        // The tag carries the row's InvData so the click handler updates the same object the box
        // was bound to.
        holder.chkbox.setChecked (item_list.get (position).isSelected ());
        holder.chkbox.setTag (item_list.get (position));

        // For example, control number CT01 with 3 local invoices shows as "CT01(3)".
        String s = item_list.get (position).getCtrlno ()+ "("+countData+")";
        holder.ctrlnoTextView.setText (s);


        holder.chkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                InvData invData = (InvData) cb.getTag();
                invData.setSelected(cb.isChecked());
                item_list.get(position).setSelected(cb.isChecked());

                // For example, with 5 rows, ticking the fifth makes checkedCount return 5 and
                // turns check-all on; unticking any row drops the count and turns it off.
                if (checkedCount() == datasize) {
                    ((LoadDataActivity) mContext).setCheckAll(true);
                } else {
                    ((LoadDataActivity) mContext).setCheckAll(false);
                }
            }
        });


        holder.ctrlnoTextView.setOnClickListener(new View.OnClickListener () {

            @Override
            public void onClick(View v) {

                String ctrlno = item_list.get (position).getCtrlno ();
                String ctrltrn = item_list.get(position).getCtrltran();

                // Opens the invoice list for this control, passing its id, number and tran value
                // as extras.
                Intent intent = new Intent (mContext, InvListActivity.class);
                intent.putExtra ("CTRLID", thisCtrlid);
                intent.putExtra ("CTRLNO", ctrlno);
                intent.putExtra("CTRLTRAN", ctrltrn);
                mContext.startActivity (intent);
            }
        });

        // Rows whose invuload flag equals the yes flag are greyed out with the visibility icon on
        // both images, and this branch attaches no icon click handlers.
        if (item_list.get (position).getInvuload ().trim ().equals (GlobalVariable.YESFLAG)) {

            holder.ctrlnoTextView.setTextColor (Color.parseColor ("#757575"));

            holder.imgonline.setImageResource (R.mipmap.visibility_ico);
            holder.imgonline.setTag (visible);

            holder.imgchkin.setImageResource (R.mipmap.visibility_ico);

        } else {

            // A yes flag in ctrlgpsst means sending is on, shown as the start icon with the start
            // tag.
            if (ctrlgpsst.equals (GlobalVariable.YESFLAG)) {
                holder.imgonline.setImageResource (R.mipmap.start_ico);
                holder.imgonline.setTag (start);

            } else {
                holder.imgonline.setImageResource (R.mipmap.stop_ico);
                holder.imgonline.setTag (stop);

            }



            // The status icon uses the same image as the confirm dialog opened for that status: 0
            // check-in, 1 standby, 2 loaded, 3 leaving; any other value, such as 4, shows the
            // visibility icon.
            if (crstatus.trim ().equals ("0")) {
                holder.imgchkin.setImageResource (R.mipmap.chkin_ico);
            } else if (crstatus.trim ().equals ("1")) {
                holder.imgchkin.setImageResource (R.mipmap.crstandby_ico);
            } else if (crstatus.trim ().equals ("2")) {
                holder.imgchkin.setImageResource (R.mipmap.crload_ico);
            } else if (crstatus.trim ().equals ("3")) {
                holder.imgchkin.setImageResource (R.mipmap.crgoout_ico);
            } else {
                holder.imgchkin.setImageResource (R.mipmap.visibility_ico);
            }

            holder.imgonline.setOnClickListener (new View.OnClickListener () {

                @Override
                public void onClick(View v) {

                    // Toggling needs the GPS provider enabled, otherwise Utility shows its
                    // GPS-disabled alert. A start tag sends the no flag and any other tag sends
                    // the yes flag; check-all is then cleared and the activity rebinds so the icon
                    // follows the new ctrlgpsst.
                    if (locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)) {
                        if (holder.imgonline.getTag ().toString ().equals (start)) {
                            customToast.updateGPS (GlobalVariable.NOFLAG, String.valueOf (thisCtrlid));
                        } else {
                            customToast.updateGPS (GlobalVariable.YESFLAG, String.valueOf (thisCtrlid));
                        }
                        ((LoadDataActivity) mContext).setCheckAll (false);
                        ((LoadDataActivity) mContext).bindData ();
                    } else {
                        customToast.showGPSDisabledAlertToUser ();
                    }
                }
            });

            holder.imgchkin.setOnClickListener (new View.OnClickListener () {

                @Override
                public void onClick(View v) {

                    // The status is read again from the item at click time. Values of 4 or more do
                    // nothing, and Integer.valueOf expects a numeric string here.
                    String currstatus = item_list.get (position).getCrstatus ();

                    if (Integer.valueOf (currstatus) < 4) { //crstatus เป็น 4 หมายถึง เสร็จการจัดสั่ง
                        if (locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)) {

                            //Check Dist between current location and Bu target location
                            if (currstatus.trim ().equals ("0")) {

                                // Only check-in (status 0) has to be within 100 m of the target's
                                // bulat/bulong. When the check fails, latitude tells why: a real
                                // fix means too far, so the distance dialog is shown; an empty or
                                // "0.0" latitude means no fix, so a retry toast is shown instead.
                                if (!checkDistance (item_list.get (position).getBulat (), item_list.get (position).getBulong ())) {
                                    if (!latitude.equals ("") && !latitude.equals ("0.0"))
                                        customToast.showDialogInfo (distCheckinMsg);
                                    else
                                        customToast.Toast ("ไม่พบข้อมูลละติจูด\nกรุณากดใหม่อีกครั้ง");
                                    return;
                                }
                            }

                            //Show Dialog Confirm CheckIn/Status
                            crmsg = "";

                            // crmsg is a field, not a local, because the worker in
                            // showDialogCheckinStatus builds its result toast from it after this
                            // handler returns; the message and icon pair with the row icon for the
                            // same status.
                            int icon = 0;

                            if (currstatus.trim ().equals ("0")) {
                                crmsg = "เช็คอิน";
                                icon = R.mipmap.chkin_ico;
                            } else if (currstatus.trim ().equals ("1")) {
                                crmsg = "พร้อมขึ้นสินค้า";
                                icon = R.mipmap.crstandby_ico;
                            } else if (currstatus.trim ().equals ("2")) {
                                crmsg = "ขึ้นสินค้าเรียบร้อย";
                                icon = R.mipmap.crload_ico;
                            } else if (currstatus.trim ().equals ("3")) {
                                crmsg = "ออกจากคลังสินค้า";
                                icon = R.mipmap.crgoout_ico;
                            }

                            // Passes the current status, not the next one; showDialogCheckinStatus
                            // works out the new status from it.
                            showDialogCheckinStatus ("ยืนยันสถานะ", crmsg
                                    + " ใช่หรือไม่?", String.valueOf (item_list.get (position).getCtrlid ()),
                                    item_list.get (position).getBucode (),
                                    currstatus,
                                    item_list.get (position).getBulat (),
                                    item_list.get (position).getBulong (), icon);

                        } else
                            customToast.showGPSDisabledAlertToUser ();
                    }
                }
            });
        }
    }



    /**
     * Counts the selected items among the first datasize entries of the list.
     */
    private int checkedCount() {
        int checkcount = 0;
        for (int i = 0; i < datasize; i++) {
            if (item_list.get (i).isSelected ()) {
                ++checkcount;
            }
        }
        return checkcount;
    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Uses the live list size, not the datasize captured at construction.
        return item_list.size();
    }

    private void deleteItemFromList(View v, final int position) {
    }


    /**
     * Confirm dialog for one status step. On Yes it takes a fresh fix, checks ctrlid, latitude and
     * longitude, then runs the server call and the local update on a worker thread. Traced:
     * confirming status "1" writes CTRLSDATE2, CTRLSLAT2 and CTRLSLONG2 and sets CRSTATUS to '2'.
     */
    private void showDialogCheckinStatus(String title, String message, final String ctrlid,
                                         final String bucode, final String crstatus,
                                         final String bulat, final String bulong,
                                         final int icon) {
        // The pattern gives year/month/day with 24-hour time, used on the worker thread to stamp
        // the local update.
        final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");

        AlertDialog alertDialog = new AlertDialog.Builder (mContext)
                .setIcon (icon).setTitle (title).setMessage (message).setPositiveButton (GlobalVariable.textYES, new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Refreshes the shared latitude/longitude that both updateCrStatus and the
                        // local UPDATE read.
                        getLocation ();

                        if (ctrlid.equals ("")) {
                            customToast.Toast ("ไม่พบข้อมูลใบคุม กรุณาตรวจสอบ!");
                        } else if (!latitude.equals ("") && !latitude.equals ("0.0")) {
                            if (!longitude.equals ("") && !longitude.equals ("0.0")) {

                                // Created on the main thread inside the click, so runnables posted
                                // from the worker run on the main thread, where toasts and
                                // rebinding belong.
                                final Handler mHandler = new Handler ();

                                new Thread (new Runnable () {
                                    @Override
                                    public void run() {

                                        Calendar calendar = Calendar.getInstance ();
                                        String selectedDateTime = dateTimeFormatter.format (calendar.getTime ());

                                        dbAdapter = new DBAdapter (mContext);
                                        boolean saved = false;
                                        try {
                                            // The local row changes only after updateCrStatus
                                            // reports that the server recorded the status; a
                                            // refusal or a network error leaves CCTRL untouched
                                            // and saved false.
                                            if (updateCrStatus (bucode, ctrlid, crstatus)) {

                                                // Each status fills its own numbered date/lat/long
                                                // set and raises CRSTATUS by one: 0 fills set 1 and
                                                // becomes 1, and so on, until 3 fills set 4 and
                                                // becomes 4, the value the row click no longer acts
                                                // on.
                                                if (crstatus.trim ().equals ("0")) {
                                                    dbAdapter.execute ("UPDATE CCTRL SET "
                                                            + GlobalVariable.COLUMN_CTRLSDATE1 + " = '" + selectedDateTime + "' , "
                                                            + GlobalVariable.COLUMN_CTRLSLAT1 + " = '" + latitude + "', "
                                                            + GlobalVariable.COLUMN_CTRLSLONG1 + "  = '" + longitude + "' , "
                                                            + GlobalVariable.COLUMN_CRSTATUS + " = '1'  WHERE "
                                                            + GlobalVariable.COLUMN_CTRLID + " = " + ctrlid);

                                                } else if (crstatus.trim ().equals ("1")) {
                                                    dbAdapter.execute ("UPDATE CCTRL SET "
                                                            + GlobalVariable.COLUMN_CTRLSDATE2 + " = '" + selectedDateTime + "' , "
                                                            + GlobalVariable.COLUMN_CTRLSLAT2 + " = '" + latitude + "', "
                                                            + GlobalVariable.COLUMN_CTRLSLONG2 + "  = '" + longitude + "' , "
                                                            + GlobalVariable.COLUMN_CRSTATUS + " = '2'  WHERE "
                                                            + GlobalVariable.COLUMN_CTRLID + " = " + ctrlid);
                                                } else if (crstatus.trim ().equals ("2")) {
                                                    dbAdapter.execute ("UPDATE CCTRL SET "
                                                            + GlobalVariable.COLUMN_CTRLSDATE3 + " = '" + selectedDateTime + "' , "
                                                            + GlobalVariable.COLUMN_CTRLSLAT3 + " = '" + latitude + "', "
                                                            + GlobalVariable.COLUMN_CTRLSLONG3 + "  = '" + longitude + "' , "
                                                            + GlobalVariable.COLUMN_CRSTATUS + " = '3'  WHERE "
                                                            + GlobalVariable.COLUMN_CTRLID + " = " + ctrlid);
                                                } else if (crstatus.trim ().equals ("3")) {
                                                    dbAdapter.execute ("UPDATE CCTRL SET "
                                                            + GlobalVariable.COLUMN_CTRLSDATE4 + " = '" + selectedDateTime + "' , "
                                                            + GlobalVariable.COLUMN_CTRLSLAT4 + " = '" + latitude + "', "
                                                            + GlobalVariable.COLUMN_CTRLSLONG4 + "  = '" + longitude + "' , "
                                                            + GlobalVariable.COLUMN_CRSTATUS + " = '4'  WHERE "
                                                            + GlobalVariable.COLUMN_CTRLID + " = " + ctrlid);
                                                }
                                                // saved is set only after the UPDATE returns; an
                                                // exception from the server wait or the local write
                                                // goes to the catch and keeps it false.
                                                saved = true;
                                            }
                                        } catch (Exception exp) {
                                            Log.e ("ConfirmStatus", exp.getMessage ());
                                        }
                                        // Empty on success, otherwise a failure suffix appended to
                                        // the crmsg toast.
                                        final String result = saved ? "" : " ไม่สำเร็จ กรุณาลองใหม่อีกครั้ง";

                                        mHandler.post (new Runnable () {
                                            @Override public void run() {
                                                customToast.Toast ("ยืนยันสถานะ " + crmsg + result);
                                                ((LoadDataActivity) mContext).setCheckAll (false);
                                                ((LoadDataActivity) mContext).bindData ();

                                            }
                                        });
                                    }
                                }).start ();
                            } else {
                                customToast.Toast ("ไม่พบข้อมูลลองจิจูด กรุณาตรวจสอบ!");
                            }
                        } else {
                            customToast.Toast ("ไม่พบข้อมูลละติจูด กรุณาตรวจสอบ!");
                        }
                    }

                }).setNegativeButton (GlobalVariable.textNO, new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create ();

        alertDialog.show ();

        // The message view is looked up after show(), since the dialog builds its content views
        // when shown; its text size then comes from GlobalVariable.textsizemsg.
        TextView textView = alertDialog.findViewById (android.R.id.message);
        textView.setTextSize (GlobalVariable.textsizemsg);
    }


    /**
     * Runs on a worker thread and waits for the server's answer: true only when the server
     * recorded the status (StatusID "1").
     */
    public boolean updateCrStatus(String bucode, String ctrlid, String crstatus) {
        // A one-element array because the anonymous callback can only assign through an
        // effectively final reference; the latch lets the caller wait for whichever callback
        // fires.
        final boolean[] recorded = {false};
        final CountDownLatch answered = new CountDownLatch (1);
        ApiInterface service = ApiClient.uploadStatus ().create (ApiInterface.class);
        // Sends the status being confirmed, not the next one, together with the shared
        // latitude/longitude and the user id.
        Call<List<ResultStatus>> call1 = service.postUpdateCrStatus (ctrlid, bucode, latitude, longitude, crstatus, mUserid);
        call1.enqueue (new Callback<List<ResultStatus>> () {
            @Override
            public void onResponse(Call<List<ResultStatus>> call, Response<List<ResultStatus>> response) {
                if (response.isSuccessful ()) {
                    Log.e ("Successful Upd CRStatus", "Yes");
                    List<ResultStatus> status = response.body ();
                    // For example, a body whose first entry has StatusID "1" gives true; a null or
                    // empty body, another StatusID, or an unsuccessful response gives false.
                    recorded[0] = status != null && status.size () > 0 && "1".equals (status.get (0).getStatusID ());
                }
                // The latch is counted down on every path, including unsuccessful responses, so
                // the await below always ends.
                answered.countDown ();
            }

            @Override
            public void onFailure(Call<List<ResultStatus>> call, Throwable t) {
                Log.e ("onFailure UpdCRStatus", String.valueOf (t.getMessage ()));
                answered.countDown ();
            }
        });

        try {
            // Blocks the calling thread, so this must run off the main thread, because Retrofit on
            // Android delivers enqueue callbacks on the main thread.
            answered.await ();
        } catch (InterruptedException e) {
            // An interrupt reports failure at once, so the caller treats the status as not
            // recorded.
            return false;
        }
        return recorded[0];
    }

    /**
     * Returns true when the target has no coordinates or the current fix is within 100 m; it
     * returns false when the fix is farther away or when any step throws, for example on a
     * non-numeric coordinate.
     */
    private Boolean checkDistance(String bulat, String bulong) {
        //หา Location ปัจจุบัน
        try {

            if (bulat.equals ("") || bulong.equals ("")) return true;

            getLocation ();

            // The cast truncates, so 100.7 m becomes 100 and passes, while 101.2 m becomes 101 and
            // fails.
            int distance = (int) distance (Double.parseDouble (latitude), Double.parseDouble (longitude),
                    Double.parseDouble (bulat), Double.parseDouble (bulong), "K");

            if (distance <= 100) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e ("checkDistance Err", e.getMessage ());
        }

        return false;
    }


    /**
     * Returns the distance in meters between two points using Location.distanceTo, and 0 at once
     * for identical points.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2, String unit) {
        if (lat1 == lat2 && lng1 == lng2) {
            return 0;
        }

        //distance in meters
        Location locationA = new Location ("Start");
        locationA.setLatitude (lat1);
        locationA.setLongitude (lng1);

        Location locationB = new Location ("End");
        locationB.setLatitude (lat2);
        locationB.setLongitude (lng2);
        return locationA.distanceTo (locationB);
    }


    /**
     * Overwrites the shared fields from GPSTracker.FindLocation: index 0 latitude, 1 longitude, 2
     * address, 3 display text. The coordinates pass through setStringIsNull with "0.0" as the
     * fallback, the value callers treat as no fix; dbAdapter must already be set, which
     * onBindViewHolder does.
     */
    private void getLocation() {
        //หา Location ปัจจุบัน
        GPSTracker gps = new GPSTracker (mContext);
        String[] arrstr = gps.FindLocation ();

        latitude = dbAdapter.setStringIsNull (arrstr[0], "0.0"); //latitude
        longitude = dbAdapter.setStringIsNull (arrstr[1], "0.0"); //longitude
        confirmaddress = arrstr[2];
        locationText = arrstr[3];
    }


    ////----- Start GPS
    private void showDialogStartGPS() {
        // Takes a fresh fix first so the location text shown in the dialog is current.
        getLocation ();
        isExecute = false;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Reuses layout_spin; the signature field and reason spinner are hidden below, leaving the
        // message and the refresh button.
        View dialogView = inflater.inflate (R.layout.layout_spin, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder (mContext);
        dialog.setView (dialogView);

        TextView tvmsg = dialogView.findViewById (R.id.txtmsg);
        TextView tvsignname = dialogView.findViewById (R.id.txtcaptconf);

        EditText edtsignname = dialogView.findViewById (R.id.edtsignname);
        Spinner spinreason = dialogView.findViewById (R.id.spinreason);

        tvmsg.setText (locationText);
        tvsignname.setText ("");

        dialog.setIcon (R.mipmap.start_ico);
        dialog.setTitle ("เริ่มส่ง Location");

        edtsignname.setVisibility (View.GONE);
        spinreason.setVisibility (View.GONE);

        // Left empty here; after show the button gets its own View listener, which replaces the
        // dialog's built-in dismiss so that a tap without a fix keeps the dialog open.
        dialog.setPositiveButton ("เริ่มส่ง", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setNegativeButton ("ยกเลิก", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                isExecute = false;
            }
        });

        AlertDialog alertDialog = dialog.create ();
        alertDialog.show ();

        // getButton returns the button only once the dialog has been shown.
        Button butPositive = alertDialog.getButton (AlertDialog.BUTTON_POSITIVE);

        butPositive.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {

                // A "0.0" latitude means the last getLocation found no fix, so the user is asked
                // to search again with the refresh button.
                if (latitude.equals ("0.0")) {
                    customToast.Toast (findlocationmsg);
                } else {

                    getLocation ();
                    final Handler mHandler = new Handler ();
                    // The worker only posts back through the handler, so the rebind, the isExecute
                    // change and the toast all run on the main thread.
                    new Thread (new Runnable () {
                        @Override
                        public void run() {
                            mHandler.post (new Runnable () {
                                @Override
                                public void run() {
                                    ((LoadDataActivity) mContext).setCheckAll(false);
                                    ((LoadDataActivity) mContext).bindData ();
                                    isExecute = true;
                                    customToast.Toast ("เริ่มส่ง Location");
                                }
                            });
                        }
                    }).start ();

                    // Dismissed straight away, before the posted work has run.
                    alertDialog.dismiss ();
                }
            }
        });
        Button btnrefresh = dialogView.findViewById (R.id.btnrefresh);
        btnrefresh.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Refresh closes this dialog; RefreshLocation opens a new one after it has taken a
                // fix.
                alertDialog.dismiss ();
                new RefreshLocation (mContext).execute (new String[]{""});
            }
        });
    }


    /**
     * Takes a fix behind a spinner that cannot be cancelled, then reopens the start-GPS dialog.
     * onPreExecute shows the spinner, doInBackground runs getLocation off the main thread, and
     * onPostExecute dismisses the spinner and calls showDialogStartGPS, which reads the location
     * again before showing.
     */
    public class RefreshLocation extends AsyncTask<String, Void, String> {
        private ProgressDialog mProgressDialog;

        public RefreshLocation(Context context) {
            mProgressDialog = new ProgressDialog (context);
            mProgressDialog.setMessage ("กำลังค้นหาตำแหน่ง กรุณารอซักครู่...");
            mProgressDialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable (false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute ();
            mProgressDialog.show ();
        }

        @Override
        protected String doInBackground(String... params) {
            // Writes the shared location fields from the background thread; onPostExecute then
            // runs on the main thread and reads them.
            getLocation ();
            return "";
        }

        @Override
        protected void onPostExecute(String result1) {
            mProgressDialog.dismiss ();
            showDialogStartGPS ();
        }
    }


}
