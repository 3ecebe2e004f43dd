/*
 * Shows the bills of one control record whose id, number and transport type arrive as intent
 * extras, and records a delivery outcome for each. The user can search, filter and select bills.
 * onCreate reads the extras and preferences, then calls bindWidgets, bindData and
 * setWidgetListener in that order, because bindData and the listeners use the views and ctrltran.
 * The action grid leads to three paths: a QR scan handled in onActivityResult and showDialogScan,
 * the sent, transfer and reject dialogs in showDialogConfirm, and an upload in RetrofitAsyncTask.
 * Each dialog writes through DBAdapter off the UI thread and then reloads the list. The paths
 * share arrInvList, the location fields filled by getLocation, the chosen reason and the counters.
 */
package com.tordanor.itms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.pixplicity.easyprefs.library.Prefs;
import com.tordanor.itms.Model.InvData;
import com.tordanor.itms.Model.ResultStatus;
import com.tordanor.itms.database.DBAdapter;
import com.tordanor.itms.database.GridViewAdapter;
import com.tordanor.itms.database.InvListAdapter;
import com.tordanor.itms.restful.ApiClient;
import com.tordanor.itms.restful.ApiInterface;
import com.tordanor.itms.util.BarcodeCaptureActivity;
import com.tordanor.itms.util.GPSTracker;
import com.tordanor.itms.util.GlobalVariable;
import com.tordanor.itms.util.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

public class InvListActivity extends AppCompatActivity {

    private ImageView btnback,imgsearch;
    private CheckBox chkallinv;
    private EditText edtsearch;
    private TextView txtctrlno;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerviewinv;
    private ArrayList<InvData> arrInvList;
    private InvListAdapter mAdapter;
    private DBAdapter dbAdapter;
    /**
     * invtran holds the spinner filter: "" for all bills, DIRECTFLAG or TRANSFERFLAG. It drives
     * both the query in bindData and the button set in setGridViewButton. latitude, longitude,
     * confirmaddress and locationText are filled only by getLocation. selreasons holds the raw
     * reason row picked in the reject dialog.
     */
    private String userid,ctrlid,ctrlno,invtran="",locationText,ctrltran,invsearch,latitude,longitude,ScanQRmsg,selreasons;
    private String confirmaddress,appversion,strReasons;
    private String titleconfirm ="ยืนยันตำแหน่ง",titlerejectmsg ="ยืนยันตำแหน่ง ส่งไม่ได้";
    private String titleconfirmmsg ="ยืนยันตำแหน่ง ส่งเสร็จ",titletransfermsg ="ยืนยันตำแหน่ง ขนย้าย",
      gpswarnningmsg ="คุณยังไม่ได้เปิด GPS\nคุณต้องการเปิดใช้งานหรือไม่?",setgpsmsg ="ไปที่การตั้งค่า GPS",
      btnconfirmmsg="ยืนยัน",btncancelmsg="ยกเลิก",titlegpsmsg ="แจ้งเตือน การเปิด GPS",titlewarnning="ข้อความแจ้งให้ทราบ",
      qrscanmsg ="กรุณาสแกน QR Code บิล \n",selreasonsmsg ="กรุณาเลือกเหตุผลที่ส่งไม่ได้",findlocationmsg ="กรุณากดค้นหาตำแหน่งอีกครั้ง",
      selbillmsg ="กรุณาเลือกบิล",senddatamsg ="ส่งข้อมูลเรียบร้อยแล้ว",notsendmsg ="ไม่มีข้อมูลบิลที่ต้องการส่ง",
      sendfailmsg ="ไม่สามารถส่งข้อมูลบางบิลได้ กรุณาตรวจสอบหรือส่งข้อมูลอีกครั้ง",
      captselreasons ="เลือกเหตุผลที่ส่งไม่ได้ ",receiverwarnningmsg ="กรุณาใส่ชื่อผู้รับ",reasonsnotfoundmsg ="ไม่พบข้อมูลเหตุผลที่ส่งไม่ได้\nกรุณาติดต่อผู้ดูแลระบบ",
      titlesenddatamsg ="ยืนยันการส่งข้อมูล",scanmsg ="ไม่พบข้อมูลบิลที่สแกน";
    /**
     * The chosen reason row split on commas, passed whole to updateRejectStatus. It is set only by
     * the reason spinner's listener in setSpinner.
     */
    private String[] reasons;
    /**
     * invtranmsg is set by the confirm worker thread when a bill's transport type doesn't fit the
     * chosen action, and is read in the posted UI callback. requirescan is recomputed by each
     * checkSelectInv call.
     */
    private Boolean invtranmsg,requirescan;
    private GridViewAdapter adapterViewAndroid;
    private GridView gridviewimgtext;
    String[] gridViewString = {"สแกน", "ส่งเสร็จ", "ขนย้าย", "ส่งไม่ได้", "ส่งข้อมูล"};
    int[] gridViewImageId = {R.mipmap.qrcode, R.mipmap.sent_ico, R.mipmap.transfer_ico, R.mipmap.reject_ico,
            R.mipmap.senddata_ico};
    /**
     * clickcount counts location refreshes since the last grid tap. Once it is above zero, a
     * latitude of "0.0" no longer blocks confirming. countsenddata and countfail are zeroed before
     * each upload and only incremented by RetrofitAsyncTask.
     */
    private int clickcount,countsenddata,countfail;
    private Spinner spinInvtran;

    private Utility customToast;

    private static final String TAG = "QRcodeMain";
    /**
     * Request code for the scanner launch, matched in onActivityResult to tell a scan result apart
     * from request code 1.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Only changes the checkbox; the selected flag of each bill is left as it is, unlike
     * setValueCheckAll.
     */
    public void setCheckAllinv(boolean chkall){
        chkallinv.setChecked(chkall);
    }

    /**
     * Ticks or clears the checkbox and sets the selected flag on every loaded bill. Every caller
     * in this class then calls bindData, which replaces arrInvList with a fresh query result.
     */
    private void setValueCheckAll(boolean chkall){
        try{
            chkallinv.setChecked(chkall);
            for (InvData inv : arrInvList) {
                inv.setSelected(chkall);
            }
        }catch (Exception e){
            Log.e("setValueCheckAll",e.getMessage());
        }
    }

    /**
     * Reloads arrInvList from the database for this control id, using the search box text and the
     * invtran filter, then attaches a new adapter and shows the row count on the check-all box.
     */
    public void bindData() {
        invsearch = "";
        if (edtsearch.length() > 0) {
            invsearch = edtsearch.getText().toString();
        }

        txtctrlno.setText(ctrlno);

        try {
            recyclerviewinv.setLayoutManager(new LinearLayoutManager(this));
            dbAdapter = new DBAdapter(this);
            // With no search text and no filter, the unfiltered query runs with flag false.
            // Otherwise the search text and filter go in with flag true. For example, search
            // "INV1" with invtran "" calls queryInvData(ctrlid, "INV1", "", true).
            if (invsearch.length() == 0 && invtran.equals("")) {
                arrInvList = dbAdapter.queryInvData(ctrlid, "", "",false);
            } else {
                // The old list object is emptied before the field is pointed at the new query
                // result.
                arrInvList.clear();
                arrInvList = dbAdapter.queryInvData(ctrlid, invsearch, invtran,true);
            }
            // A new adapter is built on each call rather than notifying the old one, since
            // arrInvList is now a different list object. The label shows the count; for example,
            // 12 rows give "  12" followed by the unit text.
            mAdapter = new InvListAdapter(InvListActivity.this, arrInvList);
            recyclerviewinv.setAdapter(mAdapter);
            chkallinv.setText("  " + arrInvList.size() + " บิล");
        }catch (Exception ex) {
            // Failures are only logged, so the list and adapter keep whatever they held before.
            Log.e("err",ex.getMessage());
        }

    }


    /**
     * Wires every control on the screen. It must run after bindWidgets and onCreate's extras,
     * because it reads ctrltran and uses the found views.
     */
    private void setWidgetListener(){
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        try {

                // The grid items are built before the click listener is attached. The items depend
                // on ctrltran and the current invtran.
                setGridViewButton();

                gridviewimgtext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,  int position, long id) {
                        LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                        // A fresh grid tap clears any reason and refresh count left over from an
                        // earlier dialog, so each confirmation starts unvalidated.
                        selreasons = "";
                        clickcount = 0;

                        final ImageView imageView = view.findViewById(R.id.gridview_image);
                        // The image tag is read as the item's icon resource id. One switch
                        // therefore serves every button layout setGridViewButton builds, whatever
                        // position the button holds.
                        switch((int)imageView.getTag())
                        {
                            case R.mipmap.qrcode:
                                // QRcode
                                try {
                                    Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
                                    intent.putExtra("AutoFocus", true);
                                    intent.putExtra("UseFlash", false);
                                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                                } catch (Exception e) {
                                    Log.e("setWidget default",e.getMessage());
                                }
                                break;
                            // Marking bills sent needs GPS on and at least one selected bill. If
                            // any selected bill still needs a QR scan, the dialog lists those bill
                            // numbers instead of opening the confirm dialog.
                            case R.mipmap.sent_ico:
                                // Confirm inv
                                if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                                    // checkSelectInv also recomputes requirescan and ScanQRmsg, so
                                    // it must run before they are read on the next line.
                                    if (checkSelectInv()) {
                                        if (requirescan) {
                                            customToast.showDialogInfo( qrscanmsg + ScanQRmsg);
                                        }else {
                                            showDialogConfirm(GlobalVariable.SENDFLAG);
                                        }

                                    } else {
                                        customToast.Toast(selbillmsg);
                                    }

                                } else {
                                    customToast.showGPSDisabledAlertToUser();
                                }
                                break;

                            // Transfer and reject use the same GPS and selection checks as sent,
                            // but skip the scan requirement.
                            case R.mipmap.transfer_ico:
                                //Transfer inv
                                if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                                    if (checkSelectInv()) {
                                        showDialogConfirm(GlobalVariable.TRANSFERFLAG);
                                    } else {
                                        customToast.Toast(selbillmsg);
                                    }

                                } else {
                                    customToast.showGPSDisabledAlertToUser();
                                }
                                break;
                            case R.mipmap.reject_ico:
                                //Reject inv
                                if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                                    if (checkSelectInv()) {
                                        showDialogConfirm(GlobalVariable.REJECTFLAG);
                                    } else {
                                        customToast.Toast(selbillmsg);
                                    }

                                } else {
                                    customToast.showGPSDisabledAlertToUser();
                                }
                                break;
                            // Sending data needs neither GPS nor a selection; the upload task
                            // picks its rows from the whole list.
                            case R.mipmap.senddata_ico:
                                //Senddata inv
                                showDlgSendData();
                                break;
                            default:customToast.Toast("Case Not Found");
                        }

                    }
                });


        }catch (Exception e){
            Log.e("gridview onitemclick",e.getMessage());
        }

        // The checkbox sets every row's flag in place and redraws the same list, without querying
        // the database again.
        chkallinv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chkallinv.isChecked()) {
                    SetChkAll(true);
                } else {
                    SetChkAll(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // The filter spinner is offered only for MIXFLAG or "S" control records. Otherwise it is
        // hidden and invtran stays "", so the list always shows every bill.
        if (ctrltran.equals(GlobalVariable.MIXFLAG) || ctrltran.equals("S")) {
            String[] items = {"ทั้งหมด", "ส่งตรง", "ขนย้าย"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, items);
            spinInvtran.setAdapter(adapter);

            spinInvtran.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Maps the spinner position to the filter: 0 gives "", 1 gives DIRECTFLAG and
                    // 2 gives TRANSFERFLAG. The grid is then rebuilt to fit, the selection cleared
                    // and the list reloaded.
                    switch (position) {
                        case 1:
                            invtran = GlobalVariable.DIRECTFLAG;
                            break;
                        case 2:
                            invtran = GlobalVariable.TRANSFERFLAG;
                            break;
                        default:
                            invtran = "";
                            break;
                    }
                        setGridViewButton();
                    setValueCheckAll(false);
                    bindData();
                    hideSoftKeyboard();

                }catch (Exception ex) {
                    Log.e("err",ex.getMessage());
                }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }else {
            spinInvtran.setVisibility(View.GONE);
        }



        // Searching clears the selection before reloading, so no hidden rows stay selected under
        // the new filter.
        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtsearch.requestFocus();
                setValueCheckAll(false);
                bindData();
                hideSoftKeyboard();

            }
        });

        // The list reloads on every keystroke. The AllCaps filter set in bindWidgets means the
        // query always receives upper-case text.
        edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setValueCheckAll(false);
                bindData();
                // The keyboard is hidden only once the box is emptied, so it stays open while
                // typing.
                if (s.length() == 0) {
                    hideSoftKeyboard();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hides the keyboard using the window token of the view that currently has focus.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sets each bill's selected flag without touching the checkbox. The click listener uses it
     * because the checkbox already shows the new state.
     */
    private void SetChkAll(boolean setselect) {

        try{
            for (InvData ci : arrInvList) {
                ci.setSelected(setselect);
            }
        }catch (Exception e){
            Log.i("setchkall",e.getMessage());
        }

    }

    /**
     * Finds the views; it must run before bindData and setWidgetListener, which use them. The
     * AllCaps filter upper-cases every typed search character.
     */
    private void bindWidgets(){
        btnback = findViewById(R.id.btnback);
        chkallinv = findViewById(R.id.checkallinv);
        txtctrlno = findViewById(R.id.txtctrlno);
        edtsearch = findViewById(R.id.edtsearch);
        imgsearch = findViewById(R.id.imgsearch);
        gridviewimgtext = findViewById(R.id.gvinv_image_text);
        recyclerviewinv = findViewById(R.id.recyclerviewInv);
        edtsearch.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        spinInvtran = findViewById(R.id.spininvtran);

    }

    /**
     * Chooses the buttons by ctrltran first and then by invtran. DIRECTFLAG gives scan, sent,
     * reject and send. TRANSFERFLAG gives transfer and send. Any other type gives all five for
     * filter "", the four direct buttons for DIRECTFLAG, and transfer plus send otherwise. The
     * column count always equals the item count, so the buttons sit in a single row.
     */
    private void setGridViewButton(){

        if (ctrltran.trim().equals(GlobalVariable.DIRECTFLAG))  {
            String[] gridViewStringdirect = {
                    "สแกน",
                    "ส่งเสร็จ",
                    "ส่งไม่ได้",
                    "ส่งข้อมูล"
            };

            int[] gridViewImageIddirect = {
                    R.mipmap.qrcode,
                    R.mipmap.sent_ico,
                    R.mipmap.reject_ico,
                    R.mipmap.senddata_ico,
            };
            gridviewimgtext.setNumColumns(4);
            adapterViewAndroid = new GridViewAdapter(getApplicationContext(), gridViewStringdirect, gridViewImageIddirect);
        }else if (ctrltran.trim().equals(GlobalVariable.TRANSFERFLAG)) {
            String[] gridViewStringtransfer = {
                    "ขนย้าย",
                    "ส่งข้อมูล"
            };
            int[] gridViewImageIdtransfer = {
                    R.mipmap.transfer_ico,
                    R.mipmap.senddata_ico
            };
            gridviewimgtext.setNumColumns(2);
            adapterViewAndroid = new GridViewAdapter(getApplicationContext(), gridViewStringtransfer, gridViewImageIdtransfer);
        } else {
            if (invtran.equals("")){
            String[] gridViewStringall = {
                    "สแกน",
                    "ส่งเสร็จ",
                    "ขนย้าย",
                    "ส่งไม่ได้",
                    "ส่งข้อมูล"
            };

            int[] gridViewImageIdall = {
                    R.mipmap.qrcode,
                    R.mipmap.sent_ico,
                    R.mipmap.transfer_ico,
                    R.mipmap.reject_ico,
                    R.mipmap.senddata_ico
            };
            gridviewimgtext.setNumColumns(5);
            adapterViewAndroid = new GridViewAdapter(getApplicationContext(), gridViewStringall, gridViewImageIdall);
            }else if (invtran.equals(GlobalVariable.DIRECTFLAG)) {
                String[] gridViewStringdirect = {
                        "สแกน",
                        "ส่งเสร็จ",
                        "ส่งไม่ได้",
                        "ส่งข้อมูล"
                };

                int[] gridViewImageIddirect = {
                        R.mipmap.qrcode,
                        R.mipmap.sent_ico,
                        R.mipmap.reject_ico,
                        R.mipmap.senddata_ico,
                };
                gridviewimgtext.setNumColumns(4);
                adapterViewAndroid = new GridViewAdapter(getApplicationContext(), gridViewStringdirect, gridViewImageIddirect);
            }else {
                String[] gridViewStringall = {
                        "ขนย้าย",
                        "ส่งข้อมูล"
                };
                int[] gridViewImageIdall = {
                        R.mipmap.transfer_ico,
                        R.mipmap.senddata_ico
                };
                gridviewimgtext.setNumColumns(2);
                adapterViewAndroid = new GridViewAdapter(getApplicationContext(), gridViewStringall, gridViewImageIdall);

            }
        }
        gridviewimgtext.setAdapter(adapterViewAndroid);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen the same way as the back icon.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Returns whether any bill is selected and collects the selected bills that still need a QR scan
    public boolean checkSelectInv() {
        boolean hasSelected = false;
        requirescan = false;
        ScanQRmsg="";
        try{
            // A selected bill needs a scan when custatusqr is AFLAG, qrno isn't "0" and invuload
            // is still NOFLAG. For example, if "INV1" and "INV2" are selected and only "INV1"
            // qualifies, ScanQRmsg becomes "INV1\n", requirescan is true and the method returns
            // true.
            for (InvData ci : arrInvList) {
                if (ci.isSelected()) {
                    hasSelected = true;
                    if (ci.getCustatusqr().equals(GlobalVariable.AFLAG) && !ci.getQrno().equals("0")
                            && ci.getInvuload().equals(GlobalVariable.NOFLAG)) {
                        ScanQRmsg += ci.getInvno() + "\n";
                        requirescan = true;
                    }
                }
            }
        } catch (Exception e){
            Log.e("haschk error " , e.getMessage());
        }
        return hasSelected;
    }


    /**
     * Returns true at the first selected bill whose custatus is AFLAG. The sent dialog uses it to
     * decide whether a receiver name is required.
     */
    private boolean chkcustatus(){
        try {
            for (InvData ci : arrInvList) {
                if (ci.isSelected()) {
                    if (ci.getCustatus().equals(GlobalVariable.AFLAG)) {
                        return true;
                    }
                }
            }
        }catch (Exception e){
            Log.e("error ",e.getMessage());
        }
        return false;
    }

    /**
     * Needs the CTRLID, CTRLNO and CTRLTRAN extras. The reason list is read once from the
     * "reasons" preference and reloaded in setSpinner only if it was empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inv_list);

        userid = Prefs.getString("USERID","");
        ctrlid = getIntent().getExtras().getString("CTRLID");
        ctrlno = getIntent().getExtras().getString("CTRLNO");
        ctrltran = getIntent().getExtras().getString("CTRLTRAN");
        strReasons = Prefs.getString("reasons","");

        // This version text is sent with every upload request.
        appversion = getResources().getString(R.string.layout_main_version);

        customToast = new Utility(this);

        bindWidgets();
        bindData();
        setWidgetListener();

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        Log.e("requestCode","requestCode : " + requestCode);
        // Request code 1 carries a RELISTACT extra. The list is reloaded only when the result is
        // OK and that flag is true.
        if (requestCode == 1) {

        Log.e("requestCode","requestCode : 1" );
            boolean relist = data.getBooleanExtra("RELISTACT",false);
            if (resultCode == RESULT_OK) {
                if(relist){
                    bindData();
                }
            }
        }else if(requestCode == RC_BARCODE_CAPTURE) {
            // Only a SUCCESS result is parsed. Any other code is shown to the user as its status
            // string.
            if (resultCode == CommonStatusCodes.SUCCESS) {

                try {
                    if (data != null) {
                        Barcode barcode = data.getParcelableExtra("Barcode");

                        // The QR text is split on "|" into QR number (unused), bill number and
                        // third field, in that order. For "A|B|C": qrinv "B", qrd "C". Fewer than
                        // three fields throw an index error, which the catch below reports as QR
                        // data not found.
                        String[] readstring = barcode.displayValue.split("\\|");
                        String qrinv = readstring[1];
                        String qrd = readstring[2];
                        // An empty third field is reported the same way as a bill that isn't
                        // found.
                        if (qrd.equals("")) {
                            customToast.Toast(scanmsg);
                        }else{
                            dbAdapter = new DBAdapter(getApplicationContext());
                            // Looks up the bill under this control id by the third field and the
                            // bill number; null means no match.
                            InvData invData = dbAdapter.queryScanData(ctrlid, qrd, qrinv);

                            if (invData == null) {
                                customToast.Toast(scanmsg);
                            } else {
                                // A scanned bill goes on to the single-bill dialog only when its
                                // custatusqr isn't AFLAG and its invtran is null or DIRECTFLAG.
                                // Any other bill gets the refusal dialog.
                                if (invData.getCustatusqr().equals(GlobalVariable.AFLAG)
                                        || (invData.getInvtran() != null && !invData.getInvtran().equals(GlobalVariable.DIRECTFLAG))) {
                                    customToast.showDialogInfo("ไม่สามารถทำรายการได้ \n" +
                                            "เนื่องจากบิลเป็นประเภท'ขนย้าย' \n" +
                                            "หรือ ต้องสแกน QR");

                                } else {
                                    showDialogScan(invData.getInvid(),invData.getInvno(),invData.getCustatus());
                                }
                            }
                        }

                        Log.e(TAG, "Barcode read: " + barcode.displayValue);
                    } else {
                        Log.e(TAG, "No barcode captured, intent data is null");
                    }
                }catch (Exception e){
                    customToast.Toast("ไม่พบข้อมูล QR Code");
                }

            } else {
                customToast.Toast(CommonStatusCodes.getStatusCodeString(resultCode));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Fills the four shared location fields from GPSTracker's result array: index 0 latitude, 1
     * longitude, 2 address, 3 display text. It is called on the UI thread by both dialogs and on a
     * background thread by RefreshLocation.
     */
    public void getLocation() {
        GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
        String[] arr = gpsTracker.FindLocation();
        latitude = arr[0];
        longitude = arr[1];
        confirmaddress = arr[2];
        locationText = arr[3];
    }

    /**
     * Builds one confirm dialog for the sent, transfer and reject actions. It reads a fresh
     * location first, because both the shown text and the values written come from the fields
     * getLocation sets.
     */
    public void showDialogConfirm(final String status) {
        getLocation();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_spin, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);

        TextView txtmsg = view.findViewById(R.id.txtmsg);
        TextView txtcapt = view.findViewById(R.id.txtcaptconf);
        Button btncancel = view.findViewById(R.id.btncancel);
        Button btnok = view.findViewById(R.id.btnok);
        btnok.setText(btnconfirmmsg);
        btncancel.setText(btncancelmsg);
        final EditText editsignname = view.findViewById(R.id.edtsignname);
        final Spinner spinListData = view.findViewById(R.id.spinreason);

        txtmsg.setText(locationText);
        txtcapt.setText("");

        // SENDFLAG shows the receiver name and hides the reason spinner. TRANSFERFLAG hides both.
        // Any other status is treated as reject, which shows the reason caption and spinner and
        // hides the name.
        if (status.trim().equals(GlobalVariable.SENDFLAG)) {
            alertDialog.setIcon(R.mipmap.sent_ico);
            alertDialog.setTitle(titleconfirmmsg);
            spinListData.setVisibility(View.GONE);
        } else if (status.trim().equals(GlobalVariable.TRANSFERFLAG)) {
            alertDialog.setIcon(R.mipmap.transfer_ico);
            alertDialog.setTitle(titletransfermsg);
            editsignname.setVisibility(View.GONE);
            spinListData.setVisibility(View.GONE);
        }
        else {
            alertDialog.setIcon(R.mipmap.reject_ico);
            alertDialog.setTitle(titlerejectmsg);
            txtcapt.setText(captselreasons);
            editsignname.setVisibility(View.GONE);
        }


        final AlertDialog dialog = alertDialog.create();
        dialog.show();


        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String signname = editsignname.getText().toString();
                // The checks run in order. First, sent needs a name only when a selected bill's
                // custatus is AFLAG. Next, reject needs a chosen reason. Last, a latitude of "0.0"
                // blocks until the user has refreshed at least once. After one refresh it is
                // accepted even if it is still "0.0".
                if (status.trim().equals(GlobalVariable.SENDFLAG) && chkcustatus() && signname.trim().equals("")) {
                    customToast.Toast(receiverwarnningmsg);
                }else if (status.trim().equals(GlobalVariable.REJECTFLAG) && selreasons.equals("")){
                    customToast.Toast(selreasonsmsg);
                }else if (latitude.equals("0.0") && clickcount == 0) {
                    customToast.Toast(findlocationmsg);
                } else {
                    // The Handler is created here on the UI thread, so the callback posted from
                    // the worker thread reloads the list on the UI thread.
                    final Handler mHandler = new Handler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Calendar date = Calendar.getInstance();
                            // The timestamp is formatted as yyyy/MM/dd HH:mm:ss in the device's
                            // default time zone and written with every row in this batch.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            String strdate = dateFormat.format(date.getTime());
                            invtranmsg = false;
                            try {
                                // With the check-all box ticked, every loaded row is processed
                                // whatever its flag. Otherwise only selected rows are. In both
                                // cases rows whose invuload isn't NOFLAG are skipped.
                                if (chkallinv.isChecked()) {
                                    for (InvData ci : arrInvList) {
                                        if (ci.getInvuload().equals(GlobalVariable.NOFLAG)) {
                                            // Reject applies only to direct bills, sent (YESFLAG)
                                            // only to direct bills and transfer only to non-direct
                                            // bills. Any other pairing writes nothing and sets
                                            // invtranmsg; for example, transfer on a direct bill.
                                            if (status.trim().equals(GlobalVariable.REJECTFLAG) && ci.getInvtran().equals(GlobalVariable.DIRECTFLAG)) {
                                                dbAdapter.updateRejectStatus(latitude, longitude, reasons,
                                                        confirmaddress, strdate, ci.getCtrlid(), ci.getInvid());
                                            }else if ((status.equals(GlobalVariable.YESFLAG) && ci.getInvtran().equals(GlobalVariable.DIRECTFLAG)) ||
                                                    (status.equals(GlobalVariable.TRANSFERFLAG) && !ci.getInvtran().equals(GlobalVariable.DIRECTFLAG))) {
                                                dbAdapter.updateConfirmStatus(latitude, longitude, status,
                                                        confirmaddress, strdate, signname, ci.getCtrlid(), ci.getInvid());
                                            }else {
                                                invtranmsg = true;
                                            }
                                        }
                                    }
                                } else {
                                    for (InvData ci : arrInvList) {
                                        if (ci.isSelected()) {
                                            if (ci.getInvuload().equals(GlobalVariable.NOFLAG)) {
                                                if (status.trim().equals(GlobalVariable.REJECTFLAG) && ci.getInvtran().equals(GlobalVariable.DIRECTFLAG)) {
                                                    dbAdapter.updateRejectStatus(latitude, longitude, reasons,
                                                            confirmaddress, strdate, ci.getCtrlid(), ci.getInvid());
                                                }else if ((status.equals(GlobalVariable.YESFLAG) && ci.getInvtran().equals(GlobalVariable.DIRECTFLAG)) ||
                                                        (status.equals(GlobalVariable.TRANSFERFLAG) && !ci.getInvtran().equals(GlobalVariable.DIRECTFLAG))) {
                                                    dbAdapter.updateConfirmStatus(latitude, longitude, status,
                                                            confirmaddress, strdate, signname, ci.getCtrlid(), ci.getInvid());
                                                }else {
                                                    invtranmsg = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("Dlg Confirm err", ex.getMessage());
                            }

                            // Runs after the database writes finish. It clears the selection,
                            // reloads, and, if a row was skipped, shows a message chosen by the
                            // status.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setValueCheckAll(false);
                                    bindData();
                                    if (invtranmsg) {
                                        if (status.equals(GlobalVariable.YESFLAG)) {
                                            customToast.showDialogInfo("กรุณาตรวจสอบ!\n" +
                                                    "มีบิลไม่สามารถกำหนด 'ส่งเสร็จ'\n" +
                                                    "เนื่องจากบิลเป็นประเภท 'ขนย้าย'");
                                        }else if (status.equals(GlobalVariable.REJECTFLAG)){
                                            customToast.showDialogInfo("กรุณาตรวจสอบ!\n" +
                                                    "มีบิลไม่สามารถกำหนด 'ส่งไม่ได้'\n" +
                                                    "เนื่องจากบิลเป็นประเภท 'ขนย้าย'");
                                        }else {
                                            customToast.showDialogInfo("กรุณาตรวจสอบ!\n" +
                                                    "มีบิลไม่สามารถกำหนด 'ขนย้าย'\n" +
                                                    "เนื่องจากบิลเป็นประเภท 'ส่งตรง'");
                                        }
                                    }
                                }
                            });
                        }
                    }).start();

                    // The dialog closes as soon as the worker thread starts, before its writes are
                    // done.
                    dialog.dismiss();
                }
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Refreshing closes this dialog and counts the attempt. RefreshLocation then reopens a
        // newly inflated dialog with the same status, so any typed name is not carried over.
        Button btnrefresh = view.findViewById(R.id.btnrefresh);

        btnrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickcount++;
                new RefreshLocation(InvListActivity.this).execute(status);
            }
        });

        // Only the reject dialog fills the reason spinner, after its other views are set up.
        if (status.equals(GlobalVariable.REJECTFLAG)){
            setSpinner(view);
        }

    }


    /**
     * Confirms a single scanned bill as sent under this screen's control id. A receiver name is
     * required only when the customer status passed in is AFLAG.
     */
    public void showDialogScan(final String thisinvid , final String invno , final String custatus) {
        getLocation();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_spin, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);

        TextView txtmsg = view.findViewById(R.id.txtmsg);
        TextView txtcapt = view.findViewById(R.id.txtcaptconf);
        Button btncancel = view.findViewById(R.id.btncancel);
        Button btnok = view.findViewById(R.id.btnok);
        btnok.setText(btnconfirmmsg);
        btncancel.setText(btncancelmsg);
        final EditText editsignname = view.findViewById(R.id.edtsignname);
        final Spinner spinListData = view.findViewById(R.id.spinreason);

        txtmsg.setText("บิล: "+ invno + "\n" + locationText);
        txtcapt.setText("");


        alertDialog.setIcon(R.mipmap.sent_ico);
        alertDialog.setTitle(titleconfirmmsg);
        spinListData.setVisibility(View.GONE);


        final AlertDialog dialog = alertDialog.create();
        dialog.show();


        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String signname = editsignname.getText().toString();
                // Only the custatus passed in decides whether a name is needed; the list selection
                // plays no part here.
                if (custatus.trim().equals(GlobalVariable.AFLAG) && signname.trim().equals("")) {
                    customToast.Toast(receiverwarnningmsg);
                } else if (latitude.equals("0.0") && clickcount == 0) {
                    customToast.Toast(findlocationmsg);
                } else {
                    final Handler mHandler = new Handler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Calendar date = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            String strdate = dateFormat.format(date.getTime());
                            try {
                                // Writes SENDFLAG for this one bill under the screen's control id.
                                // No transport-type check is made here, because onActivityResult
                                // already refused non-direct bills.
                                dbAdapter.updateConfirmStatus(latitude, longitude, GlobalVariable.SENDFLAG,
                                        confirmaddress, strdate, signname, ctrlid, thisinvid);
                            } catch (Exception ex) {
                                Log.e("Dlg Scan err", ex.getMessage());
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setValueCheckAll(false);
                                    bindData();
                                }
                            });
                        }
                    }).start();

                    dialog.dismiss();
                }
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnrefresh = view.findViewById(R.id.btnrefresh);

        btnrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickcount++;
                // Passing all four values makes RefreshLocation reopen this single-bill dialog
                // rather than the bulk one.
                new RefreshLocation(InvListActivity.this).execute(GlobalVariable.SENDFLAG, thisinvid, invno, custatus);
            }
        });

    }

    /**
     * Looks up the location off the UI thread behind a spinner, then reopens the confirm dialog.
     * The first parameter is the status, returned unchanged; the scan dialog also passes its
     * bill's invid, invno and custatus, and is reopened with them.
     */
    public class RefreshLocation extends AsyncTask<String, Void, String> {
        private ProgressDialog mProgressDialog;
        /**
         * The arguments are kept so onPostExecute knows which dialog to reopen and with which
         * bill.
         */
        private String[] params;

        public RefreshLocation(InvListActivity activity) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage("กำลังค้นหาตำแหน่ง กรุณารอซักครู่...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The location is refreshed here on the worker thread. The dialog reopened in
            // onPostExecute also calls getLocation again itself.
            getLocation();
            params = strings;
            return strings[0];
        }

        @Override
        protected void onPostExecute(String status) {
            mProgressDialog.dismiss();
            // More than one argument means the scan path, which always passes four, so indexes 1
            // to 3 exist.
            if (params.length > 1) {
                showDialogScan(params[1], params[2], params[3]);
            } else {
                showDialogConfirm(status);
            }
        }
    }

    /**
     * Fills the reject reason spinner from strReasons split on "|". When that is empty,
     * dbAdapter.getReasons() runs and the preference is read again. For example, "A,x|B,y" gives
     * two rows. Position 0 counts as no choice, so picking position 1 sets selreasons to "B,y" and
     * reasons to ["B","y"].
     */
    private void setSpinner(View view) {
        final Spinner spinreason = view.findViewById(R.id.spinreason);
        try {
            ArrayList<String> list = new ArrayList<>();
            if (!strReasons.equals("")) {
                String[] reasons = strReasons.split("\\|");
                for (String reason : reasons) {
                    list.add(reason);
                }
            } else {
                dbAdapter = new DBAdapter(getApplicationContext());
                dbAdapter.getReasons();
                strReasons = Prefs.getString("reasons","");
                if (!strReasons.equals("")) {
                    String[] reasons = strReasons.split("\\|");
                    for (String reason : reasons) {
                        list.add(reason);
                    }
                } else {
                    // With no reasons at either source, the spinner gets an empty adapter. A
                    // reject can then never pass the reason check.
                    customToast.Toast(reasonsnotfoundmsg);
                }
            }

            CustomAdapter customAdapter = new CustomAdapter(this, list);
            spinreason.setAdapter(customAdapter);
        }catch (Exception e ){
            Log.e("setSpinner",e.getMessage());
        }
        spinreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                selreasons="";
                // Each new pick clears selreasons first, so going back to position 0 blocks the
                // reject until another reason is picked.
                if (position > 0) {
                    try {
                        selreasons = parent.getItemAtPosition(position).toString();
                        reasons = selreasons.split(",");
                    }catch (Exception e) {
                        Log.e("err",e.getMessage());
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows each reason row as two texts, split on the first two comma-separated fields. Every row
     * needs at least one comma, or reading fields[1] throws.
     */
    public class CustomAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private ArrayList<String> mData;

        public CustomAdapter(Context context, ArrayList<String> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is recycled. The holder is stored as the
            // view's tag so later calls reuse the found text views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_spinner_list, parent, false);
                holder.txtreason = convertView.findViewById(R.id.txtreason);
                holder.txtreasonstatus = convertView.findViewById(R.id.txtressonstatus);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String reason = mData.get(position);
            String[] fields = reason.split(",");

            holder.txtreason.setText(fields[0]);
            holder.txtreasonstatus.setText(fields[1]);

            convertView.setTag(holder);
            return convertView;
        }

        public class ViewHolder {
            TextView txtreason;
            TextView txtreasonstatus;
        }

    }

    /**
     * Asks to upload the whole control record. It reuses the confirm layout with the location,
     * reason and name sections hidden, so only the question and buttons show.
     */
    private void showDlgSendData() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_spin, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);

        final LinearLayout lineartxtview = view .findViewById(R.id.lineartxtview);
        final LinearLayout linearspinner = view .findViewById(R.id.linearspinner);
        final LinearLayout linearsignname = view .findViewById(R.id.linearsignname);
        TextView txtmsg = view.findViewById(R.id.txtmsg);
        Button btncancel = view.findViewById(R.id.btncancel);
        Button btnok = view.findViewById(R.id.btnok);

        txtmsg.setText("คุณต้องการส่ง ข้อมูล \nใบคุมเลขที่ : " + ctrlno + "\nใช่หรือไม่?");
        txtmsg.setTextSize(GlobalVariable.textsizemsg);
        btnok.setText(btnconfirmmsg);
        btncancel.setText(btncancelmsg);
        lineartxtview.setVisibility(View.GONE);
        linearspinner.setVisibility(View.GONE);
        linearsignname.setVisibility(View.GONE);

        alertDialog.setIcon(R.mipmap.senddata_ico);
        alertDialog.setTitle(titlesenddatamsg);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();


        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counters are zeroed before starting, because the task only increments them.
                countsenddata = 0;
                countfail = 0;
                new RetrofitAsyncTask().execute(InvListActivity.this);
                dialog.dismiss();
            }
        });


        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uploads pending bill statuses one request at a time on a background thread, then reports the
     * outcome and reloads the list on the UI thread.
     */
    private class RetrofitAsyncTask extends AsyncTask<Context, Void, String> {
        private String TAG = RetrofitAsyncTask.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is kept in an activity field so onPostExecute can dismiss it.
            progressDialog = new ProgressDialog( InvListActivity.this );
            progressDialog.setMax( 100 );
            progressDialog.setMessage( "กำลังส่งข้อมูล...." );
            progressDialog.setTitle( "" );
            progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Context... params) {
            for (InvData ci : arrInvList) {
                // Only rows whose updstatus is YESFLAG and whose invuload is still NOFLAG are
                // sent. Each call.execute() blocks this worker thread until that row's reply comes
                // back.
                if (ci.getUpdstatus().equals(GlobalVariable.YESFLAG) && ci.getInvuload().equals(GlobalVariable.NOFLAG)) {
                    Call<List<ResultStatus>> call = ApiClient.uploadStatus().create(ApiInterface.class)
                            .postSendData(appversion, ci.getInvid(), ctrlid, ci.getInvcklat(),
                                    ci.getInvcklong(), ci.getInvckdesc(), ci.getInvckdate(), userid, ci.getInvckstatus(),
                                    ci.getInvcknote());
                    try {
                        List<ResultStatus> result = call.execute().body();
                        // A null or empty reply counts neither as sent nor as failed, so that row
                        // is silently left pending.
                        if (result != null && result.size() > 0) {
                            if (result.get(0).getINVULOAD().equals(GlobalVariable.YESFLAG)){
                                // Both ids are parsed as long, so only their numeric values reach
                                // the SQL text. A non-numeric id throws NumberFormatException,
                                // which is counted as a failure below.
                                long ctrlidValue = Long.parseLong(ctrlid.trim());
                                long invidValue = Long.parseLong(ci.getInvid().trim());
                                // Setting invuload to YESFLAG marks the bill uploaded, so later
                                // uploads and the confirm dialogs skip it.
                                dbAdapter.execute("UPDATE BINV SET " + GlobalVariable.COLUMN_INVULOAD + " = '" + GlobalVariable.YESFLAG +
                                        "' WHERE " + GlobalVariable.COLUMN_CTRLID + " = " + ctrlidValue +
                                        " AND " + GlobalVariable.COLUMN_INVID + " = " + invidValue + " ");
                                countsenddata++;
                            }else {
                                countfail ++;
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "error in getting response from service using retrofit");
                        countfail ++;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "invalid id for invoice " + ci.getInvid());
                        countfail ++;
                    }
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute( result );
            progressDialog.dismiss();
            // Any failure shows the failure dialog, even when other rows succeeded. For example, 3
            // rows with 2 accepted and 1 IOException give countfail 1 and show the dialog. With no
            // failures, a count of zero means there was nothing to send.
            if (countfail > 0){
                customToast.showDialogInfo(sendfailmsg);
            }else {
                if (countsenddata == 0){
                    customToast.Toast(notsendmsg);
                }else {
                    customToast.Toast(senddatamsg);
                }
            }
            setValueCheckAll(false);
            bindData();
        }
    }

    private static class TaskParams {
        String invid;
        String lat;
        String longt;
        String confirminv;
        String confirmdate;
        String chkstatus;
        String chknote;

        TaskParams(String invid, String lat ,String longt, String confirminv,String confirmdate
                ,String chkstatus,String chknote) {
            this.invid = invid;
            this.lat = lat;
            this.longt = longt;
            this.confirminv = confirminv;
            this.confirmdate = confirmdate;
            this.chkstatus = chkstatus;
            this.chknote = chknote;

        }
    }
}
