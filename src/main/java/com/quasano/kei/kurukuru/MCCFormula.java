/*
 * Parses a typed calculator formula into a list of number and operator slots and evaluates it with
 * BigDecimal, doing multiplication and division before addition and subtraction. The constructor
 * tidies the input with proofwd and then tokenises it. getkanmaFormula renders the slots with
 * thousands commas, while cal reduces the same list in place to one number. The formula display
 * must therefore be read before cal is called.
 */
package com.quasano.kei.kurukuru;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MCCFormula {

    //登録した式
    public String Strin;
    //入力文字列を格納するキー値バリューのリスト　キー値が演算子のとき、バリューはブランク
    ArrayList<MCCFormula.datmap> hmStore;

    //コンストラクタ
    public MCCFormula(String sin) {
        String temp;
        this.Strin=sin;
        temp = proofwd(sin);
        hmStore = new ArrayList<datmap>();
        String sv ="",st;
        // For "12+3*4" the slots become N 12, +, N 3, *, N 4. A number is added at each operator
        // and at the last character, so a trailing operator leaves no final number, and a leading
        // one gives an empty first number.
        int i=0,s;
        //1文字ずつ読み、数値と演算子に分けて格納する（カンマは読み飛ばす）
        while (i < temp.length() ) {
            s = i + 1;
            st = temp.substring(i,s);
            if (st.equals("+")) {

                hmStore.add(new datmap("N",sv));
                hmStore.add(new datmap("+",""));
                sv="";
            }else{
                if (st.equals("-")) {

                    hmStore.add(new datmap("N",sv));
                    hmStore.add(new datmap("-",""));
                    sv="";
                }else{
                    if (st.equals("*")) {

                        hmStore.add(new datmap("N",sv));
                        hmStore.add(new datmap("*",""));
                        sv="";
                    }else{
                        if (st.equals("/")) {

                            hmStore.add(new datmap("N",sv));
                            hmStore.add(new datmap("/",""));
                            sv="";
                        }else {
                            if (st.equals(",")) {

                            }else{
                                sv = sv + st;
                                if (i == temp.length() - 1) { hmStore.add(new datmap("N",sv));}
                            }
                        }
                    }
                }
            }
            i++;
        }
    }

    //非計算　桁あわせ（カンマ）
    private String Kanmaformat(String st) {
        // Groups the integer part by threes and keeps up to ten fraction digits, cutting extra
        // digits toward zero, so "1234.5" becomes "1,234.5". A string that is not a number makes
        // BigDecimal throw.
        DecimalFormat df = new DecimalFormat (",###,###.##########");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(new BigDecimal(st));
    }

    //非計算　問題有り文字列削除
    private String proofwd(String st) {
        // A lone "+", "*", "/" or "." becomes empty, while a lone "-" is kept.
        int iint = st.length();
        if (iint == 1) {
            if (st.equals("+")) { return "";}
            if (st.equals("*")) { return "";}
            if (st.equals("/")) { return "";}
            if (st.equals(".")) { return "";}
        }else {
            if (iint > 1) {
                String sm = st.substring(iint - 1, iint);
                String sm2 = st.substring(iint - 2, iint - 1);
                // Two operators or dots in a row keep only the first, so "12+*" becomes "12+";
                // "00" becomes "0".
                if (sm.equals("+") || sm.equals("-") ||sm.equals("*") || sm.equals("/") || sm.equals(".")) {
                    if (sm2.equals("+") || sm2.equals("-") ||sm2.equals("*") || sm2.equals("/") || sm2.equals(".")) {
                        return st.substring(0, iint - 1);
                    }
                }
                if (st.equals("00")) { return "0"; }
                // For a trailing dot the scan walks left. Meeting a dot before any operator means
                // the number already had one, so "1.2." becomes "1.2", while "1+2." is kept.
                if (sm.equals(".")) {
                    for (int i = 0;i < st.length(); i++) {
                        if (i > 0) {
                            sm = st.substring(iint - i-1, iint - i);
                            if (sm.equals(".")) { return st.substring(0, iint - 1); }
                            if (sm.equals("+") || sm.equals("-") || sm.equals("*") || sm.equals("/")) { return st; }
                        }
                    }
                }
            }
        }
        return st;
    }


    //リストから計算してStringで返却-----------------------------------------------------------------------------------
    public String cal() {
        String retSa;
        BigDecimal ret =  new BigDecimal("0");

        if (hmStore.size() == 0) { return "";
        } else {
            if (hmStore.size() == 1) {
                ret= new BigDecimal( hmStore.get(0).value);
                if (hmStore.get(0).key.equals("-")) {return "-";}
            } else {
                if (hmStore.size() > 1) {
                    if (!hmStore.get(hmStore.size() - 1).key.equals("N")) {
                        hmStore.remove(hmStore.size() - 1);
                    }

                    // A formula that starts with an operator, such as "-5", has an empty first
                    // number, which is replaced by 0 so it reads 0 - 5.
                    if (hmStore.get(0).value == null) {   hmStore.set(0,new datmap("N","0"));}
                    // With the operator dropped, a lone number is the result.
                    if (hmStore.size() == 1) { ret = new BigDecimal(hmStore.get(0).value); }
                }
            }
        }

        //「-」を「+」と負の数に置き換える
        for (int i=0 ;i < hmStore.size(); i ++) {
            // Each subtraction becomes addition of the negated right operand, so "10-3" turns into
            // 10 + -3 and only "+", "*" and "/" remain.
            if (hmStore.get(i).key.equals("-")) {
                hmStore.get(i).key="+";
                hmStore.get(i+1).value = "-"+hmStore.get(i+1).value;
            }
        }
        //1周目で式に「*」や「/」があるか確認。あれば先に計算
        for (int i=0 ;i < hmStore.size(); i ++) {
            // Products and quotients are folded left to right. After each one, i goes back to 0
            // and then to 1, so the scan restarts on the shortened list. Quotients keep ten
            // decimal places, rounded half up, and "12+3*4" becomes 12 + 12 here.
            if (hmStore.get(i).key.equals("*")) {
                ret = new BigDecimal(hmStore.get(i-1).value).multiply(new BigDecimal( hmStore.get(i+1).value));
                Log.d( "ret****** " , ret.toString());
                setacut(i,ret);
                i = 0;
            } else {
                if (hmStore.get(i).key.equals("/")) {
                    ret = new BigDecimal(hmStore.get(i - 1).value).
                            divide(new BigDecimal(hmStore.get(i + 1).value), 10, RoundingMode.HALF_UP);
                    Log.d("ret////// ", ret.toString());
                    setacut(i, ret);
                    i = 0;
                }
            }
        }

        //2周目で「×」「÷」計算が終わった後の計算
        for (int i=0 ;i < hmStore.size(); i ++) {
            // The remaining additions fold the same way, and ret ends as the last value computed:
            // 24 for "12+3*4".
            if (hmStore.get(i).key.equals("+")) {
                ret = new BigDecimal(hmStore.get(i-1).value).add(new BigDecimal( hmStore.get(i+1).value));
                Log.d( "ret++++++ " , ret.toString());
                setacut(i,ret);
                i = 0;
            }
            if (hmStore.get(i).key.equals("-")) {
                ret = new BigDecimal(hmStore.get(i-1).value).subtract(new BigDecimal( hmStore.get(i+1).value));
                Log.d( "ret------- " , ret.toString());
                setacut(i,ret);
                i = 0;
            }
        }

        // Trailing zeros are stripped before formatting, so 5/2, computed as 2.5000000000, shows
        // as "2.5".
        retSa =Kanmaformat(ret.stripTrailingZeros().toPlainString());
        return retSa;
    }

    /**
     * The result takes the operator's slot. Removing the left operand shifts the result to i-1 and
     * the right operand to i, where the second remove takes it, so three slots become one.
     */
    private void setacut(int i,BigDecimal ret){
        hmStore.set(i , new datmap("N",ret.toString()));
        hmStore.remove(i-1);
        hmStore.remove(i);
    }

    //式表示用にカンマを付けたStringを返す。
    public String getkanmaFormula() {
        // Integer parts get commas while a fraction part is copied as typed, so "1234.50" shows as
        // "1,234.50". An empty number slot clears what was built so far, so "-5" still shows as
        // "-5".
        String kanmaFormula="";
        for (MCCFormula.datmap ib : hmStore) {
            if (ib.key.equals("N")) {
                if (ib.isnull) {
                    kanmaFormula ="";
                } else {
                    int decin = ib.value.indexOf(".");
                    if (decin == -1) {
                        kanmaFormula = kanmaFormula + Kanmaformat(ib.value);
                    } else {
                        kanmaFormula = kanmaFormula + Kanmaformat(ib.value.substring(0,decin)) +
                                ib.value.substring(decin,ib.value.length());
                    }
                }
            } else {
                kanmaFormula = kanmaFormula + ib.key;
            }
        }
        return kanmaFormula;
    }

    //クラス 式用
    private class datmap {
        /**
         * Operator slots keep a null value; an N slot given an empty string also has a null value
         * and is flagged isnull.
         */
        private String key;
        private String value;
        boolean isnull = false;
        public datmap(String skey , String svalu) {
            this.key = skey;
            if ( skey.equals("N")) {
                if (svalu.equals("")) { this.isnull = true;
                } else { this.value = svalu; }
            }
        }
    }

}
