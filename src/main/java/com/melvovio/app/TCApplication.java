package com.melvovio.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.pubnub.api.PubNub;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.sync.AppGetRequest;
import com.melvovio.app.utils.sync.GetEventRequest;

import java.util.Locale;

public class TCApplication extends Application {

    private static TCApplication instance;

    public static TCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DatabaseHelper.getInstance(this);
        Event.getInstance().restore(this);
    }

    /** Brings the app and its event up to date from the server (app/get, then getEvent), then runs onLoaded. */
    public void loadEvent(final Runnable onLoaded) {
        new AppGetRequest(this, AppConfig2.appId).setCallback(new AppGetRequest.AppGetRequestCallback(this, AppConfig2.appId) {
            @Override
            public void onAppLoaded(String appId) {
                if (Event.getInstance().getId() == null) {
                    Event.getInstance().setEventId(TCApplication.this, DatabaseHelper.findRowOrdered("events", "order_value").get("id"));
                }
                new GetEventRequest(TCApplication.this, Event.getInstance().getId()).setCallback(new GetEventRequest.GetEventRequestCallback() {
                    @Override
                    public void onActivation(boolean recoverPassword) {
                        onLoaded.run();
                    }

                    @Override
                    public void onPasswordRecovery(boolean recoveryRequested) {
                        onLoaded.run();
                    }

                    @Override
                    public void onContinue() {
                        onLoaded.run();
                    }
                }).start();
            }

            @Override
            public void onError(String result) {
                onLoaded.run();
            }

            @Override
            public void onIncorrectLogin() {
                onLoaded.run();
            }
        }).start();
    }

    /** Switches the app to the language chosen for the event (settings) and loads that language's texts. */
    public static void reloadLocale(Context context, String eventId) {
        String[] language = DeviceIds.getLanguage(context, eventId).split("[_-]");
        Locale locale = language.length > 1 ? new Locale(language[0], language[1]) : new Locale(language[0]);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        LocalizedText.loadTexts(AppConfig2.appId, eventId);
    }

    /** Provisional (issue 15): the event's PubNub client is the chat's (issue 6); none until the chat is in. */
    public static PubNub getPubNub() {
        return null;
    }
}
