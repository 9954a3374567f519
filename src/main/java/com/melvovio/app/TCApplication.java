package com.melvovio.app;

import android.app.Application;

import com.pubnub.api.PubNub;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.sync.AppGetRequest;
import com.melvovio.app.utils.sync.GetEventRequest;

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

    /** Provisional (issue 15): the event's PubNub client is the chat's (issue 6); none until the chat is in. */
    public static PubNub getPubNub() {
        return null;
    }
}
