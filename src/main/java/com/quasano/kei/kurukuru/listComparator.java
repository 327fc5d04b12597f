/*
 * Orders ListItems by the key named at construction: intfavo ascending by number, gettxcon or
 * currency by String.compareTo. Any other key makes every compare return -1.
 */
package com.quasano.kei.kurukuru;

import java.util.Comparator;

public class listComparator implements Comparator<ListItem> {
    private String sflag;

    public listComparator(String sflag){
        this.sflag = sflag;
    }
    @Override
    public int compare(ListItem X, ListItem Y) {
        switch (sflag) {
            case "intfavo":
                return X.getintfavo() - Y.getintfavo();
            case "gettxcon":
                return X.gettxcon().compareTo(Y.gettxcon());
            case "currency":
                return X.gettecurrency().compareTo(Y.gettecurrency());
            default:
                return -1;
        }

    }
}
