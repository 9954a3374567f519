/*
 * Holds process-wide state for the app: onCreate stores the instance, opens the database, restores
 * the saved current event and registers a receiver for connectivity changes. Chat clients are
 * built lazily, one per event, from that event's messagingsettings row and kept in a static map.
 * loadEvent chains the app request and then the event request, and runs its callback on every
 * outcome. reloadLocale applies an event's language to the default locale and to the resources,
 * then loads that event's texts.
 */
package com.melvovio.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.res.Configuration;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;

import com.melvovio.app.modules.conversation.MessageListener;
import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.sync.AppGetRequest;
import com.melvovio.app.utils.sync.GetEventRequest;

import java.util.HashMap;
import java.util.Locale;

public class TCApplication extends Application {

    /**
     * Set in onCreate; until then getPubNubForEvent returns null.
     */
    private static TCApplication instance;
    /**
     * Keyed by event id and used only inside the synchronized getPubNubForEvent.
     */
    private static final HashMap<String, PubNub> pubNubs = new HashMap<>();

    public static TCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The database helper is opened before the event is restored, so both are ready before any
        // screen starts.
        DatabaseHelper.getInstance(this);
        Event.getInstance().restore(this);
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The chat client of the current event, or null when the event has no chat keys. */
    public static PubNub getPubNub() {
        return getPubNubForEvent(Event.getInstance().getId());
    }

    /** The chat client of an event, made from its messaging settings' keys (one per event). */
    public static synchronized PubNub getPubNubForEvent(String eventId) {
        // No current event, or a call before onCreate, gives null and caches nothing.
        if (eventId == null || instance == null) return null;
        PubNub pubnub = pubNubs.get(eventId);
        if (pubnub == null) {
            DbRow settings = DatabaseHelper.findFirst("messagingsettings", "eventid", eventId);
            // Without a subscribe key nothing is cached, so the next call reads the settings again
            // and picks up keys stored later.
            if (!settings.has("pubnubsubscribekey")) return null;
            String origin = AppConfig2.getPubNubOrigin();
            PNConfiguration configuration = new PNConfiguration();
            configuration.setSubscribeKey(settings.get("pubnubsubscribekey"));
            configuration.setPublishKey(settings.get("pubnubpublishkey"));
            configuration.setSecure(origin.startsWith("https://"));
            configuration.setOrigin(origin.substring(origin.indexOf("://") + 3));
            String registrantId = UserSession.getCurrentRegistrantId(instance);
            // The uuid is the registrant id when someone is signed in, else the device id; since
            // clients are cached, a sign-in after creation leaves an existing client's uuid as it
            // was.
            configuration.setUuid(registrantId != null ? registrantId : PushUtil.getDeviceId(instance));
            pubnub = new PubNub(configuration);
            // The listener is added once, when the client is created, because a cached client is
            // never rebuilt here.
            pubnub.addListener(new MessageListener(new PubNubChatManager()));
            pubNubs.put(eventId, pubnub);
        }
        return pubnub;
    }

    /** Brings the app and its event up to date from the server (app/get, then getEvent), then runs onLoaded. */
    public void loadEvent(final Runnable onLoaded) {
        new AppGetRequest(this, AppConfig2.appId).setCallback(new AppGetRequest.AppGetRequestCallback(this, AppConfig2.appId) {
            @Override
            public void onAppLoaded(String appId) {
                if (Event.getInstance().getId() == null) {
                    // With no current event yet, the first row of events by order_value becomes
                    // current; this runs only after the app request has answered.
                    Event.getInstance().setEventId(TCApplication.this, DatabaseHelper.findRowOrdered("events", "order_value").get("id"));
                }
                new GetEventRequest(TCApplication.this, Event.getInstance().getId()).setCallback(new GetEventRequest.GetEventRequestCallback() {
                    @Override
                    public void onActivation(boolean recoverPassword) {
                        // Activation, password recovery and continue all end the same way, so the
                        // caller goes on whichever branch the event request takes.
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
                // A failed load still runs onLoaded, so startup never waits forever; the screens
                // then work from the data stored earlier.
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
        // A code such as "pt-BR" or "pt_BR" splits into language and country, giving Locale("pt",
        // "BR"); "de" gives Locale("de"); any parts after the second are ignored.
        String[] language = DeviceIds.getLanguage(context, eventId).split("[_-]");
        Locale locale = language.length > 1 ? new Locale(language[0], language[1]) : new Locale(language[0]);
        Locale.setDefault(locale);
        // A copy of the current configuration is changed and then applied, so the resources switch
        // to the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        LocalizedText.loadTexts(AppConfig2.appId, eventId);
    }
}
