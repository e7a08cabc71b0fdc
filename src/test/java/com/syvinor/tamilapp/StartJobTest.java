/*
 * Robolectric tests of the launch path and the purchase screen. They run from the launcher through
 * the config-loading video and the intro video to SubscriptionActivity, then continue free, buy,
 * restore, and follow the free-offer path through FreeSubsStore and PromoCodeDialog. After each
 * step, ownership and subscription are read through LanguageUtils, and PlayBillingStandIn.setOwned
 * sets what a restore finds. dialogText gathers every text of the latest shown dialog, so a
 * message can be checked with a contains test.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import app.promocode.PromoCodeDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.syvinor.tamilapp.activity.ConfigDataActivity;
import com.syvinor.tamilapp.activity.HomeActivity;
import com.syvinor.tamilapp.activity.SplashVideoActivity;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.PreferenceData;
import freesubs.FreeSubsStore;
import localization.LanguageUtils;
import com.syvinor.tamilapp.subscription.activity.SubscriptionActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import playbilling.PlayBillingStandIn;

/** Start, purchase (buy, restore, continue free) and the offer check, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launcherLoadsConfigPlaysIntroAndOffersThePurchase() {
        AppHost host = new AppHost().launch();
        // Waits up to 20 seconds for the config-loading activity rather than a fixed time, so the
        // player check runs while that screen is on top.
        host.settleUntil(() -> host.top() instanceof ConfigDataActivity, Duration.ofSeconds(20));
        assertFalse(((StyledPlayerView) host.find("player_view")).getUseController());   // the loading video: no time bar or gear
        host.settleUntil(() -> host.top() instanceof SplashVideoActivity, Duration.ofSeconds(20));
        assertFalse(((StyledPlayerView) host.find("player_view")).getUseController());   // nor over the intro video
        // A full 20 seconds lets the intro video finish and the purchase screen open.
        host.settle(Duration.ofSeconds(20));
        // The loaded config holds an "Update-Android" entry, which shows the plist data was
        // fetched and parsed.
        assertNotNull(VideoLibrary.getInstance().getPlistData().get("Update-Android"));
        assertTrue(host.top() instanceof SubscriptionActivity);
        host.tap("id_ch_back").settle(Duration.ofSeconds(3));   // continue free
        assertTrue(host.top() instanceof HomeActivity);
        // Continuing free reaches home without granting ownership.
        assertFalse(LanguageUtils.isUserOwnedApp());
    }

    @Test
    public void restoringAPurchaseMadeInPlayMakesTheUserOwnTheApp() {
        // paidUserAtHome is AppHost's helper; this test checks only the result it leaves behind.
        AppHost host = AppHost.paidUserAtHome();
        assertEquals(true, LanguageUtils.isUserOwnedApp());
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void buyingWithNobodyPayingLeavesTheUserOnThePurchaseScreen() {
        // A 20-second settle reaches the purchase screen, as the first test shows, without waiting
        // for each screen on the way.
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        host.tap("buy_btn").settle(Duration.ofSeconds(1));
        // Passing the grown-up question lets the purchase go ahead; the screen staying afterwards
        // shows that no purchase completed.
        host.answerParentalQuestion(true).settle(Duration.ofSeconds(5));
        assertTrue(host.top() instanceof SubscriptionActivity);
        assertNotNull(host.find("buy_btn"));
        // The spinner gone and the buy button still present mean no purchase is left pending.
        assertEquals(View.GONE, host.find("progress_center").getVisibility());
        assertFalse(LanguageUtils.isUserOwnedApp());
    }

    @Test
    public void restoreSaysSoWhenNothingWasBoughtAndNeedsTheGrownUp() {
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        host.tap("restore_button").settle(Duration.ofSeconds(1));
        host.answerParentalQuestion(true).settle(Duration.ofSeconds(5));
        // With nothing owned, the restore ends in a dialog whose texts include the restore alert
        // message.
        assertTrue(dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.restore_alert_message)));
        assertFalse(LanguageUtils.isUserOwnedApp());

        // Marks the app product as owned, so a restore now has something to find.
        PlayBillingStandIn.setOwned(PlayBillingStandIn.APP_PRODUCT_ID);
        host.tap("restore_button").settle(Duration.ofSeconds(1));
        // The wrong answer must stop the restore, even though the product is owned.
        host.answerParentalQuestion(false).settle(Duration.ofSeconds(5));   // a child guesses
        assertFalse(LanguageUtils.isUserOwnedApp());
        // No continue button appears, so the screen did not switch to its owned state.
        assertNull(host.find("continueButton"));
    }

    @Test
    public void unpaidUsersGetThePurchaseScreenFromTheHomeIcons() {
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        host.tap("id_ch_back").settle(Duration.ofSeconds(3));
        // For an unpaid user, the home VIDEO icon leads to the purchase screen instead of the
        // videos.
        host.tapTagged("VIDEO").settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof SubscriptionActivity);
        ImageView close = (ImageView) host.find("id_ch_back");
        assertNull(close.getDrawable());   // nothing drawn over the close picture the code set
        // The close button's picture comes from its background, created from ic_close_normal.
        assertEquals(R.drawable.ic_close_normal, shadowOf(close.getBackground()).getCreatedFromResId());
    }

    @Test
    public void purchaseScreenTakesInTheDevicesOfferRecordFromTheServer() {
        // Clearing the stored response makes the purchase screen fetch the offer record itself.
        FreeSubsStore.INSTANCE.setFreeSubsDataResponse(null);
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        assertTrue(host.top() instanceof SubscriptionActivity);
        assertEquals("New", FreeSubsStore.INSTANCE.getFreeSubsDataResponse().getStatus());
        // The screen also stores the subscriber key in preferences when it takes in the record.
        assertTrue(PreferenceData.getInstance().IsKeyContains("subscribeUserKey"));
        assertFalse(LanguageUtils.isSubscribedUser());   // "New" is no active offer: the screen stays
        // The tag is the one the next test uses to show the offer dialog, so null here means the
        // screen opened no offer dialog.
        assertNull(((SubscriptionActivity) host.top()).getSupportFragmentManager().findFragmentByTag("PromoCodeDialogFragment"));
    }

    @Test
    public void anActiveOfferLetsTheChildInAndSetsTheAlarmForItsEnd() {
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        SubscriptionActivity screen = (SubscriptionActivity) host.top();
        PromoCodeDialog offer = new PromoCodeDialog();
        // Shows the dialog under the same tag the screen uses, attached to the purchase screen's
        // fragment manager.
        offer.show(screen.getSupportFragmentManager(), "PromoCodeDialogFragment");
        host.settle(Duration.ofSeconds(3));   // the offer server's first answer: nothing active yet
        // Seven days ahead: 7 × 86,400,000 ms = 604,800,000 ms after now.
        long end = System.currentTimeMillis() + 7 * 86_400_000L;
        // Feeds the JSON straight into the dialog's success callback with request code 13, one
        // active offer whose expiry is that end time.
        offer.OnSuccessResponse("{\"status_code\":200,\"freeSubscription\":[{\"deviceId\":\"d\",\"productId\":\"offer\","
                + "\"status\":\"Active\",\"purchaseTimeStamp\":0,\"expiryTimeStamp\":" + end + "}]}", 13);   // what the offer server answers
        host.settle(Duration.ofSeconds(3));
        assertTrue(LanguageUtils.isSubscribedUser());
        // An active offer takes the child past the purchase screen.
        assertFalse(host.top() instanceof SubscriptionActivity);
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // Some scheduled alarm must fire at exactly the offer's expiry, which holds only if the
        // expiry reaches the alarm unchanged.
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == end));
    }

    /** All texts of the dialog shown last. */
    static String dialogText() {
        // A latest dialog that was already dismissed counts as none, and the result is an empty
        // string.
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // Texts are appended depth-first in child order, one per line, so a contains check also
        // matches a single line.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
}
