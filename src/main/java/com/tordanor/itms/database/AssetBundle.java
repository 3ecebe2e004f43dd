/*
 * Resolves an app folder on external storage, built from the storage root, a prefix read from
 * preferences and the package name, and creates it when it is missing. It then copies bundled
 * asset files into that folder. Both methods build the path the same way on their own, so a change
 * to the folder layout has to be made in both.
 */
package com.tordanor.itms.database;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetBundle {
    /**
     * Read once when the class loads, so a preference written later is not seen until the process
     * restarts.
     */
    private static final String PATH = Prefs.getString("","");

    public static String getAppPackagePath(Context context){

        String newPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String pkname = context.getPackageName();
        String path;

        // No separator is added between the storage root, PATH and the package name, so any
        // slashes must come from PATH itself.
        path = PATH + pkname;
        newPath += path;

        File dir = new File(newPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return newPath;
    }

    public static void copyAssetFile(String file, boolean force, Context context) {

        String newPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String pkname = context.getPackageName();
        String path;

        path = PATH + pkname;
        newPath += path;

        String fileName = newPath + "/" + file;
        File dir = new File(newPath);
        if (!dir.exists())
            dir.mkdirs();

        // Existing copies are kept unless a rewrite is forced
        if (new File(fileName).exists() == true && force == false)
            return;
        // A failed copy is logged and its partial file removed, so the next start copies again.
        try (InputStream iStream = context.getAssets().open(file);
             OutputStream oStream = new FileOutputStream(fileName)) {
            // Copies in 1 KB chunks until read stops returning a positive count, and writes only
            // the c bytes actually read, so a 300-byte final chunk writes 300 bytes.
            byte[] buffer = new byte[1024];
            int c = 0;
            while ((c = iStream.read(buffer)) > 0) {
                oStream.write(buffer, 0, c);
            }

        } catch (Exception e) {
            Log.e("copyAssetFile", String.valueOf(e.getMessage()));
            new File(fileName).delete();
        }
    }
}
