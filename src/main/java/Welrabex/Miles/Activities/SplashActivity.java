/*
 * Entry screen that starts the ad SDKs before the main screen opens.
 */
package Welrabex.Miles.Activities;

import Welrabex.Miles.Adapters.AdsManager;
import Welrabex.Miles.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

/**
 * Initialises the ad SDKs, starts loading an interstitial, and after 5 s hands navigation to
 * MainActivity over to AdsManager.showFinish.
 */
public class SplashActivity extends AppCompatActivity {
    private String TAG = "splash";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this);
        // IronSource needs the app key from string resources before it can load or show ads.
        IronSource.init(this, getResources().getString(R.string.appKey));



        // Loading starts at once so the interstitial has the 5 s wait to become ready.
        AdsManager.loadIntersAd();

        // Posted on the main looper because showFinish starts an activity.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsManager.showFinish(SplashActivity.this, new Intent(SplashActivity.this, MainActivity.class));

            }
        }, 5000);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // IronSource is told of each resume, as its SDK expects with the activity lifecycle.
        IronSource.onResume(this);
    }
}
