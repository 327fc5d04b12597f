/*
 * Runs a three-field currency calculator: the keypad edits whichever amount field is active
 * (txcu), and Setotherrate fills the other two fields from six pair rates held in txvAr, labelled
 * by txlAr. The card spinner picks the rate source, and SetRate sends it to Setfixer, SetVISA, a
 * batch of setMaster tasks or SetJCB. Each of these fetches on a background thread and posts its
 * results to the main thread through a Handler, which writes txvAr and txdate and saves them
 * through AppSaveLoad. All views and listeners are built in onStart. onResume then reloads the
 * currency codes and flags, rebuilds the pair labels and, when "FlagSaved" is "yes", fetches the
 * rates again. Pair slots are always ordered 0x1, 0x2, 1x0, 1x2, 2x0, 2x1, so slots 2n and 2n+1
 * are the two pairs that start at field n.
 */
package com.quasano.kei.kurukuru;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class MainActivity extends Activity{

    private GoogleApiClient client;
    /**
     * Time in milliseconds of the last tap on any amount field. A second tap within 630 ms of it
     * clears the tapped field. All three fields share this value, and onResume resets it to 0 so
     * the first tap after a resume never clears anything.
     */
    long lngsystime = 0;
    /**
     * Once the switch in onStart has run, txcu always refers to one of txcur0, txcur1 or txcur2.
     * Every keypad handler reads and writes txcu.
     */
    ResizeTextView txcu, txcur0, txcur1, txcur2 ;
    /**
     * The index is the field number used by Setotherrate, txcuSelectSet and the "Selectedtxcu"
     * preference.
     */
    ResizeTextView[] txcurAr = new ResizeTextView[3];
    TextView txl0x1, txl0x2, txl1x0, txl1x2 , txl2x0, txl2x1 ;
    TextView txv0x1, txv0x2, txv1x0, txv1x2 , txv2x0, txv2x1 ;
    /**
     * Slot k holds the pair label and the rate for the field pair given by the order 0x1, 0x2,
     * 1x0, 1x2, 2x0, 2x1. txlAr and txvAr must keep this order, because Setotherrate finds a pair
     * by computing field*2 + j.
     */
    TextView[] txlAr = new TextView[6];
    TextView[]  txvAr = new TextView[6];
    /**
     * txrate0..2 and txrateBase hold currency codes that are compared as strings. The CurFull
     * views show the text stored alongside each code.
     */
    TextView txrate0, txrate1, txrate2 , txrateBase, CurFull0, CurFull1, CurFull2,txdate ;
    ImageButton ibu0, ibu1, ibu2, ibuB ;
    Spinner spinner;

    /**
     * Looks up a drawable id by the name stored under Prefkey, and uses "f_sel" when the stored
     * string is null or empty. getIdentifier returns 0 when no drawable has that name.
     */
    private int Pictnullcheck(String Prefkey){
        AppSaveLoad asl;
        asl = new AppSaveLoad(txcu);
        String strB = asl.PrefStrLoad(Prefkey);
        if(strB== null || strB.length()==0 ){
            return getResources().getIdentifier("f_sel", "drawable", getPackageName());
        }else{
            return getResources().getIdentifier(strB, "drawable", getPackageName());
        }
    }
    /**
     * Works like Pictnullcheck, but an empty or null entry falls back to "f_japanflag32". onResume
     * uses this for the base button.
     */
    private int PictnullcheckJPN(String Prefkey) {
        AppSaveLoad asl;
        String strB;
        asl = new AppSaveLoad(txcu);
        strB = asl.PrefStrLoad(Prefkey);
        if(strB== null || strB.length()==0 ){
            return getResources().getIdentifier("f_japanflag32", "drawable", getPackageName());
        }else{
            return getResources().getIdentifier(strB, "drawable", getPackageName());
        }
    }

    //スピナーの選択肢設定
   ArrayList<String> cardar;

    //SharedPreferenceからスピナーの選択位置を読み込む。
    private int load_card_spinner_position() {
        AppSaveLoad asl;
        TextView tx =   new TextView(AppContex.getInstance());
        asl = new AppSaveLoad(tx);
         String spinnerPos = asl.PrefStrLoad("card_spinner");
        int position;
        if (spinnerPos.equals("")) {
            position = 0;
        } else {
            position = Integer.valueOf(spinnerPos);
        }
        return position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate only calls super. All layout and listener setup happens in onStart, so it is
        // done again each time the activity becomes visible.
        super.onCreate(savedInstanceState);

    }
    /** Called when Activity become visible */
    @Override
    public void onStart() {
        super.onStart();
// ホームキーを受け取るインテントフィルター作成
        // The receiver of an earlier start is unregistered first, so only one stays registered.
        if (homeButtonReceiver != null) { unregisterReceiver(homeButtonReceiver); }
        homeButtonReceiver = new HomeButtonReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
// ホームキーを受け取るインテントレシーバー登録
        registerReceiver(homeButtonReceiver, intentFilter);
        // A fresh layout is inflated on every start, so every view below is looked up again and
        // its text is restored through AppSaveLoad. Text that was not saved there does not survive
        // a stop and start.
        setContentView(R.layout.activity_main);

        Log.i("回目","onCreate初回");
        //スピナーでカードを選択した時のリスナー
        AdapterView.OnItemSelectedListener onItemSelectedListener=	new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i("回目", "onItemselected POS=" + position);

                SetRate(position);

                    //カンマで区切りイメージのファイル名を指定
                    String filename[] = cardar.get(position).split(",");
                    //Resourcesを取得してファイル名に対応するイメージのidを特定。
                    int imageId = AppContex.getInstance().getResources().getIdentifier(filename[1], "drawable", AppContex.getInstance().getPackageName());
                    ImageView imageView =(ImageView) view.findViewById(R.id.card_selected_item);
                    imageView.setImageResource(imageId);
                AppSaveLoad asl;
                TextView tx =   new TextView(AppContex.getInstance());
                asl = new AppSaveLoad(tx);

                asl.PrefStrSave("card_spinner",String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        Log.i("回目", "onCreate続き");

        cardar = new ArrayList<>();

        // The order must match the switch in SetRate: 0 Fixer, 1 VISA, 2 Master, 3 JCB.
        cardar.add(0, "Fixer,c_fix");
        cardar.add(1, "VISA,c_visa");
        cardar.add(2, "Master,c_mas");
        cardar.add(3, "JCB,c_jcb");

        MyAdapter spinnerAdapter = new MyAdapter(this);
        spinnerAdapter.setData(cardar);
        spinner	= (Spinner)findViewById(R.id.card_spinner_id);
        spinner.setAdapter(spinnerAdapter);

        // SharedPreferencesに保存したpositionを読み込む
        int position = load_card_spinner_position();
        Log.i("回目", "onCreate 後ろ POS=" + position);
        // The saved position is applied before the listener is attached. The selected card image
        // is then set by hand just below, instead of through the listener.
        spinner.setSelection(position, false);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        String filename[] = cardar.get(position).split(",");
        int imageId = AppContex.getInstance().getResources().getIdentifier(filename[1], "drawable", AppContex.getInstance().getPackageName());
        if (findViewById(R.id.card_selected_item) != null) {
            ((ImageView) findViewById(R.id.card_selected_item)).setImageResource(imageId);
        }

        Log.i("回目", "onCreate 後ろ imageId=" + imageId);
        Log.i("回目", "onCreate 後ろ POS=" + position);

        txcur0 = (ResizeTextView) findViewById(R.id.txcur0);
        // Restores the three amount fields to the text saved by the keypad handlers.
        txcur0.setText(new AppSaveLoad(txcur0).PrefLoad());
        txcur1 = (ResizeTextView) findViewById(R.id.txcur1);
        txcur1.setText(new AppSaveLoad(txcur1).PrefLoad());
        txcur2 = (ResizeTextView) findViewById(R.id.txcur2);
        txcur2.setText(new AppSaveLoad(txcur2).PrefLoad());

        txcurAr[0] = txcur0;
        txcurAr[1] = txcur1;
        txcurAr[2] = txcur2;

        AppSaveLoad asl;
        asl = new AppSaveLoad(txcu);

        String Selectedtxcu = asl.PrefStrLoad("Selectedtxcu");
        // "Selectedtxcu" is written as "0", "1" or "2" by the field tap handlers. Any other stored
        // value selects field 0.
        switch (Selectedtxcu) {
            case "0":
                txcu = (ResizeTextView) findViewById(R.id.txcur0);
                txcuSelectSet(0);
                break;
            case "1":
                txcu = (ResizeTextView) findViewById(R.id.txcur1);
                txcuSelectSet(1);
                break;
            case "2":
                txcu = (ResizeTextView) findViewById(R.id.txcur2);
                txcuSelectSet(2);
                break;
            default:
                txcu = (ResizeTextView) findViewById(R.id.txcur0);
                txcuSelectSet(0);
                break;
        }
        ibu0 = (ImageButton) findViewById(R.id.iButton0);
        ibu0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before SubActivity opens, JCBsave fetches and stores the JCB data again in the
                // background if the saved copy is 5 or more days old.
                JCBsave();
                Intent intent = new Intent(getApplication(), SubActivity.class);
                // サブ画面用のクラスを開き、ボタン情報等のパラメータを渡す
                intent.putExtra("Button", "iButton0");
                intent.putExtra("TextView", "txrate0");
                intent.putExtra("CurFull", "CurFull0");
                intent.putExtra("txrateBase", txrateBase.getText());
                startActivity(intent);
            }
        });
        ibu1 = (ImageButton) findViewById(R.id.iButton1);
        ibu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCBsave();
                Intent intent = new Intent(getApplication(), SubActivity.class);
                // サブ画面用のクラスを開き、ボタン情報等のパラメータを渡す
                intent.putExtra("Button", "iButton1");
                intent.putExtra("TextView", "txrate1");
                intent.putExtra("CurFull", "CurFull1");
                intent.putExtra("txrateBase", txrateBase.getText());
                startActivity(intent);
            }
        });
        ibu2 = (ImageButton) findViewById(R.id.iButton2);
        ibu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCBsave();
                Intent intent = new Intent(getApplication(), SubActivity.class);
                // サブ画面用のクラスを開き、ボタン情報等のパラメータを渡す
                intent.putExtra("Button", "iButton2");
                intent.putExtra("TextView", "txrate2");
                intent.putExtra("CurFull", "CurFull2");
                intent.putExtra("txrateBase", txrateBase.getText());
                startActivity(intent);
            }
        });
        ibuB = (ImageButton) findViewById(R.id.iButtonBase);
        ibuB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base button skips JCBsave and passes an empty CurFull, because the base code
                // has no full-name view of its own.
                Intent intent = new Intent(getApplication(), SubActivity.class);
                // サブ画面用のクラスを開き、ボタン情報等のパラメータを渡す
                intent.putExtra("Button", "iButtonBase");
                intent.putExtra("TextView", "txrateBase");
                intent.putExtra("CurFull", "");
                intent.putExtra("txrateBase", txrateBase.getText());

                startActivity(intent);
            }
        });
        txrate0 = (TextView) findViewById(R.id.txrate0);
        txrate1 = (TextView) findViewById(R.id.txrate1);
        txrate2 = (TextView) findViewById(R.id.txrate2);
        txrateBase = (TextView) findViewById(R.id.txrateBase);
        CurFull0 = (TextView) findViewById(R.id.CurFull0);
        CurFull1 = (TextView) findViewById(R.id.CurFull1);
        CurFull2 = (TextView) findViewById(R.id.CurFull2);
        txl0x1 = (TextView) findViewById(R.id.txlavel0x1);
        txl0x2 = (TextView) findViewById(R.id.txlavel0x2);
        txl1x0 = (TextView) findViewById(R.id.txlavel1x0);
        txl1x2 = (TextView) findViewById(R.id.txlavel1x2);
        txl2x0 = (TextView) findViewById(R.id.txlavel2x0);
        txl2x1 = (TextView) findViewById(R.id.txlavel2x1);

        txlAr[0] = txl0x1;
        txlAr[1] = txl0x2;
        txlAr[2] = txl1x0;
        txlAr[3] = txl1x2;
        txlAr[4] = txl2x0;
        txlAr[5] = txl2x1;

        txv0x1 = (TextView) findViewById(R.id.txvalue0x1);
        txv0x2 = (TextView) findViewById(R.id.txvalue0x2);
        txv1x0 = (TextView) findViewById(R.id.txvalue1x0);
        txv1x2 = (TextView) findViewById(R.id.txvalue1x2);
        txv2x0 = (TextView) findViewById(R.id.txvalue2x0);
        txv2x1 = (TextView) findViewById(R.id.txvalue2x1);

        txvAr[0] = txv0x1;
        txvAr[1] = txv0x2;
        txvAr[2] = txv1x0;
        txvAr[3] = txv1x2;
        txvAr[4] = txv2x0;
        txvAr[5] = txv2x1;

        // Restores all six pair rates as they were last saved, so conversion works before any new
        // fetch has finished.
        for (int i = 0; i <= txvAr.length-1; i++){
            txvAr[i].setText(new AppSaveLoad(txvAr[i]).PrefLoad());
        }

        txdate = (TextView) findViewById(R.id.txdate);
        // Restores the date of the last rate fetch that was saved.
        txdate.setText(new AppSaveLoad(txdate).PrefLoad());


        // Makes field 0 the active one. If this tap comes within 630 ms of the previous tap on any
        // field, the field is cleared first. For example, taps at 1000 and 1500 ms give 1500 <
        // 1630, so the field is cleared. The choice is saved so the next start reselects this
        // field.
        txcur0.setOnClickListener(new View.OnClickListener() {
            private ResizeTextView txV = (ResizeTextView) findViewById(R.id.txcur0);

            @Override
            public void onClick(View v) {
                Log.i("cur0てすと","クリックされた！");

                txcu = txV;
                // lngsystime is updated inside the branch and again just after it, so a third
                // quick tap counts from the second tap, not the first.
                if (System.currentTimeMillis() < lngsystime + 630) {
                    lngsystime = System.currentTimeMillis();
                    txcu.setText("");
                }
                lngsystime = System.currentTimeMillis();
                txcuSelectSet(0);
                AppSaveLoad asl;
                asl = new AppSaveLoad(txcu);
                asl.PrefStrSave("Selectedtxcu", "0");

            }
        });
        txcur1.setOnClickListener(new View.OnClickListener() {
            private ResizeTextView txV = (ResizeTextView) findViewById(R.id.txcur1);

            @Override
            public void onClick(View v) {
                Log.i("cur1てすと","クリックされた！");
                txcu = txV;
                if (System.currentTimeMillis() < lngsystime + 630) {
                    lngsystime = System.currentTimeMillis();
                    txcu.setText("");
                }
                lngsystime = System.currentTimeMillis();
                txcuSelectSet(1);
                AppSaveLoad asl;
                asl = new AppSaveLoad(txcu);
                asl.PrefStrSave("Selectedtxcu", "1");

            }
        });
        txcur2.setOnClickListener(new View.OnClickListener() {
            private ResizeTextView txV = (ResizeTextView) findViewById(R.id.txcur2);

            @Override
            public void onClick(View v) {
                Log.i("cur2てすと","クリックされた！");
                txcu = txV;
                if (System.currentTimeMillis() < lngsystime + 630) {
                    lngsystime = System.currentTimeMillis();
                    txcu.setText("");
                }
                lngsystime = System.currentTimeMillis();
                txcuSelectSet(2);
                AppSaveLoad asl;
                asl = new AppSaveLoad(txcu);
                asl.PrefStrSave("Selectedtxcu", "2");

            }
        });

        Button buRenew;
        buRenew = (Button) findViewById(R.id.burenew);
        // Toggles the third row by swapping its layout params. A weight of 4 becomes weight 0 with
        // height 0, which collapses the row. Any other weight becomes 4, which shows it again.
        buRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout lLinM2w;
                lLinM2w = (LinearLayout) findViewById(R.id.LinＭ2);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lLinM2w.getLayoutParams();


                if (llp.weight == 4){
                    lLinM2w.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            0));

                }
                else{


                    lLinM2w.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            4));

                }


            }
        });


        Button buAc;
        buAc = (Button) findViewById(R.id.buac);
        // Clears only the active field and saves that field as empty. Setotherrate returns at once
        // on empty text, so the other two fields keep their old values.
        buAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txcu.setText("");
                Setotherrate();
                new AppSaveLoad(txcu).PrefSave("");
            }
        });
        // The digit keys all follow one pattern: append to the active field, convert, then save
        // all three fields, because Setotherrate may have rewritten the other two.
        Button bu1 = (Button) findViewById(R.id.bu1);
        bu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "1");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu2 = (Button) findViewById(R.id.bu2);
        bu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "2");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu3 = (Button) findViewById(R.id.bu3);
        bu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "3");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu4 = (Button) findViewById(R.id.bu4);
        bu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "4");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu5 = (Button) findViewById(R.id.bu5);
        bu5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "5");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu6 = (Button) findViewById(R.id.bu6);
        bu6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "6");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu7 = (Button) findViewById(R.id.bu7);
        bu7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "7");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu8 = (Button) findViewById(R.id.bu8);
        bu8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "8");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button bu9 = (Button) findViewById(R.id.bu9);
        bu9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String data = txcu.getText() + "9";
                txcu.setText(data);
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());
            }
        });
        Button bu0 = (Button) findViewById(R.id.bu0);
        bu0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "0");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button buDoubleZero = (Button) findViewById(R.id.bu00);
        buDoubleZero.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "00");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        // The operator keys append a symbol. Setotherrate returns early while the text contains +
        // - * or /, so the other fields stay as they were until the = key evaluates the
        // expression.
        Button buButasu = (Button) findViewById(R.id.butasu);
        buButasu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "+");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button buButHiku = (Button) findViewById(R.id.buhiku);
        buButHiku.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "-");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button buButKakeru = (Button) findViewById(R.id.bukakeru);
        buButKakeru.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "*");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        Button buButWaru = (Button) findViewById(R.id.buwaru);
        buButWaru.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txcu.setText(txcu.getText() + "/");
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        // Removes the last character. On an empty field it does nothing, with no conversion and no
        // save.
        Button buButBS = (Button) findViewById(R.id.bumodoru);
        buButBS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String str = txcu.getText().toString();
                if (str.length() >= 1) {
                    String strA = str.substring(0, str.length() - 1);
                    txcu.setText(strA);
                    Setotherrate();
                    new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                    new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                    new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

                }
            }
        });
        // Appends a decimal point and saves, but does not call Setotherrate. The other fields
        // update on the next key that does.
        Button buten = (Button) findViewById(R.id.buten);
        buten.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String data = txcu.getText() + ".";
                txcu.setText(data);
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });
        // MCCFormula evaluates the expression text, and cal() returns the result that replaces it.
        // Setotherrate then converts the result, unless the result itself contains one of + - * /,
        // such as a leading minus sign.
        Button buwa = (Button) findViewById(R.id.buwa);
        buwa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                String strSiki = txcu.getText().toString();
                MCCFormula canS = new MCCFormula(strSiki);
                strSiki = canS.cal();
                txcu.setText(strSiki);
                Setotherrate();
                new AppSaveLoad(txcur0).PrefSave(txcur0.getText().toString());
                new AppSaveLoad(txcur1).PrefSave(txcur1.getText().toString());
                new AppSaveLoad(txcur2).PrefSave(txcur2.getText().toString());

            }
        });

        // Builds the app indexing client used in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the double-tap window back to zero, so the first tap after returning can only
        // select a field.
        lngsystime = 0;
        // Button images and currency codes may have been changed in SubActivity, so they are
        // reloaded on every resume rather than once in onStart.
        ibu0.setImageResource(Pictnullcheck("iButton0"));
        ibu1.setImageResource(Pictnullcheck("iButton1"));
        ibu2.setImageResource(Pictnullcheck("iButton2"));
        ibuB.setImageResource(PictnullcheckJPN("iButtonBase"));
        txrate0.setText(new AppSaveLoad(txrate0).PrefLoad());
        txrate1.setText(new AppSaveLoad(txrate1).PrefLoad());
        txrate2.setText(new AppSaveLoad(txrate2).PrefLoad());
        // When no base code is stored, the base defaults to "JPY".
        String tr = new AppSaveLoad(txrateBase).PrefLoad();
        if (tr.equals("")) {
            txrateBase.setText("JPY");
        } else {
            txrateBase.setText(tr);
        }
        CurFull0.setText(new AppSaveLoad(CurFull0).PrefLoad());
        CurFull1.setText(new AppSaveLoad(CurFull1).PrefLoad());
        CurFull2.setText(new AppSaveLoad(CurFull2).PrefLoad());

        // Rebuilds the six labels from the current codes. A label is empty when either code is
        // empty, and SetJCB and Setotherrate treat an empty label as a missing pair.
        txl0x1.setText(pairLabel(txrate0.getText().toString(), txrate1.getText().toString()));
        txl0x2.setText(pairLabel(txrate0.getText().toString(), txrate2.getText().toString()));
        txl1x0.setText(pairLabel(txrate1.getText().toString(), txrate0.getText().toString()));
        txl1x2.setText(pairLabel(txrate1.getText().toString(), txrate2.getText().toString()));
        txl2x0.setText(pairLabel(txrate2.getText().toString(), txrate0.getText().toString()));
        txl2x1.setText(pairLabel(txrate2.getText().toString(), txrate1.getText().toString()));

        // Rates are fetched here only when "FlagSaved" is "yes". The flag is cleared afterwards,
        // so later resumes do not fetch again unless it is set to "yes" once more.
        if (new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrLoad("FlagSaved").equals("yes")) {

        System.out.println(" スピナー 国選択 ");

        int position = load_card_spinner_position();
        Log.d("spinner", String.valueOf(position));
        SetRate(position);
        spinner.setSelection(position);

            AppSaveLoad asl;
            TextView tx =   new TextView(AppContex.getInstance());
            asl = new AppSaveLoad(tx);
            asl.PrefStrSave("FlagSaved","");

        }
    }
    /**
     * Returns "B/A" for codes A and B. For example, A = "JPY" and B = "USD" give "USD/JPY". The
     * result is empty if either code is empty. The fetchers split this label on "/", with Cur[0] =
     * B and Cur[1] = A.
     */
    private String pairLabel(String A , String B){
        if("".equals(A) || "".equals(B)){return "";}
        return  B + "/" + A ;
    }
    /**
     * Converts the active amount into the other two fields. The rate in a slot labelled "B/A" is
     * the number of units of A for one unit of B. For example, slot 0x1 labelled "USD/JPY" holding
     * 150 means 150 JPY per USD. The method does nothing when the active field's text is empty or
     * contains any operator.
     */
    public void Setotherrate() {
        System.out.println(" txcu.getId()  " + txcu.getId());
        System.out.println(" txcur0.getId() " + txcur0.getId());
        if (txcu.getText().toString().equals("")) {
            return;
        } else if (txcu.getText().toString().indexOf("+") > -1) {
            return;
        } else if (txcu.getText().toString().indexOf("-") > -1) {
            return;
        } else if (txcu.getText().toString().indexOf("*") > -1) {
            return;
        } else if (txcu.getText().toString().indexOf("/") > -1) {
            return;
        }

        // 入力されたのがどの通貨か判別（Noに変換）
        int FromNo = 0;
        int[] returns = new int[2];

        // FromNo is the active field, and returns lists the other two fields in ascending order.
        // These are the targets when the active field is the base.
        if (txcu.getId() == txcur0.getId()) {
            FromNo = 0;
            returns[0] = 1;
            returns[1] = 2;
        } else if (txcu.getId() == txcur1.getId()) {
            FromNo = 1;
            returns[0] = 0;
            returns[1] = 2;
        } else if (txcu.getId() == txcur2.getId()) {
            FromNo = 2;
            returns[0] = 0;
            returns[1] = 1;
        }
        //　ベースがどの通貨なのかNoに変換させる
        int BaseNo = -1;

        // BaseNo is the first field whose code equals the base code. If no field matches, the
        // active field is treated as the base.
        if (txrateBase.getText().toString().equals(txrate0.getText().toString())) {
            BaseNo = 0;
        } else if (txrateBase.getText().toString().equals(txrate1.getText().toString())) {
            BaseNo = 1;
        } else if (txrateBase.getText().toString().equals(txrate2.getText().toString())) {
            BaseNo = 2;
        }

        // Prints up to seven decimal places and drops trailing zeros. The pattern has no grouping
        // separator, so commas never appear in the output.
        DecimalFormat df = new DecimalFormat("0.#######");

        System.out.println("txrate0  " + txrateBase.getText().toString().equals(txrate0.getText().toString()));
        System.out.println("txrate1  " + txrateBase.getText().toString().equals(txrate1.getText().toString()));
        System.out.println("txrate2  " + txrateBase.getText().toString().equals(txrate2.getText().toString()));

        // Commas are removed before parsing. Text such as "." alone makes Double.valueOf throw.
        Double valuecur = Double.valueOf(txcu.getText().toString().replace(",", ""));


        if (BaseNo == -1) {
            BaseNo = FromNo;
        }
        // When the active field is the base, each other field gets amount / rate of its pair. For
        // example, base JPY in field 0 with slot 0x1 = 150 turns 15000 into 100 in field 1. A rate
        // of 0, which comes from an empty rate text, leaves that field blank.
        if (FromNo == BaseNo) {
            Double vFB1 = Nul2Dblor0(txvAr[BaseNo * 2 + 0].getText().toString());
            Double vFB2 = Nul2Dblor0(txvAr[BaseNo * 2 + 1].getText().toString());

            txcurAr[returns[0]].setText(vFB1 == 0 ? "" : df.format(valuecur / vFB1));
            txcurAr[returns[1]].setText(vFB2 == 0 ? "" : df.format(valuecur / vFB2));

        } else {
            String fromLabel;

            // With an empty label there are no codes to match, so no field is changed.
            if (txlAr[FromNo * 2].getText().toString().equals("")) {
                return;
            } else {
                fromLabel = txlAr[FromNo * 2].getText().toString();
            }
            // For label "B/A" on slot FromNo*2, fromCodes[1] is the active field's own currency code.
            String[] fromCodes = fromLabel.split("/");
            // voBF1 and voBF2 are the base field's two pair rates, taken from slots BaseNo*2 and
            // BaseNo*2+1.
            Double voBF1 = Nul2Dblor0(txvAr[BaseNo * 2 + 0].getText().toString());
            Double voBF2 = Nul2Dblor0(txvAr[BaseNo * 2 + 1].getText().toString());

            // This finds which of the base's two pairs leads to the active currency. The base
            // field is amount times that pair's rate. The third field, at index 3 - BaseNo -
            // FromNo because the indices add up to 3, is amount * thisRate / otherRate. For
            // example, with base JPY in field 0, USD in field 1, EUR in field 2, 0x1 = 150 and 0x2
            // = 160, typing 10 USD gives 1500 and 9.375.
            if (txlAr[BaseNo * 2 + 0].getText().toString().indexOf(fromCodes[1]) > -1) {
                txcurAr[BaseNo].setText(voBF1 == 0 ? "" : df.format(valuecur * voBF1));
                txcurAr[3 - BaseNo - FromNo].setText(voBF1 == 0 || voBF2 == 0 ? "" : df.format(valuecur * voBF1 / voBF2));
            } else {
                txcurAr[BaseNo].setText(voBF2 == 0 ? "" : df.format(valuecur * voBF2));
                txcurAr[3 - BaseNo - FromNo].setText(voBF1 == 0 || voBF2 == 0 ? "" : df.format(valuecur * voBF2 / voBF1));
            }
        }
    }

    //    灰色の背景が表金額表示されているviewboxNo は選択されているviewboxの番号
    private void txcuSelectSet(int viewboxNo) {
        switch (viewboxNo) {
            case 0:
                ((LinearLayout) findViewById(R.id.LinＭ0)).setBackgroundColor(Color.WHITE);
                txcur0.setTextColor(Color.BLACK);
                ((LinearLayout) findViewById(R.id.LinＭ1)).setBackgroundResource(R.drawable.viewbackb);
                txcur1.setTextColor(Color.WHITE);
                ((LinearLayout) findViewById(R.id.LinＭ2)).setBackgroundResource(R.drawable.viewbackp);
                txcur2.setTextColor(Color.WHITE);
                break;
            case 1:
                ((LinearLayout) findViewById(R.id.LinＭ1)).setBackgroundColor(Color.WHITE);
                txcur1.setTextColor(Color.BLACK);
                ((LinearLayout) findViewById(R.id.LinＭ0)).setBackgroundResource(R.drawable.viewbackg);
                txcur0.setTextColor(Color.WHITE);
                ((LinearLayout) findViewById(R.id.LinＭ2)).setBackgroundResource(R.drawable.viewbackp);
                txcur2.setTextColor(Color.WHITE);
                break;
            case 2:
                ((LinearLayout) findViewById(R.id.LinＭ2)).setBackgroundColor(Color.WHITE);
                txcur2.setTextColor(Color.BLACK);
                ((LinearLayout) findViewById(R.id.LinＭ0)).setBackgroundResource(R.drawable.viewbackg);
                txcur0.setTextColor(Color.WHITE);
                ((LinearLayout) findViewById(R.id.LinＭ1)).setBackgroundResource(R.drawable.viewbackb);
                txcur1.setTextColor(Color.WHITE);
                break;
        }
    }

    // 0 Fixer, 1 VISA, 2 Master, 3 JCB
    public void SetRate(int intFlag) {
        for (int i = 0; i < txvAr.length; i++) {
            txvAr[i].setText("");
        }
        switch (intFlag) {
            case 0:
                Setfixer();
                break;
            case 1:
                for (int i = 0; i <= txlAr.length-1; i++) {
                SetVISA(i, txlAr[i]); }
                break;
            case 2:
                // arMast holds "start" plus one entry for each finished setMaster task. A size of
                // 7 (6 + 1) means the last batch is done, so the list is reset. Size 0 starts a
                // new batch. Any other size shows the count in a toast. For example, "3 / 6" means
                // "start" plus two finished tasks.
                if (arMast.size() ==  txlAr.length + 1) {arMast.clear();}
                if (arMast.size() == 0)
                {
                    arMast.add("start");

                    // A single-thread executor runs the six tasks one at a time in slot order.
                    // shutdown() lets the queued tasks finish while refusing new ones.
                    ExecutorService executor = Executors.newSingleThreadExecutor();


                    for (int i = 0; i < txlAr.length; i++) {
                        executor.submit(new setMaster(i, txlAr[i],1500));
                    }
                    executor.shutdown();
                }else{
                    Toast toast = Toast.makeText(this,"Now running. Please try again later " + String.valueOf(arMast.size()) + " / " + String.valueOf(txlAr.length), Toast.LENGTH_LONG);
                    toast.show();

                }
                break;
            case 3:
                SetJCB();
                break;

            }

    }

    // Written on the executor thread and read and cleared on the main thread.
    List<String> arMast = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Fetches one pair rate, for slot txNo, from the remote conversion endpoint. It is submitted
     * to the executor in SetRate as a plain Runnable, so run() executes on the executor thread,
     * not as a separate thread.
     */
    public class setMaster extends Thread {

        TextView txl;
        int txNo;
        int sleeptime;
        String dateL;
        String Ret = "";

        setMaster(int txNo, TextView txl,int sleeptime){
            this.txl = txl;
            this.txNo = txNo;
            this.sleeptime = sleeptime;
            Log.d("Runnable setParam  ", "txl" + txl.getText().toString());}

        @Override
        public void run() {

            try {

                // The label "B/A" supplies Cur[0] = B as the transaction currency and Cur[1] = A
                // as the billing currency, so the value returned is units of A for one unit of B.
                String[] Cur = txl.getText().toString().split("/");

                Calendar cal = Calendar.getInstance();
                Calendar calu = Calendar.getInstance(TimeZone.getTimeZone("America/Atikokan"));


                Log.d("time ", "アメリカ東部標準時 " + calu.get(Calendar.DAY_OF_MONTH) + "日 " + calu.get(Calendar.HOUR_OF_DAY) + ":" + calu.get(Calendar.MINUTE));
                // The request date is the date in that zone after moving the clock back 15 hours 5
                // minutes. For example, 14:00 on the 10th becomes 22:55 on the 9th, so the 9th is
                // requested. The date displayed, dateL, is the device's local date.
                calu.add(Calendar.HOUR_OF_DAY, -15);
                calu.add(Calendar.MINUTE, -5);
                Log.d("time ", "アメリカ東部標準時15:05を0：00に遅らせる " + calu.get(Calendar.DAY_OF_MONTH) + " " + calu.get(Calendar.HOUR_OF_DAY) + " " + calu.get(Calendar.MINUTE));

                String DayCalu = String.valueOf(calu.get(Calendar.YEAR)) + "-" + String.format("%02d", (calu.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", (calu.get(Calendar.DAY_OF_MONTH)));

                /*
                表示用の日付dateLを計算
                 */

                dateL = String.valueOf(cal.get(Calendar.YEAR)) + "/" + String.format("%02d", (cal.get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", (cal.get(Calendar.DAY_OF_MONTH)));
                URL url = new URL("https://www.mastercard.us/settlement/currencyrate/fxDate=" + DayCalu + ";transCurr=" + Cur[0] + ";crdhldBillCurr=" + Cur[1] + ";bankFee=0;transAmt=1/conversion-rate");
                HttpURLConnection in = (HttpURLConnection) url.openConnection();

                in.setRequestMethod("GET");

                //マスターカード リクエストヘッダ
                in.setRequestProperty("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                in.setRequestProperty("accept-encoding", "gzip");
                in.setRequestProperty("accept-language", "ja");

                // txNoの奇偶でリファラを切り替える
                if (txNo % 2 == 1) {
                    in.setRequestProperty("referer", "https://www.mastercard.us/content/mastercardcom/global/en/personal/get-support/convert-currency.html");
                } else {
                    in.setRequestProperty("referer", "https://www.mastercard.us/en-us/personal/get-support/convert-currency.html");
                }

                // txNo runs from 0 to 5, so it always indexes one of the six strUA entries.
                in.setRequestProperty("User-Agent", strUA[txNo]);

                Log.d("URL ", url.toString());

                in.connect();
                int code = in.getResponseCode();
                Log.d("URL UAAAAAA", strUA[txNo]);
                Log.d("URL UAAAAAA", String.valueOf(code) + "   URL " + url.toString());


                String strResult;
                String encode = in.getContentEncoding();
                // The request asks for gzip explicitly, so the body is unwrapped here whenever the
                // reply's Content-Encoding says gzip.
                if (encode != null && encode.contains("gzip")) {
                    strResult = InputStreamToString(new GZIPInputStream(in.getInputStream()));
                } else {
                    strResult = InputStreamToString(in.getInputStream());
                }

                in.disconnect();

                // Splits the body at either key. A piece such as "\":0.0067,\"" becomes "0.0067"
                // once quotes, colons and commas are stripped. The first piece that parses as a
                // number is taken, and the loop breaks after it.
                String[] sa = strResult.split("conversionRate|crdhldBillAmt");

                for (int i = 0; i <= sa.length - 1; i++) {
                    Log.d("sa ", sa[i]);
                    Ret = sa[i].replaceAll("\"", "");
                    Ret = Ret.replaceAll(":", "");
                    Ret = Ret.replaceAll(",", "");

                    if (isDouble(Ret)) {
                        Log.d("Masterレート回答 日付カウント", Ret + "  " + Cur[0] + "/" + Cur[1]);
                        // Views are only changed on the main thread, so the value and the display
                        // date are posted there and saved once they are shown.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //回答を載せたhandlerPost
                                txvAr[txNo].setText(Ret);
                                new AppSaveLoad(txvAr[txNo]).PrefSave(txvAr[txNo].getText().toString());
                                txdate.setText(dateL);
                                new AppSaveLoad(txdate).PrefSave(dateL);

                            }
                        });
                        // The sleep happens only after a rate is found, which spaces out the next
                        // task's request.
                        Thread.sleep(sleeptime);
                        break;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }finally {
            // txNo is recorded whatever happened, including errors the catches above do not
            // handle, such as a missing Cur[1] for an empty label. This lets arMast reach size 7
            // and the next batch start.
            arMast.add(String.valueOf(txNo));
            }
        }
    }
    /**
     * Reads all rates from a single JSON reply and derives the six pairs from it. The whole reply
     * is cached, and reused without a network call when the saved "FixerDate" equals today's local
     * date in yyyy/MM/dd form.
     */
    public void Setfixer(){

        new Thread(new Runnable(){

            HashMap<String, String> hm;

            @TargetApi(Build.VERSION_CODES.O)
            public void run() {
                try {

                    URL url =       new URL("http://data.fixer.io/api/latest?access_key=YOUR_FIXER_ACCESS_KEY");
                    HttpURLConnection in = (HttpURLConnection)url.openConnection();

                    in.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.114 Safari/537.36");

                    in.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    in.setRequestProperty("Accept-Encoding", "gzip");
                    in.setRequestProperty("Accept-Language", "a,en-US;q=0.8,en;q=0.6");

                    String strResult;
                    String todayFixer;
                    todayFixer = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis()));

                    String oldFixerDate= new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrLoad("FixerDate");

                    if (oldFixerDate.equals(todayFixer)){
                        strResult = new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrLoad("FixerHTML");
                    }else{
                        in.setRequestMethod("GET");
                        in.connect();
                        String encode = in.getContentEncoding();
                        if (encode != null && encode.contains("gzip")) {
                            strResult = InputStreamToString(new GZIPInputStream(in.getInputStream()));
                        } else {
                            strResult = InputStreamToString(in.getInputStream());
                        }
                    }

                    hm = new HashMap<String, String>();

                    // Flattens the JSON into "key:value" pieces. For example,
                    // {"success":true,"rates":{"USD":1.1}} becomes ",success:true,rates:,USD:1.1".
                    // "rates:" splits to one part and is skipped, so nested rate codes and
                    // top-level keys share one map.
                    String strSplit =  strResult.replaceAll("\\{",",");
                    strSplit =  strSplit.replaceAll("\\}","");
                    strSplit = strSplit.replaceAll("\\\"","");
                    strSplit = strSplit.replaceAll(";","");

                    String[] sa = strSplit.split(",");

                    for (int i=0; i < sa.length;i++){
                        if (sa[i].split(":").length  == 2){
                            String key = sa[i].split(":")[0];
                            String val = sa[i].split(":")[1];
                            hm.put(key,val);
                        }
                    }

                    // Only a successful reply is cached and shown. A failure reply (success false,
                    // no rates) returns here, and a reply without "success" throws here and is
                    // caught below, both leaving the screen unchanged.
                    if (hm.get("success").equals("true")){
                        // The reply's "date", with "-" changed to "/", becomes the cache date. A
                        // cache hit therefore needs that date to match the device's date.
                        new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave("FixerDate",hm.get("date").replaceAll("-","/"));
                        new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave("FixerHTML",strResult);
                    } else {
                        return;
                    }



                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        // MainThread にこのGUI更新処理を依頼する。
                        @Override
                        public void run(){

                            // Each pair's value is rate[Cur[1]] / rate[Cur[0]], because both rates
                            // share the reply's base. For example, USD 1.1 and JPY 165 give
                            // "USD/JPY" = 150.
                            for (int i = 0;i < txlAr.length;i++){

                                String[] Cur = txlAr[i].getText().toString().split("/");
                                String vd;
                                if (Cur.length == 2) {
                                    vd = BigDecimal.valueOf(Double.parseDouble(hm.get(Cur[1])) / Double.parseDouble(hm.get(Cur[0]))).toPlainString();
                                }else{
                                    vd = "";
                                }
                                // Values longer than 10 characters are cut, not rounded.
                                // "150.00000000001" shows as "150.000000".
                                if (vd.length() <= 10){
                                    txvAr[i].setText(vd);
                                } else {
                                    txvAr[i].setText(vd.substring(0,10));
                                }
                                new AppSaveLoad(txvAr[i]).PrefSave(txvAr[i].getText().toString());
                            }
                            String dateL = hm.get("date").replaceAll("-","/");
                            txdate.setText(dateL);
                            new AppSaveLoad(txdate).PrefSave(dateL);
                        }
                    });


                }
                catch(Exception e){
                    System.out.println(e);
                }
            }
        }).start();

    }
    /**
     * Returns true when Double.parseDouble accepts the text. Java's parser also accepts forms such
     * as "NaN", "Infinity" and "1e3".
     */
    public   boolean isDouble(String num) {
        try {
            Double.parseDouble(num);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Loads the JCB rate text and its date in the background. When the text is empty it returns
     * with no change. Otherwise it saves the date, builds the maps and posts the pair values to
     * the main thread.
     */
    public void SetJCB(){

        new Thread(new Runnable(){
            String str = "";
            String dateL;
            String Ret = "";
            CsvgbHashmapJCB jc ;

            public void run() {

                try {
                    //DatagbStrJCB からJCBのレート文字列と日付を取得
                    DatagbStrJCB jcbData = new DatagbStrJCB()	;
                    str = jcbData.getJCBString();

                    if (str.equals("")  ){
                        return;
                    }else {

                        dateL = jcbData.getDateL();

                        new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave("JCBdate", dateL);
                        jc = new CsvgbHashmapJCB();
                        jc.setCSV(str);
                        jc.mapSave();

                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            // MainThread にこのGUI更新処理を依頼する。
                            @Override
                            public void run() {

                                for (int i = 0; i <= txlAr.length - 1; i++) {
                                    // An empty label means one of its codes is unset, so that slot
                                    // is skipped and stays blank.
                                    if (txlAr[i].getText().toString().equals("")) continue;

                                    String[] Cur = txlAr[i].getText().toString().split("/");
                                    System.out.println("mapSell.get(Cur[1])" + jc.getmapSell().get(Cur[1]));
                                    System.out.println("mapBuy.get(Cur[0])" + jc.getmapBuy().get(Cur[0]));
                                    // The value is the sell rate for Cur[1] divided by the buy
                                    // rate for Cur[0], cut to 10 characters like the Fixer values.
                                    String jvstr = BigDecimal.valueOf(Double.valueOf(String.valueOf(jc.getmapSell().get(Cur[1]))).doubleValue()
                                            / Double.valueOf(String.valueOf(jc.getmapBuy().get(Cur[0]))).doubleValue()).toPlainString();

                                    if (jvstr.length() > 10) {
                                        jvstr = jvstr.substring(0, 10);
                                    }
                                    txvAr[i].setText(jvstr);

                                    new AppSaveLoad(txvAr[i]).PrefSave(txvAr[i].getText().toString());

                                    txdate.setText(dateL);
                                    new AppSaveLoad(txdate).PrefSave(dateL);
                                }
                            }
                        });


                    }
                }
                catch(Exception e){
                    System.out.println(e + "落ちたよ ");
                }
            }
        }).start();

    }

    //保存日付を参照し、5日以上前ならJCBレートを取得して保存する
    public void JCBsave(){
        try {
            String outdate = new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrLoad("JCBdate");

            java.util.Date saveDate = new SimpleDateFormat("yyyy/MM/dd").parse(outdate);
            long lngSaveDate =  saveDate.getTime();
            long lngNewDate =  new java.util.Date().getTime();
            long lngMilSecDif = lngNewDate - lngSaveDate;
            long oneDayMilSec = 24 * 60 * 60 * 1000 ;
            long dayDiff = lngMilSecDif / oneDayMilSec ;
            System.out.println("saveDate" + saveDate);
            System.out.println("new Date()" + new java.util.Date());
            System.out.println("dayDiff" + dayDiff);

          if(dayDiff <= 4){
                System.out.println("dayDiff return");
                return;
            }
        } catch (ParseException e) {

            System.out.println(e);
        }

        new Thread(new Runnable(){
            String str = "";
            String dateL;
            CsvgbHashmapJCB jc ;

            public void run() {

                try {
                    //DatagbStrJCB からJCBのレート文字列と日付を取得

                    DatagbStrJCB jcbData = new DatagbStrJCB()	;

                    str = jcbData.getJCBString();
                    dateL = jcbData.getDateL();
                    new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave("JCBdate" ,dateL);
                    jc = new CsvgbHashmapJCB();
                    jc.setCSV(str);
                    jc.mapSave();

                }
                catch(Exception e){
                    System.out.println(e + "落ちたよ ");
                }
            }
        }).start();

    }
    /**
     * Sends a HEAD request and returns true only for HTTP 200. A malformed URL or an I/O error
     * returns false.
     */
    public boolean isExistURL(String URL_str){
        boolean result = false;
        HttpURLConnection connection = null;
        int responseCode;
        try{
            URL url = new URL(URL_str);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK){
                result = true;
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    //戻り値を使わず非同期で取得
    public void SetVISA(int txNo, TextView txl){

        new Thread(new Runnable(){
            TextView txl;
            int txNo;
            String dateL;
            String Ret = "";
            int dataf;
            // An anonymous Runnable has no constructor, so setParam stores the arguments and
            // returns this, which lets it be chained straight into new Thread(...).
            public Runnable setParam(int txNo, TextView txl){
                this.txl = txl;
                this.txNo = txNo;
                Log.d("Runnable setParam  ", "txl" + txl.getText().toString());
                return this;
            }
            public void run() {

                try {

                    // dataf is the day offset: 0 means today, and -1 means yesterday after the
                    // decrement at the end of the loop. A hit sets it to -100, and the decrement
                    // makes it -101, which ends the loop. A miss on both days leaves the slot as
                    // SetRate cleared it.
                    for (dataf = 0; dataf >= -1;){
                        String[] Cur = txl.getText().toString().split("/");


                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE , dataf);
                        Log.d("----DayCount",String.valueOf(dataf));


                        // The date is sent as MM/dd/yyyy with from = Cur[1] and to = Cur[0]. dateL
                        // is the same day in yyyy/MM/dd form for display.
                        String DayCalu = String.format("%02d", (cal.get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", (cal.get(Calendar.DAY_OF_MONTH))) + "/" + String.valueOf(cal.get(Calendar.YEAR));
                        dateL = String.valueOf(cal.get(Calendar.YEAR)) + "/" + String.format("%02d", (cal.get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", (cal.get(Calendar.DAY_OF_MONTH)));
                        URL url = new URL("https://usa.visa.com/support/consumer/travel-support/exchange-rate-calculator.html/?amount=1&fee=0.0&exchangedate=" + DayCalu + "&fromCurr=" + Cur[1] + "&toCurr=" + Cur[0] + "&submitButton=Calculate+exchange+rate");

                        Log.d("INurl  ", url.toString());

                        HttpURLConnection in = (HttpURLConnection)url.openConnection();
                        in.setRequestMethod("GET");
                        in.setRequestProperty("Connection", "keep-alive");
                        in.setRequestProperty("Accept", "*/*");
                        in.setRequestProperty("Referer", "https://usa.visa.com/support/consumer/travel-support/exchange-rate-calculator.html");
                        in.setRequestProperty("Accept-Encoding", "gzip");
                        in.setRequestProperty("Accept-Language", "ja,en-US;q=0.8,en;q=0.6");

                        // txNo 5, and any value above 4, takes the final branch.
                        if (txNo == 0) {
                            in.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
                            Log.d("ユーザーエージェント chrome", "");
                        } else if (txNo == 1) {
                            in.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.13; rv:68.0) Gecko/20100101 Firefox/68.0");
                            Log.d("ユーザーエージェント firefox", "");
                        } else if (txNo == 2) {
                            in.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8) AppleWebKit/536.25 (KHTML, like Gecko) Version/6.0 Safari/536.25");
                            Log.d("ユーザーエージェント safari", "");
                        } else if (txNo == 3) {
                            in.setRequestProperty("User-Agent", "Opera/9.80 (Macintosh; Intel Mac OS X 10.6.8; U; ja) Presto/2.10.289 Version/12.00");
                            Log.d("ユーザーエージェント opera", "");
                        } else if (txNo == 4) {
                            in.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.140 Safari/537.36 Edge/17.17134");  //edge
                            Log.d("ユーザーエージェント edge", "");
                        } else {
                            in.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; Trident/7.0; rv:11.0) like Gecko");  //ie
                            Log.d("ユーザーエージェント IE", "");
                        }
                        Log.d("user agent", in.getRequestProperty("User-Agent"));
                        in.connect();


                        String strVISAall;
                        String encode = in.getContentEncoding();
                        if (encode != null && encode.contains("gzip")) {
                            strVISAall = InputStreamToString(new GZIPInputStream(in.getInputStream()));
                        } else {
                            strVISAall = InputStreamToString(in.getInputStream());
                        }

                        Log.d("strVISAall       ", strVISAall);

                        strVISAall = strVISAall.replace("\"", "");
                        // Quotes are removed, then the page is split around the converted-amount
                        // element. Only pieces of 100 characters or fewer are checked. Spaces,
                        // ASCII letters and commas are stripped, so "150.25 JPY" becomes "150.25".
                        String[] sa = strVISAall.split("<strong class=converted-amount-value>|</strong>");

                        Log.d("sa nagasa", String.valueOf(sa.length));
                        Log.d("str nagasa", String.valueOf(strVISAall.length()));
                        Log.d("VISA文字返却 日付カウント ", dataf + " " + Cur[0] + "/" + Cur[1] + " " + sa.length + " " + strVISAall);

                        for (int i = 0; i <= sa.length - 1; i++) {
                            Log.d("sa ", "---------------------------------------------------------");
                            Log.d("sa count i  ", String.valueOf(i));
                            Log.d("sa length ", String.valueOf(sa.length));
                            Log.d("sa[i].length ", String.valueOf(sa[i].length()));
                            Log.d("sa[i] string ", sa[i]);
                            if (sa[i].length() <= 100) {

                                Log.d("sa ", sa[i]);
                                Log.d("イフに入った < 100 ", sa[i]);
                                Ret = sa[i].replace(" ", "");
                                Ret = Ret.replaceAll("[A-Z]|[a-z]", "");
                                Ret = Ret.replaceAll(",", "");
                                Log.d("Retがでた ", Ret);
                                if (isDouble(Ret)) {
                                    Log.d("isDouble(Ret)に入った ", String.valueOf(isDouble(Ret)));
                                    // A zero result is ignored and the scan continues, so only a
                                    // nonzero rate is posted and stops the day loop.
                                    if (!(Double.parseDouble(Ret) == 0)) {
                                        Log.d("VISAレート回答 日付カウント", Ret + " " + dataf + " " + Cur[0] + "/" + Cur[1]);
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //回答を載せたhandlerPost
                                                txvAr[txNo].setText(Ret);
                                                new AppSaveLoad(txvAr[txNo]).PrefSave(txvAr[txNo].getText().toString());
                                                txdate.setText(dateL);
                                                new AppSaveLoad(txdate).PrefSave(dateL);

                                                Log.d("Retテキストボックス ", Ret + txvAr[txNo]);

                                            }
                                        });
                                        dataf = -100;
                                        break;
                                    }
                                }
                            }

                        }
                        dataf -= 1;
                    }

                }
                catch(Exception e){
                    System.out.println(e);
                }
            }
        }.setParam(txNo,txl)).start();
    }
    /**
     * Empty text gives 0.0, which Setotherrate treats as a missing rate and shows as a blank
     * field. Any other text must parse as a double.
     */
    private Double Nul2Dblor0(String str){
        if(str.equals(null))return 0.0;
        if(str.equals(""))return 0.0;
        return  Double.valueOf(str);
    }

    /**
     * InputStreamをStringに変換する
     */
    static String InputStreamToString(InputStream is) throws IOException {

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while((line = br.readLine()) != null){
            sb.append(line);
        }
        br.close();

        return sb.toString();

    }
    /**
     * setMaster indexes this array by txNo (0 to 5), one entry per pair slot.
     */
    static final String[] strUA = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36",
            "User-Agent\",\"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.13; rv:68.0) Gecko/20100101 Firefox/68.0",
            "\"User-Agent\", \"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8) AppleWebKit/536.25 (KHTML, like Gecko) Version/6.0 Safari/536.2",
            "Opera/9.80 (Macintosh; Intel Mac OS X 10.6.8; U; ja) Presto/2.10.289 Version/12.00",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.140 Safari/537.36 Edge/17.17134",  //edge
            "Mozilla/5.0 (Windows NT 10.0; WOW64; Trident/7.0; rv:11.0) like Gecko"
    };
    @Override
    public void onStop() {
        // Ends the indexed view action and disconnects the client built at the end of onStart.
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.quasano.kei.kurukuru/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        Log.i("回目","onStop");
        client.disconnect();
    }

    private HomeButtonReceive homeButtonReceiver;
    /**
     * Home KEY押下を受信するBroadcastReceiver
     */
    public class HomeButtonReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
    @Override
    public void onDestroy(){
        // Unregisters the receiver from the most recent onStart, if one was registered.
        super.onDestroy();
        if(homeButtonReceiver != null){
            unregisterReceiver(homeButtonReceiver);
        }
    }
}
