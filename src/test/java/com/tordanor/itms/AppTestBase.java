/*
 * Base for the Robolectric tests. A static block picks a free local port and points the app's URL
 * properties at it; before each test the server in stubs/server is compiled once, started as a
 * child JVM on that port and awaited until its first line, while a daemon thread copies its output
 * into serverLog for serverGot and waitForServer to search. Helpers drive screens, set the device
 * location, answer camera and scanner requests, and read itms.db directly.
 */
package com.tordanor.itms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordanor.itms.util.BarcodeCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric against the stand-in company server (stubs/server),
 * started fresh for every test on one port that the app's settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final File SERVER_CLASSES = new File("target/stand-in-server");
    static Process server;
    static final List<String> serverLog = new CopyOnWriteArrayList<>();

    static {
        // Retrofit and OkHttp tell the device by this name and then answer on the main thread, as
        // the app expects; on the host JVM they would call back on their own threads.
        System.setProperty("java.vm.name", "Dalvik");
        // A value given from outside is kept, and then the reason and ship-to URLs are left as
        // they are.
        if (System.getProperty("itms.api.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                String url = "http://127.0.0.1:" + socket.getLocalPort();
                System.setProperty("itms.api.url", url);
                System.setProperty("itms.reason.url", url);
                System.setProperty("itms.shipto.url", url);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        String java = System.getProperty("java.home") + "/bin/";
        // Compiled only when the class file is missing, so a changed ItmsServer.java is rebuilt
        // only after target is cleaned.
        if (!new File(SERVER_CLASSES, "ItmsServer.class").exists()) {
            assertTrue(new ProcessBuilder(java + "javac", "-d", SERVER_CLASSES.getPath(), "stubs/server/ItmsServer.java")
                    .inheritIO().start().waitFor() == 0);
        }
        // The greedy .* removes everything up to the last colon, leaving the port, e.g. 41234.
        String port = System.getProperty("itms.api.url").replaceAll(".*:", "");
        // Cleared before the new server starts so that the requests of one test do not satisfy
        // serverGot in the next.
        serverLog.clear();
        // redirectErrorStream merges stderr into stdout, so server errors also land in serverLog.
        server = new ProcessBuilder(java + "java", "-cp", SERVER_CLASSES.getPath(), "ItmsServer", port)
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line, which must contain listening, so the port
        // is bound before any request is sent.
        String first = out.readLine();
        assertTrue(String.valueOf(first), first != null && first.contains("listening"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    serverLog.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a reader still blocked on the stream never keeps the JVM alive; readLine
        // returns null and the loop ends once the process is gone.
        reader.setDaemon(true);
        reader.start();
    }

    @After
    public void stopServer() throws Exception {
        // waitFor lets the process end fully before the next test starts a server on the same
        // port.
        server.destroy();
        server.waitFor();
    }

    // ---- the device ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantPermissions() {
        // Only camera and fine location are granted; any other permission a screen checks stays
        // denied.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the provider keeps screens that check it from showing the GPS-off dialog; the
        // location then set is what GPSTracker reads first.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds: network answers and worker threads land there. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // A 15-second budget; each round idles the main looper first, because Retrofit callbacks
        // and worker results are posted there and run only when it idles, then checks, then sleeps
        // 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition met on the last
            // round still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForToast(String text) {
        // String.valueOf turns the absence of any toast into the text null instead of throwing.
        waitUntil("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static boolean serverGot(String path, String fields) {
        for (String line : serverLog) {
            // Each logged request starts with its path and then lists its fields, e.g.
            // /zitms/mbt/pod_uploadimg3.php with filUpload=1001_, so a substring match on the
            // fields is enough.
            if (line.startsWith(path) && line.contains(fields)) {
                return true;
            }
        }
        return false;
    }

    static void waitForServer(String path, String fields) {
        waitUntil(path + " " + fields, () -> serverGot(path, fields));
    }

    // ---- the screens ----

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is live and the
        // requests its onCreate makes have been sent.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The screen that `from` started last, started as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> activity) {
        // Each call takes one intent off the shadow's queue of started activities, and that intent
        // must name the expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + activity.getSimpleName() + " started", intent != null
                && intent.getComponent().getClassName().equals(activity.getName()));
        return start(activity, intent);
    }

    static MainActivity launch() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        // performClick returns false when the view has no click listener, which fails the test;
        // the idle then runs whatever the click posted.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoadDataActivity signIn() {
        return signIn("somchai", "1234");
    }

    static LoadDataActivity signIn(String username, String password) {
        grantPermissions();
        MainActivity main = launch();
        type(main, R.id.edtusername, username);
        type(main, R.id.edtpassword, password);
        click(main.getWindow().getDecorView(), R.id.btnlogin);
        // Login finishes MainActivity only after the server answers, hence the wait before
        // LoadDataActivity is looked up.
        waitUntil("sign-in", main::isFinishing);
        return next(main, LoadDataActivity.class);
    }

    static LoadDataActivity signInAndLoad() {
        LoadDataActivity controls = signIn();
        // Loading is started through the grid cell; the helper waits both for the toast and for
        // the reasons saved in Prefs, since they arrive separately.
        clickGrid(controls.findViewById(R.id.gridview_btnctrl), "โหลดใบคุม");
        waitForToast("โหลดใบคุมเรียบร้อยแล้ว");
        waitUntil("reasons", () -> !com.pixplicity.easyprefs.library.Prefs.getString("reasons", "").isEmpty());
        return controls;
    }

    static InvListActivity openControl(LoadDataActivity controls, String ctrlno) {
        RecyclerView list = controls.findViewById(R.id.recyclerviewCtrl);
        assertTrue(row(list, ctrlno).findViewById(R.id.item_list_txtctrlno).performClick());
        return next(controls, InvListActivity.class);
    }

    static InvDetailActivity openBill(InvListActivity bills, String invno) {
        RecyclerView list = bills.findViewById(R.id.recyclerviewInv);
        assertTrue(row(list, invno).findViewById(R.id.item_listview_txtinvno).performClick());
        // Bills open with startActivityForResult, so the intent comes from the result queue rather
        // than from getNextStartedActivity.
        Intent intent = shadowOf(bills).getNextStartedActivityForResult().intent;
        return start(InvDetailActivity.class, intent);
    }

    static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        // An exact 1080x4000 measure and layout of the root makes GridView and RecyclerView attach
        // child views for their items, and the 4000 px height lets longer lists fit, so row and
        // clickGrid can read them as children.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The grid cell with that label, clicked. */
    static void clickGrid(GridView grid, String label) {
        layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (label.equals(((TextView) cell.findViewById(R.id.gridview_text)).getText().toString())) {
                // performItemClick with the cell's position i and id 0 calls the grid's item
                // listener as a tap would.
                grid.performItemClick(cell, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The error lists every label found, showing which cells the screen added.
        throw new AssertionError("no grid cell " + label + " in " + labels(grid));
    }

    static String labels(ViewGroup grid) {
        layout(grid);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.gridview_text)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /** The list row whose texts hold the given text. */
    static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first concatenation of all TextView texts under the view, each followed by a space, so
     * row can match any field of a list row.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog created, which may already be dismissed; callers check
        // isShowing when that matters.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void answerYes() {
        Button yes = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(yes.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- itms.db ----

    static File dbFile() {
        // The app keeps itms.db in its media folder on external storage; each query opens it
        // read-only and closes it in finally.
        return new File(Environment.getExternalStorageDirectory(), "Android/media/com.tordanor.itms/itms.db");
    }

    static String db(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            StringBuilder sb = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Columns are joined by | and rows by newline with none after the last, e.g.
                    // one row with one column gives just 2; a null cell prints as null.
                    sb.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                sb.append(cursor.isLast() ? "" : "\n");
            }
            return sb.toString();
        } finally {
            db.close();
        }
    }

    // ---- the camera and the scanner ----

    /** A picture of a QR code holding the text, as the camera would take it. */
    static Bitmap qr(String text) {
        try {
            // A 240x240 matrix drawn pixel by pixel in black on white, the shape of bitmap
            // BarcodeCaptureActivity reads back from a camera answer.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return picture;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers the camera app that `screen` asked for with the picture. */
    static void takePicture(Activity screen, Bitmap picture) {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture goes in the data extra with no Uri, the shape CameraIntentHelper treats as a
        // camera picture.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner that `screen` started reads the picture and hands its result back. */
    static void scan(Activity screen, Bitmap picture) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The scanner is really started; its onCreate asks for the camera, which takePicture then
        // answers.
        BarcodeCaptureActivity scanner = start(BarcodeCaptureActivity.class, request.intent);
        takePicture(scanner, picture);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and Barcode extra are handed to the requesting screen by hand,
        // since Robolectric does not pass them from one activity to another.
        shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
