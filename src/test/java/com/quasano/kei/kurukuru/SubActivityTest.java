/*
 * Opens the currency picker from row 1's flag button and checks the list's rates, search and
 * sorting, and how a pick returns to MainActivity. The @Before saves JCB tables dated today, so
 * opening the picker starts no fetch and the shown rates come only from the saved Sell and Buy
 * values.
 */
package com.quasano.kei.kurukuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;
import stubs.RateServers;

/** The currency picker, opened from the main screen's flag buttons. */
@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
    private Phone phone;

    /** JPY in the first row, Fixer as the source, and JCB tables saved today (none for KRW). */
    @Before
    public void openPicker() throws Exception {
        Saved.put("UserData", "txrate0", "JPY", "card_spinner", "0", "JCBdate", Saved.day(0));
        Saved.put("Sell", "JPY", "151.37");
        Saved.put("Buy", "USD", "1", "EUR", "0.9215");
        phone = new Phone();
        phone.act("tap iButton1");
    }

    private ListAdapter list() {
        return ((ListView) phone.find("listview")).getAdapter();
    }

    private String codes(int count) {
        StringBuilder codes = new StringBuilder();
        // Reads the adapter again at each step and stops at its end, so a count larger than the
        // filtered list returns only what is there.
        for (int i = 0; i < count && i < list().getCount(); i++) codes.append(((ListItem) list().getItem(i)).gettecur()).append(' ');
        return codes.toString().trim();
    }

    @Test
    public void pickingARowSavesItAndTheMainScreenShowsIt() throws Exception {
        // The picker shows the JCB date, today's here, and lists 31 currencies.
        assertEquals(Saved.day(0), phone.text("txJCBdate"));
        assertEquals(31, list().getCount());
        // Each row's amount is Sell JPY over that currency's Buy value: 151.37 / 1 for USD and
        // 151.37 / 0.9215 ≈ 164.264785 for EUR. JPY against itself is 1, and the fourth row, with
        // no Buy entry, shows ERR.
        assertEquals("151.37 JPY", ((ListItem) list().getItem(0)).gettxitem_to());
        assertEquals("164.264785 JPY", ((ListItem) list().getItem(1)).gettxitem_to());
        assertEquals("1 JPY", ((ListItem) list().getItem(2)).gettxitem_to());
        assertEquals(" ERR  JPY", ((ListItem) list().getItem(3)).gettxitem_to());
        // Rows are tapped by their currency name.
        phone.act("tap Euro");
        assertTrue(phone.front() instanceof MainActivity);
        assertEquals("EUR", phone.text("txrate1"));
        assertEquals("Euro   ヨーロッパ", phone.text("CurFull1"));
        assertEquals("f_euflag32", Saved.get("UserData", "iButton1"));
        assertEquals("EUR/JPY", phone.text("txlavel0x1"));
        // The EUR/JPY rate is fetched from the chosen source, Fixer, once the main screen is back.
        assertTrue(phone.until(() -> !phone.text("txvalue0x1").isEmpty(), 10));
        assertEquals(RateServers.rate("EUR", "JPY").doubleValue(), Double.parseDouble(phone.text("txvalue0x1")), 1e-3);
        // The base row's flag opens the same picker, and the pick goes to the base row.
        phone.act("tap iButtonBase");
        phone.act("tap US Dollar");
        assertEquals("USD", phone.text("txrateBase"));
        assertEquals("f_usaflag32", Saved.get("UserData", "iButtonBase"));
    }

    @Test
    public void returnButtonGoesBackWithoutAChange() throws Exception {
        // Leaving with return_button writes no row and leaves FlagSaved unset.
        phone.act("tap return_button");
        assertTrue(phone.front() instanceof MainActivity);
        assertEquals("", phone.text("txrate1"));
        assertEquals("", Saved.get("UserData", "FlagSaved"));
    }

    @Test
    public void searchMatchesCodeNameOrCountryInHiragana() throws Exception {
        // Search ignores case. krw matches the code KRW, YEN matches JPY's name, and the hiragana
        // かんこく matches KRW's country. An empty query lists all 31 again.
        phone.act("type searchView krw");
        assertEquals("KRW", codes(31));
        phone.act("type searchView YEN");
        assertEquals("JPY", codes(31));
        phone.act("type searchView かんこく");
        assertEquals("KRW", codes(31));
        phone.act("type searchView");
        assertEquals(31, list().getCount());
    }

    @Test
    public void spinnerSortsByPopularityCurrencyNameOrCountry() throws Exception {
        // Popularity is the order the list opens with.
        assertEquals("USD EUR JPY", codes(3));
        phone.act("tap spinner");
        phone.act("tap アルファベット順");
        assertEquals("AUD BRL CAD", codes(3));
        phone.act("tap spinner");
        phone.act("tap あいうえお順");
        assertEquals("USD AED GBP", codes(3));
        phone.act("tap spinner");
        phone.act("tap 人気順");
        assertEquals("USD EUR JPY", codes(3));
    }
}
