/*
 * Drives the bills screen through Robolectric. Each test signs in, loads the controls and opens
 * one control's bill list. It then exercises search, the type filter, the grid actions (delivered,
 * transfer, reject, send data, scan) and the bill detail screen. Results are checked in three
 * places: the views, the BINV table read through db(), and what the server at the test URL
 * received or now returns. Writes and uploads are awaited with waitUntil, waitForToast or
 * waitForServer rather than asserted at once.
 */
package com.tordanor.itms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 13 and 15: the bills screen. */
public class BillsTest extends AppTestBase {

    static RecyclerView list(InvListActivity bills) {
        return bills.findViewById(R.id.recyclerviewInv);
    }

    /**
     * The select-all checkbox doubles as the count label, e.g. "3 บิล" for three listed bills;
     * trim drops spaces around its text.
     */
    static String count(InvListActivity bills) {
        return ((CheckBox) bills.findViewById(R.id.checkallinv)).getText().toString().trim();
    }

    static GridView grid(InvListActivity bills) {
        return bills.findViewById(R.id.gvinv_image_text);
    }

    /**
     * Ticks the row's checkbox; a second call on the same bill unticks it, which the delivered
     * test relies on.
     */
    static void select(InvListActivity bills, String invno) {
        assertTrue(row(list(bills), invno).findViewById(R.id.item_listview_chkinv).performClick());
    }

    /**
     * Returns the mipmap resource id the status icon was created from, so tests compare it with
     * ids such as R.mipmap.sent_ico.
     */
    static int statusIcon(InvListActivity bills, String invno) {
        return shadowOf(((ImageView) row(list(bills), invno).findViewById(R.id.item_listview_imgstatus)).getDrawable())
                .getCreatedFromResId();
    }

    static void pressOk(AlertDialog dialog) {
        assertTrue(dialog.findViewById(R.id.btnok).performClick());
    }

    /**
     * Reads one bill's status, status text, changed flag, note, latitude and upload flag. db joins
     * columns with | and rows with a newline, so a confirmed but unsent bill reads like
     * Y|text|Y|name|13.73|N.
     */
    static String bill(String invid) {
        return db("SELECT INVCKSTATUS, STATUSDESC, UPDATESTATUS, INVCKNOTE, INVCKLAT, INVULOAD FROM BINV WHERE INVID = ?", invid);
    }

    @Test
    public void billsShowTheirStatusAndFollowSearchAndTypeFilter() {
        LoadDataActivity controls = signInAndLoad();
        InvListActivity direct = openControl(controls, "CT6912001");
        assertEquals("3 บิล", count(direct));
        assertEquals("สแกน ส่งเสร็จ ส่งไม่ได้ ส่งข้อมูล", labels(grid(direct)));
        // Control CT6912001 has direct bills only, so the type spinner is hidden and the grid has
        // no transfer cell.
        assertEquals(View.GONE, direct.findViewById(R.id.spininvtran).getVisibility());
        assertEquals(R.mipmap.redstatus_ico, statusIcon(direct, "IV0001"));
        // The bill number is shown with its transfer type in brackets, D for a direct bill.
        assertEquals("IV0001 (D)", ((TextView) row(list(direct), "IV0001").findViewById(R.id.item_listview_txtinvno)).getText().toString());
        assertEquals(Color.BLUE, ((TextView) row(list(direct), "IV0001").findViewById(R.id.item_listview_txtinvno)).getCurrentTextColor());
        // IV0003 is drawn in another colour than IV0001; it is also the bill that the delivered
        // and scan checks refuse later in these tests.
        assertEquals(Color.parseColor("#a93226"), ((TextView) row(list(direct), "IV0003").findViewById(R.id.item_listview_txtinvno)).getCurrentTextColor());

        EditText search = direct.findViewById(R.id.edtsearch);
        search.requestFocus();
        // Lower-case input is shown upper-cased and filters the list down to the one matching
        // bill.
        search.setText("iv0002");
        assertEquals("IV0002", search.getText().toString());
        assertEquals("1 บิล", count(direct));
        // Called without using the result, only to require that IV0002 is listed.
        row(list(direct), "IV0002");

        // CT6912002 holds a direct and a transfer bill, so its grid gains the transfer cell and
        // the type spinner is used.
        InvListActivity mixed = openControl(controls, "CT6912002");
        assertEquals("สแกน ส่งเสร็จ ขนย้าย ส่งไม่ได้ ส่งข้อมูล", labels(grid(mixed)));
        Spinner type = mixed.findViewById(R.id.spininvtran);
        // Position 2 keeps only the transfer bill IV1502 and cuts the grid to transfer and send
        // data; position 1 keeps only the direct bill IV1501 with the direct actions.
        type.setSelection(2);
        layout(type);
        assertEquals("1 บิล", count(mixed));
        row(list(mixed), "IV1502");
        assertEquals("ขนย้าย ส่งข้อมูล", labels(grid(mixed)));
        type.setSelection(1);
        layout(type);
        assertEquals("1 บิล", count(mixed));
        row(list(mixed), "IV1501");
        assertEquals("สแกน ส่งเสร็จ ส่งไม่ได้ ส่งข้อมูล", labels(grid(mixed)));
    }

    @Test
    public void confirmDeliveredWritesTheBillAfterItsChecks() {
        LoadDataActivity controls = signInAndLoad();
        InvListActivity bills = openControl(controls, "CT6912001");
        // With the GPS provider off, the delivered cell only shows a dialog about GPS and writes
        // nothing.
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        clickGrid(grid(bills), "ส่งเสร็จ");
        assertTrue(message(dialog()).contains("GPS"));

        setLocation(13.73, 100.52);
        clickGrid(grid(bills), "ส่งเสร็จ");
        // With a location but no ticked bill, the result is a toast instead of a dialog.
        assertEquals("กรุณาเลือกบิล", ShadowToast.getTextOfLatestToast());

        // IV0003 is refused with a dialog naming it; ticking it again removes it from the
        // selection, so only IV0002 goes on.
        select(bills, "IV0003");
        clickGrid(grid(bills), "ส่งเสร็จ");
        assertTrue(message(dialog()).contains("IV0003"));
        select(bills, "IV0003");

        select(bills, "IV0002");
        clickGrid(grid(bills), "ส่งเสร็จ");
        AlertDialog confirm = dialog();
        // The first OK is refused because the receiver name is empty, which leaves the dialog open
        // for the second OK.
        pressOk(confirm);
        assertEquals("กรุณาใส่ชื่อผู้รับ", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.edtsignname)).setText("สมศรี");
        pressOk(confirm);

        // Expected columns: status Y, the delivered text, changed Y, the receiver name as note,
        // latitude 13.73 and upload N.
        waitUntil("confirm", () -> bill("1002").startsWith("Y|"));
        assertEquals("Y|ส่งเสร็จ|Y|สมศรี|13.73|N", bill("1002"));
        assertEquals(R.mipmap.sent_ico, statusIcon(bills, "IV0002"));
        // Bill 1001 was never ticked, so its changed flag stays N.
        assertEquals("N", db("SELECT UPDATESTATUS FROM BINV WHERE INVID = '1001'"));
    }

    @Test
    public void confirmWithoutALocationNeedsOneRefreshAndSkipsTransferBills() {
        LoadDataActivity controls = signInAndLoad();
        InvListActivity bills = openControl(controls, "CT6912002");
        // The provider is on but no location is set, so the first OK asks for a location refresh.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The header box ticks both bills of the mixed control, one direct and one transfer.
        click(bills.getWindow().getDecorView(), R.id.checkallinv);
        clickGrid(grid(bills), "ส่งเสร็จ");
        AlertDialog confirm = dialog();
        pressOk(confirm);
        assertEquals("กรุณากดค้นหาตำแหน่งอีกครั้ง", ShadowToast.getTextOfLatestToast());

        // Refresh replaces this dialog with a new instance, so the wait compares against the old
        // one.
        assertTrue(confirm.findViewById(R.id.btnrefresh).performClick());
        waitUntil("the dialog again", () -> dialog() != confirm && dialog().isShowing());
        pressOk(dialog());

        waitUntil("confirm", () -> bill("1501").startsWith("Y|"));
        // Without a location the latitude is written as 0.0 and the note stays empty. Transfer
        // bill 1502 keeps an empty status and changed flag N, and a warning quoting the delivered
        // label follows.
        assertEquals("Y|ส่งเสร็จ|Y||0.0|N", bill("1501"));
        assertEquals("|N", db("SELECT INVCKSTATUS, UPDATESTATUS FROM BINV WHERE INVID = '1502'"));
        waitUntil("warning", () -> message(dialog()).contains("'ส่งเสร็จ'"));
    }

    @Test
    public void transferWritesNonDirectBills() {
        LoadDataActivity controls = signInAndLoad();
        InvListActivity bills = openControl(controls, "CT6912002");
        setLocation(13.70, 100.75);
        select(bills, "IV1502");
        clickGrid(grid(bills), "ขนย้าย");
        AlertDialog confirm = dialog();
        // The transfer dialog hides the receiver name field, so a single OK is enough.
        assertEquals(View.GONE, confirm.findViewById(R.id.edtsignname).getVisibility());
        pressOk(confirm);

        waitUntil("transfer", () -> bill("1502").startsWith("T|"));
        // Status T with the transfer text; the note stays empty and 13.70 is stored as 13.7.
        assertEquals("T|ขนย้าย|Y||13.7|N", bill("1502"));
        assertEquals(R.mipmap.transfer_ico, statusIcon(bills, "IV1502"));
    }

    @Test
    public void rejectNeedsAReasonAndWritesItsCodeAndText() {
        LoadDataActivity controls = signInAndLoad();
        // With the stored reasons removed, the first reject click reports that none exist and
        // fetches them.
        Prefs.remove("reasons");
        InvListActivity bills = openControl(controls, "CT6912001");
        setLocation(13.73, 100.52);
        select(bills, "IV0001");
        // with no stored reasons they are fetched, and the next reject dialog lists them
        clickGrid(grid(bills), "ส่งไม่ได้");
        assertEquals("ไม่พบข้อมูลเหตุผลที่ส่งไม่ได้\nกรุณาติดต่อผู้ดูแลระบบ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().findViewById(R.id.btncancel).performClick());
        waitUntil("reasons", () -> !Prefs.getString("reasons", "").isEmpty());
        clickGrid(grid(bills), "ส่งไม่ได้");
        AlertDialog confirm = dialog();
        pressOk(confirm);
        // OK on the placeholder entry is refused with a toast asking for a reason.
        assertEquals("กรุณาเลือกเหตุผลที่ส่งไม่ได้", ShadowToast.getTextOfLatestToast());

        Spinner reasons = confirm.findViewById(R.id.spinreason);
        // There are four entries: the placeholder first, then the reasons. Position 3 is the last
        // reason, and its text becomes the note.
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.setSelection(3);
        layout(reasons);
        pressOk(confirm);

        waitUntil("reject", () -> bill("1001").startsWith("P|"));
        // Status P, the reject text, and the chosen reason's text as INVCKNOTE.
        assertEquals("P|ส่งไม่ได้|Y|เลื่อนการส่ง|13.73|N", bill("1001"));
        assertEquals(R.mipmap.reject_ico, statusIcon(bills, "IV0001"));
    }

    @Test
    public void sendDataUploadsChangedBillsOnce() throws Exception {
        LoadDataActivity controls = signInAndLoad();
        InvListActivity bills = openControl(controls, "CT6912001");
        setLocation(13.73, 100.52);
        select(bills, "IV0001");
        // Only 1001 is confirmed, so it is the one bill with a change to upload.
        clickGrid(grid(bills), "ส่งเสร็จ");
        pressOk(dialog());
        waitUntil("confirm", () -> bill("1001").startsWith("Y|"));

        clickGrid(grid(bills), "ส่งข้อมูล");
        pressOk(dialog());

        waitForToast("ส่งข้อมูลเรียบร้อยแล้ว");
        // The upload sets INVULOAD to Y for 1001 only; 1002 had no change and stays N.
        assertEquals("Y", db("SELECT INVULOAD FROM BINV WHERE INVID = '1001'"));
        assertEquals("N", db("SELECT INVULOAD FROM BINV WHERE INVID = '1002'"));
        // The server must have received the app version, bill id, control id 12 and the stored
        // coordinates. Its own bill list then shows 1001 as delivered and uploaded.
        waitForServer("/zitms/mbt/pod_updatepoddata.php", "sVersion=" + bills.getString(R.string.layout_main_version)
                + ", sInvid=1001, sCtrlid=12, sLat=13.73, sLongt=100.52");
        assertTrue(ControlsTest.post("/zitms/mbt/pod_getinvtdata.php", "sCrcode=CR01")
                .matches(".*\"invid\":\"1001\"[^}]*\"invckstatus\":\"Y\",\"invuload\":\"Y\".*"));
        // The icon moves from sent to sent2 once the bill is uploaded.
        assertEquals(R.mipmap.sent2_ico, statusIcon(bills, "IV0001"));

        // A second send finds no changed bill still waiting for upload, so it only shows a toast.
        clickGrid(grid(bills), "ส่งข้อมูล");
        pressOk(dialog());
        waitForToast("ไม่มีข้อมูลบิลที่ต้องการส่ง");
    }

    @Test
    public void scanningABillFromTheListConfirmsIt() {
        LoadDataActivity controls = signInAndLoad();
        InvListActivity bills = openControl(controls, "CT6912001");
        setLocation(13.73, 100.52);

        clickGrid(grid(bills), "สแกน");
        // Each scan starts from the scan cell; a bill number that is not in this control gives a
        // not-found toast.
        scan(bills, qr("DT01|CU001|IV9999|1|1"));
        assertEquals("ไม่พบข้อมูลบิลที่สแกน", ShadowToast.getTextOfLatestToast());

        clickGrid(grid(bills), "สแกน");
        // Scanning IV0003 is refused too, with a dialog that starts with the cannot-proceed text.
        scan(bills, qr("DT01|CU003|IV0003|1|2"));
        assertTrue(message(dialog()).startsWith("ไม่สามารถทำรายการได้"));

        clickGrid(grid(bills), "สแกน");
        // A blank bitmap holds no QR code and ends in the ERROR toast.
        scan(bills, Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());

        clickGrid(grid(bills), "สแกน");
        // A QR whose third field is IV0002 opens the same confirm dialog as the list does, headed
        // by that bill.
        scan(bills, qr("DT01|CU002|IV0002|1|1"));
        AlertDialog confirm = dialog();
        assertTrue(((TextView) confirm.findViewById(R.id.txtmsg)).getText().toString().startsWith("บิล: IV0002"));
        pressOk(confirm);
        assertEquals("กรุณาใส่ชื่อผู้รับ", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.edtsignname)).setText("สมศรี");
        pressOk(confirm);
        waitUntil("confirm", () -> bill("1002").startsWith("Y|"));
        assertEquals("Y|ส่งเสร็จ|Y|สมศรี|13.73|N", bill("1002"));
        assertEquals(R.mipmap.sent_ico, statusIcon(bills, "IV0002"));

        // without a fix, the location refresh reopens the dialog of the scanned bill
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // No bill is ticked here, so the reopened dialog must take its bill, IV0001, from the
        // scan.
        clickGrid(grid(bills), "สแกน");
        scan(bills, qr("DT01|CU001|IV0001|1|1"));
        AlertDialog scanned = dialog();
        pressOk(scanned);
        assertEquals("กรุณากดค้นหาตำแหน่งอีกครั้ง", ShadowToast.getTextOfLatestToast());
        assertTrue(scanned.findViewById(R.id.btnrefresh).performClick());
        waitUntil("the dialog again", () -> dialog() != scanned && dialog().isShowing());
        assertTrue(((TextView) dialog().findViewById(R.id.txtmsg)).getText().toString().startsWith("บิล: IV0001"));
        pressOk(dialog());
        waitUntil("confirm", () -> bill("1001").startsWith("Y|"));
    }

    @Test
    public void openingABillShowsItsDetailAndBackReturnsToTheList() {
        LoadDataActivity controls = signInAndLoad();
        InvListActivity bills = openControl(controls, "CT6912001");
        InvDetailActivity detail = openBill(bills, "IV0002");
        // The extras carry control id 12, bill id 1002 and the control number.
        assertEquals("12|1002|CT6912001", detail.getIntent().getStringExtra("CTRLID") + "|"
                + detail.getIntent().getStringExtra("INVID") + "|" + detail.getIntent().getStringExtra("CTRLNO"));

        click(detail.getWindow().getDecorView(), R.id.btnback);

        assertTrue(detail.isFinishing());
        // Back finishes the detail screen with RESULT_OK and an intent holding the RELISTACT
        // extra.
        assertEquals(InvListActivity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().hasExtra("RELISTACT"));
    }

    @Test
    public void sendDataCountsWhatTheServerRefuses() throws Exception {
        LoadDataActivity controls = signInAndLoad();
        // Writes straight to the app database before the list opens: a new bill 1009 marked
        // delivered and changed but not uploaded, and bill 1001 marked the same way.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO BINV (CTRLID, INVID, INVNO, INVTRAN, SHDESC, SHLAT, CUSTATUSQR, QRNO, INVCKSTATUS,"
                + " UPDATESTATUS, INVULOAD) VALUES ('12', '1009', 'IV0009', 'D', 'ร้านเก่า', '', 'N', '0', 'Y', 'Y', 'N')");
        db.execSQL("UPDATE BINV SET INVCKSTATUS = 'Y', UPDATESTATUS = 'Y' WHERE INVID = '1001'");
        db.close();
        InvListActivity bills = openControl(controls, "CT6912001");

        // an unreachable server is a failure too
        stopServer();
        clickGrid(grid(bills), "ส่งข้อมูล");
        pressOk(dialog());
        waitUntil("failure", () -> message(dialog()).startsWith("ไม่สามารถส่งข้อมูลบางบิลได้"));
        AlertDialog unreachable = dialog();
        // The server is running again before the second send, so that failure comes from a refusal
        // and not from the connection.
        startServer();

        clickGrid(grid(bills), "ส่งข้อมูล");
        pressOk(dialog());

        // Comparing with the first dialog makes the wait skip the earlier failure that is still on
        // screen.
        waitUntil("failure", () -> dialog() != unreachable && message(dialog()).startsWith("ไม่สามารถส่งข้อมูลบางบิลได้"));
        // Bill 1001 is accepted and marked uploaded, while the refused 1009 stays N.
        assertEquals("1001|Y\n1009|N", db("SELECT INVID, INVULOAD FROM BINV WHERE INVID IN ('1001', '1009') ORDER BY INVID"));
    }
}
