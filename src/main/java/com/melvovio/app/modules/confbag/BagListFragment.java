/*
 * Shows a saved-items list, either the conference bag or the personal program, using an adapter
 * handed in through newInstance. Tapping an item builds an Intent carrying the item's id and opens
 * the detail screen that matches the list's Type. Long-pressing asks for delete confirmation,
 * except for personal-program sessions that are locked. When the adapter is empty, an empty-state
 * container shows a localized hint and an image chosen by BagType, and that image is cleared on
 * pause. The inflated root view is kept and reused when the fragment's view is created again.
 */
package com.melvovio.app.modules.confbag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

public class BagListFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    /**
     * These are plain fields, not fragment arguments, and in this class only newInstance sets
     * them, so any other way of creating the fragment leaves them null.
     */
    Attendee.TCListObjectAdapter adapter;

    Type type;
    BagType bagType;
    private View rootView;


    public enum BagType {
        ConferenceBag, PersonalProgram
    }

    public enum Type {
        Session, Exhibitor, Attendee, Catalog, Other, Agenda
    }

    @Override
    public void onPause() {
        super.onPause();
        // releases the empty-state image
        ((ImageView) rootView.findViewById(R.id.emptyimg)).setImageDrawable(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image is only set when an adapter exists and holds no rows. It is sized to 200dp
        // square, converted to pixels for the current screen density.
        if (adapter != null && adapter.getCount() == 0) {

            ImageView emptyImg;
            emptyImg = (ImageView) rootView.findViewById(R.id.emptyimg);

            if (bagType == BagType.ConferenceBag) {
                emptyImg.setImageResource(R.drawable.empty_conf_bag);
            } else {
                emptyImg.setImageResource(R.drawable.empty_pers_prog);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyImg.getLayoutParams();
            params.height = DensityUtils.dpToPx(200.0F, getActivity());
            params.width = DensityUtils.dpToPx(200.0F, getActivity());
            emptyImg.setLayoutParams(params);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
        // Items that are not Attendee objects get no dialog, but the method still returns true at
        // the end.
        Object i = parent.getItemAtPosition(position);
        if (i instanceof Attendee) {
            // A confirmation is shown directly for every list except sessions in the personal
            // program; those must first pass the lock checks below.
            if (bagType != BagType.PersonalProgram || type != Type.Session)
            {
                DeleteConfirmListener confirmListener = new DeleteConfirmListener( this, i );
                AlertDialogs.showConfirm(getActivity(), false, "", LocalizedText.getLocalized("favorites_alert_message_are_you_sure_delete"), LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"), confirmListener, null);
            } else {
                // mandatory sessions and read-only agendas cannot be removed
                DbRow mySessionByid = DatabaseHelper.findFirst("persprog", "sessionid", ((Attendee) i).getId() );
                DbRow myAgendaSettings = DatabaseHelper.findFirst("personalsettings", "eventid", Event.getCurrent().getId());

                // The session counts as mandatory only when its persprog row has "1" in the
                // mandatory column; a missing value is read as "0".
                boolean fromCSV = mySessionByid.getString("mandatory", "0").equals("1");
                // The agenda's read-only setting is checked only when the session is not
                // mandatory, and it comes from the current event's personalsettings row.
                boolean fromCMS = !fromCSV && (myAgendaSettings.getString("myagendareadonly", "0").equals("1"));

                if(!fromCSV && !fromCMS)
                {
                    DeleteConfirmListener confirmListener = new DeleteConfirmListener( this, i );
                    AlertDialogs.showConfirm(getActivity(), false, "", LocalizedText.getLocalized("favorites_alert_message_are_you_sure_delete"), LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"), confirmListener, null);
                } else {
                    // Returning false leaves the long press unconsumed, so no dialog is shown for
                    // a locked session.
                    return false;
                }

            }
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter may be null here; the check below then shows the empty container, just as it
        // does for a list with zero rows.
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);

        if (adapter == null || adapter.getCount() == 0) {
            getView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
            TextView empty = rootView.findViewById(R.id.empty);
            empty.setText(LocalizedText.getLocalized("favorites_alert_message_add_content"));
        }
    }

    public static BagListFragment newInstance(Attendee.TCListObjectAdapter adapter, Type type, BagType bagType) {
        BagListFragment f = new BagListFragment();
        f.adapter = adapter;
        f.type = type;
        f.bagType = bagType;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuses the inflated view, detaching it from its previous parent
        if (NetworkUtils.isViewNull(rootView)) {
            // The layout is inflated without attaching it to the container, because the fragment
            // framework attaches the view it returns.
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        Object i = parent.getItemAtPosition(position);
        if (i instanceof Attendee) {
            Attendee attendee = (Attendee) i;
            String selectedId = attendee.getId();

            Intent in = new Intent();
            // Agenda has no case here, so tapping an item in an Agenda list does nothing.
            switch (type) {
                case Session:
                    in.putExtra("id", selectedId);
                    // When this flag is on, the detail screen also gets isFromAgenda=true. Both
                    // branches open the same screen with the same title.
                    boolean isSessionInMyAgenda = FeatureFlags.isEnabled("107");
                    if (isSessionInMyAgenda) {
                        in.putExtra("isFromAgenda", true);
                        Navigator.open(getActivity(), in, Navigator.SESSION_DETAIL, LocalizedText.getLocalized("session_title_detail"));
                    } else {
                        Navigator.open(getActivity(), in, Navigator.SESSION_DETAIL, LocalizedText.getLocalized("session_title_detail"));
                    }
                    break;
                case Exhibitor:
                    in.putExtra("id", selectedId);
                    Navigator.open(getActivity(), in, Navigator.EXHIBITOR_DETAIL, LocalizedText.getLocalized("exhibitor_title_detail"));
                    break;
                case Attendee:
                    in.putExtra("id", selectedId);
                    Navigator.open(getActivity(), in, Navigator.ATTENDEE_DETAIL, LocalizedText.getLocalized("attendee_title_detail"));
                    break;
                case Catalog:
                    in.putExtra("id", selectedId);
                    Navigator.open(getActivity(), in, Navigator.CATALOG_DETAIL , LocalizedText.getLocalized("catalog_title_detail"));
                    break;
                case Other:
                    // For Other items, the URL is taken from the extra column of the matching
                    // personal row, and the item's title becomes the web page title.
                    DbRow item = DatabaseHelper.findFirst("personal", "id", selectedId);
                    in.putExtra("url", item.getString("extra"));
                    Navigator.open(getActivity(), in, Navigator.WEB_PAGE, attendee.getTitle());
                    break;
            }
        }
    }

    /**
     * Maps a list Type to a key string, with Agenda sharing "sessions" with Session; since all six
     * constants have a case, the trailing fallback is never reached for a non-null type.
     */
    private String typeToKey(Type type) {
        switch (type) {
            case Session:
                return "sessions";
            case Exhibitor:
                return "exhibitors";
            case Attendee:
                return "attendees";
            case Catalog:
                return "catalog";
            case Other:
                return "other";
            case Agenda:
                return "sessions";
        }
        return type.toString();
    }

}
