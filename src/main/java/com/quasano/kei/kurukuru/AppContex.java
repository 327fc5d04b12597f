/*
 * Keeps the Application in a static field during onCreate so helpers without a Context can reach
 * resources and preferences; getInstance returns null before then.
 */
package com.quasano.kei.kurukuru;

import android.app.Application;

public class AppContex extends Application {
    private static AppContex sInstance;
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this; // Applicationクラスを継承したクラス内でonCreate()をオーバーライドさせるとApplicationのコンテキストが取得可能となる
    }
    public static synchronized AppContex getInstance(){
        return sInstance;
    }
}
