/*
 * Drives the bill detail screen end to end against the local server: the shown fields and ship-to
 * data, the maps route, camera and gallery uploads with their photo and signature counts, the
 * signature pad, and QR scanning up to the delivery confirmation. Each test signs in, loads
 * controls and opens a bill through the shared helpers, then checks the screen, the server log or
 * itms.db.
 */
package com.tordanor.itms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.kyanogen.signatureview.SignatureView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 16 to 21: the bill detail screen. */
public class BillDetailTest extends AppTestBase {

    /**
     * Every call signs in and loads afresh, since the server and the screens start new for each
     * test.
     */
    static InvDetailActivity openBill(String ctrlno, String invno) {
        return AppTestBase.openBill(openControl(signInAndLoad(), ctrlno), invno);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static GridView grid(Activity screen) {
        return screen.findViewById(R.id.gvinv_image_text);
    }

    static void waitForCounts(InvDetailActivity detail, String counts) {
        // The counts line fills in after a server answer, so it is polled rather than read once.
        waitUntil(counts, () -> text(detail, R.id.txtdtsentimg).equals(counts));
    }

    @Test
    public void detailShowsTheBillAndItsShipTo() {
        InvDetailActivity detail = openBill("CT6912001", "IV0001");

        // One joined string compares five fields at once; the invoice number is shown followed by
        // (D).
        assertEquals("CT6912001|IV0001(D)|2026/12/20|บางรัก|ร้านสมใจ", text(detail, R.id.txtdtctrlno) + "|"
                + text(detail, R.id.txtdtinvno) + "|" + text(detail, R.id.txtdtinvdue) + "|" + text(detail, R.id.txtdtarea)
                + "|" + text(detail, R.id.txtdtcustdesc));
        // IV0001 has no QR codes to scan, so its scan row is hidden and the grid has no scan cell.
        assertEquals(View.GONE, detail.findViewById(R.id.linearscan).getVisibility());
        assertEquals("แผนที่ร้าน กล้อง คลังรูป เซ็นต์ชื่อ", labels(grid(detail)));
        waitForCounts(detail, "0 รูป 0 ลายเซ็น");
        assertEquals("021234567|12 ถนนสีลม แขวงสุริยวงศ์ เขตบางรัก กรุงเทพฯ",
                text(detail, R.id.txtdtcusttel) + "|" + text(detail, R.id.txtdtcustaddr));

        click(detail.getWindow().getDecorView(), R.id.txtviewdetail);
        // Tapping the detail text asks the server for the bill again, so that logged request
        // appears a second time.
        waitUntil("asked again", () -> serverLog.stream().filter(l -> l.contains("json-inv-web.php {sID=1001}")).count() == 2);
    }

    @Test
    public void mapsOpensTheRouteToTheShop() {
        InvDetailActivity detail = openBill("CT6912001", "IV0001");
        // With GPS turned off the maps cell opens the GPS dialog instead of a route.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        clickGrid(grid(detail), "แผนที่ร้าน");
        assertTrue(message(dialog()).contains("GPS"));

        setLocation(13.75, 100.5);
        clickGrid(grid(detail), "แผนที่ร้าน");

        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr is the device location from setLocation and daddr the shop's coordinates as the
        // bill data gives them.
        assertEquals("http://maps.google.com/maps?saddr=13.75,100.5&daddr=13.7300,100.5200", maps.getDataString());
    }

    @Test
    public void mapsWithoutShopCoordinatesSaysSo() {
        // IV1501 of the second control has no shop coordinates, so only a toast appears.
        InvDetailActivity detail = openBill("CT6912002", "IV1501");
        setLocation(13.75, 100.5);

        clickGrid(grid(detail), "แผนที่ร้าน");

        assertEquals("ไม่มีข้อมูลที่ตั้ง(ละติจูด ลองจิจูด) ของร้าน", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsUploadedAndCounted() {
        InvDetailActivity detail = openBill("CT6912001", "IV0001");
        waitForCounts(detail, "0 รูป 0 ลายเซ็น");

        clickGrid(grid(detail), "กล้อง");
        takePicture(detail, qr("photo"));

        waitForToast("อัพโหลดรูปเรียบร้อยแล้ว");
        waitForCounts(detail, "1 รูป 0 ลายเซ็น");
        // The uploaded file name starts with the bill id 1001 and an underscore.
        assertTrue(serverGot("/zitms/mbt/pod_uploadimg3.php", "filUpload=1001_"));
    }

    @Test
    public void galleryPicturesAreUploadedAsPhotosOrSignatures() throws Exception {
        InvDetailActivity detail = openBill("CT6912001", "IV0001");
        waitForCounts(detail, "0 รูป 0 ลายเซ็น");

        pick(detail, picture("DCIM/shop.jpg"));
        waitForToast("อัพโหลดรูปเรียบร้อยแล้ว");
        waitForCounts(detail, "1 รูป 0 ลายเซ็น");

        // A file under Pictures/Sign is typed Sign by CameraIntentHelper and goes to the signature
        // upload instead of the photo one.
        pick(detail, picture("Pictures/Sign/1001_20261217_101010.jpg"));
        waitForToast("อัพโหลดลายเซ็นต์เรียบร้อยแล้ว");
        assertTrue(serverGot("/zitms/mbt/pod_uploadimgsign3.php", "filUpload=1001_"));
    }

    static File picture(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates the folders under Robolectric's external storage; the file holds a PNG of a QR
        // code whatever its .jpg name says.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            qr("picture").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void pick(InvDetailActivity detail, File picture) {
        clickGrid(grid(detail), "คลังรูป");
        ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A file Uri makes CameraIntentHelper.getPath skip the media store and use the path
        // itself, which decides between Gallery and Sign.
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void signatureIsSavedAndUploaded() {
        InvDetailActivity detail = openBill("CT6912001", "IV0001");
        clickGrid(grid(detail), "เซ็นต์ชื่อ");
        SignActivity sign = next(detail, SignActivity.class);
        SignatureView pad = sign.findViewById(R.id.signature_view);
        layout(pad);
        // One down, move and up stroke from (10,10) to (200,120) leaves a drawn line on the pad
        // before saving.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 120, 0));

        click(sign.getWindow().getDecorView(), R.id.btnsave);

        assertTrue(sign.isFinishing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Sign").listFiles();
        // Exactly one file is saved, its name starting with the bill id 1001.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("1001_"));
        waitForToast("อัพโหลดลายเซ็นต์เรียบร้อยแล้ว");
        // The tap reloads the detail, after which the counts show the new signature.
        click(detail.getWindow().getDecorView(), R.id.txtviewdetail);
        waitForCounts(detail, "0 รูป 1 ลายเซ็น");
    }

    @Test
    public void scanningEveryQrOfTheBillOpensTheConfirmation() {
        InvListActivity bills = openControl(signInAndLoad(), "CT6912001");
        InvDetailActivity detail = AppTestBase.openBill(bills, "IV0003");
        setLocation(13.746, 100.534);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearscan).getVisibility());
        // IV0003 has the QR numbers 1 and 2 to scan, shown as the list with their count in
        // parentheses.
        assertEquals("1,2 (2)", text(detail, R.id.txtdtscan));

        clickGrid(grid(detail), "สแกน");
        // The last field is 3 while the bill expects 2 codes, so the scan is refused with a
        // mismatch dialog.
        scan(detail, qr("DT01|CU003|IV0003|1|3"));
        assertTrue(message(dialog()).startsWith("ข้อมูลบิล ไม่ตรงกับข้อมูลที่สแกน"));

        clickGrid(grid(detail), "สแกน");
        // The matching code 1 of 2 leaves only 2, both on screen and in BINV.QRNO.
        scan(detail, qr("DT01|CU003|IV0003|1|2"));
        assertEquals("2 (2)", text(detail, R.id.txtdtscan));
        assertEquals("2", db("SELECT QRNO FROM BINV WHERE INVID = '1003'"));

        // without a fix, one location refresh lets the reopened dialog confirm
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        clickGrid(grid(detail), "สแกน");
        scan(detail, qr("DT01|CU003|IV0003|2|2"));
        // After the last code QRNO becomes 0, the scan row is hidden and a confirmation dialog
        // opens.
        assertEquals("0", db("SELECT QRNO FROM BINV WHERE INVID = '1003'"));
        assertEquals(View.GONE, detail.findViewById(R.id.linearscan).getVisibility());
        AlertDialog confirm = dialog();
        assertTrue(confirm.findViewById(R.id.btnok).performClick());
        // With no location known, OK only shows a toast and confirms nothing.
        assertEquals("กรุณากดค้นหาตำแหน่งอีกครั้ง", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.findViewById(R.id.btnrefresh).performClick());
        // Refresh replaces the dialog with a new one, so the wait compares against the old
        // instance.
        waitUntil("the dialog again", () -> dialog() != confirm && dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.btnok).performClick());
        // Confirmation writes SENDFLAG Y into INVCKSTATUS, possibly after a server round trip,
        // hence polling.
        waitUntil("confirm", () -> db("SELECT INVCKSTATUS FROM BINV WHERE INVID = '1003'").equals("Y"));
        waitUntil("detail", () -> text(detail, R.id.txtdtckstatus).equals("ส่งเสร็จ"));

        click(detail.getWindow().getDecorView(), R.id.btnback);
        // Back returns RELISTACT true so the bill list reloads; the result is delivered to the
        // list by hand, and its icon for IV0003 becomes the sent icon.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("RELISTACT", false));
        shadowOf(bills).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(R.mipmap.sent_ico, BillsTest.statusIcon(bills, "IV0003"));
    }
}
