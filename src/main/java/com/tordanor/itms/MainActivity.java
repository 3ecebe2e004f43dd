/*
 * Shows a login form, or skips straight to LoadDataActivity when a CRCODE is already stored in
 * Prefs from an earlier login. onCreate builds the Prefs store before anything reads it, then asks
 * for runtime permissions through Nammu, binds the widgets and wires the login button. A click
 * checks that both fields are filled, then posts the credentials with Retrofit. When the server
 * returns a non-empty user list, the first user's fields are saved to Prefs and control passes to
 * LoadDataActivity; otherwise a dialog or toast reports the problem. Prefs is the state this
 * screen shares with later screens.
 */
package com.tordanor.itms;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordanor.itms.Model.Users;
import com.tordanor.itms.database.AssetBundle;
import com.tordanor.itms.database.DBAdapter;
import com.tordanor.itms.restful.ApiClient;
import com.tordanor.itms.restful.ApiInterface;
import com.tordanor.itms.util.Utility;

import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {


    private static final int PERMISSION_REQUEST_CODE = 200;

    private EditText edtUsername;
    private EditText edtPassword;
    private Button btnlogin;

    private View view;

    private String titlewarnning = "ข้อความแจ้งให้ทราบ";

    private Utility customToast;

    private DBAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Setting and Initializing "EasyPreferences"
        new Prefs.Builder().setContext(getApplicationContext()).setMode(MODE_PRIVATE).setPrefsName(getPackageName()).setUseDefaultSharedPreference(true).build();
        customToast = new Utility(this);

         // The permission request runs even when a stored session is about to redirect, so the
         // database copy in the grant callback happens on every launch path; the callback arrives
         // later, after the widgets are bound.
         checkRuntimePermission();
        bindWidgets();
        setEvents();

        // An empty CRCODE means no login has completed, so the last username is prefilled; any
        // stored CRCODE reuses the session and skips the form.
        if (Prefs.getString("CRCODE", "").equals("")) {
            edtUsername.setText(Prefs.getString("USERNAME", ""));
            // Puts the cursor after the prefilled text so the user can type on from the end.
            edtUsername.setSelection(edtUsername.getText().length());

        } else {
            startActivity(new Intent(getApplicationContext(), LoadDataActivity.class));
            finish();
        }

    }

    public void checkRuntimePermission() {
        String[] permissions;
        // On Android 11 (API 30) and later only camera and fine location are requested; older
        // versions also ask for both external storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        } else
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

        // Nammu must be initialised before askForPermission, and its result only reaches the
        // callback through onRequestPermissionsResult below.
        Nammu.init(this);
        Nammu.askForPermission(MainActivity.this, permissions, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                Log.e("Permission", "Permission Granted Successful");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Prefs.putString("", "/Android/media/");
                } else
                    Prefs.putString("", "/Android/data/");

                /** Create database in storage **/
                AssetBundle.copyAssetFile("itms.db", false, getApplicationContext());
            }

            @Override
            public void permissionRefused() {
                finish();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        // Without this forwarding, Nammu never learns the outcome and neither permissionGranted
        // nor permissionRefused would run.
        Nammu.onRequestPermissionsResult(requestCode, permissions, result);
        super.onRequestPermissionsResult(requestCode, permissions, result);
    }

    private void bindWidgets() {
        edtUsername = findViewById(R.id.edtusername);
        edtPassword = findViewById(R.id.edtpassword);
        btnlogin = findViewById(R.id.btnlogin);
    }

    private void setEvents() {
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
            }
        });

    }

    /**
     * The username is checked first, so with both fields empty only the username message shows.
     * Whitespace-only input is not empty and passes through to the server.
     */
    private void validation() {
        String username = edtUsername.getText().toString();
        String password = edtPassword.getText().toString();
        if (username.equals("")) {
            customToast.Toast("กรุณาระบุ ผู้ใช้");
        } else if (password.equals("")) {
            customToast.Toast("กรุณาระบุ รหัสผ่าน");
        } else {
            mAdapter = new DBAdapter(getApplicationContext());
            getUser(username, password);
        }
    }

    private void getUser(String mUsername, String mPassword) {
        // The request is enqueued asynchronously. Retrofit on Android delivers the callbacks on
        // the main thread, so they can touch the UI directly.
        Call<List<Users>> userCall = ApiClient.getUsers().create(ApiInterface.class).postUsers(mUsername, mPassword);

        userCall.enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(Call<List<Users>> call, Response<List<Users>> response) {

                String authen_failed = getResources().getString(R.string.authen_failed_message);

                // Retrofit gives a null body for unsuccessful HTTP responses. Both null and an
                // empty list fall through to the authentication-failed dialog.
                List<Users> listData = response.body();

                if (listData != null && listData.size() > 0) {
                    // Only the first returned user is used. The CRCODE written here is the value
                    // onCreate checks on the next launch to bypass the login form.
                    Prefs.putString("USERNAME", listData.get(0).getUNAME());
                    Prefs.putString("USERID", listData.get(0).getUSERID());
                    Prefs.putString("EMNAME", listData.get(0).getEMNAME());
                    Prefs.putString("CRCODE", listData.get(0).getCRCODE());
                    Intent loadData = new Intent(getApplicationContext(), LoadDataActivity.class);
                    startActivity(loadData);
                    finish();
                } else
                    customToast.showDialogInfo(authen_failed);
            }

            @Override
            public void onFailure(Call<List<Users>> call, Throwable e) {
                // Network failure is logged and the user is asked to try again.
                Log.e("getUser onFailure", String.valueOf(e.getMessage()));
                customToast.Toast("ไม่สามารถเชื่อมต่อเซิร์ฟเวอร์ได้ กรุณาลองใหม่อีกครั้ง");
            }
        });
    }
}
