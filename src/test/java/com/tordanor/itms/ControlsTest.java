/*
 * Drives the controls screen, the list of a driver's controls, after sign-in. It covers loading,
 * the show-all box, deleting, the check-in steps, GPS tracking, logging out and opening a
 * control's bills. Tests check the list text and icons, the CCTRL and BINV tables through db(),
 * the preferences, and the requests the server at the itms.api.url property received. post lets a
 * test change or read server state directly, as when tracking is turned off for control 15 from
 * outside the app.
 */
package com.tordanor.itms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 3 to 8: the controls screen. */
public class ControlsTest extends AppTestBase {

    static RecyclerView list(LoadDataActivity controls) {
        return controls.findViewById(R.id.recyclerviewCtrl);
    }

    /**
     * The header checkbox text is the count, e.g. "2 ใบคุม" with two listed controls.
     */
    static String count(LoadDataActivity controls) {
        return ((CheckBox) controls.findViewById(R.id.checkallctrlno)).getText().toString();
    }

    static void clickIcon(LoadDataActivity controls, String ctrlno, int icon) {
        assertTrue(row(list(controls), ctrlno).findViewById(icon).performClick());
    }

    /**
     * Returns the resource id of the drawable in the given icon view of that control's row.
     */
    static int iconOf(LoadDataActivity controls, String ctrlno, int icon) {
        return shadowOf(((ImageView) row(list(controls), ctrlno).findViewById(icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadControlsFillsTheDatabaseAndTheList() {
        LoadDataActivity controls = signInAndLoad();

        assertEquals("2 ใบคุม", count(controls));
        // Rows show the control number with its bill count in brackets; CT6912001 has three bills.
        row(list(controls), "CT6912001(3)");
        row(list(controls), "CT6912002(2)");
        // crstatus counts the leading dates only: control 15 has dates 1 and 3
        assertEquals("12|0\n15|1\n18|4", db("SELECT CTRLID, CRSTATUS FROM CCTRL ORDER BY CTRLID"));
        assertEquals("1001|1|0\n1003|2|1,2", db("SELECT INVID, INVQ10, QRNO FROM BINV WHERE INVID IN ('1001','1003') ORDER BY INVID"));
        // The reasons preference holds comma-separated text and code pairs joined by |, with the
        // placeholder entry first.
        assertTrue(Prefs.getString("reasons", "").startsWith("เลือกเหตุผลที่ส่งไม่ได้,-|ร้านปิด,R"));

        // "show all" adds the control whose bills are all uploaded
        click(controls.getWindow().getDecorView(), R.id.checkshowallctrlno);
        assertEquals("3 ใบคุม", count(controls));
        row(list(controls), "CT6912003(1)");

        // a grid cell handed back for reuse shows the label of its new position
        GridView grid = controls.findViewById(R.id.gridview_btnctrl);
        String second = ((TextView) grid.getChildAt(1).findViewById(R.id.gridview_text)).getText().toString();
        View reused = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals(second, ((TextView) reused.findViewById(R.id.gridview_text)).getText().toString());
    }

    @Test
    public void loadWithNoControlsSaysSo() {
        // A second user for whom the server has no controls.
        LoadDataActivity controls = signIn("wichai", "5678");

        clickGrid(controls.findViewById(R.id.gridview_btnctrl), "โหลดใบคุม");

        waitForToast("ไม่พบข้อมูลใบคุม");
        assertEquals("0 ใบคุม", count(controls));
    }

    @Test
    public void deleteRemovesTheSelectedControlAndStopsItsGps() {
        LoadDataActivity controls = signInAndLoad();
        GridView grid = controls.findViewById(R.id.gridview_btnctrl);
        clickGrid(grid, "ลบใบคุม");
        // Delete with nothing ticked only shows a toast.
        assertEquals("กรุณาเลือกใบคุมที่ต้องการลบ", ShadowToast.getTextOfLatestToast());

        // CT6912002 is control 15. Deleting it removes its CCTRL row and its bills and reports
        // tracking off for it.
        clickIcon(controls, "CT6912002", R.id.item_list_chkboxctrl);
        clickGrid(grid, "ลบใบคุม");
        answerYes();

        waitForToast("ลบข้อมูลเรียบร้อยแล้ว");
        assertEquals("1 ใบคุม", count(controls));
        // Control 18 stays in the table, yet without show-all the list counts only one control.
        assertEquals("12\n18", db("SELECT CTRLID FROM CCTRL ORDER BY CTRLID"));
        assertEquals("", db("SELECT INVID FROM BINV WHERE CTRLID = '15'"));
        waitForServer("/zitms/mbt/pod_updatectrlgps_status.php", "sCtrlid=15, sStatus=N");

        // the header box deletes every control of the driver
        click(controls.getWindow().getDecorView(), R.id.checkallctrlno);
        clickGrid(grid, "ลบใบคุม");
        answerYes();
        waitForToast("ลบข้อมูลเรียบร้อยแล้ว");
        // Every row goes, including control 18, which was not listed.
        assertEquals("", db("SELECT CTRLID FROM CCTRL") + db("SELECT INVID FROM BINV"));
        assertEquals("0 ใบคุม", count(controls));
    }

    @Test
    public void checkInNeedsTheBuLocationThenStepsThroughTheStatuses() throws Exception {
        LoadDataActivity controls = signInAndLoad();
        // This point is more than 100 metres from the BU location, so only a dialog appears.
        setLocation(13.80, 100.60);
        clickIcon(controls, "CT6912001", R.id.item_list_imgchkin);
        assertTrue(message(dialog()).contains("100 เมตร"));

        setLocation(13.7564, 100.5018);
        // a step the server did not record is not written
        stopServer();
        clickIcon(controls, "CT6912001", R.id.item_list_imgchkin);
        answerYes();
        waitForToast("ยืนยันสถานะ เช็คอิน ไม่สำเร็จ กรุณาลองใหม่อีกครั้ง");
        // CRSTATUS stays 0 after the step the server refused.
        assertEquals("0", db("SELECT CRSTATUS FROM CCTRL WHERE CTRLID = '12'"));
        startServer();

        // Each step sends the current CRSTATUS (0 to 3) with the BU code and position, and on
        // success stores step+1. For example, the first yes sends sCrStatus=0 and leaves CRSTATUS
        // at 1.
        String[] steps = {"เช็คอิน", "พร้อมขึ้นสินค้า", "ขึ้นสินค้าเรียบร้อย", "ออกจากคลังสินค้า"};
        for (int step = 0; step < 4; step++) {
            clickIcon(controls, "CT6912001", R.id.item_list_imgchkin);
            assertEquals(steps[step] + " ใช่หรือไม่?", message(dialog()));
            answerYes();
            waitForToast("ยืนยันสถานะ " + steps[step]);
            waitForServer("/zitms/mbt/pod_updatecrstatus.php", "sCtrlid=12, sBucode=BU01, slatFrom=13.7564, slongFrom=100.5018, sCrStatus=" + step);
            assertEquals(String.valueOf(step + 1), db("SELECT CRSTATUS FROM CCTRL WHERE CTRLID = '12'"));
        }
        // Each step stores its own coordinate and date columns, numbered 1 to 4.
        assertEquals("13.7564|100.5018|13.7564", db("SELECT CTRLSLAT1, CTRLSLONG2, CTRLSLAT4 FROM CCTRL WHERE CTRLID = '12'"));
        assertFalse(db("SELECT CTRLSDATE4 FROM CCTRL WHERE CTRLID = '12'").isEmpty());
    }

    @Test
    public void gpsIconTogglesTrackingAndTheCrcodeTapRefreshesIt() throws Exception {
        LoadDataActivity controls = signInAndLoad();
        setLocation(13.75, 100.50);
        // Tracking starts off for control 12.
        assertEquals(R.mipmap.stop_ico, iconOf(controls, "CT6912001", R.id.item_list_imgonline));

        clickIcon(controls, "CT6912001", R.id.item_list_imgonline);

        // The tap turns tracking on in CCTRL, swaps the icon and reports status Y with the user id
        // and latitude.
        assertEquals("Y", db("SELECT CTRLGPSST FROM CCTRL WHERE CTRLID = '12'"));
        assertEquals(R.mipmap.start_ico, iconOf(controls, "CT6912001", R.id.item_list_imgonline));
        waitForServer("/zitms/mbt/pod_updatectrlgps_status.php", "sCtrlid=12, sStatus=Y, sUserid=U001, sLat=13.75");

        // the office turns control 15 off; a tap on the CRCODE text takes that over
        post("/zitms/mbt/pod_updatectrlgps_status.php", "sCtrlid=15&sStatus=N");
        click(controls.getWindow().getDecorView(), R.id.txtcrcode);
        waitUntil("refresh", () -> db("SELECT CTRLGPSST FROM CCTRL WHERE CTRLID = '15'").equals("N"));
        assertEquals(R.mipmap.stop_ico, iconOf(controls, "CT6912002", R.id.item_list_imgonline));

        // on the next launch the timer starts with the controls listed and sends the location of
        // every control with tracking on
        next(launch(), LoadDataActivity.class);
        // The longitude 100.50 is sent as 100.5.
        waitForServer("/zitms/mbt/pod_updatectrlgps.php", "sCtrlid=12, sLat=13.75, sLongt=100.5");
    }

    /** What the stand-in answers, asked as another of the company's clients would. */
    static String post(String path, String form) throws Exception {
        // Posts the form as the request body and requires HTTP 200 before returning the response
        // body as UTF-8 text.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("itms.api.url") + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void logOutReportsGpsOffAndReturnsToTheLoginForm() {
        LoadDataActivity controls = signInAndLoad();
        // Back on the controls screen does not leave it.
        controls.onBackPressed();
        assertFalse(controls.isFinishing());

        clickGrid(controls.findViewById(R.id.gridview_btnctrl), "ออกจากระบบ");
        assertTrue(message(dialog()).contains(controls.getString(R.string.layout_main_version)));
        answerYes();

        assertTrue(controls.isFinishing());
        // Logging out reports tracking off for control 15 and clears USERID, CRCODE and reasons,
        // while USERNAME stays and refills the login form.
        waitForServer("/zitms/mbt/pod_updatectrlgps_status.php", "sCtrlid=15, sStatus=N");
        assertEquals("||", Prefs.getString("USERID", "") + "|" + Prefs.getString("CRCODE", "") + "|" + Prefs.getString("reasons", ""));
        MainActivity main = next(controls, MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals("somchai", ((TextView) main.findViewById(R.id.edtusername)).getText().toString());
    }

    @Test
    public void tappingAControlNumberOpensItsBills() {
        LoadDataActivity controls = signInAndLoad();

        InvListActivity bills = openControl(controls, "CT6912002");

        // CTRLTRAN is M for this control, which holds both a direct and a transfer bill.
        assertEquals("15|CT6912002|M", bills.getIntent().getStringExtra("CTRLID") + "|"
                + bills.getIntent().getStringExtra("CTRLNO") + "|" + bills.getIntent().getStringExtra("CTRLTRAN"));
        assertEquals("CT6912002", ((TextView) bills.findViewById(R.id.txtctrlno)).getText().toString());
        row(bills.findViewById(R.id.recyclerviewInv), "IV1501");
        row(bills.findViewById(R.id.recyclerviewInv), "IV1502");
    }
}
