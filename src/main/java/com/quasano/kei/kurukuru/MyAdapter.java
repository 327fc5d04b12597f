/*
 * Spinner adapter over a list of "display name,image name" strings. The closed spinner shows the
 * card_selected_item layout as inflated, with no data bound to it. Each drop-down row splits its
 * string at the comma, puts the name in card_text_id and looks up the image name as a drawable of
 * the app package for card_image_id. setData must run before the spinner asks for a count, because
 * the list starts out null.
 */
package com.quasano.kei.kurukuru;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mDataList;

    public  MyAdapter(Context context){
        mContext = context;
        mDataList = null;
    }
    public void setData(ArrayList<String> dataList){
        mDataList = dataList;
    }
    /**
     * Counts straight from the list given to setData, which is kept by reference, so later changes
     * to that list show up here.
     */
    public int getCount()//リストの要素数を返す必要あり
    {
        return mDataList.size();
    }

    public Object getItem(int position){
        return mDataList.get(position);
    }

    public long getItemId(int position){
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent){

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // リストを拡張したときに表示されたい各アイテムのレイアウトを指定
            convertView = inflater.inflate(R.layout.card_selected_item, null);
        }
        return convertView;
    }
    // 選択したときに表示されるビューに設定
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // リストを拡張したときに表示されたい各アイテムのレイアウトを指定
            convertView = inflater.inflate(R.layout.card_spinner_item, null);
        }
        // 「表示名,画像名」の形式の項目を分解する
        String listData = mDataList.get(position);
        // Each entry needs at least one comma: "Tokyo,flag_jp" gives the name "Tokyo" and the
        // image "flag_jp", and any text after a second comma is ignored.
        String[] separated = listData.split(",");
        String visibleName = separated[0];
        String imageName = separated[1];
        // リストを拡張したときに表示されるTextViewリソースを指定
        TextView textView = (TextView) convertView.findViewById(R.id.card_text_id);
        textView.setText(visibleName);
        // 画像名からdrawableのリソースIDを取得する
        Context context = AppContex.getInstance();
        Resources res = context.getResources();
        String packName = context.getPackageName();
        int resID = res.getIdentifier(imageName, "drawable", packName);

        // リストを拡張したときに表示されるImageViewリソースを指定
        ImageView im = (ImageView) convertView.findViewById(R.id.card_image_id);
        im.setImageResource(resID);
        return convertView;
    }
}
