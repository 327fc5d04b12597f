/*
 * Text view that sizes its text for the screen, shrinks it to fit the measured width, and opens a
 * copy and paste menu on a long press. The constructor takes a start size from getRealSize. Each
 * setText sends non-empty text through MCCFormula.getkanmaFormula and goes back to that start size
 * when the text is emptied. onMeasure then lowers the size pixel by pixel until the text fits.
 * Touch handling times the press itself with a Handler, and a paste keeps only digits, points and
 * the four operators before saving through AppSaveLoad.
 */
package com.quasano.kei.kurukuru;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

public class ResizeTextView extends AppCompatTextView {
    /**
     * Lower limit for shrinkTextSize in pixels, since the shrunk size is applied with
     * COMPLEX_UNIT_PX.
     */
    private static final float MIN_TEXT_SIZE = 10;
    private Paint mPaint;
    /**
     * Start size from getRealSize, either 45 or 60. It goes through setTextSize(float), so it is
     * in scaled pixels, unlike the pixel sizes that shrinkTextSize works with.
     */
    float iTextsize = 0;
    /**
     * Press length in milliseconds before the posted runnable fires a long click.
     */
    long LONG_PRESS_TIME = 600;
    /**
     * Refers to this view so the popup listener can hand it to AppSaveLoad.
     */
    ResizeTextView reTextView;

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d("----リサイズテキスト","できたよ");

        mPaint = new Paint();
        reTextView = this;
        // 画面サイズに応じた初期の文字サイズ
        getRealSize getsize = new getRealSize();
        iTextsize = getsize.DefaultTextSize();
        setTextSize(iTextsize);
    }

    /**
     * A Handler made with no Looper argument binds to the thread that builds the view, so the
     * long-press runnable runs on that thread.
     */
    Handler handler = new Handler();
    Runnable longPressedRunnable = new Runnable() {

        public void run() {
            // 長押しの時間が経過したらロングクリックとして扱う
            Log.d("ロングプレスstateflag","  ");
            performLongClick();
        }
    };


    /**
     * Always returns true so the view keeps receiving the later events of a gesture after
     * ACTION_DOWN, including the UP or CANCEL that removes the pending runnable;
     * super.onTouchEvent still runs first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case    MotionEvent.ACTION_DOWN:
                Log.d("----アクションダウンしたよ","ああああ");
                handler.postDelayed(longPressedRunnable, LONG_PRESS_TIME);
                break;
            case    MotionEvent.ACTION_CANCEL:
            case    MotionEvent.ACTION_UP:
                Log.d("----アクションアッｙプしたよ","ああああ");
                // If UP or CANCEL arrives within 600 ms, the pending runnable is removed and no
                // long click fires.
                handler.removeCallbacks(longPressedRunnable);
                break;
        }
        //default true
        return true;
    }

    // 長押しでコピー・ペーストのメニューを開く
    public boolean performLongClick() {

        // The superclass result is ignored; the popup is shown and true is returned either way.
        super.performLongClick();

        Log.d("----ロングタップしたよ", String.valueOf(System.currentTimeMillis()));

            PopupMenu popup = new PopupMenu(getContext(),this);

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Menu items are told apart by title, so the titles in R.menu.menu must be
                    // exactly コピー and ペースト.
                    if (item.getTitle().toString().equals("コピー")){
                        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData.Item temp = new ClipData.Item(getText().toString());
                        String[] mimeType = new String[1];
                        mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
                        ClipData clip = new ClipData(new ClipDescription("text_data", mimeType), temp);

                        clipboard.setPrimaryClip(clip);
                    }
                    if (item.getTitle().toString().equals("ペースト")){
                        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData primaryClip = clipboard.getPrimaryClip();
                        // A clip without text, such as a URI or an intent, pastes nothing.
                        boolean b = (primaryClip != null && primaryClip.getItemAt(0).getText() != null);
                        if (b) {
                            String inTemp = primaryClip.getItemAt(0).getText().toString();
                            Log.d("in", inTemp);
                            // 数字と演算記号だけを残す
                            String returns = "";
                            int a = 0;
                            // Walks the clip one character at a time and keeps only 0 to 9, + - *
                            // / and points, so "¥1,234.5" becomes "1234.5". A clip of only letters
                            // becomes the empty string, which setText turns into a reset to the
                            // start size.
                            while (a <= inTemp.length() - 1) {
                                Log.d("Return", inTemp.substring(a, a + 1));
                                switch (inTemp.substring(a, a + 1)) {
                                    case "/":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "*":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "-":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "+":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    // Example: with "1.5" kept, a further point matches and is
                                    // dropped; with "1.5+2" kept, the text after the last point is
                                    // not all digits, so the point is added.
                                    case ".":
                                        // A second point in one number is dropped, as typing drops it.
                                        if (!returns.matches(".*\\.[0-9]*")) { returns += inTemp.substring(a, a + 1); }
                                        break;
                                    case "0":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "9":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "8":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "7":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "6":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "5":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "4":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "3":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "2":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    case "1":
                                        returns += inTemp.substring(a, a + 1);
                                        break;
                                    default:
                                        break;
                                }
                                a = a + 1;
                            }
                            // setText here runs the override below, so the value read back by
                            // getText and saved is the MCCFormula form of the filtered string.
                            setText(returns);
                            new AppSaveLoad(reTextView).PrefSave(getText().toString());
                        }
                    }
                    return true;
                }
            });
            popup.show();

        return true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after){}

    @Override
    public void  setText(CharSequence text, BufferType type) {

        SpannableString udLine = new SpannableString(text);
        udLine.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        // Empty text skips MCCFormula and restores the start size, which undoes any earlier
        // shrinking.
        if(text.toString().equals("")){
            setTextSize(iTextsize);
            System.out.println("iTextsize "+ iTextsize);
            super.setText("", TextView.BufferType.SPANNABLE);
        }else {
            MCCFormula resultFla = new MCCFormula(text.toString());
            // Non-empty text is stored in the form getkanmaFormula returns, not as passed in, and
            // its size is left for onMeasure to adjust.
            super.setText(resultFla.getkanmaFormula(), TextView.BufferType.SPANNABLE);

        }
    }
    // メジャーがかかったとき
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth holds the new width. Shrinking waits
        // for a width above 0, because a limit of 0 would drive the size straight down to the
        // floor.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // ここでリサイズ動作実行
        if (getMeasuredWidth() > 0)
            shrinkTextSize();
    }

    private void shrinkTextSize() {
        // テキストが幅の95%に収まるまで文字サイズを小さくする（最小10px）
        float textSize = getTextSize();
        // Keeps a 5% margin: a measured width of 1000 px gives a limit of 950 px.
        double widthLimit = (getMeasuredWidth() - getMeasuredWidth()*0.05);
        // Each pass lowers the size by 1 px and measures again with the private Paint; the size is
        // never raised here.
        while(widthLimit < getTextWidth(textSize)) {
            Log.d("1getMeasuredWidth", String.valueOf(getMeasuredWidth()));
            Log.d("2getTextWidth", String.valueOf(getTextWidth(textSize)));
            --textSize;
                    // At 10 px the loop stops, even if the text is still wider than the limit.
                    if(textSize <= MIN_TEXT_SIZE){
                        textSize = MIN_TEXT_SIZE;
                        break;
                    }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // テキストのピクセル幅を返す
    float getTextWidth(float textSize) {
        // Sets the size on the shared mPaint as a side effect, so each call leaves mPaint at the
        // last size tried.
        mPaint.setTextSize(textSize);
        return mPaint.measureText(getText().toString());
    }
}
