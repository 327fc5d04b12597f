/*
 * Finds the newest rate CSV on a fixed upload path and downloads it as one string. getJCBString
 * probes recent days with HEAD requests through isExistURL, then fetches the chosen URL with the
 * same headers from conset. It unzips the body when the server reports gzip. The date of the
 * chosen file stays in dateL for getDateL, so getDateL is meaningful only after getJCBString.
 */
package com.quasano.kei.kurukuru;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

public class DatagbStrJCB {
    String dateL="";

    //アクセスしてバイテストリームを取得　アクセスしたデータが圧縮であれば解凍し文字列として返す
    public String getJCBString() {

        String str = "";

        try {

            String s = "";
            String surl ="";
            //アクセスするURLを作成する

            //当日から7日前まで遡り、存在するCSVのURLを探す
            for (int i=0;i<=7;i++) {
                // i runs from 0 to 7, so today and the seven days before are tried, newest first.
                // Each day tries the plain year-month-day name, then the dotted one, and the loop
                // stops at the first that answers 200.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, (i * -1));
                // Calendar months are zero-based, hence the +1; month and day are padded to two
                // digits, so month index 0 and day 9 give "01" and "09".
                dateL=String.valueOf(cal.get(Calendar.YEAR)) + "/" +
                        String.format("%02d", cal.get(Calendar.MONTH) + 1) + "/" +
                        String.format("%02d", cal.get(Calendar.DATE));
                //最初の検索文字列
                s = String.valueOf(cal.get(Calendar.YEAR)) +
                        String.format("%02d", cal.get(Calendar.MONTH) + 1) +
                        String.format("%02d", cal.get(Calendar.DATE));
                surl = "https://www.jcb.jp/uploads/" + s + ".csv";
                System.out.println(" surl  https://www.jcb.jp/uploads/" + s + ".csv"+" "+isExistURL(surl));

                    if (isExistURL(surl)) { break;}

                //次の検索文字列
                s = String.valueOf(cal.get(Calendar.YEAR))
                        + "." + String.format("%02d", cal.get(Calendar.MONTH) + 1)
                        + "." + String.format("%02d", cal.get(Calendar.DATE));
                surl = "https://www.jcb.jp/uploads/" + s + ".csv";
                System.out.println(" surl  https://www.jcb.jp/uploads/" + s + ".csv"+" "+isExistURL(surl));

                if (isExistURL(surl)) { break;}
            }

//アクセス・バイテストリームを取得　共通
            URL targetURL = new URL(surl);
            // If no candidate answered, surl still holds the last one tried, the dotted name from
            // seven days back, and the download goes ahead with it. dateL likewise keeps that day.
            Log.d("INurl  ", targetURL.toString());
            HttpURLConnection connection = (HttpURLConnection) targetURL.openConnection();
            conset(connection,targetURL);

            connection.connect();
//GZIPチェック
            String encoding = connection.getContentEncoding();
            // conset asks for gzip itself, so the body may arrive compressed and is unwrapped here
            // whenever Content-Encoding mentions gzip.
            if (encoding != null && encoding.contains("gzip")) {
//GZIP圧縮が検出された場合の処理 バイナリを展開
                final GZIPInputStream gstream = new GZIPInputStream(connection.getInputStream());
                str = InputStreamToString(gstream);
            } else {
//圧縮されていない場合の処理
                str=InputStreamToString(connection.getInputStream());
            }
            Log.d("str length", str);
        }catch(Exception e) {System.out.println(e + "落ちたよ ");}
        // Any exception is printed and swallowed; str stays empty unless the whole body was read.
        return str;
    }

    public String getDateL(){
        return ( dateL);
    }

    //ここから通信関係のメソッドコントロール

    /**
     * バイナリデータを文字列に変換
     */
    static String InputStreamToString( final InputStream is) throws IOException {
        // Lines are joined with no separator, so CSV rows run together and setCSV finds record
        // bounds by its marker rather than by line breaks. Decoding uses the platform default
        // charset.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        final StringBuilder result = new StringBuilder();
        String line;
        while ( null != (line = reader.readLine())) {
            result.append(line);
        }
        reader.close();
        return result.toString();
    }

    //基本のヘッダーをここにまとめる
    public void conset(HttpURLConnection connection, URL targetURL){
        // ここから、リクエストを設定する
        connection.setRequestProperty("Connection", "keep-alive"); //ヘッダ
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0.1; Moto G (4)) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Mobile Safari/537.36");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Referer", "https://www.jcb.jp/rate/usd.html");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Accept-Language", "ja,en-US;q=0.8,en;q=0.6");
    }

    /**
     * Sends a HEAD request and reports true only for status 200. A malformed URL or an I/O error
     * leaves code at 0, which reads as false.
     */
    public boolean isExistURL(String url){
        boolean result = false;
        int code = 0;
        try {
            URL url1    = new URL(url);
            HttpURLConnection con = (HttpURLConnection)url1.openConnection();
            con.setRequestMethod("HEAD");
            conset(con,url1);
            con.connect();
            code = con.getResponseCode();
            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        result = (code == HttpURLConnection.HTTP_OK);
        return result;
    }

}
