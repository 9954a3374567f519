/*
 * Models one row of the app's generic lists and draws such rows in a ListView. An Attendee keeps
 * up to four text lines, an image address, label and badge views, and flags; person lists and
 * session lists read the same three text fields under different names. TCListObjectAdapter takes a
 * list mixing Attendee objects with other items. It turns each other item into a bold section
 * title and fills a cell layout for each Attendee, hiding empty lines and the image as its
 * settings say. Filtering goes through toString, which falls back to joining the three main lines.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.views.BadgeView;
import com.melvovio.app.views.CellLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the app's lists (attendees, exhibitors, sessions, notes, leads, ...): an id, a title,
 * up to three sub lines and an image, with optional labels and badges. Shown by
 * {@link TCListObjectAdapter}; Strings in the same list are section headers.
 */
public class Attendee {

    private String id;
    private String title;
    private String subtitle;
    private String detail;
    private String extra;
    private String imageUrl;
    private String key;
    /**
     * Set to the subtitle by the main constructor until setSection replaces it.
     */
    private String group;
    /**
     * When this is null, getSearchText builds the text from the title, subtitle and detail.
     */
    private String searchText;
    private String email;
    private String color;
    private boolean header;
    private boolean checked;

    public String type;
    public String typeid;
    public boolean premium;
    /**
     * Public, and set either directly or through the constructors that take it; the other
     * constructors leave it false.
     */
    public boolean checkable;

    /**
     * Held as view instances, not data, so the adapter moves these same views into whichever cell
     * shows the row.
     */
    private final List<CellLabel> labels = new ArrayList<CellLabel>();
    private final List<BadgeView> badges = new ArrayList<BadgeView>();

    public Attendee() {
    }

    /**
     * These overloads differ only in argument order and in which values they fill. All of them go
     * through the six-argument constructor and leave extra null.
     */
    public Attendee(String id, String title, String subtitle, String detail, boolean checkable) {
        this(id, title, subtitle, detail, null, null);
        this.checkable = checkable;
    }

    public Attendee(String id, boolean checkable, String title, String subtitle, String detail, String imageUrl) {
        this(id, title, subtitle, detail, null, imageUrl);
        this.checkable = checkable;
    }

    public Attendee(String id, String title, String subtitle, String detail, String imageUrl) {
        this(id, title, subtitle, detail, null, imageUrl);
    }

    public Attendee(String id, String title, String subtitle, String detail, String imageUrl, boolean checkable) {
        this(id, title, subtitle, detail, null, imageUrl);
        this.checkable = checkable;
    }

    public Attendee(String id, String title, String subtitle, String detail, String extra, String imageUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.extra = extra;
        this.imageUrl = imageUrl;
        // The row starts in the section named by its subtitle; for example, a row with subtitle
        // "09:00" is grouped under "09:00".
        this.group = subtitle;
    }

    /** The row's values from the named columns (null: none). */
    public Attendee(DbRow row, String idColumn, String titleColumn, String subtitleColumn, String detailColumn, String imageColumn) {
        // A null column name gives a null value without reading the row. The image column's value
        // goes to imageUrl, and extra stays null.
        this(value(row, idColumn), value(row, titleColumn), value(row, subtitleColumn), value(row, detailColumn), value(row, imageColumn));
    }

    private static String value(DbRow row, String column) {
        return column == null ? null : row.getString(column);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    /** e.g. a message's time, shown at the right */
    public String getExtra() {
        return extra;
    }

    public String getPhotoUrl() {
        return imageUrl;
    }

    // the names the person lists use: title, subtitle and detail are first name, last name, company

    public String getFirstName() {
        return title;
    }

    public String getLastName() {
        return subtitle;
    }

    public String getCompany() {
        return detail;
    }

    // the names the session lists use

    public String getTimeRange() {
        return subtitle;
    }

    public String getSpeakerName() {
        return detail;
    }

    /** The person's e-mail address, when the list knows it. */
    public String getEmail() {
        return email;
    }

    /** The colour (#RRGGBB) the row is marked with, if any. */
    public String getColor() {
        return color;
    }

    /** "type:id" of the item a grouped list shows */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The section the row is listed under. */
    public String getGroup() {
        return group;
    }

    public void setSection(String group) {
        this.group = group;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        // An explicit search text takes precedence; otherwise the title, subtitle and detail are
        // joined with a space by StringUtils.join.
        return searchText != null ? searchText : StringUtils.join(" ", title, subtitle, detail);
    }

    /**
     * Header rows stay Attendee objects, but the adapter draws them with a bold title and makes
     * them unclickable.
     */
    public void setAsHeader() {
        header = true;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The view is kept as given; getView detaches it from whatever cell held it before and adds it
     * to the current cell.
     */
    public void addLabel(CellLabel label) {
        labels.add(label);
    }

    public void addBadge(BadgeView badge) {
        badges.add(badge);
    }

    /** Used by list filters. */
    @Override
    public String toString() {
        // Returns the search text, so ArrayAdapter's filter matches against the title, subtitle
        // and detail unless a search text was set.
        return getSearchText();
    }

    /**
     * Shows Attendee rows in a cell layout (ids text, sub1, sub2, image, tag_container) and String
     * items as section headers. iconMode: 0 no image, 1 the row's image, else the placeholder
     * drawable shown until (or instead of) the row's image.
     */
    public static class TCListObjectAdapter extends ArrayAdapter<Object> {

        /**
         * Can be replaced with setCellLayout. A replacement layout may leave out any of the ids
         * looked up, since getView skips views it cannot find.
         */
        private int cellLayout = R.layout.cell_tcobject;
        private final int iconMode;
        private final boolean showImage;
        private final boolean showSubtitles;

        public TCListObjectAdapter(Context context, List items) {
            // Defaults to iconMode 1, the row's own image, with both the image and the subtitles
            // shown.
            this(context, items, 1);
        }

        public TCListObjectAdapter(Context context, List items, int iconMode) {
            // Images are shown for any iconMode other than 0.
            this(context, items, iconMode, iconMode != 0, true);
        }

        public TCListObjectAdapter(Context context, List items, int iconMode, boolean showImage) {
            this(context, items, iconMode, showImage, true);
        }

        @SuppressWarnings("unchecked")
        public TCListObjectAdapter(Context context, List items, int iconMode, boolean showImage, boolean showSubtitles) {
            // The raw list becomes the adapter's backing list, so it may mix Attendee rows with
            // section titles.
            super(context, 0, (List<Object>) items);
            this.iconMode = iconMode;
            this.showImage = showImage;
            this.showSubtitles = showSubtitles;
        }

        public void setCellLayout(int layout) {
            this.cellLayout = layout;
        }

        public void setLayoutResource(int layout) {
            setCellLayout(layout);
        }

        @Override
        public int getViewTypeCount() {
            // There are two kinds of view, Attendee cells and section titles, so ListView recycles
            // a view only into a position of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof Attendee ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section titles and header rows cannot be clicked; only ordinary Attendee rows can.
            Object item = getItem(position);
            return item instanceof Attendee && !((Attendee) item).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (!(item instanceof Attendee)) {
                // A recycled view is reused only if it is a TextView. Other items are shown with
                // String.valueOf, so a null item shows "null".
                TextView section = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                // Padding is 8 dp at the top, bottom and right, and twice that, 16 dp, on the left
                // to indent the title.
                int padding = DensityUtils.dpToPx(8, getContext());
                section.setPadding(2 * padding, padding, padding, padding);
                section.setTypeface(Typeface.DEFAULT_BOLD);
                section.setText(String.valueOf(item));
                return section;
            }
            Attendee row = (Attendee) item;
            // A recycled cell keeps everything from its last row, so each line, font, image and
            // tag below is set again for this row.
            View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(cellLayout, parent, false);
            setLine(view, R.id.text, row.getTitle(), true);
            setLine(view, R.id.sub1, row.getSubtitle(), showSubtitles);
            setLine(view, R.id.sub2, row.getDetail(), showSubtitles);
            setLine(view, R.id.text_right, row.getExtra(), true);
            TextView text = view.findViewById(R.id.text);
            // The font is set both ways, so a recycled cell that showed a header row does not keep
            // its bold title.
            if (text != null) text.setTypeface(row.isHeader() ? Typeface.DEFAULT_BOLD : ViewHelper.Fonts.regular);
            ImageView image = view.findViewById(R.id.image);
            if (image != null) {
                if (!showImage || iconMode == 0) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    // An iconMode above 1 is the drawable resource id of a placeholder; mode 1
                    // clears any image left in a recycled cell. The row's photo, when present, is
                    // then loaded over it.
                    if (iconMode > 1) image.setImageResource(iconMode);
                    else image.setImageDrawable(null);
                    if (!StringUtils.isEmpty(row.getPhotoUrl())) ImageLoader.load(image, row.getPhotoUrl());
                }
            }
            ViewGroup tags = view.findViewById(R.id.tag_container);
            if (tags != null) {
                // Cleared first, so the tags from the cell's previous row do not pile up.
                tags.removeAllViews();
                for (View label : row.labels) addDetached(tags, label);
                for (View badge : row.badges) addDetached(tags, badge);
            }
            return view;
        }

        /**
         * Does nothing when the layout lacks the view. A null value is written as "", and the line
         * is shown only when it is allowed and non-empty.
         */
        private static void setLine(View view, int id, String value, boolean show) {
            TextView line = view.findViewById(id);
            if (line == null) return;
            line.setText(value == null ? "" : value);
            line.setVisibility(show && !StringUtils.isEmpty(value) ? View.VISIBLE : View.GONE);
        }

        private static void addDetached(ViewGroup parent, View child) {
            // A view can have only one parent, and addView throws if it already has one, so the
            // label is first taken out of the cell that showed it before.
            if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
            parent.addView(child);
        }
    }
}
