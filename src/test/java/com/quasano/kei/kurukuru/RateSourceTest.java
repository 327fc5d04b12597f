package com.quasano.kei.kurukuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import stubs.Phone;
import stubs.RateServers;

/** Rates from the four sources, served by the stand-in servers from stubs/rates.txt. */
@RunWith(RobolectricTestRunner.class)
public class RateSourceTest {
    /**
     * Every ordered pair of the three rows, as the txvalue and txlavel id suffixes name them.
     */
    private static final String[] PAIRS = {"0x1", "0x2", "1x0", "1x2", "2x0", "2x1"};
    private Phone phone;

    @Before
    public void threeCurrencies() {
        // No rates are saved, so every value starts blank and filled() turns true only once a
        // source has written all six.
        Saved.put("UserData", "txrate0", "JPY", "txrate1", "USD", "txrate2", "EUR", "card_spinner", "3");
    }

    /**
     * Opens the source spinner and taps the entry with that text. The Phone is created only on the
     * first call.
     */
    private void choose(String source) throws Exception {
        if (phone == null) phone = new Phone();
        phone.act("tap card_spinner_id");
        phone.act("tap " + source);
    }

    private boolean filled() {
        for (String pair : PAIRS) if (phone.text("txvalue" + pair).isEmpty()) return false;
        return true;
    }

    /** Every label X/Y shows how many Y one X buys, as the table gives it, with today's date. */
    private void assertTableRates() throws Exception {
        // Waits up to 20 seconds for all six values.
        assertTrue(phone.until(this::filled, 20));
        for (String pair : PAIRS) {
            String[] label = phone.text("txlavel" + pair).split("/");
            double expected = RateServers.rate(label[0], label[1]).doubleValue();
            // The allowed difference is a thousandth of the expected rate; a rate of 150 may be
            // off by 0.15.
            assertEquals(pair, expected, Double.parseDouble(phone.text("txvalue" + pair)), expected * 1e-3);
        }
        assertEquals(Saved.day(0), phone.text("txdate"));
    }

    @Test
    public void fixerFillsEveryPairFromOneReplyKeptForTheDay() throws Exception {
        choose("Fixer");
        assertTableRates();
        assertEquals(Saved.day(0), Saved.get("UserData", "FixerDate"));
        // The reply kept for today is read again instead of the server.
        Saved.put("UserData", "FixerHTML", "{\"success\":true,\"date\":\"2026-01-02\",\"rates\":{\"USD\":1,\"JPY\":100,\"EUR\":0.5}}");
        // VISA is picked between the two Fixer picks because a Spinner reports no selection when
        // its current item is picked again.
        choose("VISA");
        assertTrue(phone.until(this::filled, 20));
        choose("Fixer");
        assertTrue(phone.until(() -> phone.text("txvalue0x1").equals("100.0"), 10));
        assertEquals("2026/01/02", phone.text("txdate"));
        // A failure reply, for a bad key or a spent quota, leaves the rates blank and is not kept.
        Saved.put("UserData", "FixerDate", "");
        choose("VISA");
        assertTrue(phone.until(this::filled, 20));
        try {
            System.setProperty("stubs.fixer.error", "104");
            choose("Fixer");
            // Waits a fixed two seconds, since no value is meant to appear.
            phone.act("wait 2");
        } finally {
            System.clearProperty("stubs.fixer.error");
        }
        assertEquals("", phone.text("txvalue0x1"));
        assertEquals("", Saved.get("UserData", "FixerDate"));
    }

    @Test
    public void visaFillsEveryPair() throws Exception {
        choose("VISA");
        assertTableRates();
    }

    @Test
    public void masterFillsEveryPairOneAfterAnotherAndRefusesASecondRun() throws Exception {
        choose("Master");
        MainActivity main = (MainActivity) phone.front();
        assertTableRates();
        // Waits until the activity's arMast list holds 7 entries before switching sources again.
        assertTrue(phone.until(() -> main.arMast.size() == 7, 20));
        // The sources alternate so that every pick is a change. The second Master pick here comes
        // while the one just before it is still running, which the toast refuses.
        choose("Fixer");
        choose("Master");
        choose("Fixer");
        choose("Master");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Now running. Please try again later "));
        assertTrue(phone.until(() -> main.arMast.size() == 7, 20));
    }

    @Test
    public void jcbFillsEveryPairFromTheDatedCsv() throws Exception {
        Saved.put("UserData", "card_spinner", "0");
        choose("JCB");
        assertTableRates();
        // The JCB tables are kept in the Sell preferences file, keyed by currency code.
        assertEquals("151.37", Saved.get("Sell", "JPY"));
        assertEquals(Saved.day(0), Saved.get("UserData", "JCBdate"));
    }

    @Test
    public void jcbTablesAreFetchedOnOpeningThePickerWhenFiveDaysOldOrMissing() throws Exception {
        phone = new Phone();
        // Four days old: opening and closing the picker fetches nothing, as the empty Sell JPY
        // after 1.5 seconds shows.
        Saved.put("UserData", "JCBdate", Saved.day(-4));
        phone.act("tap iButton0");
        phone.act("back");
        phone.act("wait 1.5");
        assertEquals("", Saved.get("Sell", "JPY"));
        // Five days old: opening the picker fetches again, and JCBdate becomes today.
        Saved.put("UserData", "JCBdate", Saved.day(-5));
        phone.act("tap iButton1");
        phone.act("back");
        assertTrue(phone.until(() -> Saved.get("Sell", "JPY").equals("151.37"), 10));
        assertEquals(Saved.day(0), Saved.get("UserData", "JCBdate"));
        // With no date at all, the fetch starts on opening alone, without going back.
        Saved.put("UserData", "JCBdate", "");
        Saved.put("Sell", "JPY", "");
        phone.act("tap iButton2");
        assertTrue(phone.until(() -> Saved.get("Sell", "JPY").equals("151.37"), 10));
    }

    @Test
    public void jcbCsvIsLookedForUpToSevenDaysBack() {
        try {
            // Three days back the CSV is found, and its date, as yyyy/MM/dd, is that day.
            System.setProperty("stubs.jcb.until", LocalDate.now().minusDays(3).toString());
            DatagbStrJCB found = new DatagbStrJCB();
            assertTrue(found.getJCBString().contains("USD,=,151.37,151.37,151.37,JPY"));
            assertEquals(Saved.day(-3), found.getDateL());
            // Eight days back lies past the seven-day search, so the string is empty.
            System.setProperty("stubs.jcb.until", LocalDate.now().minusDays(8).toString());
            assertEquals("", new DatagbStrJCB().getJCBString());
        } finally {
            System.clearProperty("stubs.jcb.until");
        }
    }

    @Test
    public void jcbCsvRecordsOfFourAndSevenFieldsBecomeSellAndBuyTables() {
        CsvgbHashmapJCB jc = new CsvgbHashmapJCB();
        // The records follow one another with no line break. With four fields after =, buy is the
        // first value and sell the third, with spaces trimmed and quoted thousands commas removed.
        // With seven fields, buy is the second and sell the sixth. ODD has five fields and is
        // skipped.
        jc.setCSV("USD,=, 150.1 ,150.5,151.0,JPY" + "USD,=,\"1,380.5\",\"1,385\",\"1,390.5\",KRW"
                + "USD,=,x,0.91,y,z,w,0.93,EUR" + "USD,=,1,2,3,4,ODD" + "USD,=,1,1,1,USD");
        Map<?, ?> sell = jc.getmapSell();
        Map<?, ?> buy = jc.getmapBuy();
        assertEquals("151.0", sell.get("JPY"));
        assertEquals("150.1", buy.get("JPY"));
        assertEquals("1390.5", sell.get("KRW"));
        assertEquals("1380.5", buy.get("KRW"));
        assertEquals("0.93", sell.get("EUR"));
        assertEquals("0.91", buy.get("EUR"));
        // A record for USD itself is kept like any other.
        assertEquals("1", sell.get("USD"));
        assertTrue(!sell.containsKey("ODD"));
        // mapSave writes the maps to preference files that PrefStrLoad reads back, here the Buy
        // file.
        jc.mapSave();
        assertEquals("1380.5", jc.PrefStrLoad("Buy", "KRW"));
    }
}
