package com.branetro.dailymusic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.branetro.dailymusic.helper.PreferenceHelper;
import com.branetro.dailymusic.ui.MainActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Checks the new-releases feed once per start and notifies when the newest album differs from the
 * one saved under "last album".
 */
public class UpdateService extends Service {
    private Context context;
    private Intent intent;
    private boolean isRunning;
    /**
     * Sent as the Basic auth value to the token endpoint, so it must already be base64-encoded
     * client credentials.
     */
    private String BINARY_CREDIT = "YOUR_BASE64_CLIENT_CREDENTIALS";
    private String TOKEN = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.context = this;
        this.isRunning = false;
    }

    @Override
    public void onDestroy() {
        this.isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While a check is running, further start requests are ignored.
        if (!this.isRunning) {
            this.isRunning = true;
            this.intent = intent;
            Ion.with(getApplicationContext()).load("https://accounts.spotify.com/api/token").addHeader("Authorization", "Basic " + this.BINARY_CREDIT).setBodyParameter("grant_type", "client_credentials").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // A failed token request leaves result null, and the resulting
                    // NullPointerException is swallowed, so that check simply ends with no
                    // notification.
                    try {
                        UpdateService.this.TOKEN = result.get("access_token").getAsString();
                        Ion.with(UpdateService.this.getApplicationContext()).load("https://api.spotify.com/v1/browse/new-releases").addQuery("limit", "19").addQuery("offset", String.valueOf(0)).addQuery("country", "US").addHeader("Authorization", "Bearer " + UpdateService.this.TOKEN).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e2, JsonObject result2) {
                                // A failed request leaves result2 null, or without albums for an
                                // error status, and the check ends with no notification.
                                if (result2 == null || !result2.has("albums")) {
                                    return;
                                }
                                Gson gson = new Gson();
                                // Only the first item is compared, so a change deeper in the list
                                // of 19 never triggers a notification.
                                JsonArray responseArray = result2.getAsJsonObject("albums").getAsJsonArray("items");
                                String lastAlbumSaved = "";
                                PreferenceHelper.getInstance().init(UpdateService.this.getApplicationContext());
                                if (PreferenceHelper.getInstance().getString("last album") != null) {
                                    lastAlbumSaved = PreferenceHelper.getInstance().getString("last album");
                                }
                                // The saved value has to be the exact Gson serialization of an
                                // album item; a missing key compares as the empty string and so
                                // counts as new.
                                if (!lastAlbumSaved.equals(gson.toJson(responseArray.get(0)))) {
                                    UpdateService.this.showNotification();
                                }
                            }
                        });
                    } catch (NullPointerException e2) {
                    }
                }
            });
            // Runs right after the async request is queued, so the callbacks may finish after the
            // service has been asked to stop.
            stopSelf();
            // START_STICKY lets the system restart the service after it is killed.
            return START_STICKY;
        }
        return START_STICKY;
    }

    public void showNotification() {
        Intent resultIntent;
        Intent resultIntent2 = new Intent(this.context, MainActivity.class);
        // When the activity is visible, the tap also goes to MainActivity; the flags below bring it
        // forward.
        if (DailyMusicApplication.isActivityVisible()) {
            resultIntent = resultIntent2;
        } else {
            resultIntent = resultIntent2;
        }
        // These flags bring an existing activity forward instead of stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        builder.setContentTitle(this.context.getResources().getString(R.string.app_name));
        builder.setContentText(this.context.getResources().getString(R.string.new_releases));
        builder.setSmallIcon(R.mipmap.ic_tab);
        // Sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(UpdateContentReceiver.NOTIFICATION_ID, notification);
    }
}
