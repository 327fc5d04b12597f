/*
 * Reads and writes strings in the private "UserData" preferences file. The key is either the entry
 * name of the bound TextView's resource id or a key the caller gives. Every call reaches the file
 * through AppContex, so the Application must already have run onCreate.
 */
package com.quasano.kei.kurukuru;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

public class AppSaveLoad {

    private TextView tx;

    public AppSaveLoad(TextView tx) {
        this.tx = tx;

    }

    //セーブデータのロード表示
    public String PrefLoad() {

        // With no bound view there is no key to derive, so an empty string is returned without
        // opening preferences.
        if (tx == null) {
            return "";

        }

        // A resource name has the form "package:type/entry", so element 1 after splitting on "/"
        // is the entry. getResourceName throws if the view has no resource id.
        String resourceName = AppContex.getInstance().getResources().getResourceName(tx.getId());
        String[] stemp = resourceName.split("/");

        SharedPreferences prefs = AppContex.getInstance().getApplicationContext().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        Log.d("----prefs Name[1]", prefs.getString(stemp[1], ""));
        Log.d("----prefs tx.getId())", String.valueOf(tx.getId()));

        return prefs.getString(stemp[1], "");

    }

    //セーブデータのセーブ
    public void PrefSave(String editstrings) {

        String resourceName = AppContex.getInstance().getResources().getResourceName(tx.getId());
        String[] stemp = resourceName.split("/");

        SharedPreferences prefs = AppContex.getInstance().getApplicationContext().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply updates the in-memory copy at once and writes to disk in the background, so the
        // getString just below already sees the new value.
        editor.putString(stemp[1], editstrings);
        editor.apply();
        Log.d("----prefs Name", prefs.getString(stemp[1], ""));

    }

    //文字列のロード
    public String PrefStrLoad(String prefskey) {
        SharedPreferences prefs = AppContex.getInstance().getApplicationContext().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        // A key that was never saved reads as an empty string.
        return prefs.getString(prefskey, "");
    }


    //文字列のセーブ
    public void PrefStrSave(String prefskey, String prefsval) {
        SharedPreferences prefs = AppContex.getInstance().getApplicationContext().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefskey, prefsval);
        editor.apply();
    }
}
