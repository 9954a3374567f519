/*
 * Shows one registrant's profile. onCreate reads the "id" argument and starts a background task
 * that fetches the row through LeaderboardLoader. When that task finishes, or is cancelled, it
 * hands the row to showDetails on the main thread. showDetails either fills the layout or, when no
 * row with an id came back, goes back or asks the user to check the connection. The task holds the
 * fragment only through a weak reference, so it never keeps a discarded fragment alive.
 */
package com.melvovio.app.modules.leaderboard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.RoundedImageView;

import java.lang.ref.WeakReference;

public class UserDetailFragment extends BaseFragment {

  /**
   * The single running load; onCreate cancels any earlier one before starting a new task, so two
   * loads never fill the view.
   */
  private LoadRegistrantDetailsTask detailsTask;
  private String userId;

  /**
   * Does nothing when the fragment is detached, because getActivity() is then null.
   */
  final void goBack() {
    if (getActivity() != null) {
      getActivity().onBackPressed();
    }
  }

  private void showConnectionError() {
    DismissDialogListener dismissListener = new DismissDialogListener(this);
    AlertDialogs.showDialog(getActivity(), false, "",
        LocalizedText.getLocalized("general_alert_message_please_check_your_connection"),
        LocalizedText.getLocalized("general_alert_button_ok"),
        dismissListener);
  }

  private void showDetails(DbRow registrant) {
    // The result can arrive before the view is inflated or after it is destroyed; in that case it
    // is dropped.
    if (getView() == null) {
      return;
    }
    // A row without an "id" counts as no data, the same as a null row.
    if (registrant == null || !registrant.hasValue("id")) {
      Log.i("TC: Leaderboard", "No data found");
      // Without a connection the user is asked to check it, otherwise there is nothing to show
      if (NetworkUtils.isOnline(getContext())) {
        goBack();
      } else {
        showConnectionError();
      }
      return;
    }
    int textColor = LocalizedText.getInt("textcolor");

    // Swaps the loading spinner for the details container, which is only shown once valid data
    // exists.
    getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
    getView().findViewById(R.id.view_details).setVisibility(View.VISIBLE);

    final String firstName = registrant.getValue("firstname");
    final String lastName = registrant.getValue("name");

    // With an image URL the picture is loaded; otherwise the picture view is hidden and the
    // person's initials are shown in its place.
    if (registrant.hasValue("imageurl")) {
      ImageView imageView =
          (RoundedImageView) getView().findViewById(R.id.iv_profile_picture);
      ImageLoader.load(imageView, registrant.values.get("imageurl"));
      imageView.setContentDescription(LocalizedText.getLocalized("general_label_image"));
    } else {
      getView().findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
      TextView initialView = (TextView) getView().findViewById(R.id.tv_initial);
      initialView.setVisibility(View.VISIBLE);
      initialView.setTextColor(textColor);
      String initials = StringUtils.getInitials(firstName, lastName);
      initialView.setText(initials);
    }

    TextView nameView = (TextView) getView().findViewById(R.id.tv_name);
    nameView.setTextColor(textColor);
    // Joins the names with a space: "Ann" and "Lee" give "Ann Lee", and a missing first name
    // leaves just the last name.
    StringBuilder nameBuilder = new StringBuilder();
    if (!StringUtils.isEmpty(firstName)) {
      nameBuilder.append(firstName).append(" ");
    }
    if (!StringUtils.isEmpty(lastName)) {
      nameBuilder.append(lastName);
    }

    nameView.setText(nameBuilder);

    TextView detailView = (TextView) getView().findViewById(R.id.tv_detail);
    detailView.setTextColor(textColor);

    // Builds "function, company", for example "Engineer, Sales", skipping whichever part is empty.
    StringBuilder titleBuilder = new StringBuilder();
    if (!StringUtils.isEmpty(registrant.getValue("function"))) {
      titleBuilder.append(registrant.getValue("function")).append(", ");
    }
    if (!StringUtils.isEmpty(registrant.getValue("company"))) {
      titleBuilder.append(registrant.getValue("company"));
    }

    detailView.setText(titleBuilder.toString());

    // The flag is loaded only when a country is present, tinted with the configured overlay
    // colour.
    if (registrant.hasValue("country")) {
      ViewHelper.loadFlag(getView(), registrant.getValue("country"), null,
          ViewHelper.createTintedIcon(getActivity(), R.drawable.icon_flag,
              LocalizedText.getInt("actionImageOverlayColor")));
    }

    // Runs last so the typeface reaches every text view filled above.
    ViewHelper.applyTypeface((ViewGroup) getView());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained fragment survives activity recreation without onCreate running again, so the load
    // is not restarted on rotation.
    setRetainInstance(true);

    Bundle arguments = getArguments();
    userId = arguments.getString("id");
    // Without an id there is nothing to load, so the whole activity is closed.
    if (StringUtils.isEmpty(userId)) {
      getActivity().finish();
    } else {
      if (detailsTask != null) {
        detailsTask.cancel(true);
        detailsTask = null;
      }
      detailsTask = new LoadRegistrantDetailsTask(this);
      detailsTask.execute(userId);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Records a screen view every time the view is created, tagged with the user id.
    Analytics.trackScreen(this,
        Analytics.buildParams("104", "detail", userId));
    return inflater.inflate(R.layout.layout_user_detail, container, false);
  }

  private static class LoadRegistrantDetailsTask extends AsyncTask<String, Void, DbRow> {
    /**
     * Weak, so a pending load does not keep a closed fragment in memory.
     */
    private WeakReference<UserDetailFragment> fragmentRef;

    private LoadRegistrantDetailsTask(UserDetailFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected DbRow doInBackground(String... params) {
      if (fragmentRef.get() == null) {
        return null;
      }
      // Only the application context is passed to the loader, so the fetch does not hold the
      // activity.
      Context context = fragmentRef.get().getContext().getApplicationContext();
      return new LeaderboardLoader().fetchRegistrant(context, params[0]);
    }

    @Override
    protected void onPostExecute(DbRow registrant) {
      super.onPostExecute(registrant);
      if (fragmentRef.get() == null) {
        return;
      }
      fragmentRef.get().showDetails(registrant);
    }

    @Override
    protected void onCancelled(DbRow registrant) {
      super.onCancelled(registrant);
      if (fragmentRef.get() == null) {
        return;
      }
      fragmentRef.get().showDetails(registrant);
    }
  }
}
