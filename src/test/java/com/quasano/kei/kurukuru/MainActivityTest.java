/*
 * Drives MainActivity through a Phone, with three currency rows seeded by the @Before, and checks
 * what the rows, the UserData preferences, the clipboard and the layout hold afterwards. Every
 * test makes its own Phone in open(), and any extra Saved.put comes before that call. Keys and
 * amounts are tapped by view id through keys(). Amounts are read back either from the screen with
 * phone.text or from the preferences the activity writes as it goes.
 */
package com.quasano.kei.kurukuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.Phone;

/** The main screen's jobs, driven as a user would through the host's Phone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Phone phone;

    /** JPY (the base), USD and EUR, with the base row's rates saved: 1 USD = 150 JPY, 1 EUR = 187.5 JPY. */
    @Before
    public void threeCurrencies() {
        // Only the base row's rates are saved: txvalue0xN is the JPY price of one unit of row N.
        // Every conversion below is worked from these two numbers.
        Saved.put("UserData", "txrate0", "JPY", "txrate1", "USD", "txrate2", "EUR",
                "txvalue0x1", "150", "txvalue0x2", "187.5", "txdate", "2026/12/01");
    }

    private void open() {
        phone = new Phone();
    }

    /**
     * Each id is tapped in its own act, so the main thread settles between keys as it would
     * between a user's taps.
     */
    private void keys(String... ids) throws Exception {
        for (String id : ids) phone.act("tap " + id);
    }

    @Test
    public void startBringsBackWhatWasSaved() {
        // Selectedtxcu holds the active row and card_spinner the source's position. Both are
        // restored along with the amounts.
        Saved.put("UserData", "txcur0", "1000", "txcur1", "6.6666667", "Selectedtxcu", "1", "card_spinner", "3",
                "CurFull1", "US Dollar   アメリカ", "iButton1", "f_usaflag32");
        open();
        // The saved 1000 comes back grouped as 1,000, while 6.6666667 is shown just as saved.
        assertEquals("1,000", phone.text("txcur0"));
        assertEquals("6.6666667", phone.text("txcur1"));
        assertEquals("187.5", phone.text("txvalue0x2"));
        assertEquals("2026/12/01", phone.text("txdate"));
        assertEquals("JPY", phone.text("txrateBase"));
        assertEquals("US Dollar   アメリカ", phone.text("CurFull1"));
        // A label txlavelAxB shows row B's code over row A's: 0x1 gives USD/JPY and 2x0 gives
        // JPY/EUR.
        assertEquals("USD/JPY", phone.text("txlavel0x1"));
        assertEquals("JPY/EUR", phone.text("txlavel2x0"));
        assertEquals(3, ((Spinner) phone.find("card_spinner_id")).getSelectedItemPosition());
        // Row 1, saved as active, gets the white background.
        assertEquals(Color.WHITE, ((ColorDrawable) phone.find("LinＭ1").getBackground()).getColor());
    }

    /**
     * Native graphics measure text for real, and the size check at the end of this test depends on
     * that.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keypadTypesIntoTheActiveRowAndConvertsTheOthers() throws Exception {
        open();
        // 300 JPY in the base row gives 300 / 150 = 2 USD and 300 / 187.5 = 1.6 EUR.
        keys("bu3", "bu00");
        assertEquals("300", phone.text("txcur0"));
        assertEquals("2", phone.text("txcur1"));
        assertEquals("1.6", phone.text("txcur2"));
        // buten then bu3 make the base row 300.3, and 300.3 / 150 = 2.002.
        keys("buten", "bu3");
        assertEquals("2.002", phone.text("txcur1"));
        // Each bumodoru takes one character off the end, first the 3 and then the point, and the
        // other rows follow. The converted values also reach the saved preferences.
        keys("bumodoru", "bumodoru");
        assertEquals("300", phone.text("txcur0"));
        assertEquals("2", phone.text("txcur1"));
        assertEquals("1.6", Saved.get("UserData", "txcur2"));
        // buac empties the active row and its saved value, but the other rows keep their last
        // converted amounts.
        keys("buac");
        assertEquals("", Saved.get("UserData", "txcur0"));
        assertEquals("2", phone.text("txcur1"));
        // A row other than the base one goes to the base row and through it to the third.
        keys("txcur1", "buac", "bu2");
        // 2 USD × 150 = 300 JPY, then 300 / 187.5 = 1.6 EUR.
        assertEquals("300", phone.text("txcur0"));
        assertEquals("1.6", phone.text("txcur2"));
        // A long amount shrinks at the next layout; an empty text, of any kind, brings the first size back.
        ResizeTextView amount = (ResizeTextView) phone.find("txcur1");
        float first = amount.getTextSize();
        // Thirteen digits go into the active row txcur1. The closing burenew changes the rows'
        // weights, which brings the layout in which the long amount shrinks.
        keys("bu1", "bu2", "bu3", "bu4", "bu5", "bu6", "bu7", "bu8", "bu9", "bu00", "bu00", "burenew");
        assertTrue(amount.getTextSize() < first);
        // A SpannableStringBuilder is an empty text of another kind than a String, and it still
        // restores the first size.
        amount.setText(new SpannableStringBuilder());
        assertEquals(first, amount.getTextSize(), 0);
    }

    @Test
    public void aRowWhoseRateIsMissingIsLeftBlank() throws Exception {
        Saved.put("UserData", "txvalue0x2", "");
        open();
        keys("bu3", "bu00");
        assertEquals("2", phone.text("txcur1"));
        assertEquals("", phone.text("txcur2"));
        // One tap makes txcur1 active without clearing it, so bu4 turns 2 into 24, and 24 × 150 =
        // 3,600 JPY.
        keys("txcur1", "bu4");
        assertEquals("3,600", phone.text("txcur0"));
        assertEquals("", phone.text("txcur2"));
    }

    @Test
    public void equalsEvaluatesTheExpressionAndConverts() throws Exception {
        open();
        keys("bu1", "bu2", "bu3", "bu4", "butasu", "bu6", "bukakeru", "bu2");
        // The row keeps the expression as typed, and only the number is grouped.
        assertEquals("1,234+6*2", phone.text("txcur0"));
        // While an operator stands in the row, the others keep the last converted amount.
        assertEquals("8.2266667", phone.text("txcur1"));
        // buwa evaluates 1234 + 6 × 2 = 1,246, with * first, and 1246 / 150 = 8.3066667.
        keys("buwa");
        assertEquals("1,246", phone.text("txcur0"));
        assertEquals("8.3066667", phone.text("txcur1"));
        // An operator left at the end is dropped.
        keys("buac", "bu5", "butasu", "buwa");
        assertEquals("5", phone.text("txcur0"));
        // 5 / 150 = 0.0333333 at seven places.
        assertEquals("0.0333333", phone.text("txcur1"));
    }

    @Test
    public void tappingAnAmountMakesItsRowActiveAndTwoQuickTapsClearIt() throws Exception {
        open();
        // Row 2 becomes active: its background turns white and its amount black, the other rows'
        // amounts turn white, and the choice is saved as Selectedtxcu.
        keys("txcur2");
        assertEquals(Color.WHITE, ((ColorDrawable) phone.find("LinＭ2").getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) phone.find("txcur2")).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) phone.find("txcur0")).getCurrentTextColor());
        assertEquals("2", Saved.get("UserData", "Selectedtxcu"));
        keys("bu8");
        assertEquals("8", phone.text("txcur2"));
        // Both taps come in one keys call with no wait between them, which is quick enough to
        // count as two quick taps.
        keys("txcur2", "txcur2");
        assertEquals("", phone.text("txcur2"));
    }

    @Test
    public void longPressCopiesAndPastesThroughTheMenu() throws Exception {
        open();
        keys("bu1", "bu2", "bu3", "bu4");
        // Holding an amount opens the menu, and its items are tapped by their text.
        phone.act("hold txcur0");
        phone.act("tap コピー");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1,234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Letters and spaces are dropped from the pasted text and the number is grouped again:
        // 1,5a00.5 + 2 becomes 1,500.5+2.
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "about 1,5a00.5 + 2 yen"));
        phone.act("hold txcur1");
        phone.act("tap ペースト");
        assertEquals("1,500.5+2", phone.text("txcur1"));
        // The paste is saved at once, still as an expression, without being evaluated.
        assertEquals("1,500.5+2", Saved.get("UserData", "txcur1"));
        // A second point in one number is dropped, as the keypad drops it.
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "1.2.3"));
        phone.act("hold txcur1");
        phone.act("tap ペースト");
        // The paste leaves 1.23. Tapping txcur1 makes that row active, bu5 gives 1.235, and 1.235
        // × 150 = 185.25 JPY.
        keys("txcur1", "bu5");
        assertEquals("1.235", phone.text("txcur1"));
        assertEquals("185.25", phone.text("txcur0"));
        // A clip with no text pastes nothing.
        clipboard.setPrimaryClip(ClipData.newRawUri("x", Uri.parse("content://media/1")));
        phone.act("hold txcur1");
        phone.act("tap ペースト");
        assertEquals("1.235", phone.text("txcur1"));
    }

    @Test
    public void panelToggleFoldsAndRestoresTheThirdRow() throws Exception {
        open();
        phone.act("tap burenew");
        assertEquals(0, ((LinearLayout.LayoutParams) phone.find("LinＭ2").getLayoutParams()).weight, 0);
        phone.act("tap burenew");
        assertEquals(4, ((LinearLayout.LayoutParams) phone.find("LinＭ2").getLayoutParams()).weight, 0);
    }

    @Test
    public void homeKeyBroadcastFinishesTheScreen() throws Exception {
        open();
        // The home action sends the close-system-dialogs broadcast, on which MainActivity finishes
        // and the Phone drops it, leaving no front activity.
        phone.act("home");
        assertNull(phone.front());
    }
}
