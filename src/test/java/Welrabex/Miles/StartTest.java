/*
 * Covers the app's start and AdsManager's interstitial handling against the stub ad SDKs, whose
 * static flags and counters the tests read. The splash test checks that the three SDKs are set up
 * and that MainActivity follows after exactly five seconds. The other tests make an interstitial
 * ready, or leave none, and check that showNext and showFinish always start the next screen, with
 * showFinish also finishing the current one.
 */
package Welrabex.Miles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Welrabex.Miles.Activities.MainActivity;
import Welrabex.Miles.Activities.PlayerActivity;
import Welrabex.Miles.Activities.SplashActivity;
import Welrabex.Miles.Adapters.AdsManager;

import android.content.Intent;
import android.widget.ListView;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start through the splash, and the interstitial between screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashInitialisesTheAdsAndOpensTheListAfterFiveSeconds() {
        // loadRequests is static and other tests may load too, so the count is compared with its
        // value before the splash.
        int loads = IronSource.loadRequests;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AudienceNetworkAds.initialized);
        assertTrue(MobileAds.initialized);
        assertEquals(loads + 1, IronSource.loadRequests);

        // At 4900 ms nothing has started and the splash is still open; the next 100 ms reaches
        // 5000 ms, when MainActivity starts and the splash finishes.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.surahs_list);
        assertEquals(52, list.getAdapter().getCount());
    }

    @Test
    public void aReadyInterstitialIsShownBeforeTheNextScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = new Intent(main, PlayerActivity.class);
        IronSource.makeInterstitialReady();
        AdsManager.showNext(main, next);
        // A shown interstitial is used up, so it is no longer ready after showNext.
        assertFalse(IronSource.isInterstitialReady());
        assertEquals(next, shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        IronSource.makeInterstitialReady();
        AdsManager.showFinish(main, next);
        assertFalse(IronSource.isInterstitialReady());
        assertEquals(next, shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aReadyInterstitialThatFailsToShowStillOpensTheNextScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = new Intent(main, PlayerActivity.class);
        IronSource.makeInterstitialReady();
        // The show fails even though an interstitial is ready, and the next screen still opens.
        IronSource.nextShowFails = true;
        AdsManager.showNext(main, next);
        assertEquals(next, shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        IronSource.makeInterstitialReady();
        IronSource.nextShowFails = true;
        AdsManager.showFinish(main, next);
        assertEquals(next, shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withNoInterstitialTheNextScreenOpensAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = new Intent(main, PlayerActivity.class);
        // Relies on no interstitial being left ready; each show above clears the stub's ready
        // flag.
        AdsManager.showNext(main, next);
        assertEquals(next, shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
