/*
 * Holds one currency row for the list: code, name, country, flag drawable id and file name, a
 * popularity rank, and the two rate texts shown by ImageArrayAdapter. Fields are public and also
 * reachable through plain getters and setters that store values without checks.
 */
package com.quasano.kei.kurukuru;

//リスト表示用のアイテムデータ
public class ListItem{
    public String tecur;//このインスタンスの通貨コード
    public String tecurrency;//このインスタンスの通貨名
    public String txcon;//このインスタンスの国名（カタカナ）
    public String item_from;//「1 通貨コード =」の表示
    public String item_to;//「レート 基準通貨コード」の表示
    public int imageId; //リソースのID...このインスタンスの國旗
    /**
     * The 0 default is always replaced, since the only constructor assigns intfavo from its
     * argument.
     */
    public int intfavo=0; //人気順の順位（小さいほど上）
    public String ImageFileName; //このインスタンスの國旗のファイル名（.pngを除く）

    /**
     * Argument order differs from field order: image id, popularity rank and file name come before
     * the two rate texts.
     */
    public ListItem(String tecurs,String tecurrencys,String txcons, int imageId,int intfavo,String ImageFileName, String item_from, String item_to ) {

        this.tecur = tecurs;
        this.tecurrency = tecurrencys;
        this.txcon = txcons;
        // The adapter hands imageId to ImageView.setImageResource, so it must be a drawable
        // resource id.
        this.imageId = imageId;
        this.intfavo = intfavo;
        this.ImageFileName = ImageFileName;
        this.item_from = item_from;
        this.item_to = item_to;

    }

//getter/setter

    public String gettecur() {
        return tecur;
    }
    public void settecur(String tecur) {
        this.tecur = tecur;
    }
    public String gettecurrency() {
        return tecurrency;
    }
    public void settecurrency(String tecurrency){
        this.tecurrency = tecurrency;
    }
    public String gettxcon() {
        return txcon;
    }
    public void settxcon(String txcon){
        this.txcon = txcon;
    }
    public int getImageId() {
        return imageId;
    }
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
    public int getintfavo() {
        return intfavo;
    }

    public void setintfavo(int intfavo) {
        this.intfavo = intfavo;
    }
    public String getImageFileName() {
        return ImageFileName;
    }


    public void setImageFileName(String ImageFileName) {
        this.ImageFileName = ImageFileName;
    }
    /**
     * Returned as is; the adapter passes it through String.valueOf, so a null text shows as
     * "null".
     */
    public String gettxitem_from() {
        return item_from;
    }

    public void settxitem_from(String txfrom) {
        this.item_from = txfrom;
    }
    public String gettxitem_to() {
        return item_to;
    }

    public void settxitem_to(String txto) {
        this.item_to = txto;
    }




}
