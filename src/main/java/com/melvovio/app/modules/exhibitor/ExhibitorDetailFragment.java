/*
 * Loads one exhibitors row by the id argument when the view is created and fills in name, booth,
 * description and logo. Each action button shows only when the row has a value in the column that
 * action needs. The row is kept in a public field so that the click listeners, each built with
 * this fragment, can read it when tapped. Each confbag row linked to the exhibitor becomes a
 * tappable text cell in the documents layout.
 */
package com.melvovio.app.modules.exhibitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

/** An exhibitor (argument {@code id}): name, booth, description, logo, its documents and the call/mail/website/notes/contact actions. */
public class ExhibitorDetailFragment extends BaseFragment {

    /**
     * Set in createView; the listeners read it only after the view exists.
     */
    public DbRow row;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exhibitor_detail, container, false);
        row = DatabaseHelper.getFirstRow("exhibitors", "id", getArgs().getString("id"));
        ((TextView) view.findViewById(R.id.name)).setText(row.getStringOrDefault("name", ""));
        // Without a booth, the booth text view keeps its layout default.
        if (!StringUtils.isEmpty(row.getString("booth"))) {
            ((TextView) view.findViewById(R.id.booth)).setText(LocalizedText.getLocalized("exhibitor_label_booth") + " " + row.getString("booth"));
        }
        ((TextView) view.findViewById(R.id.description)).setText(row.getStringOrDefault("description", ""));
        ImageLoader.load((ImageView) view.findViewById(R.id.image), row.getString("imageurl"));

        action(view, R.id.call, "tel", new CallClickListener(this));
        action(view, R.id.mail, "email", new MailClickListener(this));
        action(view, R.id.website, "web", new WebsiteClickListener(this));
        action(view, R.id.addcontact, "name", new AddContactClickListener(this));
        // Notes and categories test the id column, so they show for any exhibitor row that has an
        // id.
        action(view, R.id.notes, "id", new NotesClickListener(this));
        action(view, R.id.categories, "id", new CategoriesClickListener(this));

        LinearLayout documents = (LinearLayout) view.findViewById(R.id.documents);
        for (DbRow document : DatabaseHelper.getRows("confbag", "itemtable == 'exhibitor' AND tableid", row.getString("id"))) {
            TextView cell = new TextView(getActivity());
            cell.setText(document.getString("documentlink"));
            cell.setOnClickListener(new DocumentClickListener(this, document));
            documents.addView(cell);
        }
        return view;
    }

    /** Shows the action button only when the exhibitor has the value it needs. */
    private void action(View root, int id, String column, View.OnClickListener listener) {
        View button = root.findViewById(id);
        // Visibility and listener are set together; the listener is attached even when the button
        // is GONE and cannot be tapped.
        button.setVisibility(StringUtils.isEmpty(row.getString(column)) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
