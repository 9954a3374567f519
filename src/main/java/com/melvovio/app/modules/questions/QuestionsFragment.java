/*
 * onActivityCreated reads the event's questionsettings row to set up the form and decide whether
 * the list shows. When it does, the stored questions are drawn at once and a QuestionTask with no
 * question refreshes them from the server. The send button goes through onClick, which runs at
 * most one sending task at a time. Every task does its network work in the background and ends in
 * onDone, which toasts the result of a send and redraws the list from the question table.
 */
package com.melvovio.app.modules.questions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Ask a question (modules 61 and 102, {@code Navigator.ASK_QUESTION}) about the session ({@code sessionid}) or
 * speaker ({@code speakerid}) of the event ({@code eventid}): sent with {@code question/add} by the signed-in
 * registrant, anonymous when the event's questionsettings allow it and the user ticks it. Opened with
 * {@code showquestions}, or when questionsettings.displayquestions is on, it lists the questions of that session
 * or speaker (table question), refreshed with {@code question/get}.
 */
@SuppressWarnings("deprecation")
public class QuestionsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The running send task, or null. onClick starts a send only while this is null and onDone
     * clears it, so a double tap sends only once; refresh-only tasks are not kept here.
     */
    private QuestionTask sending;
    /**
     * Set once in onActivityCreated; while it is false, showList does nothing.
     */
    private boolean showQuestions;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        DbRow settings = DatabaseHelper.findFirst("questionsettings", "eventid", getArgs().getString("eventid"));
        ((EditText) view.findViewById(R.id.question)).setHint(LocalizedText.getLocalized("ask_a_question_label_hint"));
        CheckBox anonymous = view.findViewById(R.id.anonymous);
        anonymous.setText(LocalizedText.getLocalized("ask_a_question_label_anonymous"));
        // The checkbox shows only when allowanonymous is "1"; a missing value counts as "0".
        anonymous.setVisibility(settings.getOrDefault("allowanonymous", "0").equals("1") ? View.VISIBLE : View.GONE);
        TextView send = view.findViewById(R.id.send);
        send.setText(LocalizedText.getLocalized("ask_a_question_action_send"));
        send.setOnClickListener(this);
        // The showquestions argument forces the list on; otherwise displayquestions must be "1".
        showQuestions = getArgs().getBoolean("showquestions") || settings.getOrDefault("displayquestions", "0").equals("1");
        view.findViewById(android.R.id.list).setVisibility(showQuestions ? View.VISIBLE : View.GONE);
        if (showQuestions) {
            // Stored rows show at once. The refresh task ends in onDone(null), which redraws the
            // list without a toast.
            showList();
            new QuestionTask(this, null, false).execute();
        }
    }

    /** The questions of the session or speaker (both empty: of the event itself), newest first. */
    void showList() {
        if (!showQuestions) return;
        Bundle args = getArgs();
        // IFNULL turns null ids into "", so a missing argument (defaulting to "") matches rows
        // with a null or empty id. For example, sessionid "12" with no speakerid matches only rows
        // with session 12 and no speaker. Rows with a null isdeleted count as not deleted, and id
        // breaks ties in the creation timestamp.
        List<DbRow> rows = DatabaseHelper.queryRaw("SELECT * FROM question WHERE eventid = ? AND IFNULL(question_sessionid, '') = ?"
                + " AND IFNULL(question_speakerid, '') = ? AND IFNULL(question_isdeleted, '0') != '1' ORDER BY question_timestampcreated DESC, id DESC",
                new String[]{args.getString("eventid", ""), args.getString("sessionid", ""), args.getString("speakerid", "")});
        List<Object> items = new ArrayList<>();
        for (DbRow row : rows) {
            // Each row is wrapped in an Attendee built from the id, description, asker's name and
            // answer columns, which the adapter lists.
            items.add(new Attendee(row, "id", "question_description", "question_askedbyname", "question_answer", null));
        }
        ((ListView) getView().findViewById(android.R.id.list)).setAdapter(new Attendee.TCListObjectAdapter(getActivity(), items, 0));
        TextView empty = getView().findViewById(R.id.empty);
        empty.setText(LocalizedText.getLocalized("ask_a_question_label_content_unavailable"));
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        EditText question = getView().findViewById(R.id.question);
        // Text that is only whitespace counts as empty: a toast shows and nothing is sent.
        if (question.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), LocalizedText.getLocalized("ask_a_question_alert_message_empty"), Toast.LENGTH_SHORT).show();
        } else if (sending == null) {
            // The trimmed text and the checkbox state are captured now, so edits made during the
            // send don't change what goes out.
            sending = new QuestionTask(this, question.getText().toString().trim(), ((CheckBox) getView().findViewById(R.id.anonymous)).isChecked());
            sending.execute();
        }
    }

    /** The server's answer to a sent question (null: none was sent) and the refreshed list. */
    void onDone(Boolean sent) {
        // Null comes from a refresh-only task; the sending state and the typed text are left
        // alone.
        if (sent != null) {
            sending = null;
            Toast.makeText(getActivity(), LocalizedText.getLocalized(sent ? "ask_a_question_alert_message_sent" : "ask_a_question_alert_message_error"), Toast.LENGTH_SHORT).show();
            // The text is cleared only on success, so a failed question can be sent again.
            if (sent) ((EditText) getView().findViewById(R.id.question)).setText("");
        }
        showList();
    }

    /** Sends a question (when there is one), then stores the questions of its session or speaker from the server. */
    private static final class QuestionTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * A weak reference does not keep a closed fragment alive; onPostExecute checks it before
         * calling back.
         */
        private final WeakReference<QuestionsFragment> fragmentRef;
        private final Context context;
        private final Bundle args;
        private final String question;
        private final boolean anonymous;

        QuestionTask(QuestionsFragment fragment, String question, boolean anonymous) {
            this.fragmentRef = new WeakReference<>(fragment);
            // The fragment must be attached when the task is built. The background work uses only
            // this application context, never the fragment.
            this.context = fragment.getActivity().getApplicationContext();
            this.args = fragment.getArgs();
            this.question = question;
            this.anonymous = anonymous;
        }

        /**
         * Each call builds a new list, because the add request appends its own fields to its copy.
         */
        private List<NameValuePair> params() {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("eventid", args.getString("eventid", "")));
            params.add(new BasicNameValuePair("sessionid", args.getString("sessionid", "")));
            params.add(new BasicNameValuePair("speakerid", args.getString("speakerid", "")));
            return params;
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            Boolean sent = null;
            // Offline, no request is made: a send ends as false (error toast), and a refresh ends
            // as null.
            if (!NetworkUtils.isOnline(context)) return question == null ? null : false;
            try {
                if (question != null) {
                    List<NameValuePair> params = params();
                    params.add(new BasicNameValuePair("registrantid", UserSession.getRegistrantId(context)));
                    params.add(new BasicNameValuePair("description", question));
                    params.add(new BasicNameValuePair("anonymous", anonymous ? "1" : "0"));
                    // A send counts only for status "200"; optString also turns a numeric 200 into
                    // "200".
                    sent = "200".equals(new JSONObject(ApiClient.post("question/add", params, context)).optString("status"));
                }
                // The list is fetched even after a failed add, so a question the server accepted
                // can show in the redraw.
                JSONObject answer = new JSONObject(ApiClient.post("question/get", params(), context));
                // Only a 200 answer stores the fetched questions through JsonStore; otherwise the
                // local question table stays as it was.
                if ("200".equals(answer.optString("status"))) JsonStore.store("question", answer.optJSONArray("data"));
            } catch (Exception ex) {
                // A failure is only logged. If the add call threw, sent stays null and ends as
                // false below.
                AppConfig2.Dev.log("TC : Questions", "Error while sending/getting questions : " + ex.getMessage());
            }
            // For example, a send whose request threw returns FALSE, and a refresh-only task
            // always returns null.
            return question == null ? null : Boolean.TRUE.equals(sent);
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            QuestionsFragment fragment = fragmentRef.get();
            // If the fragment was closed or detached, onDone is skipped, so there is no toast and
            // no redraw.
            if (fragment != null && fragment.isAdded()) fragment.onDone(sent);
        }
    }
}
