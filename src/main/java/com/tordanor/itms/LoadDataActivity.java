/*
 * Shows the control sheets stored on the device for the crew code saved at login, and lets the
 * user load more from the REST service, delete the selected ones, or log out. bindData reads the
 * rows from DBAdapter into arrList, which then drives the list adapter, the selection flags,
 * deletion and the GPS updates. The first bindData call also starts a Timer. Every five minutes
 * the timer pushes GPS for rows flagged YESFLAG, and every thirty minutes it calls getCtrlData,
 * which refreshes each control's GPS flag from the service and rebinds the list. checkStartCgpsst
 * fills allCtrlid, which is the id list that getCtrlData sends.
 */
package com.tordanor.itms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordanor.itms.Model.CtrlData;
import com.tordanor.itms.Model.InvData;
import com.tordanor.itms.Model.Users;
import com.tordanor.itms.database.DBAdapter;
import com.tordanor.itms.database.GridViewAdapter;
import com.tordanor.itms.database.LoadDataAdapter;
import com.tordanor.itms.restful.ApiClient;
import com.tordanor.itms.restful.ApiInterface;
import com.tordanor.itms.util.GlobalVariable;
import com.tordanor.itms.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadDataActivity extends AppCompatActivity {
    /**
     * Static so that the static StopWorker can use it as the WorkManager tag to cancel.
     */
    private static String TAGwork = "itms";
    private ProgressDialog progressDialog;
    private String deviceid;
    private String userid;
    private String emname;
    /**
     * Comma-joined control ids of rows not yet uploaded. It is set only by checkStartCgpsst, stays
     * null until a bind finds a qualifying row, and is posted to the service by getCtrlData.
     */
    private String allCtrlid;

    private DBAdapter dbAdapter;
    private LoadDataAdapter mAdapter;
    private CheckBox checkallctrlno;
    private CheckBox checkshowall;
    private RecyclerView recyclerviewCtrl;
    private TextView txtcrcode;
    private TextView txtemname;
    private String ctrlcrcode;
    /**
     * Non-null while the periodic task is scheduled. bindData checks it so that only one timer is
     * started, and stopTimer sets it back to null.
     */
    private Timer timer;
    private int i;
    /**
     * Rows from the last bindData. Their selected flags drive haschk, deletion and check-all, and
     * their GPS flags drive the timer and UpdateGPS.
     */
    private ArrayList<InvData> arrList = new ArrayList<>();
    /**
     * Body of the most recent LoadData response.
     */
    private List<InvData> mDataList = new ArrayList<>();

    // Grid View
    private GridView gridviewbtnctrl;
    private GridViewAdapter adapterViewAndroid;
    private Users mdlusers;
    private String titlewarnning ="ข้อความแจ้งให้ทราบ";
    private Utility customToast;

    /**
     * Parallel to gridViewImageId, index by index, and the positions match the switch in
     * onItemClick. Any position other than 0 or 1 is handled as delete, so a new button also needs
     * a new case there.
     */
    String[] gridViewString = {
            "ออกจากระบบ",
            "โหลดใบคุม",
            "ลบใบคุม",
    };

    int[] gridViewImageId = {
            R.mipmap.logout_ico,
            R.mipmap.loadctrl_ico,
            R.mipmap.delctrl_ico
    };

    /*interval timer*/
    private Calendar starttime;
    private Calendar endtime;
    /**
     * Written by DateDifference. Each diff value is the whole interval truncated to its unit, not
     * a remainder: 95 minutes gives diffMinutes 95 and diffHours 1.
     */
    private long millis1;
    private long millis2;
    private long diff;
    private long diffSeconds;
    private long diffMinutes;
    private long diffHours;
    private long diffDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaddata);

        Log.e("requestCode Prefs", Prefs.getString("USERID", ""));
        // Session values saved at login. A missing key yields an empty string, so the labels and
        // the query see "" and not null.
        userid = Prefs.getString("USERID","");
        ctrlcrcode = Prefs.getString("CRCODE","");
        emname = Prefs.getString("EMNAME","");
        deviceid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        customToast = new Utility(this);

        // The views must be bound first, because bindData and setWidgetListener both dereference
        // them.
        bindWidgets();
        bindData();
        setWidgetListener();
    }

    /**
     * Changes only the check-all box and leaves the row selection flags as they are, unlike
     * setValueCheckAll.
     */
    public void setCheckAll(boolean setchk) {
        checkallctrlno.setChecked(setchk);
    }

    /**
     * Sets the box and every row's selected flag but does not notify the adapter. Callers either
     * call notifyDataSetChanged or rebuild the list with bindData.
     */
    private void  setValueCheckAll(boolean setchk) {
        try {
            checkallctrlno.setChecked(setchk);
            for (InvData dt : arrList) {
                dt.setSelected(setchk);
            }
        }catch (Exception e){
            Log.e("setchkall", e.getMessage());
        }
    }

    /**
     * Reloads the rows for ctrlcrcode, filtered by the show-all box, into a fresh adapter, then
     * updates the count label. Any exception is only logged, so the screen can be left partly
     * refreshed.
     */
    public void bindData() {
        txtemname.setText(emname);
        txtcrcode.setText(ctrlcrcode);

        try {
            recyclerviewCtrl.setLayoutManager(new LinearLayoutManager(this));
            dbAdapter = new DBAdapter(this);
            dbAdapter.getReasons();         //get list reasons
            // Replaces the list, so earlier selection flags are lost. The callers clear check-all
            // before they call this.
            arrList = dbAdapter.queryCtrlData(ctrlcrcode, checkshowall.isChecked());

            mAdapter = new LoadDataAdapter(this, arrList, userid);
            recyclerviewCtrl.setAdapter(mAdapter);

            checkallctrlno.setText(arrList.size()+" ใบคุม");

            // Called only for its side effect on allCtrlid; the count it returns is not used. With
            // no rows it is skipped, and allCtrlid keeps the value from an earlier bind.
            if (arrList.size()>0){
                checkStartCgpsst();
            }

            // starttime is taken just before scheduling, so the first thirty-minute refresh is
            // measured from when the timer starts. Later binds leave the running timer and
            // starttime alone.
            if (timer == null) {
                starttime = Calendar.getInstance();
                callAsynchronousTask();
            }

        }catch (Exception e){
            Log.e("bindData err", e.getMessage());
        }
    }

    private void bindWidgets() {
        recyclerviewCtrl = findViewById(R.id.recyclerviewCtrl);
        txtcrcode = findViewById(R.id.txtcrcode);
        txtemname = findViewById(R.id.txtemname);
        checkallctrlno = findViewById(R.id.checkallctrlno);
        checkshowall = findViewById(R.id.checkshowallctrlno);
        gridviewbtnctrl = findViewById(R.id.gridview_btnctrl);
    }

    private void setWidgetListener() {
        adapterViewAndroid = new GridViewAdapter(getApplicationContext(), gridViewString, gridViewImageId);
        gridviewbtnctrl.setAdapter(adapterViewAndroid);

        gridviewbtnctrl.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions follow gridViewString: 0 logs out, 1 loads, and everything else
                // deletes.
                switch (position) {
                    case 0:                 // Btn Logout
                        showDialogLogOut();           // before logging out, show notification message
                        break;
                    case 1:                 // Btn Load Ctrl
                        // LoadData only enqueues the request, so the selection is cleared right
                        // away, before the response arrives.
                        LoadData(ctrlcrcode);
                        setValueCheckAll(false);
                        break;
                    default:                // Btn Delete Ctrl
                        // Deletion needs at least one selected row; without one, a toast is shown
                        // instead of the dialog.
                        if (haschk()) {
                            showDelDialogBox();
                        }else {
                            customToast.Toast("กรุณาเลือกใบคุมที่ต้องการลบ");
                        }
                        break;
                }
            }
        });

        checkallctrlno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Copies the box state to every row, then redraws so that the row checkboxes match.
               if (checkallctrlno.isChecked()) {
                   setValueCheckAll(true);
               }else {
                   setValueCheckAll(false);
               }
               mAdapter.notifyDataSetChanged();
            }
        });


        checkshowall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the filter rebuilds the list from the database, so the selection is
                // cleared first.
                setValueCheckAll(false);
                bindData();
            }
        });

        txtcrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the crew code runs the same GPS-status refresh that the timer runs every
                // thirty minutes.
                getCtrlData();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes either every control of the crew code or only the
     * selected rows, and finally reloads the list.
     */
    private void showDelDialogBox() {    //Dialog box
        AlertDialog alert = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.question_ico)
                .setTitle("ยืนยันการลบใบคุม")
                .setMessage("คุณต้องการลบใบคุม ใช่หรือไม่?")
                .setPositiveButton(GlobalVariable.textYES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = new ProgressDialog(LoadDataActivity.this);
                        progressDialog.setMax(100);
                        progressDialog.setMessage("กำลังลบข้อมูลใบคุม....");
                        progressDialog.setTitle("");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                        // Created in the dialog callback on the main thread, so the Runnable
                        // posted to it also runs there, after the deletion block has returned.
                        Handler mHandler = new Handler();
                        // Called from the main thread, runOnUiThread runs this block at once, so
                        // the deletes execute on the main thread while the spinner is showing.
                        LoadDataActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // With check-all set, every control of the crew code is removed,
                                // not only the rows listed. BINV is cleared first because its
                                // subquery reads the CCTRL ids that the second statement deletes.
                                if (checkallctrlno.isChecked()) {
                                    // Turns the GPS flag off for each tracked row before its
                                    // records disappear.
                                    UpdateGPS();
                                    dbAdapter.execute("DELETE FROM BINV WHERE "+GlobalVariable.COLUMN_CTRLID+" IN("+
                                            "SELECT CTRLID FROM CCTRL WHERE "+
                                            GlobalVariable.COLUMN_CTRLCRCODE +" = " +  DatabaseUtils.sqlEscapeString(ctrlcrcode) + ") ");
                                    dbAdapter.execute("DELETE FROM CCTRL WHERE " +
                                            GlobalVariable.COLUMN_CTRLCRCODE + " = " +  DatabaseUtils.sqlEscapeString(ctrlcrcode) + " ");
                                }else {
                                    // Otherwise, each selected row gets its GPS flag set to
                                    // NOFLAG, and then its CCTRL and BINV rows are deleted by
                                    // ctrlid. sqlEscapeString wraps the id in quotes.
                                    Utility utilUpdateGps = new Utility(LoadDataActivity.this);
                                    for (InvData dt : arrList) {
                                        if (dt.isSelected()) {
                                            String del_ctrlid = dt.getCtrlid();
                                            utilUpdateGps.updateGPS(GlobalVariable.NOFLAG,del_ctrlid);
                                            dbAdapter.execute("DELETE FROM CCTRL WHERE " +
                                                    GlobalVariable.COLUMN_CTRLID + " = " + DatabaseUtils.sqlEscapeString(del_ctrlid));
                                            dbAdapter.execute("DELETE FROM BINV WHERE "+GlobalVariable.COLUMN_CTRLID+" = "+DatabaseUtils.sqlEscapeString(del_ctrlid));
                                        }
                                    }
                                }

                                // The reload and the spinner dismissal are queued until after the
                                // delete loop has finished.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            checkallctrlno.setChecked(false);
                                            setValueCheckAll(false);
                                            bindData();
                                            progressDialog.dismiss();
                                            customToast.Toast("ลบข้อมูลเรียบร้อยแล้ว");
                                        }catch (Exception e){
                                            progressDialog.dismiss();
                                            Log.e("del_err", e.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton(GlobalVariable.textNO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alert.show();

        // The message view exists only once show() has built the dialog, so the text size is set
        // after that.
        TextView msg = alert.findViewById(android.R.id.message);
        msg.setTextSize(GlobalVariable.textsizemsg);
    }

    /**
     * Stops at the first selected row. An empty list gives false.
     */
    public boolean haschk() {
        boolean hashchk = false;
        try {
            for (InvData dt : arrList) {
                if (dt.isSelected()) {
                    hashchk = true;
                    break;
                }
            }
        }catch (Exception e){
            Log.e("error ", e.getMessage());
        }
        return hashchk;
    }

    @Override
    public void onBackPressed() {
        // With no crew code stored the activity closes; otherwise the task is moved to the
        // background, and the activity and its timer stay alive.
        String strcrcode = Prefs.getString("CRCODE", "");

        if (strcrcode.equals("")) {
            finish(); // finish activity
        } else{
            moveTaskToBack(true);   //เปลี่ยนเป็น app run in background   (แสดงหน้าจอค้างเอาไว้เหมือน pri taks)
        }
    }

    /**
     * Confirms logout, then turns off GPS for tracked rows, clears the session keys, stops the
     * timer and returns to MainActivity.
     */
    private void showDialogLogOut() {
        String setMessage = "คุณต้องการออกจากระบบ \n(" +
                getResources().getString(R.string.layout_main_version) +
                ") ใช่หรือไม่?";
        AlertDialog alert = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.question_ico)
                .setTitle(titlewarnning)
                .setMessage(setMessage)
                .setPositiveButton(GlobalVariable.textYES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs while arrList and the session are still intact, because UpdateGPS
                        // needs the control ids.
                        UpdateGPS();
                        getSharedPreferences(
                                getPackageName(),
                                MODE_PRIVATE
                        );

                        // Each key is removed and committed separately. Once they are gone,
                        // onBackPressed sees an empty CRCODE.
                        Prefs.edit().remove("USERID").commit();
                        Prefs.edit().remove("EMNAME").commit();
                        Prefs.edit().remove("CRCODE").commit();
                        Prefs.edit().remove("reasons").commit();

                        // Stops further GPS pushes right away instead of waiting for onDestroy.
                        stopTimer();

                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivityForResult(i, 1);
                        finish();
                    }
                })
                .setNegativeButton(GlobalVariable.textNO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alert.show();

        TextView msg = alert.findViewById(android.R.id.message);
        msg.setTextSize(GlobalVariable.textsizemsg);
    }

    /**
     * Fetches the crew's invoice rows, derives crstatus for each one, inserts them locally and
     * rebinds when every insert succeeds.
     */
    private void LoadData(final String crcode) {
        Call<List<InvData>> call = ApiClient.getInvData()
                .create(ApiInterface.class)
                .postInvData(crcode);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage("กำลังโหลดข้อมูลใบคุม....");
        progressDialog.setTitle("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        call.enqueue(new Callback<List<InvData>>() {
            @Override
            public void onResponse(Call<List<InvData>> call, Response<List<InvData>> response) {
                boolean onSaveSt = true;
                try {
                    mDataList = response.body();
                    // A response without a body makes size() throw, and the catch below dismisses
                    // the spinner.
                    if (mDataList.size() > 0) {
                        for (int i =0; i < mDataList.size(); i++) {
                            DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
                            // crstatus counts the leading filled stop dates: a date counts when
                            // isEmptyString rejects it and it is not blank after trim. With dates
                            // 1 and 2 filled and date 3 blank, the result is "2". A blank date 1
                            // gives "0" even if later dates are filled.
                            mDataList.get(i).setCrstatus("");

                            if (!DBAdapter.isEmptyString(mDataList.get(i).getCtrlsdate1())
                                    && !mDataList.get(i).getCtrlsdate1().trim().equals("")) {
                                if (!DBAdapter.isEmptyString(mDataList.get(i).getCtrlsdate2())
                                        && !mDataList.get(i).getCtrlsdate2().trim().equals("")) {
                                    if (!DBAdapter.isEmptyString(mDataList.get(i).getCtrlsdate3())
                                            && !mDataList.get(i).getCtrlsdate3().trim().equals("")) {
                                        if (!DBAdapter.isEmptyString(mDataList.get(i).getCtrlsdate4())
                                                && !mDataList.get(i).getCtrlsdate4().trim().equals("")) {
                                            if (!DBAdapter.isEmptyString(mDataList.get(i).getCtrlsdate5())
                                                    && !mDataList.get(i).getCtrlsdate5().trim().equals("")) {
                                                mDataList.get(i).setCrstatus("5");
                                            } else {
                                                mDataList.get(i).setCrstatus("4");
                                            }
                                        } else {
                                            mDataList.get(i).setCrstatus("3");
                                        }
                                    } else {
                                        mDataList.get(i).setCrstatus("2");
                                    }
                                } else {
                                    mDataList.get(i).setCrstatus("1");
                                }
                            } else {
                                mDataList.get(i).setCrstatus("0");
                            }

                            // Empty status fields are stored as NOFLAG.
                            if (mDataList.get(i).getCustatus().equals("")) {
                                mDataList.get(i).setCustatus(GlobalVariable.NOFLAG);
                            }
                            if (mDataList.get(i).getCustatusqr().equals("")) {
                                mDataList.get(i).setCustatusqr(GlobalVariable.NOFLAG);
                            }

                            boolean createSuccessful = dbAdapter.insertData(
                                    new InvData(mDataList.get(i).getInvid(),
                                            mDataList.get(i).getInvno(),
                                            mDataList.get(i).getDtcode(),
                                            mDataList.get(i).getInvq10(),
                                            mDataList.get(i).getCtrlid(),
                                            mDataList.get(i).getCtrlno(),
                                            mDataList.get(i).getCucode(),
                                            mDataList.get(i).getCudesc(),
                                            mDataList.get(i).getArdesc(),
                                            mDataList.get(i).getInvdate(),
                                            mDataList.get(i).getInvdue(),
                                            mDataList.get(i).getShdesc(),
                                            mDataList.get(i).getShlat(),
                                            mDataList.get(i).getShlong(),
                                            mDataList.get(i).getInvtran(),
                                            mDataList.get(i).getRecnote(),
                                            mDataList.get(i).getCtrlemcode(),
                                            mDataList.get(i).getCtrlemname(),
                                            mDataList.get(i).getCtrlemsur(),
                                            mDataList.get(i).getCtrlcrcode(),
                                            mDataList.get(i).getCtrlno(),
                                            mDataList.get(i).getCtrlgpsst(),
                                            mDataList.get(i).getBucode(),
                                            mDataList.get(i).getCtrlsdate1(),
                                            mDataList.get(i).getCtrlslat1(),
                                            mDataList.get(i).getCtrlslong1(),
                                            mDataList.get(i).getCtrlsdate2(),
                                            mDataList.get(i).getCtrlslat2(),
                                            mDataList.get(i).getCtrlslong2(),
                                            mDataList.get(i).getCtrlsdate3(),
                                            mDataList.get(i).getCtrlslat3(),
                                            mDataList.get(i).getCtrlslong3(),
                                            mDataList.get(i).getCtrlsdate4(),
                                            mDataList.get(i).getCtrlslat4(),
                                            mDataList.get(i).getCtrlslong4(),
                                            mDataList.get(i).getCtrlsdate5(),
                                            mDataList.get(i).getCtrlslat5(),
                                            mDataList.get(i).getCtrlslong5(),
                                            mDataList.get(i).getCustatus(),
                                            mDataList.get(i).getCustatusqr(),
                                            mDataList.get(i).getCrstatus(),
                                            mDataList.get(i).getInvckstatus(),
                                            mDataList.get(i).getInvuload(),
                                            mDataList.get(i).getBulat(),
                                            mDataList.get(i).getBulong(),
                                            mDataList.get(i).getCtrltran(),
                                            mDataList.get(i).getInvcklat(),
                                            mDataList.get(i).getInvcklong(),
                                            mDataList.get(i).getInvckdesc(),
                                            mDataList.get(i).getInvckdate(),
                                            mDataList.get(i).getInvcknote()));

                            // One failed insert marks the whole load as failed, but the remaining
                            // rows are still inserted. The list is rebound only when every insert
                            // succeeded.
                            if (!createSuccessful) {
                                onSaveSt = false;
                            }
                        }
                        if (onSaveSt) {
                            bindData();
                            progressDialog.dismiss();
                            customToast.Toast("โหลดใบคุมเรียบร้อยแล้ว");
                        }else{
                            progressDialog.dismiss();
                            customToast.Toast("มีบางรายการ เกิดข้อผิดพลาด");
                        }
                    } else {
                        progressDialog.dismiss();
                        // Nothing was loaded, so only the label is refreshed from the rows already
                        // shown.
                        checkallctrlno.setText(arrList.size() + " ใบคุม");
                        customToast.Toast("ไม่พบข้อมูลใบคุม");
                    }
                }catch (Exception e){
                    progressDialog.dismiss();
                    Log.e("LoadData err", e.getMessage());
                }
            }
            @Override
            public void onFailure(Call<List<InvData>> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("getData onFailure", String.valueOf(t.getMessage()));
            }
        });
    }

    public static void StartWorker() {
        Log.d("mwm", "MainActivity::StartWorker()");
    }

    /**
     * Cancels every WorkManager job tagged TAGwork.
     */
    public static void StopWorker() {
        Log.d("mwm", "MainActivity::StopWorker()");
        WorkManager.getInstance().cancelAllWorkByTag(TAGwork);
    }

    /**
     * Collects the ids of rows whose invuload is NOFLAG and counts those whose GPS flag is
     * YESFLAG. For rows A (not uploaded, GPS YES), B (not uploaded, GPS NO) and C (uploaded),
     * allCtrlid becomes "A,B" and the result is 1. Ids are appended once per row, so repeats are
     * kept.
     */
    private int checkStartCgpsst(){
        int startctrl = 0;
        String ctrlid = "";
        for (InvData st : arrList){
            if (st.getInvuload().equals(GlobalVariable.NOFLAG)) {
                ctrlid = ctrlid + st.getCtrlid()+",";
                if (st.getCtrlgpsst().equals(GlobalVariable.YESFLAG)){
                    startctrl++;
                }
            }
        }
        // drop the trailing comma
        if (ctrlid.length() > 0) {
            // When no row qualifies, allCtrlid is left unchanged.
            allCtrlid = ctrlid.substring(0,ctrlid.length()-1);
        }
        return startctrl;
    }

    public void callAsynchronousTask() {
        // Created on the calling thread, the main thread from bindData, so the posted work touches
        // views and arrList there while the Timer thread only schedules.
        final Handler handler = new Handler();
        timer = new Timer();
        final Utility util = new Utility(LoadDataActivity.this);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (arrList.size() > 0) {
                                // Refreshes the location once before the per-control updates.
                                util.getLocation();
                                for (InvData dt : arrList) {
                                    if (dt.getCtrlgpsst().equals(GlobalVariable.YESFLAG)) {
                                        util.updateCtrlGPS(dt.getCtrlid());   //อัพเดท ctrlgps //update ctrlgps
                                    }
                                }

                                //ทำงานทุกๆ 30 นาที
                                //Work every 30 minutes
                                endtime = Calendar.getInstance();
                                // With five-minute ticks, diffMinutes first reaches 30 on the
                                // sixth tick after starttime. A tick at 29 minutes 59 seconds
                                // still truncates to 29.
                                DateDifference();       //วัดระยะเวลา
                                // The first tick at or after 30 minutes from starttime
                                // refreshes, also when a tick came late. Resetting starttime
                                // then begins the next 30-minute count.
                                if (diffMinutes >= 30) {
                                    starttime = Calendar.getInstance();
                                    getCtrlData();
                                }
                            }
                        }catch (Exception e){
                            Log.e("Runnable err", e.getMessage());
                        }
                    }
                });
            }
        };
        // A delay of 0 runs the first tick immediately; the ticks then repeat every 300000 ms.
        timer.schedule(doAsynchronousTask, 0,300000);      // 5 minute  //60000*5 is 5 min. = 300,000 msec.
    }

    /**
     * Safe to call repeatedly. cancel() stops future ticks, but a Runnable that was already posted
     * still runs.
     */
    public void stopTimer(){
        if(timer != null){
            Log.e("Timer ", "stopTimer");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends NOFLAG for each row whose GPS flag is YESFLAG. An exception stops the loop and leaves
     * the remaining rows unsent.
     */
    private void UpdateGPS(){
        try{
            Utility utilGps = new Utility(LoadDataActivity.this);
            for(InvData dt : arrList){
                if (dt.getCtrlgpsst().equals(GlobalVariable.YESFLAG)){
                    utilGps.updateGPS(GlobalVariable.NOFLAG, dt.getCtrlid());
                }
            }
        }catch (Exception e){
            Log.e("LoadData Act. UpdateGPS", e.getMessage());
        }
    }

    // Find the difference Date Start-End
    private void DateDifference(){
        // Integer division truncates each unit; for example, 1800000 ms gives diffMinutes 30.
        millis1 = starttime.getTimeInMillis();
        millis2 = endtime.getTimeInMillis();
        diff = millis2 - millis1;
        diffSeconds = diff / 1000;
        diffMinutes = diff / (60 * 1000);
        diffHours = diff / (60 * 60 * 1000);
        diffDays = diff / (24 * 60 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so the task stops posting to this activity after it is destroyed.
        stopTimer();
    }

    /**
     * Posts allCtrlid, which can be null before any qualifying bind. Each returned control's GPS
     * flag is written into CCTRL by id, then the list is rebound, which also recomputes allCtrlid.
     */
    private void getCtrlData() {
        Call<List<CtrlData>> call = ApiClient.getCtrldata()
                .create(ApiInterface.class)
                .postGetCtrldata(allCtrlid);

        call.enqueue(new Callback<List<CtrlData>>() {
            @Override
            public void onResponse(Call<List<CtrlData>> call, Response<List<CtrlData>> response) {
                List<CtrlData> mCtrlList = new ArrayList<>();
                dbAdapter = new DBAdapter(LoadDataActivity.this);
                try {
                    mCtrlList = response.body();            //service return
                    // An empty reply changes nothing and skips the rebind.
                    if (mCtrlList.size() > 0) {
                        for (int i = 0; i < mCtrlList.size(); i++){
                            // String.valueOf turns each getter result into text before
                            // sqlEscapeString quotes it for the SQL.
                            dbAdapter.execute("UPDATE CCTRL SET " +
                                    GlobalVariable.COLUMN_CTRLGPSST+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(mCtrlList.get(i).getCTRLGPSST()))+"  WHERE "
                                    +GlobalVariable.COLUMN_CTRLID+" ="+DatabaseUtils.sqlEscapeString(String.valueOf(mCtrlList.get(i).getCTRLID())));
                        }
                        bindData();
                    }
                }catch (Exception e){
                    Log.e("err",e.getMessage());}
            }
            @Override
            public void onFailure(Call<List<CtrlData>> call, Throwable t) {
                // This request shows no spinner of its own, so the null check covers the case
                // where none was ever created.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("getData onFailure",String.valueOf(t.getMessage()));
            }
        });
    }
}
