/*
 * Initializes the Audience Network ad SDK once, when the application process starts.
 */
package Welrabex.Miles;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
    }
}
