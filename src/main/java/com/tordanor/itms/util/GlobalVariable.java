/*
 * Collects app-wide constants: one-letter status flags, dialog button texts and the dialog text
 * size, and the column names of the CCTRL control table and the BINV bill table in itms.db, which
 * other code pastes into SQL text.
 */
package com.tordanor.itms.util;

/**
 * Flags, dialog texts and the column names of CCTRL and BINV in itms.db.
 */
public class GlobalVariable {

    public static final String YESFLAG = "Y";
    public static final String NOFLAG = "N";
    // A bill confirmed as delivered is stored with the yes flag as its INVCKSTATUS.
    public static final String SENDFLAG = YESFLAG;
    public static final String TRANSFERFLAG = "T";
    public static final String REJECTFLAG = "R";
    public static final String AFLAG = "A";
    // INVTRAN / CTRLTRAN: direct delivery and a control that mixes direct and transfer bills
    public static final String DIRECTFLAG = "D";
    public static final String MIXFLAG = "M";

    public static final String textYES = "ใช่";
    public static final String textNO = "ไม่ใช่";
    /**
     * Size in sp that Utility.showDialogInfo applies to a dialog's message view through
     * TextView.setTextSize.
     */
    public static final float textsizemsg = 18;

    /**
     * Each value must equal the database column name exactly, because it is concatenated into SQL;
     * Utility.updateGPS builds its UPDATE from COLUMN_CTRLGPSST and COLUMN_CTRLID.
     */
    public static final String COLUMN_CTRLID = "CTRLID";
    public static final String COLUMN_CTRLNO = "CTRLNO";
    public static final String COLUMN_CTRLEMCODE = "CTRLEMCODE";
    public static final String COLUMN_CTRLEMNAME = "CTRLEMNAME";
    public static final String COLUMN_CTRLEMSUR = "CTRLEMSUR";
    public static final String COLUMN_CTRLCRCODE = "CTRLCRCODE";
    public static final String COLUMN_CTRLCRNO = "CTRLCRNO";
    public static final String COLUMN_CTRLGPSST = "CTRLGPSST";
    public static final String COLUMN_BUCODE = "BUCODE";
    public static final String COLUMN_BULAT = "BULAT";
    public static final String COLUMN_BULONG = "BULONG";
    public static final String COLUMN_CTRLTRAN = "CTRLTRAN";
    /**
     * The suffixes 1 to 5 form five parallel date, latitude and longitude triples.
     */
    public static final String COLUMN_CTRLSDATE1 = "CTRLSDATE1";
    public static final String COLUMN_CTRLSLAT1 = "CTRLSLAT1";
    public static final String COLUMN_CTRLSLONG1 = "CTRLSLONG1";
    public static final String COLUMN_CTRLSDATE2 = "CTRLSDATE2";
    public static final String COLUMN_CTRLSLAT2 = "CTRLSLAT2";
    public static final String COLUMN_CTRLSLONG2 = "CTRLSLONG2";
    public static final String COLUMN_CTRLSDATE3 = "CTRLSDATE3";
    public static final String COLUMN_CTRLSLAT3 = "CTRLSLAT3";
    public static final String COLUMN_CTRLSLONG3 = "CTRLSLONG3";
    public static final String COLUMN_CTRLSDATE4 = "CTRLSDATE4";
    public static final String COLUMN_CTRLSLAT4 = "CTRLSLAT4";
    public static final String COLUMN_CTRLSLONG4 = "CTRLSLONG4";
    public static final String COLUMN_CTRLSDATE5 = "CTRLSDATE5";
    public static final String COLUMN_CTRLSLAT5 = "CTRLSLAT5";
    public static final String COLUMN_CTRLSLONG5 = "CTRLSLONG5";
    public static final String COLUMN_CRSTATUS = "CRSTATUS";
    /**
     * BINV columns the tests read: INVID keys a bill, INVCKSTATUS holds SENDFLAG once delivery is
     * confirmed, and QRNO lists the QR numbers still to scan, dropping to 0 when all are scanned.
     */
    public static final String COLUMN_INVID = "INVID";
    public static final String COLUMN_INVNO = "INVNO";
    public static final String COLUMN_DTCODE = "DTCODE";
    public static final String COLUMN_INVQ10 = "INVQ10";
    public static final String COLUMN_CUCODE = "CUCODE";
    public static final String COLUMN_CUDESC = "CUDESC";
    public static final String COLUMN_ARDESC = "ARDESC";
    public static final String COLUMN_INVDATE = "INVDATE";
    public static final String COLUMN_INVDUE = "INVDUE";
    public static final String COLUMN_SHDESC = "SHDESC";
    public static final String COLUMN_SHLAT = "SHLAT";
    public static final String COLUMN_SHLONG = "SHLONG";
    public static final String COLUMN_INVTRAN = "INVTRAN";
    public static final String COLUMN_RECNOTE = "RECNOTE";
    public static final String COLUMN_CUSTATUS = "CUSTATUS";
    public static final String COLUMN_CUSTATUSQR = "CUSTATUSQR";
    public static final String COLUMN_INVCKLAT = "INVCKLAT";
    public static final String COLUMN_INVCKLONG = "INVCKLONG";
    public static final String COLUMN_INVCKDESC = "INVCKDESC";
    public static final String COLUMN_INVCKDATE = "INVCKDATE";
    public static final String COLUMN_INVCKSTATUS = "INVCKSTATUS";
    public static final String COLUMN_INVCKNOTE = "INVCKNOTE";
    public static final String COLUMN_STATUSDESC = "STATUSDESC";
    /**
     * INVULOAD has the same name as the field of ResultStatus, the server's upload answer.
     */
    public static final String COLUMN_INVULOAD = "INVULOAD";
    public static final String COLUMN_UPDATESTATUS = "UPDATESTATUS";
    public static final String COLUMN_QRNO = "QRNO";
    public static final String COLUMN_SENTIMG = "SENTIMG";
}
