/*
 * Screen for picking a currency from a list read from assets/country.csv. onCreate turns each CSV
 * line into a ListItem with a rate against the base currency passed as the txrateBase extra.
 * Whenever the search text or the sort spinner changes, changeListView rebuilds the shown list,
 * listuse, from the full list. Tapping a row saves the chosen code, image name and label under
 * preference keys taken from the calling intent's TextView, Button and CurFull extras, sets
 * FlagSaved to yes and closes the screen. The touch and focus handlers together hide the keyboard
 * once the search box is left.
 */
package com.quasano.kei.kurukuru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubActivity extends Activity {
    //リストビュー使うよ
    private ListView lv;
    //レイアウト使うよ
    private LinearLayout subLayout;
    //スピナー使うよ
    Spinner spinner;
    CsvgbHashmapJCB jc;
    /**
     * Every row read from the CSV, in file order; filtering and sorting never change it.
     */
    private ArrayList<ListItem> list;
    /**
     * Rows now on screen, rebuilt by changeListView as a filtered and sorted copy of list; the row
     * positions the ListView reports index into it.
     */
    private ArrayList<ListItem> listuse;
    private ImageArrayAdapter adapter;
    //サーチボックス宣言
    EditText mSearchView;
    // インプットメソッドのための奴
    private InputMethodManager inputMethodManager;
    // フォーカス制御のための奴
    private View mFocusView;

    /**
     * A touch that reaches the activity moves focus to the focus view, so the search box loses
     * focus and its listener hides the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mFocusView.requestFocus();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        // フォーカス制御のための奴
        mFocusView = findViewById(R.id.focusView);
        mFocusView.requestFocus();

        //インプットメソッド
        inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        //サーチボックス入力ライン
        mSearchView = (EditText) findViewById(R.id.searchView);
        // JCBレートが最後に更新された日付
        TextView txJCBdate = (TextView)findViewById(R.id.txJCBdate);
        // AppSaveLoad is built around a throwaway TextView here only to read the stored JCBdate
        // string.
        TextView mTextView = new TextView(AppContex.getInstance());
        AppSaveLoad mAppSaveLoad = new AppSaveLoad(mTextView);
        String jcbDate = mAppSaveLoad.PrefStrLoad("JCBdate");
        txJCBdate.setText(jcbDate);

        Button returnBu =(Button) findViewById(R.id.return_button);
        //色々
        list = new ArrayList<>();
        List<String> data = new ArrayList<String>();
        data.add("人気順");
        data.add("アルファベット順");
        data.add("あいうえお順");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,data);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(spinnerAdapter);

        // リターンキーのイベント処理
        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter only closes the keyboard, and returning true consumes it so the box
                    // gets no newline. All other keys return false and go on to the box.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // キーボードを閉じる
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        // 検索窓からフォーカスが外れたときはキーボードを閉じる
        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                changeListView();
                System.out.println("change ");
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                changeListView();
            }
            public void onNothingSelected(AdapterView parent) {
            }
        });

        AssetManager assetManager = getAssets();
        String FileName = "country.csv";
        int eid = 0;
        try {
            // The caller must pass txrateBase, because the rate step compares each line's code
            // against it.
            String txrateBase = getIntent().getStringExtra("txrateBase");
            InputStream inputStream = assetManager.open(FileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            jc = new CsvgbHashmapJCB();
            String string = "";

            while ((string = bufferedReader.readLine()) != null) {
                ListItem item = new ListItem("","","",0,0,"","","");
                // Only the first line goes through excludeBOMString, since a byte order mark can
                // appear only at the start of the file.
                if (eid == 0){string = excludeBOMString(string);}
                eid ++;
                // Fields come in this order: currency code, currency name, the txcon text, a
                // popularity number and an image file name, and at least five are needed.
                // StringTokenizer skips empty fields, so "a,,b" gives two tokens and shifts the
                // columns. A non-numeric popularity field is not caught by the IOException
                // handler.
                StringTokenizer st = new StringTokenizer(string,",");

                // st.nextTokenで要素を取得し、それをモデルに入れていく
                String sCu = st.nextToken();
                item.settecur(sCu);
                item.settecurrency(st.nextToken());
                item.settxcon(st.nextToken());
                item.setintfavo(Integer.parseInt(st.nextToken()));
                //余計な文字を取り除く png
                String FileImage = st.nextToken();
                // The drawable is found by the file name without ".png"; a name with no matching
                // drawable gives an id of 0.
                FileImage  = FileImage.replaceAll(".png","");
                item.setImageId(getResources().getIdentifier(FileImage, "drawable", getPackageName()));
                item.setImageFileName(FileImage);
                String sVa;
                // The base currency itself always shows a rate of 1.
                if(txrateBase.equals(sCu)){
                    sVa = "1";
                }else {
                    if (sCu.equals("BYN")){
                        System.out.println("sCu  " + sCu);
                    }
                    // The rate is the Sell value stored for the base currency divided by the Buy
                    // value stored for this row's currency, both read through CsvgbHashmapJCB. If
                    // either value is an empty string, the row shows " ERR ".
                    String SellTx = jc.PrefStrLoad("Sell",txrateBase);
                    String BuyTx = jc.PrefStrLoad("Buy",sCu);
                    if (!SellTx.equals("") && !BuyTx.equals("")){
                        Double SellDouble = Double.valueOf(SellTx);
                        Double BuyDouble = Double.valueOf(BuyTx);
                        Double gDouble = SellDouble/BuyDouble;
                        BigDecimal  mBigdecimal = BigDecimal.valueOf(gDouble);
                        // toPlainString avoids exponent notation, so small rates keep their
                        // leading zeros before being cut.
                        sVa = mBigdecimal.toPlainString();
                        // 最大10文字に切り詰める
                        int sVasize = 10;
                        if (sVa.length() <= sVasize){
                            sVasize = sVa.length();
                        }
                        // The rate is cut, not rounded, to at most 10 characters: Sell 2 over Buy
                        // 3 gives "0.6666666666666666", shown as "0.66666666", while Sell 2 over
                        // Buy 0.5 gives "4.0", which is kept whole.
                        sVa = sVa.substring(0,sVasize);
                        System.out.println("sCu true " + sCu);
                    }else {
                        sVa = " ERR ";
                        System.out.println("sCu false " + sCu);
                    }
                }
                item.settxitem_from("1 "+sCu+ " =");
                item.settxitem_to(sVa+" "+ txrateBase);
                list.add(item);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        lv = (ListView)findViewById(R.id.listview);

        listuse = new ArrayList<>(list);
        adapter = new ImageArrayAdapter(AppContex.getInstance().getApplicationContext(), R.layout.list_view_image_item, listuse);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //
                // リストアイテムがタップされた時の処理
                //

                // 呼び出しもとから渡されたキーに選択した通貨の情報を保存する
                Intent intent = getIntent();
                // The three extras name the preference keys that receive the choice, so each
                // caller decides where the choice is stored.
                String labelID = intent.getStringExtra( "TextView" );
                String flagID = intent.getStringExtra( "Button" );
                String selName = intent.getStringExtra("CurFull");
                // position indexes listuse, the same filtered and sorted list the current adapter
                // was built from, so the saved row is the one that was tapped.
                new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave(labelID, listuse.get(position).gettecur());
                TextView mTextView = new TextView(AppContex.getInstance());
                AppSaveLoad mAppSaveLoad = new AppSaveLoad(mTextView);
                String LabString = mAppSaveLoad.PrefStrLoad(labelID);
                Log.d("TX",LabString);

                new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave(flagID, listuse.get(position).getImageFileName());
                System.out.println("filename  "+ listuse.get(position).getImageFileName());

                // The saved label is the currency name and the txcon text joined by three spaces.
                new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave(selName, listuse.get(position).gettecurrency() + "   " + listuse.get(position).gettxcon());
                new AppSaveLoad(new TextView(AppContex.getInstance())).PrefStrSave("FlagSaved", "yes");

                finish();
            }
        });
        returnBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 全角ひらがなを全角カタカナに変換する
    public static String zenkakuHiraganaToZenkakuKatakana(String str){
        // Shifts each character from ぁ to ん by the fixed gap between the hiragana and katakana
        // blocks, so "にほん" becomes "ニホン". Every other character, including katakana and Latin
        // letters, is left as it is.
        StringBuffer sb = new StringBuffer(str);

        for(int i=0; i<sb.length(); i++){
            int   code = sb.charAt(i);

            if(code >= 'ぁ' && code <= 'ん') {
                code += 'ァ' - 'ぁ';
                sb.setCharAt(i, (char)code);
            }
        }

        return sb.toString();
    }

    /**
     * Filters list into a new listuse, sorts it by the spinner choice and sets a fresh adapter on
     * lv; it runs on each search edit and each spinner selection.
     */
    private void changeListView(){
        //テキスト内容保存変数、、ソートを切り替えたときの検索をゲットするため
        String selSpinner = "";
        if (mSearchView.getText().toString().length() == 0) {
            listuse = new ArrayList<ListItem>(list);
        } else {
            listuse = new ArrayList<ListItem>();
            // 文字をゲットし、マッチングする文字の準備、カタカナ変換
            String str = mSearchView.getText().toString();
            String katakana = zenkakuHiraganaToZenkakuKatakana(str);

            // The search text is quoted, so characters such as a dot or a plus sign match
            // literally, and matching ignores case for the code and the currency name.
            Pattern p = Pattern.compile(Pattern.quote(str),Pattern.CASE_INSENSITIVE);
            // listの要素を回す、条件に合っているものだけを今現在表示されないと行けないリストに入れる
            int b = 0;
            while( b <= list.size()-1 ) {
                Matcher matcher =  p.matcher(list.get(b).gettecur());
                boolean find= matcher.find();
                if(find){
                    listuse.add(list.get(b));
                }else {
                        Matcher matcher2 =  p.matcher(list.get(b).gettecurrency());
                        boolean find2= matcher2.find();
                        if (find2) {
                            listuse.add(list.get(b));
                        }else {
                                // The txcon text is checked last, using the katakana form of the
                                // search and a case-sensitive indexOf, so typing hiragana still
                                // finds katakana names; a row joins listuse at most once.
                                if(list.get(b).gettxcon().indexOf(katakana) != -1){
                                    listuse.add(list.get(b));
                                }
                            }
                    }
                b++;
            }
        }

        // ここまでテキストの入力があってもなくても正常だよ
        System.out.println("------------- size" + listuse.size());
        adapter = new ImageArrayAdapter(AppContex.getInstance().getApplicationContext(), R.layout.list_view_image_item, listuse);
        // Collections.sort is stable, so rows with equal keys keep their CSV order. A spinner text
        // outside the three cases leaves listuse unsorted and lv unchanged.
        selSpinner = spinner.getSelectedItem().toString();
        switch (selSpinner) {
            case "人気順":
                // intfavo sorts ascending, so the smallest popularity number comes first.
                Collections.sort(listuse, new listComparator("intfavo"));
                lv.setAdapter(adapter);
                break;
            case "アルファベット順":
                Collections.sort(listuse, new listComparator("currency"));
                lv.setAdapter(adapter);
                break;
            case "あいうえお順":
                Collections.sort(listuse, new listComparator("gettxcon"));
                lv.setAdapter(adapter);
                break;
        }
    }

    // 先頭のBOMを取り除く
    private static String excludeBOMString(String value) {
        // A null line gives "", and an empty line throws at charAt(0). Only a leading U+FEFF is
        // removed; the rest of the line is copied unchanged.
        if (value == null) {
            return "";
        }
        if (Integer.toHexString(value.charAt(0)).equals("feff")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < value.length(); i++) {
                sb.append(value.charAt(i));
            }
            return sb.toString();
        }
        return value;
    }

}
