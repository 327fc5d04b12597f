/*
 * Binds each ListItem to a row of a list. getView reuses a recycled row when one is passed in and
 * inflates resourceId otherwise. It then fills three text fields, a flag image and the two rate
 * texts from the item at that position.
 */
package com.quasano.kei.kurukuru;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

//ArrayAdapterを拡張してコンバート
public class ImageArrayAdapter extends ArrayAdapter<ListItem> {
    private int resourceId;
    private List<ListItem> items;
    private LayoutInflater inflater;

    /**
     * resource must be a layout holding item_tecur, item_tecurrency, item_txcon, item_image,
     * item_from and item_to, since getView looks up and casts each of them.
     */
    public ImageArrayAdapter(Context context, int resource, List<ListItem> objects) {
        super(context, resource, objects);
        this.resourceId = resource;//レイアウト番号（inflate用）
        this.items = objects;

//画面生成用のレイアウトを読み込むLayoutInflaterオブジェクトを生成

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

//getView(int position, View convertView, ViewGroup parent)
//個別のビューオブジェクトを取得する
//インタフェイスの表示内容は該当のリストアイテムを使用

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a reused row keeps its old contents until every
        // field below is overwritten.
        if (convertView == null) {

            // Inflating with a null parent means the root layout parameters from the layout file
            // are not applied to the row.
            convertView = this.inflater.inflate(resourceId, null);
        }

//指定したインデックスのListItemオブジェクトの取得

        ListItem item = this.items.get(position);

//通貨コードの設定

        TextView tecurTextView = (TextView) convertView.findViewById(R.id.item_tecur);
        tecurTextView.setText(item.gettecur());

//通貨名の設定

        TextView tecurrencyTextView = (TextView) convertView.findViewById(R.id.item_tecurrency);
        tecurrencyTextView.setText(item.gettecurrency());

//国名の設定

        TextView txconTextView = (TextView) convertView.findViewById(R.id.item_txcon);
        txconTextView.setText(item.gettxcon());

//国旗アイコン画像の設定

        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.item_image);
        // imageId must name a drawable resource.
        iconImageView.setImageResource(item.getImageId());

//「1 通貨コード =」の設定

        TextView fromTextView = (TextView) convertView.findViewById(R.id.item_from);
        fromTextView.setText(String.valueOf(item.gettxitem_from()));//テキストビューへの設定

//「レート 基準通貨コード」の設定

        TextView toTextView = (TextView) convertView.findViewById(R.id.item_to);
        toTextView.setText(String.valueOf(item.gettxitem_to()));

        return convertView;
    }
}
