/*
 * Turns the downloaded rate text into two maps, each keyed by a label, one holding sell values and
 * one holding buy values, and can copy them into the "Sell" and "Buy" preference files. setCSV
 * must run before mapSave or the getters. The maps are never cleared, so repeated setCSV calls add
 * entries, and a repeated label keeps its latest value.
 */
package com.quasano.kei.kurukuru;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CsvgbHashmapJCB {
    Map<String,String> mapSell = new HashMap<String, String>();
    Map<String,String> mapBuy = new HashMap<String, String>();
    String sCSV = "";

    //ダブルクォートを外し、クォート内のカンマを削除する
    private  String DelKanmainQuote(String st){
        // Walks the string once, toggling an in-quote flag at each double quote. Quotes are
        // dropped, and commas are kept only outside quotes, so a,"1,234",b becomes a,1234,b.
        String rtStr = "";
        int st1 =0;

                for (int i = 0; i < st.length(); i++) {

                    if (st.charAt(i) == '"') {
                        if (st1 == 0) {
                            st1 = 1;
                        } else {
                            if (st1 == 1) {
                                st1 = 0;
                            }
                        }
                    } else {
                        if (st.charAt(i) == ',') {
                            if (st1 == 1) {
                                rtStr += "";
                            } else {
                                rtStr += st.charAt(i);
                            }
                        } else {
                            rtStr += st.charAt(i);
                        }
                    }
                }
        return rtStr;
    }


    //変換し終わったCSVをハッシュマップに格納する
    public void setCSV(String str) {
        Log.d("str length", str);
        String str1 ="";

        // Spaces are stripped first, then quotes and in-quote commas, leaving plain
        // comma-separated fields.
        str1 = DelKanmainQuote(str.replaceAll(" ", ""));
        System.out.println("str " + str1);
        // Records are cut at each "USD,=," marker. A 4-field piece maps its last field to field 2
        // (sell) and field 0 (buy): "1.5,x,1.6,K" gives sell K=1.6 and buy K=1.5. A 7-field piece
        // maps field 6 to fields 5 and 1, and any other field count is skipped.
        String[] sarry = str1.split("USD,=,");
        for (int i = 0; i <= sarry.length - 1; i++) {
                String[] sk = sarry[i].split(",");

                if (sk.length == 4) {
                    mapSell.put(sk[3], sk[2]);
                    mapBuy.put(sk[3], sk[0]);
                    System.out.println("sk[2] ->sk[0] " + sk[3] + " " + sk[2] + " " + sk[0]);
                } else if (sk.length == 7) {
                    mapSell.put(sk[6], sk[5].replaceAll("\"", ""));
                    mapBuy.put(sk[6], sk[1].replaceAll("\"", ""));
                    System.out.println("sk[5] ->sk[1] " + sk[6] + " " + sk[5] + " " + sk[1]);
                }
        }
        sCSV= str1;
    }

    /**
     * Each entry becomes a key in the "Sell" or "Buy" preference file, replacing any value stored
     * under that label before.
     */
    public void mapSave(){
        for(Map.Entry<String , String> entry : mapSell.entrySet()) {
            PrefStrSave("Sell",entry.getKey(),entry.getValue());
            System.out.println(entry.getKey() +" : "+ entry.getValue());
        }

        for(Map.Entry<String , String> entry : mapBuy.entrySet()){
            PrefStrSave("Buy",entry.getKey(),entry.getValue());
            System.out.println(entry.getKey() +" : "+ entry.getValue());
        }
    }

    private void PrefStrSave(String prefssource, String prefskey, String prefsval) {
        SharedPreferences prefs = AppContex.getInstance().getApplicationContext().getSharedPreferences(prefssource, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefskey, prefsval);
        editor.apply();
    }

    public String PrefStrLoad(String prefssource,String prefskey) {
        SharedPreferences prefs = AppContex.getInstance().getApplicationContext().getSharedPreferences(prefssource, Context.MODE_PRIVATE);
        return prefs.getString(prefskey, "");
    }


    /**
     * The fields themselves are returned, so changes made through them show up in this object.
     */
    public Map getmapSell(){
        return  mapSell;
    }
    public Map getmapBuy(){
        return  mapBuy;
    }
}
