/*
 * Covers the login screen and the first start. Sign-in writes the user fields to preferences and
 * opens the controls screen, and empty fields and a wrong password are refused. The permission
 * answer decides whether the database is copied, and a stored CRCODE skips the form on the next
 * launch.
 */
package com.tordanor.itms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 1 and 2: signing in, the first start and staying signed in. */
public class LoginTest extends AppTestBase {

    @Test
    public void signInStoresTheFirstUserAndOpensTheControls() {
        LoadDataActivity controls = signIn();

        // Sign-in stores the username, user id, employee name and CRCODE, and the controls screen
        // shows the last two.
        assertEquals("somchai|U001|สมชาย ใจดี|CR01", Prefs.getString("USERNAME", "") + "|" + Prefs.getString("USERID", "")
                + "|" + Prefs.getString("EMNAME", "") + "|" + Prefs.getString("CRCODE", ""));
        assertEquals("สมชาย ใจดี", ((TextView) controls.findViewById(R.id.txtemname)).getText().toString());
        assertEquals("CR01", ((TextView) controls.findViewById(R.id.txtcrcode)).getText().toString());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() {
        grantPermissions();
        MainActivity main = launch();
        click(main.getWindow().getDecorView(), R.id.btnlogin);
        // Empty fields are refused one at a time, the username first.
        assertEquals("กรุณาระบุ ผู้ใช้", ShadowToast.getTextOfLatestToast());

        type(main, R.id.edtusername, "somchai");
        click(main.getWindow().getDecorView(), R.id.btnlogin);
        assertEquals("กรุณาระบุ รหัสผ่าน", ShadowToast.getTextOfLatestToast());

        type(main, R.id.edtpassword, "9999");
        click(main.getWindow().getDecorView(), R.id.btnlogin);
        // The wrong password does reach the server; the refusal shows the authen failed message
        // and keeps the screen open with no CRCODE stored.
        waitForServer("/zitms/mbt/pod_getmbappuser.php", "sUpwd=9999");
        waitUntil("failure dialog", () -> dialog() != null);
        assertEquals(main.getString(R.string.authen_failed_message), message(dialog()));
        assertFalse(main.isFinishing());
        assertEquals("", Prefs.getString("CRCODE", ""));
    }

    @Test
    public void firstStartAsksForPermissionsThenCopiesTheDatabase() {
        MainActivity main = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Camera and fine location are requested together on the first launch, before any database
        // file exists.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        assertFalse(dbFile().exists());

        grantPermissions();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Granting both copies the database file, which starts with an empty CCTRL table.
        assertTrue(dbFile().exists());
        assertEquals("", db("SELECT * FROM CCTRL"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusingThePermissionsClosesTheScreen() {
        MainActivity main = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // One denial is enough to finish the screen without copying the database.
        assertTrue(main.isFinishing());
        assertFalse(dbFile().exists());
    }

    @Test
    public void aStoredCrcodeSkipsTheForm() {
        signIn();

        MainActivity again = launch();

        // With CRCODE stored by the earlier sign-in, the relaunch finishes at once and starts
        // LoadDataActivity.
        assertTrue(again.isFinishing());
        next(again, LoadDataActivity.class);
    }
}
