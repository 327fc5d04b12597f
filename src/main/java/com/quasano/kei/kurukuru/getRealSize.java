/*
 * Reads the display's full pixel size and turns its width into a start text size. getSize picks
 * the method by API level: before Honeycomb MR2 it leaves the point at 0,0; from Honeycomb MR2
 * until Jelly Bean MR1 it calls getRawWidth and getRawHeight through reflection; from Jelly Bean
 * MR1 on it uses Display.getRealSize. Any exception yields 0,0.
 */
package com.quasano.kei.kurukuru;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class getRealSize {
    Point real;

    private Point getSize() {
        try {
            WindowManager wm = (WindowManager)AppContex.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point point = new Point( 0, 0 );

            if  ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ) {
            }
            else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ){
                // 非公開メソッドから画面の実サイズを取得する
                try {
                    Method     getRawW = Display.class.getMethod( "getRawWidth"  );
                    Method     getRawH = Display.class.getMethod( "getRawHeight" );
                    point.set(( Integer )getRawW.invoke( disp ), ( Integer )getRawH.invoke( disp ));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                disp.getRealSize( point );
            }

            return point;
        } catch ( Exception e ) {
            return( new Point( 0, 0 ));
        }

    }

    public float DefaultTextSize(){
        // A width under 1080 px, including the 0 from a failed lookup, gives 45, and 1080 or above
        // gives 60; getSize runs again for each print.
        if (getSize().x < 1080){
            System.out.println("gamenn x "+getSize().x);
            System.out.println("gamenn y "+getSize().y);
            return 45;
        } else {
            System.out.println("gamenn x "+getSize().x);
            System.out.println("gamenn y "+getSize().y);
            return 60;
        }
    }
}
