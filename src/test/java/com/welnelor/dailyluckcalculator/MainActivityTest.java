/*
 * Robolectric tests drive MainActivity through its package-visible fields: helpers fill the name
 * and birth fields, click submit, advance the paused main looper, and then compare each bar and
 * percent label with values recomputed by expected(). Several start() calls within one test share
 * the default SharedPreferences, so start counting, the rating prompt and saved entries are
 * checked across launches. Analytics events are read back as log lines tagged "Answers", which the
 * stubbed Answers kit writes instead of sending them. Dialog helpers check a button's caption
 * before clicking it and confirm afterwards that the dialog closed.
 */
package com.welnelor.dailyluckcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The market URI that the rate buttons of both the rating dialog and the exit dialog are
     * expected to open.
     */
    static final String STORE_PAGE = "market://details?id=com.welnelor.dailyluckcalculator";

    /**
     * setup() takes the activity through create, start and resume, so every call counts as one
     * more app start.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Collects the messages logged under the Answers tag, in order; the Answers stub logs each
     * custom event's name there, so this list holds the event names sent so far.
     */
    static List<String> events() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) sent.add(item.msg);
        return sent;
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due, which
     * lets delayed animation steps finish.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Does not idle the looper, so the caller chooses how far the resulting animation may run.
     */
    static void calculate(MainActivity activity, String name, String birth) {
        activity.name.setText(name);
        activity.birth.setText(birth);
        activity.submit.performClick();
    }

    /**
     * Adds the UTF-16 code of each char; an empty string gives 0, and "ab" gives 97 + 98 = 195.
     */
    static long sum(String text) {
        long sum = 0;
        for (char c : text.toCharArray()) sum += c;
        return sum;
    }

    /**
     * BigInteger computes the exact power and intValue keeps its low 32 bits, so the result wraps
     * the same way an int power would.
     */
    static int power(long base, long exponent) {
        return BigInteger.valueOf(base).pow((int) exponent).intValue();
    }

    // luck, success, beauty, love, health for today's date, as the code's comments describe them
    static int[] expected(String name, String birth) {
        // Works on the date at call time; a difference of 6768 gives lead 6 and percents 68, 8^6 =
        // 262144 → 44, (0^6 + 6768) → 68, 0^7 → 0 and 6^8 = 1679616 → 16.
        Calendar today = Calendar.getInstance();
        long difference = sum(name) - sum(birth);
        // Equal sums, such as those of two empty strings, are replaced by the fixed 4594 before
        // the date terms are added.
        if (difference == 0) difference = 4594;
        // Calendar.MONTH counts from 0, so January adds nothing; abs keeps the difference
        // non-negative, so its first character is a digit.
        difference = Math.abs(difference + today.get(Calendar.DATE) * 9
                + today.get(Calendar.MONTH) * 3 + today.get(Calendar.YEAR));
        long lead = Long.parseLong(Long.toString(difference).substring(0, 1));
        // A leading 1 is raised to 2, so 1234 uses exponent 2 (and 3 for love) rather than 1.
        if (lead == 1) lead = 2;
        return new int[] {(int) (difference % 100), power(difference % 10, lead) % 100,
                (int) ((power(difference % 9, lead) + difference) % 100),
                power(difference % 8, lead + 1) % 100, power(lead, difference % 10) % 100};
    }

    /**
     * Rows are checked in the fixed order luck, success, beauty, love, health; each label is a
     * space, the number and a percent sign, as in " 68%".
     */
    static void assertShown(MainActivity activity, int[] percents) {
        CustomProgressBar[] bars = {activity.luckBar, activity.successBar, activity.beautyBar,
                activity.loveBar, activity.healthBar};
        TextView[] texts = {activity.luckPercent, activity.successPercent, activity.beautyPercent,
                activity.lovePercent, activity.healthPercent};
        for (int row = 0; row < 5; row++) {
            assertEquals(percents[row], bars[row].getProgress());
            assertEquals(" " + percents[row] + "%", texts[row].getText().toString());
        }
    }

    /**
     * Idling after the click lets the dismissal run before the dialog is checked as closed.
     */
    static void click(AlertDialog dialog, int which, String word) {
        assertEquals(word, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startShowsDefaultsAndCountsTheStart() {
        MainActivity activity = start();

        assertEquals("Tyler Durden", activity.name.getText().toString());
        assertEquals(activity.getString(R.string.defaultDate), activity.birth.getText().toString());
        assertEquals("Luck Success Beauty Love Health", activity.luckText.getText() + " "
                + activity.successText.getText() + " " + activity.beautyText.getText() + " "
                + activity.loveText.getText() + " " + activity.healthText.getText());
        for (View view : new View[] {activity.submit, activity.luckBar, activity.healthPercent}) {
            assertTrue(view.isShown());
        }
        // Before any calculation the bars hold their starting values: 60 for luck and 50 for the
        // rest.
        assertEquals(60, activity.luckBar.getProgress());
        assertEquals(50, activity.successBar.getProgress());
        assertEquals(50, activity.beautyBar.getProgress());
        assertEquals(50, activity.loveBar.getProgress());
        assertEquals(50, activity.healthBar.getProgress());
        assertEquals(1, prefs().getInt("nbrOfStarts", 0));
        // An app start alone sends no analytics event.
        assertTrue(events().isEmpty());
    }

    @Test
    public void calculateAnimatesToTodaysPercentagesAndSavesTheEntries() {
        MainActivity activity = start();
        calculate(activity, "Marla Singer", "24.12.1975");
        // Six seconds of looper time is taken to be enough for the bars to reach their final
        // values.
        idle(6000);

        assertShown(activity, expected("Marla Singer", "24.12.1975"));
        assertEquals("Marla Singer", prefs().getString("name", null));
        assertEquals("24.12.1975", prefs().getString("birth", null));
        assertEquals(List.of("Calculate Button Pressed"), events());
    }

    @Test
    public void nextStartShowsTheSavedEntries() {
        // No idling here: the entries are expected to be saved as soon as submit is clicked.
        calculate(start(), "Robert Paulson", "07.03.1961");

        MainActivity next = start();
        assertEquals("Robert Paulson", next.name.getText().toString());
        assertEquals("07.03.1961", next.birth.getText().toString());
    }

    @Test
    public void thirdStartAsksForARatingAndRateNowOpensTheStorePage() {
        start();
        start();
        MainActivity third = start();
        // The latest dialog is the rating prompt shown by the third start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(third.getString(R.string.rateTitle), shadowOf(dialog).getTitle().toString());
        assertEquals(third.getString(R.string.rateMessage), shadowOf(dialog).getMessage().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE, "Rate now");
        assertEquals(STORE_PAGE, shadowOf(third).getNextStartedActivity().getDataString());
        // The rating dialog's rate button logs "Rate App", unlike the exit dialog's.
        assertEquals(List.of("Rate App"), events());
    }

    @Test
    public void backAsksBeforeExitingAndItsRateOpensTheStorePageWithoutAnEvent() {
        MainActivity activity = start();
        // A return of true means the back press was consumed, and the activity asks instead of
        // closing.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.exit_descr), shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        click(dialog, DialogInterface.BUTTON_NEUTRAL, "Rate");
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(events().isEmpty());

        // a device with no store app: the page can't open and the app stays up
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL, "Rate");
        // With activity checking on, the failed launch records no started activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE, "No");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void equalNameAndBirthSumsTakeTheFixedOffset() {
        MainActivity activity = start();
        calculate(activity, "", "");
        idle(6000);

        assertShown(activity, expected("", ""));
    }

    @Test
    public void ratingIsAskedOnTheThirdAndSixthStartOnly() {
        // Comparing the latest dialog before and after each start shows whether that start opened
        // a new prompt.
        for (int startNumber = 1; startNumber <= 7; startNumber++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            start();
            AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
            if (startNumber == 3) {
                assertNotSame(before, after);
                click(after, DialogInterface.BUTTON_NEGATIVE, "Later");
            } else if (startNumber == 6) {
                assertNotSame(before, after);
                // a device with no store app: the page can't open and the app stays up
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                click(after, DialogInterface.BUTTON_POSITIVE, "Rate now");
            } else {
                // Any other start leaves the latest dialog unchanged, so no prompt appeared.
                assertSame(before, after);
            }
        }
    }

    @Test
    public void secondTapStopsTheFirstRun() {
        MainActivity activity = start();
        calculate(activity, "Tyler Durden", "01.01.1990");
        // One second lets the first run get partway before the second tap.
        idle(1000);
        calculate(activity, "Marla Singer", "24.12.1975");
        // task by task: the first results to show are the second run's, not the first's
        while (!activity.luckPercent.getText().toString().endsWith("%")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertShown(activity, expected("Marla Singer", "24.12.1975"));
    }
}
