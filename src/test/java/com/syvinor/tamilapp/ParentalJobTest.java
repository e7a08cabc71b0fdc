/*
 * Robolectric tests of the parental PIN screen and the app's grown-up gates. noParentPin clears
 * the stored PIN before and after every test, so the parent icon always starts in the set-PIN
 * state. type taps the keypad keys by their digit tags, and prompt reads the instruction text,
 * which the tests compare with string resources to tell which step the screen is on. The tests
 * cover setting and confirming a PIN, a confirmation that does not match, checking a stored PIN,
 * resetting it through an arithmetic question, the digits-as-words challenge, and the music icon's
 * sum question with its close button.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.syvinor.tamilapp.activity.HomeActivity;
import com.syvinor.tamilapp.activity.ManageSettingsActivity;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.timer.ParentModeStore;
import com.syvinor.tamilapp.timer.ParentalControlActivity;
import com.syvinor.tamilapp.utility.PreferenceData;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Parental PIN and gates: the PIN screen (set, confirm, check, forgot), the words challenge, the sum question. */
@RunWith(RobolectricTestRunner.class)
public class ParentalJobTest {

    @Before
    @After
    public void noParentPin() {
        PreferenceData.getInstance().removeKey("parent_mode_pin_number");   // as on a fresh install, and left so
    }

    /** The grown-up types digits on the keypad of the PIN screen (keys carry their digit as tag). */
    static void type(AppHost host, String digits) {
        // Each digit is tapped through the key whose tag equals that character; the 500 ms settle
        // after the last digit lets the screen act on the full entry.
        for (char c : digits.toCharArray()) host.tapTagged(String.valueOf(c));
        host.settle(Duration.ofMillis(500));
    }

    static String prompt(AppHost host) {
        return ((TextView) host.find("id_info_access_txt")).getText().toString();
    }

    /** Home's parent icon (right of the header) as a paying user: the PIN screen. */
    static AppHost pinScreenFromHome() {
        AppHost host = AppHost.paidUserAtHome();
        // id_ch_right is the header's parent icon, which opens ParentalControlActivity.
        host.tap("id_ch_right").settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof ParentalControlActivity);
        return host;
    }

    @Test
    public void parentIconAsksToSetAndConfirmAPinThenOpensTheParentSettings() {
        AppHost host = pinScreenFromHome();
        assertEquals(host.top().getString(R.string.set_pin), prompt(host));
        // The first entry moves the prompt to confirm_pin, and a matching second entry stores the
        // PIN and opens ManageSettingsActivity.
        type(host, "1234");
        assertEquals(host.top().getString(R.string.confirm_pin), prompt(host));
        type(host, "1234");
        host.settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof ManageSettingsActivity);
        assertEquals("1234", ParentModeStore.getParentSavedPinNumber());
    }

    @Test
    public void aConfirmationThatDiffersIsRefusedAndBackReturnsHome() {
        AppHost host = pinScreenFromHome();
        type(host, "1234");
        // A confirmation that does not match keeps the confirm prompt and stores no PIN.
        type(host, "4321");
        assertTrue(host.top() instanceof ParentalControlActivity);
        assertEquals(host.top().getString(R.string.confirm_pin), prompt(host));
        assertFalse(ParentModeStore.isParentModePinExist());
        host.tap("id_parental_back_btn").settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void theStoredPinIsCheckedAndForgotPinLetsTheParentSetANewOne() {
        AppHost host = pinScreenFromHome();
        type(host, "1234");
        type(host, "1234");
        // Logging out of the parent settings returns to home with the PIN still stored.
        host.settle(Duration.ofSeconds(3)).tap("id_logout_txt").settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof HomeActivity);

        host.tap("id_ch_right").settle(Duration.ofSeconds(2));
        // With a PIN stored, the screen asks for enter_pin, and the wrong PIN 9999 leaves it on
        // ParentalControlActivity.
        assertEquals(host.top().getString(R.string.enter_pin), prompt(host));
        type(host, "9999");
        assertTrue(host.top() instanceof ParentalControlActivity);

        host.tap("id_forgot_pin").settle(Duration.ofSeconds(1));
        Dialog question = ShadowDialog.getLatestDialog();
        String q = ((TextView) AppHost.findInDialog("id_numbers_txt")).getText().toString();   // "What is 7 + 12?"
        // Takes the first two numbers in the question; for "What is 7 + 12?" it finds a = 7 and b
        // = 12.
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(q);
        assertTrue(m.find());
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2));
        // The operation is chosen by the symbol in the question: for 7 + 12 the answer is 19, ×
        // multiplies, and any other question subtracts.
        int answer = q.contains("+") ? a + b : q.contains("×") ? a * b : a - b;
        // The answer is typed digit by digit through the dialog's tagged keys, so 19 taps "1" and
        // then "9".
        for (char c : String.valueOf(answer).toCharArray())
            question.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        host.settle(Duration.ofSeconds(1));
        assertFalse(question.isShowing());

        // A correct answer closes the question, and the screen then asks for a new PIN with the
        // reset_pin prompt.
        assertEquals(host.top().getString(R.string.reset_pin), prompt(host));
        type(host, "5678");
        type(host, "5678");
        host.settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof ManageSettingsActivity);
        assertEquals("5678", ParentModeStore.getParentSavedPinNumber());
    }

    @Test
    public void theGrownUpChallengeWantsTheDigitsShownAsWords() {
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20)).tap("id_ch_back").settle(Duration.ofSeconds(3));
        ActivityNavigator.getInstance().setParentalActivity(host.top(), true, 2);   // as the player's lock button asks
        host.settle(Duration.ofSeconds(2));
        Activity gate = host.top();
        assertTrue(gate instanceof ParentalControlActivity);

        List<String> words = Arrays.asList(gate.getResources().getStringArray(R.array.zero_to_nine_num_text));
        StringBuilder shown = new StringBuilder();
        // Each comma-separated word maps back to its digit by its index in zero_to_nine_num_text;
        // an unknown word adds "-1", which breaks the length check.
        for (String w : ((TextView) host.find("id_numbers_txt")).getText().toString().split(", ")) shown.append(words.indexOf(w));
        assertEquals(4, shown.length());
        // The wrong code differs only in its first digit (a 9 becomes 0, any other digit becomes
        // 9), and the gate must stay open.
        type(host, (shown.charAt(0) == '9' ? "0" : "9") + shown.substring(1));
        assertFalse(gate.isFinishing());

        // The digits as shown finish the gate with RESULT_OK.
        type(host, shown.toString());
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    /** Taps a home icon by its tag; the icon wobbles, then acts. */
    private static void tapHomeIcon(AppHost host, String tag) {
        View icon = host.top().getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no home icon " + tag, icon);
        // If the tagged view has no click listener, the click goes to its parent.
        if (!icon.hasOnClickListeners()) icon = (View) icon.getParent();
        icon.performClick();
        host.settle(Duration.ofSeconds(2));
    }

    @Test
    public void theMusicIconsSumQuestionRefusesAWrongChoiceAndCloseLetsNothingIn() {
        AppHost host = AppHost.paidUserAtHome();
        tapHomeIcon(host, "MUSIC");
        TextView q = (TextView) AppHost.findInDialog("id_parental_question_txt");
        assertNotNull(q);
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(q.getText());
        assertTrue(m.find());
        // The correct option is the sum of the first two numbers in the question.
        String answer = String.valueOf(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)));
        // Clicks the first of the three options that is not the sum, so exactly one wrong choice
        // is made.
        for (String id : new String[] {"id_parental_option1", "id_parental_option2", "id_parental_option3"}) {
            TextView option = (TextView) AppHost.findInDialog(id);
            if (!answer.equals(option.getText().toString())) { option.performClick(); break; }
        }
        TextView error = (TextView) AppHost.findInDialog("id_parental_error_txt");
        // A wrong choice shows the error message, while the question dialog stays open and home
        // stays on top.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(host.top().getString(R.string.parental_wrong_answer_msg), error.getText().toString());
        host.settle(Duration.ofMillis(300));
        assertTrue(host.top() instanceof HomeActivity);
        assertNotNull(AppHost.findInDialog("id_parental_question_txt"));

        // The close button dismisses the question without opening anything, leaving home on top.
        AppHost.findInDialog("id_close_btn").performClick();
        host.settle(Duration.ofSeconds(2));
        assertNull(AppHost.findInDialog("id_parental_question_txt"));
        assertTrue(host.top() instanceof HomeActivity);
    }
}
