package com.melvovio.app.modules.agenda;

import android.app.Activity;
import android.content.Context;

import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.DataSync;
import com.melvovio.app.utils.Event;

import org.json.JSONObject;

import rx.Observable;

/** The user's agenda (my program) brought up to date from the server (provisional: the members the meeting requests call). */
public class AgendaRequest {

    private final Context context;

    public AgendaRequest(Context context) {
        this.context = context;
    }

    /** Syncs my program of the current event; emits "complete" once done, else the error's text. */
    public Observable<Object> forActivity(final Activity activity) {
        return Observable.create(subscriber -> DataSync.sync(activity, Event.getCurrent().getId(), new BaseRequest.RequestCallback() {
            @Override
            protected void onResponse(JSONObject response) {
                subscriber.onNext("complete");
                subscriber.onCompleted();
            }

            @Override
            protected void onNoChanges() {
                onResponse(null);
            }

            @Override
            public void onFailure(String result) {
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }));
    }
}
