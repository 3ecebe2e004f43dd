/*
 * Reads and writes the app's local SQLite store through one handle, centred on two tables: CCTRL
 * with one header row per CTRLID, and BINV with invoice rows keyed by CTRLID plus INVID.
 * insertData loads server rows into both tables, inserting new rows and refreshing existing ones,
 * and derives UPDATESTATUS and QR numbers for new invoices. The query methods rebuild InvData
 * objects either from BINV alone or from CCTRL left-joined to BINV. The two update methods record
 * check results only on invoices whose INVULOAD is NOFLAG and set UPDATESTATUS to YESFLAG.
 * getReasons caches a remote list of reasons in Prefs on its own thread, and the small helpers
 * turn null or the word null into empty values.
 */
package com.tordanor.itms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordanor.itms.Model.InvData;
import com.tordanor.itms.Model.Users;
import com.tordanor.itms.util.GlobalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DBAdapter {

    /**
     * Opened once in the constructor and used by every method, so all reads and writes of the
     * class go through this one handle; no method here closes it.
     */
    private SQLiteDatabase mSqliteDB;

    /**
     * OPEN_READWRITE comes without CREATE_IF_NECESSARY, so itms.db must already exist under
     * the app package path or opening throws. The handle is kept for the adapter's lifetime.
     */
    public DBAdapter(Context context) {
        mSqliteDB = SQLiteDatabase.openDatabase(AssetBundle.getAppPackagePath(context) +
                "/itms.db", null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Treats null, whitespace-only text and the literal word null (after trimming) as empty. For
     * example, "  null " and "   " both give true, while "0" gives false. It is static, so callers
     * need no adapter instance.
     */
    public static boolean isEmptyString(String sValue) {
        return ((sValue == null) || (sValue.trim().equals("null")) || (sValue.trim().length() <= 0));
    }

    /**
     * Runs one statement with no bind arguments and returns nothing, so SQL that yields rows gives
     * no way to read them here. SQL errors reach the caller as unchecked exceptions.
     */
    public void execute(String sql) {
        mSqliteDB.execSQL(sql);
    }

    /**
     * Same as the one-argument form, except that each ? in sql is bound in order to an element of
     * bindArgs, so those values are not spliced into the SQL text.
     */
    public void execute(String sql, Object[] bindArgs) {
        mSqliteDB.execSQL(sql, bindArgs);
    }

    public void insertUsers(Users users) {
        ContentValues contentValues = new ContentValues();
        mSqliteDB.insert("APPUSER", "", contentValues);
    }

    /**
     * Upserts one server row in two steps: first the CCTRL header keyed by CTRLID, then the BINV
     * invoice keyed by CTRLID plus INVID. Returns true when both steps finish, and false when
     * anything throws, with the error logged together with the invid. The steps do not share a
     * transaction, so a failure in the BINV step leaves the CCTRL write already applied.
     */
    public boolean insertData(InvData invData) {
        ContentValues contentValues = new ContentValues();
        ContentValues contentValues2 = new ContentValues();
        // Only the key column is fetched because both existence checks below look at nothing but
        // the row count.
        String[] strArr = new String[]{GlobalVariable.COLUMN_CTRLID};

        String strfilter = GlobalVariable.COLUMN_CTRLID + "=? ";
        Cursor cursor2 = null;

        String[] invstr = new String[]{GlobalVariable.COLUMN_CTRLID};
        String invfilter = GlobalVariable.COLUMN_CTRLID + "=? AND " + GlobalVariable.COLUMN_INVID + "=?";

        try {
            // Existence check: any CCTRL row with this CTRLID sends the header down the update
            // path; otherwise it is inserted.
            cursor2 = this.mSqliteDB.query("CCTRL", strArr, strfilter, new String[]{invData.getCtrlid()}, null, null, null);
            if (cursor2.getCount() > 0) {
                // The update path rewrites every header column except CTRLID itself, so repeated
                // loads of the same control leave the latest server values in place.
                contentValues.put(GlobalVariable.COLUMN_CTRLNO, invData.getCtrlno());
                contentValues.put(GlobalVariable.COLUMN_CTRLEMCODE, invData.getCtrlemcode());
                contentValues.put(GlobalVariable.COLUMN_CTRLEMNAME, invData.getCtrlemname());
                contentValues.put(GlobalVariable.COLUMN_CTRLEMSUR, invData.getCtrlemsur());
                contentValues.put(GlobalVariable.COLUMN_CTRLCRCODE, invData.getCtrlcrcode());
                contentValues.put(GlobalVariable.COLUMN_CTRLCRNO, invData.getCtrlcrno());
                contentValues.put(GlobalVariable.COLUMN_CTRLGPSST, invData.getCtrlgpsst());
                contentValues.put(GlobalVariable.COLUMN_BUCODE, invData.getBucode());
                contentValues.put(GlobalVariable.COLUMN_BULAT, invData.getBulat());
                contentValues.put(GlobalVariable.COLUMN_BULONG, invData.getBulong());
                contentValues.put(GlobalVariable.COLUMN_CTRLTRAN, invData.getCtrltran());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE1, invData.getCtrlsdate1());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT1, invData.getCtrlslat1());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG1, invData.getCtrlslong1());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE2, invData.getCtrlsdate2());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT2, invData.getCtrlslat2());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG2, invData.getCtrlslong2());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE3, invData.getCtrlsdate3());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT3, invData.getCtrlslat3());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG3, invData.getCtrlslong3());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE4, invData.getCtrlsdate4());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT4, invData.getCtrlslat4());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG4, invData.getCtrlslong4());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE5, invData.getCtrlsdate5());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT5, invData.getCtrlslat5());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG5, invData.getCtrlslong5());
                contentValues.put(GlobalVariable.COLUMN_CRSTATUS, invData.getCrstatus());
                this.mSqliteDB.update("CCTRL", contentValues, GlobalVariable.COLUMN_CTRLID + "=? ", new String[]{invData.getCtrlid()});
            } else {
                // The insert path writes the same columns as the update plus CTRLID. Insert gets
                // an empty nullColumnHack, which is only consulted when the values are empty, and
                // here they never are.
                contentValues.put(GlobalVariable.COLUMN_CTRLID, invData.getCtrlid());
                contentValues.put(GlobalVariable.COLUMN_CTRLEMCODE, invData.getCtrlemcode());
                contentValues.put(GlobalVariable.COLUMN_CTRLEMNAME, invData.getCtrlemname());
                contentValues.put(GlobalVariable.COLUMN_CTRLEMSUR, invData.getCtrlemsur());
                contentValues.put(GlobalVariable.COLUMN_CTRLNO, invData.getCtrlno());
                contentValues.put(GlobalVariable.COLUMN_CTRLCRCODE, invData.getCtrlcrcode());
                contentValues.put(GlobalVariable.COLUMN_CTRLCRNO, invData.getCtrlcrno());
                contentValues.put(GlobalVariable.COLUMN_CTRLGPSST, invData.getCtrlgpsst());
                contentValues.put(GlobalVariable.COLUMN_BUCODE, invData.getBucode());
                contentValues.put(GlobalVariable.COLUMN_BULAT, invData.getBulat());
                contentValues.put(GlobalVariable.COLUMN_BULONG, invData.getBulong());
                contentValues.put(GlobalVariable.COLUMN_CTRLTRAN, invData.getCtrltran());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE1, invData.getCtrlsdate1());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT1, invData.getCtrlslat1());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG1, invData.getCtrlslong1());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE2, invData.getCtrlsdate2());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT2, invData.getCtrlslat2());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG2, invData.getCtrlslong2());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE3, invData.getCtrlsdate3());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT3, invData.getCtrlslat3());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG3, invData.getCtrlslong3());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE4, invData.getCtrlsdate4());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT4, invData.getCtrlslat4());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG4, invData.getCtrlslong4());
                contentValues.put(GlobalVariable.COLUMN_CTRLSDATE5, invData.getCtrlsdate5());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLAT5, invData.getCtrlslat5());
                contentValues.put(GlobalVariable.COLUMN_CTRLSLONG5, invData.getCtrlslong5());
                contentValues.put(GlobalVariable.COLUMN_CRSTATUS, invData.getCrstatus());
                this.mSqliteDB.insert("CCTRL", "", contentValues);
            }

            // The header cursor is closed before cursor2 is reused for the invoice check. Without
            // this the first cursor could no longer be closed, since the finally block closes only
            // the cursor assigned last.
            cursor2.close();
            cursor2 = mSqliteDB.query("BINV", invstr, invfilter, new String[]{invData.getCtrlid(), invData.getInvid()}, null, null, null);
            // An existing invoice gets only INVTRAN refreshed. Columns written locally afterwards,
            // such as check position, status, note and UPDATESTATUS, therefore survive a reload
            // from the server.
            if (cursor2.getCount() > 0 ) {

                contentValues2.put(GlobalVariable.COLUMN_INVTRAN, invData.getInvtran());
                mSqliteDB.update("BINV", contentValues2, GlobalVariable.COLUMN_CTRLID +"=? AND " + GlobalVariable.COLUMN_INVID + "=?", new String[]{invData.getCtrlid(), invData.getInvid()});
            } else {

                // New invoice: all server columns are copied, then UPDATESTATUS, INVQ10 and QRNO
                // are derived below instead of taken as they arrive.
                contentValues2.put(GlobalVariable.COLUMN_CTRLID, invData.getCtrlid());
                contentValues2.put(GlobalVariable.COLUMN_INVID, invData.getInvid());
                contentValues2.put(GlobalVariable.COLUMN_CUCODE, invData.getCucode());
                contentValues2.put(GlobalVariable.COLUMN_CUDESC, invData.getCudesc());
                contentValues2.put(GlobalVariable.COLUMN_SHDESC, invData.getShdesc());
                contentValues2.put(GlobalVariable.COLUMN_INVDATE, invData.getInvdate());
                contentValues2.put(GlobalVariable.COLUMN_INVDUE, invData.getInvdue());
                contentValues2.put(GlobalVariable.COLUMN_INVNO, invData.getInvno());
                contentValues2.put(GlobalVariable.COLUMN_ARDESC, invData.getArdesc());
                contentValues2.put(GlobalVariable.COLUMN_RECNOTE, invData.getRecnote());
                contentValues2.put(GlobalVariable.COLUMN_INVCKLAT, invData.getInvcklat());
                contentValues2.put(GlobalVariable.COLUMN_INVCKLONG, invData.getInvcklong());
                contentValues2.put(GlobalVariable.COLUMN_INVCKDESC, invData.getInvckdesc());
                contentValues2.put(GlobalVariable.COLUMN_INVCKDATE, invData.getInvckdate());
                contentValues2.put(GlobalVariable.COLUMN_INVCKNOTE, invData.getInvcknote());
                contentValues2.put(GlobalVariable.COLUMN_INVCKSTATUS, invData.getInvckstatus());
                contentValues2.put(GlobalVariable.COLUMN_STATUSDESC, invData.getStatusdesc());
                contentValues2.put(GlobalVariable.COLUMN_INVULOAD, invData.getInvuload());

                // UPDATESTATUS starts as YESFLAG only when the trimmed INVULOAD equals YESFLAG
                // exactly; any other value, including one in different case, gives NOFLAG.
                // getInvuload must not return null here, or the NullPointerException sends the
                // method to the catch and it returns false.
                if(invData.getInvuload().trim().equals(GlobalVariable.YESFLAG)){
                    contentValues2.put(GlobalVariable.COLUMN_UPDATESTATUS, GlobalVariable.YESFLAG);
                } else{
                    contentValues2.put(GlobalVariable.COLUMN_UPDATESTATUS, GlobalVariable.NOFLAG);
                }

                contentValues2.put(GlobalVariable.COLUMN_INVTRAN, invData.getInvtran());
                contentValues2.put(GlobalVariable.COLUMN_SHLAT, invData.getShlat());
                contentValues2.put(GlobalVariable.COLUMN_SHLONG, invData.getShlong());
                contentValues2.put(GlobalVariable.COLUMN_CUSTATUS, invData.getCustatus());
                contentValues2.put(GlobalVariable.COLUMN_CUSTATUSQR, invData.getCustatusqr());
                contentValues2.put(GlobalVariable.COLUMN_DTCODE, invData.getDtcode());

                // Keeps only the part before the first dot or comma. For example, "12.50" becomes
                // "12,50", splits to ["12", "50"], and tempno_qr is "12". A value with no
                // separator is kept whole, and an empty INVQ10 gives a single empty element.
                String noqr_arr[] = invData.getInvq10().replace(".",",").split(",");
                String tempno_qr = noqr_arr[0];

                // QR numbers are listed as "1,2,...,n" for the integer part of INVQ10
                String qrno = "0";
                String plusArr = "";
                // QR numbers are built only when CUSTATUSQR equals AFLAG and the count is not "0";
                // in every other case qrno stays "0". For example, tempno_qr "3" builds plusArr
                // "1,2,3," and qrno becomes "1,2,3". A count that is not an integer, such as an
                // empty string, makes Integer.valueOf throw, and the method returns false.
                if(invData.getCustatusqr().equals(GlobalVariable.AFLAG)) {
                    if (!tempno_qr.equals("0")) {
                        for (int i = 1; i <= Integer.valueOf(tempno_qr); i++)
                            plusArr += i + ",";

                        // Cuts the trailing comma. plusArr can be empty only for a negative count;
                        // then substring(0, -1) throws and insertData returns false.
                        qrno = plusArr.substring(0, plusArr.length() - 1);
                    }
                }
                // INVQ10 is stored as the integer part only, so queryData later reads back "12"
                // for a server value of "12.50".
                contentValues2.put(GlobalVariable.COLUMN_INVQ10, tempno_qr);
                contentValues2.put(GlobalVariable.COLUMN_QRNO, qrno);

                this.mSqliteDB.insert("BINV", "", contentValues2);
            }
            // Reached only after both upserts have run; the finally block still closes the invoice
            // cursor.
            return true;
        } catch (Exception e) {
            Log.e("insert Error", e.getMessage() + " invid : " + invData.getInvid());
            return false;
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
        }
    }

    public void update(Users users) {
        new ContentValues();
    }

    /**
     * Removes every APPUSER row except those whose USERNAME is exactly 'admin'. The
     * selection-argument array is empty because the value is written inline in the clause.
     */
    public void delete() {
        mSqliteDB.delete("APPUSER", "USERNAME<> 'admin'", new String[0]);
    }


    public Users query(String str) {
        return null;
    }

    /**
     * Same filter shape as delete(), but tested on the CTRLID column of APPUSER; rows whose CTRLID
     * is exactly 'admin' are kept.
     */
    public void deleteCtrlno() {
        mSqliteDB.delete("APPUSER", GlobalVariable.COLUMN_CTRLID + "<> 'admin'", new String[0]);
    }

    public void debug_query() {
        Cursor cursor = mSqliteDB.rawQuery("SELECT * FROM USERPASSWORD",null);
        if (cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
            }
        }
       cursor.close();
    }

    /**
     * Looks up one BINV row by CTRLID and INVID and copies its columns into a new InvData. Returns
     * null when no row matches; if several match, only the first is read. Header fields such as
     * CTRLNO or BULAT stay unset because CCTRL is not read.
     */
    public final InvData queryData(String ctrlid, String invid) {
        Cursor cursor = null;

        String[] strins = new String[]{"*"};
        String strfilter = GlobalVariable.COLUMN_CTRLID + "=? AND " + GlobalVariable.COLUMN_INVID + "=?";

        InvData invData = null;

        try {
            cursor = this.mSqliteDB.query("BINV", strins, strfilter, new String[]{ctrlid, invid}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // invData is assigned before the column reads, so if a read throws, the partly
                // filled object is still returned after the message is printed.
                invData = new InvData();
                invData.setInvid(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVID)));
                invData.setCtrlid(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLID)));
                invData.setCucode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUCODE)));
                invData.setCudesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUDESC)));
                invData.setShdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHDESC)));
                invData.setInvno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVNO)));
                invData.setArdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_ARDESC)));
                invData.setInvdate(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVDATE)));
                invData.setInvdue(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVDUE)));
                invData.setInvcklat(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKLAT)));
                invData.setInvcklong(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKLONG)));
                invData.setInvckstatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKSTATUS)));
                invData.setInvcknote(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKNOTE)));
                invData.setInvuload(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVULOAD)));
                invData.setInvckdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKDESC)));
                invData.setInvckdate(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKDATE)));
                invData.setShlat(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHLAT)));
                invData.setShlong(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHLONG)));
                invData.setCustatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUSTATUS)));
                invData.setCustatusqr(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUSTATUSQR)));
                invData.setQrno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_QRNO)));
                // SENTIMG is the only column read as an int rather than as text.
                invData.setSentimg(cursor.getInt(cursor.getColumnIndex(GlobalVariable.COLUMN_SENTIMG)));
                invData.setInvq10(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVQ10)));
                invData.setDtcode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_DTCODE)));
                invData.setStatusdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_STATUSDESC)));
                invData.setInvtran(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVTRAN)));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            cursor.close();
        }
        return invData;
    }

    /**
     * Same mapping and null-on-no-match rule as queryData, but the row is found by CTRLID, INVNO
     * and CUCODE instead of INVID. When several rows share those three values, the first one the
     * cursor returns is used.
     */
    public final InvData queryScanData(String ctrlid, String invno, String cucode) {
        Cursor cursor = null;

        String[] strins = new String[]{"*"};
        String strfilter = GlobalVariable.COLUMN_CTRLID + "=? AND " + GlobalVariable.COLUMN_INVNO + "=? AND " + GlobalVariable.COLUMN_CUCODE + "=?";
        InvData invData = null;

        try {
            cursor = this.mSqliteDB.query("BINV", strins, strfilter, new String[]{ctrlid, invno, cucode}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                invData = new InvData();
                invData.setInvid(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVID)));
                invData.setCtrlid(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLID)));
                invData.setCucode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUCODE)));
                invData.setCudesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUDESC)));
                invData.setShdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHDESC)));
                invData.setInvno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVNO)));
                invData.setArdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_ARDESC)));
                invData.setInvdate(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVDATE)));
                invData.setInvdue(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVDUE)));
                invData.setInvcklat(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKLAT)));
                invData.setInvcklong(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKLONG)));
                invData.setInvckstatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKSTATUS)));
                invData.setInvcknote(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKNOTE)));
                invData.setInvuload(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVULOAD)));
                invData.setInvckdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKDESC)));
                invData.setInvckdate(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKDATE)));
                invData.setShlat(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHLAT)));
                invData.setShlong(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHLONG)));
                invData.setCustatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUSTATUS)));
                invData.setCustatusqr(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUSTATUSQR)));
                invData.setQrno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_QRNO)));
                invData.setSentimg(cursor.getInt(cursor.getColumnIndex(GlobalVariable.COLUMN_SENTIMG)));
                invData.setInvq10(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVQ10)));
                invData.setDtcode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_DTCODE)));
                invData.setStatusdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_STATUSDESC)));
                invData.setInvtran(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVTRAN)));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            cursor.close();
        }
        return invData;
    }

    /**
     * Lists control headers for one CTRLCRCODE, joined to their invoices to expose upload state.
     * With grouped true there is one row per CTRLNO, holding MAX of each header column and MIN of
     * INVULOAD across its invoices, ordered by that minimum and then by CTRLNO. With grouped false
     * there are distinct header rows that have at least one invoice whose INVULOAD equals NOFLAG.
     * The list is empty when nothing matches or the query fails.
     */
    public final ArrayList<InvData> queryCtrlData(String crcode, boolean grouped) {
        SQLiteCursor cursor = null;
        ArrayList<InvData> arrayList = new ArrayList<>();
        // The aggregates are aliased to bare names because the reads below look columns up by the
        // GlobalVariable constants, so each alias must equal its constant or the read throws. A
        // control with no invoices still appears, with INVULOAD null, and SQLite sorts nulls first
        // in ascending order.
        String sql = "SELECT C." + GlobalVariable.COLUMN_CTRLNO + ", MAX(C." + GlobalVariable.COLUMN_CTRLID + ") AS CTRLID ,MAX(C." + GlobalVariable.COLUMN_BULAT + ") AS BULAT ,MAX(C." + GlobalVariable.COLUMN_BULONG + ") AS BULONG ,MAX(C." + GlobalVariable.COLUMN_CTRLTRAN + ") AS CTRLTRAN , MAX(C." + GlobalVariable.COLUMN_CTRLGPSST + ") AS CTRLGPSST ,MAX(C." + GlobalVariable.COLUMN_BUCODE + ") AS BUCODE ,MAX(C." + GlobalVariable.COLUMN_CRSTATUS + ") AS CRSTATUS ,MIN(I." + GlobalVariable.COLUMN_INVULOAD + ") AS INVULOAD FROM CCTRL C LEFT JOIN BINV I ON C." + GlobalVariable.COLUMN_CTRLID + " = I." + GlobalVariable.COLUMN_CTRLID + " WHERE (C." + GlobalVariable.COLUMN_CTRLCRCODE + "=?)" + " GROUP BY C." + GlobalVariable.COLUMN_CTRLNO + " ORDER BY  MIN(I." + GlobalVariable.COLUMN_INVULOAD + "), C." + GlobalVariable.COLUMN_CTRLNO;
        if (!grouped) {
            // Testing I.INVULOAD in WHERE drops controls with no invoice rows, since their joined
            // INVULOAD is NULL. DISTINCT folds the repeated header rows produced by several unsent
            // invoices of one control into one.
            sql = "SELECT DISTINCT C." + GlobalVariable.COLUMN_CTRLID + ",C." + GlobalVariable.COLUMN_CTRLNO + ",C." + GlobalVariable.COLUMN_CTRLGPSST + " ,C." + GlobalVariable.COLUMN_BUCODE + ",C." + GlobalVariable.COLUMN_BULAT + ",C." + GlobalVariable.COLUMN_BULONG + ",C." + GlobalVariable.COLUMN_CTRLTRAN + ",C." + GlobalVariable.COLUMN_CRSTATUS + ", I." + GlobalVariable.COLUMN_INVULOAD + " FROM CCTRL C LEFT JOIN BINV I ON C." + GlobalVariable.COLUMN_CTRLID + " = I." + GlobalVariable.COLUMN_CTRLID + " WHERE (C." + GlobalVariable.COLUMN_CTRLCRCODE + "=?) AND (I." + GlobalVariable.COLUMN_INVULOAD + " = '" + GlobalVariable.NOFLAG + "') ORDER BY I." + GlobalVariable.COLUMN_INVULOAD + ", C." + GlobalVariable.COLUMN_CTRLNO;
        }
        try {
            // String.valueOf turns a null crcode into the text null, so the query then matches
            // only a CTRLCRCODE stored as that word.
            cursor = (SQLiteCursor) this.mSqliteDB.rawQuery(sql, new String[]{String.valueOf(crcode)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                arrayList.clear();
                while (true) {
                    InvData invData = new InvData();
                    invData.setCtrlid(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLID)));
                    invData.setCtrlno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLNO)));
                    invData.setCtrlgpsst(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLGPSST)));
                    invData.setBucode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_BUCODE)));
                    invData.setCrstatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CRSTATUS)));
                    invData.setInvuload(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVULOAD)));
                    // Position and CTRLTRAN fields go through setStringIsNull, so a NULL or the
                    // word null reaches the caller as an empty string; the other fields may still
                    // be null.
                    invData.setBulat(setStringIsNull(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_BULAT)), ""));
                    invData.setBulong(setStringIsNull(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_BULONG)), ""));
                    invData.setCtrltran(setStringIsNull(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLTRAN)), ""));
                    // Each row is copied into a fresh InvData through the nine-argument
                    // constructor, which receives only these nine fields.
                    arrayList.add(new InvData(invData.getCtrlid(), invData.getCtrlno(), invData.getCtrlgpsst(), invData.getBucode(), invData.getCrstatus(), invData.getInvuload(), invData.getBulat(), invData.getBulong(), invData.getCtrltran()));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("queryCtrlnoData Err", e.getMessage());
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Returns the rows of CCTRL left-joined to BINV for one CTRLID, one InvData per invoice,
     * ordered by INVNO and then SHDESC. With flag true the rows can be narrowed by free text and
     * by INVTRAN; with flag false, search and tranType are ignored. On failure the message is
     * printed and the rows gathered so far are returned.
     */
    public final ArrayList<InvData> queryInvData(String ctrlid, String search, String tranType, boolean flag) {
        SQLiteCursor cursor = null;
        ArrayList<InvData> arrayList = new ArrayList<>();
        try {
            String sql;
            String[] args = null;
            if (flag) {
                // SEARCH joins INVTRAN, SHDESC and INVNO with spaces so that one LIKE can match
                // any of them. In SQLite, concatenating a NULL gives NULL, so a row with any of
                // those three columns NULL never matches a search.
                String select = "SELECT C. *,  B.* , B.INVTRAN ||' '|| B.SHDESC  ||' '|| B.INVNO AS SEARCH   FROM CCTRL C LEFT JOIN BINV B ON C." + GlobalVariable.COLUMN_CTRLID + " = B." + GlobalVariable.COLUMN_CTRLID + " WHERE (C." + GlobalVariable.COLUMN_CTRLID + " = ?)";
                String orderBy = " ORDER BY B." + GlobalVariable.COLUMN_INVNO + ", B." + GlobalVariable.COLUMN_SHDESC;
                String searchFilter = "";
                args = new String[]{ctrlid};
                // search must not be null, since equals is called on it; an empty string means no
                // text filter. For search "ab" the arguments become {ctrlid, "%ab%"}, and any % or
                // _ in the search text act as LIKE wildcards.
                if (!search.equals("")) {
                    searchFilter = " AND (SEARCH  LIKE ?)";
                    args = new String[]{ctrlid, "%" + search + "%"};
                }
                // tranType selects one of three filters: empty gives none, DIRECTFLAG keeps rows
                // whose INVTRAN equals it, and any other non-empty value keeps rows whose INVTRAN
                // differs from it. Rows with a NULL INVTRAN, including controls without invoices,
                // fail both comparisons in SQL. tranType must not be null.
                String tranFilter = tranType.equals("") ? "" : tranType.equals(GlobalVariable.DIRECTFLAG) ? " AND (B.INVTRAN = '" + GlobalVariable.DIRECTFLAG + "')" : " AND (B.INVTRAN <> '" + GlobalVariable.DIRECTFLAG + "')";
                sql = select + searchFilter + tranFilter + orderBy;
            } else {
                // Without flag, the same join runs with no SEARCH column and no filters, so a
                // control with no invoices still yields one row whose invoice fields are null.
                sql = "SELECT C. *,  B.*  FROM CCTRL C LEFT JOIN BINV B ON C." + GlobalVariable.COLUMN_CTRLID + " = B." + GlobalVariable.COLUMN_CTRLID + " WHERE C." + GlobalVariable.COLUMN_CTRLID + " = ?  ORDER BY B." + GlobalVariable.COLUMN_INVNO + ", B." + GlobalVariable.COLUMN_SHDESC;
                args = new String[]{ctrlid};
            }
            cursor = (SQLiteCursor) this.mSqliteDB.rawQuery(sql, args);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                arrayList.clear();
                while (true) {
                    InvData invData = new InvData();
                    invData.setInvid(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVID)));
                    invData.setCtrlid(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLID)));
                    invData.setCucode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUCODE)));
                    invData.setCtrlemcode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLEMCODE)));
                    invData.setCtrlemname(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLEMNAME)));
                    invData.setCtrlemsur(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLEMSUR)));
                    invData.setCudesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUDESC)));
                    invData.setShdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHDESC)));
                    invData.setInvno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVNO)));
                    invData.setCtrlno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLNO)));
                    invData.setInvcklat(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKLAT)));
                    invData.setInvcklong(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKLONG)));
                    invData.setInvckdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKDESC)));
                    invData.setInvckdate(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKDATE)));
                    invData.setInvckstatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKSTATUS)));
                    invData.setInvcknote(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVCKNOTE)));
                    invData.setUpdatestatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_UPDATESTATUS)));
                    invData.setInvuload(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVULOAD)));
                    invData.setInvtran(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVTRAN)));
                    invData.setShlat(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHLAT)));
                    invData.setShlong(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_SHLONG)));
                    invData.setCtrlgpsst(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLGPSST)));
                    invData.setBucode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_BUCODE)));
                    invData.setCtrlsdate1(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSDATE1)));
                    invData.setCtrlslat1(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLAT1)));
                    invData.setCtrlslong1(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLONG1)));
                    invData.setCtrlsdate2(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSDATE2)));
                    invData.setCtrlslat2(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLAT2)));
                    invData.setCtrlslong2(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLONG2)));
                    invData.setCtrlsdate3(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSDATE3)));
                    invData.setCtrlslat3(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLAT3)));
                    invData.setCtrlslong3(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLONG3)));
                    invData.setCtrlsdate4(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSDATE4)));
                    invData.setCtrlslat4(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLAT4)));
                    invData.setCtrlslong4(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLONG4)));
                    invData.setCtrlsdate5(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSDATE5)));
                    invData.setCtrlslat5(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLAT5)));
                    invData.setCtrlslong5(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLSLONG5)));
                    invData.setCrstatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CRSTATUS)));
                    invData.setCustatus(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUSTATUS)));
                    invData.setCustatusqr(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CUSTATUSQR)));
                    invData.setQrno(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_QRNO)));
                    invData.setInvq10(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_INVQ10)));
                    invData.setDtcode(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_DTCODE)));
                    invData.setStatusdesc(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_STATUSDESC)));
                    invData.setBulat(setStringIsNull(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_BULAT)), ""));
                    invData.setBulong(setStringIsNull(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_BULONG)), ""));
                    invData.setCtrltran(setStringIsNull(cursor.getString(cursor.getColumnIndex(GlobalVariable.COLUMN_CTRLTRAN)), ""));
                    // The row is copied through the long constructor. Every argument is a String,
                    // so a swapped position would still compile; this order must follow that
                    // constructor's parameter order exactly.
                    arrayList.add(new InvData(invData.getInvid(), invData.getCtrlid(), invData.getCucode(), invData.getCudesc(), invData.getShdesc(), invData.getInvno(), invData.getCtrlno(), invData.getCtrlemcode(), invData.getCtrlemname(), invData.getCtrlemsur(), invData.getInvcklat(), invData.getInvcklong(), invData.getInvckdesc(), invData.getInvckdate(), invData.getInvckstatus(), invData.getInvcknote(), invData.getUpdstatus(), invData.getInvuload(), invData.getBulat(), invData.getBulong(), invData.getCtrltran(), invData.getStatusdesc(), invData.getInvtran(), invData.getShlat(), invData.getShlong(), invData.getCtrlgpsst(), invData.getBucode(), invData.getCtrlsdate1(), invData.getCtrlslat1(), invData.getCtrlslong1(), invData.getCtrlsdate2(), invData.getCtrlslat2(), invData.getCtrlslong2(), invData.getCtrlsdate3(), invData.getCtrlslat3(), invData.getCtrlslong3(), invData.getCtrlsdate4(), invData.getCtrlslat4(), invData.getCtrlslong4(), invData.getCtrlsdate5(), invData.getCtrlslat5(), invData.getCtrlslong5(), invData.getCrstatus(), invData.getCustatus(), invData.getCustatusqr(), invData.getDtcode(), invData.getInvq10(), invData.getQrno()));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Records a check result on one invoice and marks it for upload by setting UPDATESTATUS to
     * YESFLAG. Only rows whose INVULOAD equals NOFLAG are changed, so invoices already uploaded
     * keep their values. Returns true whenever the statement runs, even if no row matched, and
     * false only when something throws.
     */
    public boolean updateConfirmStatus(String invcklat, String invcklong, String invckstatus, String desc, String invckdate, String note, String ctrlid, String invid) {
        try {
            // STATUSDESC is one of two fixed labels, chosen by whether invckstatus equals
            // SENDFLAG. invckstatus must not be null here, or the NullPointerException is caught
            // and false is returned.
            String statusdesc = invckstatus.equals(GlobalVariable.SENDFLAG) ? "ส่งเสร็จ" : "\u0e02\u0e19\u0e22\u0e49\u0e32\u0e22";
            // Bind values follow the placeholders in order: lat, long, status, desc, statusdesc,
            // date and note, then ctrlid and invid for the WHERE. String.valueOf turns a null
            // argument into the text null, which isEmptyString and setStringIsNull later treat as
            // empty.
            mSqliteDB.execSQL("UPDATE BINV SET " + GlobalVariable.COLUMN_INVCKLAT + "  = ?," + GlobalVariable.COLUMN_INVCKLONG + "  = ?," + GlobalVariable.COLUMN_INVCKSTATUS + " = ?," + GlobalVariable.COLUMN_UPDATESTATUS + " = '" + GlobalVariable.YESFLAG + "'," + GlobalVariable.COLUMN_INVCKDESC + " = ?," + GlobalVariable.COLUMN_STATUSDESC + "= ?," + GlobalVariable.COLUMN_INVCKDATE + " = ?," + GlobalVariable.COLUMN_INVCKNOTE + " = ? WHERE " + GlobalVariable.COLUMN_CTRLID + "  = ? AND " + GlobalVariable.COLUMN_INVID + " = ? AND " + GlobalVariable.COLUMN_INVULOAD + " = '" + GlobalVariable.NOFLAG + "' ",
                    new Object[]{String.valueOf(invcklat), String.valueOf(invcklong), String.valueOf(invckstatus), String.valueOf(desc), statusdesc, String.valueOf(invckdate), String.valueOf(note), ctrlid, invid});
            return true;
        } catch (Exception e) {
            Log.e("updateConfirmStatus err", e.getMessage());
            return false;
        }
    }

    /**
     * Marks one not-yet-uploaded invoice with a fixed STATUSDESC label and flags it for upload,
     * with the same INVULOAD guard and return rule as updateConfirmStatus. status must hold at
     * least two entries: status[1] goes to INVCKSTATUS and status[0] to INVCKNOTE, so {"n", "s"}
     * stores INVCKSTATUS s and INVCKNOTE n. The statusdesc parameter is written to INVCKDESC, and
     * a shorter array throws, giving false.
     */
    public boolean updateRejectStatus(String invcklat, String invcklong, String[] status, String statusdesc, String invckdate, String ctrlid, String invid) {
        try {
            mSqliteDB.execSQL("UPDATE BINV SET " + GlobalVariable.COLUMN_INVCKLAT + " = ?, " + GlobalVariable.COLUMN_INVCKLONG + " = ?," + GlobalVariable.COLUMN_INVCKSTATUS + " = ?," + GlobalVariable.COLUMN_UPDATESTATUS + " = '" + GlobalVariable.YESFLAG + "'," + GlobalVariable.COLUMN_INVCKDESC + "= ?," + GlobalVariable.COLUMN_STATUSDESC + "= 'ส่งไม่ได้'" + "," + GlobalVariable.COLUMN_INVCKDATE + " = ?," + GlobalVariable.COLUMN_INVCKNOTE + " = ? " + "WHERE " + GlobalVariable.COLUMN_CTRLID + "  = ? AND " + GlobalVariable.COLUMN_INVID + " = ?  AND " + GlobalVariable.COLUMN_INVULOAD + " = '" + GlobalVariable.NOFLAG + "' ",
                    new Object[]{String.valueOf(invcklat), String.valueOf(invcklong), String.valueOf(status[1]), String.valueOf(statusdesc), String.valueOf(invckdate), String.valueOf(status[0]), ctrlid, invid});
            return true;
        } catch (Exception e) {
            Log.e("update Reject err", e.getMessage());
            return false;
        }
    }

    /**
     * Starts a background thread and returns at once, so the caller cannot tell from this call
     * when, or whether, the cached list changed. The thread reads the reason text from a base URL
     * taken from the system property itms.reason.url, falling back to a built-in default, and
     * stores the result in Prefs under the key reasons.
     */
    public void getReasons() {
        new Thread(new Runnable() {
            public void run() {
                StringBuilder sb ;
                ArrayList<String> reason = new ArrayList<>();
                HttpURLConnection httpURLConnection = null;
                try {
                    // The fixed path /zitms/mbt/reason.txt is appended to the base URL. The
                    // connect timeout of 60000 ms is sixty seconds.
                    httpURLConnection = (HttpURLConnection) new URL(System.getProperty("itms.reason.url", "https://apps.delivery-host.example") + "/zitms/mbt/reason.txt").openConnection();
                    httpURLConnection.setConnectTimeout(60000);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    // Reasons are stored as one "|"-separated string
                    sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // Each line gets a trailing |, so lines "A" and "B" build "A|B|", and the
                        // substring below drops the last | to give "A|B".
                        sb.append(readLine +"|");
                    }

                    // An empty response leaves sb empty, so substring(0, -1) throws and the catch
                    // logs it. Prefs is then not written, and any previously stored reasons stay.
                    Prefs.putString("reasons",sb.toString().substring(0, sb.length() - 1) );
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.d("getReasons Error", e.toString());
                } finally {
                    if (httpURLConnection != null) {
                        // Runs on every path, including failures, so the connection is released
                        // whether or not the read succeeded.
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns defaultValue for null, empty, whitespace-only text, or the word null after trimming;
     * otherwise returns the value unchanged and untrimmed. For example, " 12.3 " comes back with
     * its spaces, while " null" becomes defaultValue. defaultValue must not be null, since equals
     * is called on it.
     */
    public String setStringIsNull(String value, String defaultValue) {
        if (value == null || value.trim().equals("null") || TextUtils.isEmpty(value) || value.trim().length() <= 0) {
            return defaultValue.equals("") ? "" : defaultValue;
        } else {
            return value;
        }

    }

    /**
     * Runs caller-supplied SQL and returns the integer in a column named COLCOUNT from the first
     * row, so the query must alias its count, as in SELECT COUNT(*) AS COLCOUNT FROM BINV. No rows
     * gives 0. A query with no COLCOUNT column makes the read throw, and that case, like a failing
     * query, is logged and also gives 0.
     */
    public final int getCountData(String sql) {
        SQLiteCursor cursor = null;
        int countData = 0;
        try {
            cursor = (SQLiteCursor) this.mSqliteDB.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                countData = cursor.getInt(cursor.getColumnIndex("COLCOUNT"));
            }
        } catch (Exception e) {
            Log.e("getCountData Err", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countData;
    }

}
