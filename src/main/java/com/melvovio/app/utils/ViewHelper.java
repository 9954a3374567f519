/*
 * Builds and styles the views of detail screens. Cells are created as Cell views, styled, given a
 * pressable background and added to the screen's container, which is the view with id container or
 * else the root itself. Several helpers fill cells from rows in local database tables. Drawables
 * are mutated before they are tinted, and colours come from LocalizedText keys such as textcolor,
 * navbarColor and textcolorButtons. Many public methods are plain aliases of a few real ones, so
 * changes in behaviour belong in those.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import com.melvovio.app.utils.database.DatabaseHelper;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.Cell;

/**
 * Builds and styles the views of the detail screens: cells added to the screen's container
 * (the view with id "container", else the root itself), tinted icons and the event's colours.
 */
public class ViewHelper {

    public static class Fonts {
        /**
         * These fonts are shared, mutable settings read by applyStyle and applyFont; assigning new
         * ones changes the font of every view styled afterwards.
         */
        public static Typeface regular = Typeface.DEFAULT;

        public static Typeface bold = Typeface.DEFAULT_BOLD;
    }

    // sizes

    public static int dpToPx(int dp) {
        // The application context is used, so this works without a view or activity at hand.
        return DensityUtils.dpToPx(dp, TCApplication.getInstance());
    }

    public static int toPx(int dp) {
        return dpToPx(dp);
    }

    // drawables

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) return null;
        // mutate gives this drawable its own state. Without it, tinting would also change other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable getTintedDrawable(Context context, int drawable, int color) {
        return tint(ContextCompat.getDrawable(context, drawable), color);
    }

    public static Drawable getIconDrawable(Context context, int drawable, int color) {
        return getTintedDrawable(context, drawable, color);
    }

    public static Drawable tintDrawable(Context context, int drawable, int color) {
        return getTintedDrawable(context, drawable, color);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tint(drawable, color);
    }

    /** Tinted with a colour given as text ("#rrggbb"); left as it is when the text is no colour. */
    public static Drawable tintDrawable(Context context, int drawable, String color) {
        try {
            // parseColor throws for text that is not a colour, such as "abc"; the drawable is then
            // returned untinted.
            return getTintedDrawable(context, drawable, android.graphics.Color.parseColor(color));
        } catch (RuntimeException e) {
            return ContextCompat.getDrawable(context, drawable);
        }
    }

    public static Drawable tintedDrawable(Context context, int drawable, int color) {
        return getTintedDrawable(context, drawable, color);
    }

    public static Drawable createTintedIcon(Context context, int drawable, int color) {
        return getTintedDrawable(context, drawable, color);
    }

    public static Drawable solidDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static Drawable getColorDrawable(int color) {
        return solidDrawable(color);
    }

    public static Drawable createDrawable(int color) {
        return solidDrawable(color);
    }

    /** A cell's background: the cell colour, darker while pressed. */
    public static Drawable getCellBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed state must come before the empty state set, because StateListDrawable uses
        // the first matching entry and the empty set matches every state. 0x22000000 is a
        // translucent black laid over the cell.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x22000000));
        // When no cellBackgroundColor is set, the unpressed background is transparent.
        background.addState(new int[]{}, new ColorDrawable(LocalizedText.getIntOrDefault("cellBackgroundColor", Color.TRANSPARENT)));
        return background;
    }

    public static Drawable createCellBackground() {
        return getCellBackground();
    }

    public static Drawable getRowBackground() {
        return getCellBackground();
    }

    public static Drawable getActionBackground() {
        return getCellBackground();
    }

    public static Drawable createButtonBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        // The 4 dp corner radius is converted to pixels for the device's density.
        background.setCornerRadius(dpToPx(4));
        background.setColor(color);
        return background;
    }

    public static Drawable getButtonBackground() {
        return createButtonBackground(LocalizedText.getInt("buttonBackgroundColor"));
    }

    // texts and colours of views found by id

    private static View find(int id, View root) {
        // A null root finds nothing, so every helper that goes through find does nothing for it.
        if (root == null) return null;
        return root.getId() == id ? root : root.findViewById(id);
    }

    public static void setText(int id, CharSequence text, View root) {
        View view = find(id, root);
        // A missing id, or a view that isn't a TextView, is ignored without error.
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    public static void setText(int id, View root, CharSequence text) {
        setText(id, text, root);
    }

    public static void setTextById(int id, CharSequence text, View root) {
        setText(id, text, root);
    }

    public static void setLocalizedText(View root, int id, String key) {
        // The key is looked up first, and the localized text is set like any other text.
        setText(id, LocalizedText.getLocalized(key), root);
    }

    public static void setTextColor(int id, int color, View root) {
        View view = find(id, root);
        if (view instanceof TextView) ((TextView) view).setTextColor(color);
    }

    public static void setTextColorById(int id, int color, View root) {
        setTextColor(id, color, root);
    }

    public static void applyTextColor(int id, int color, View root) {
        setTextColor(id, color, root);
    }

    public static void setThemeColor(int id, int color, View root) {
        setTextColor(id, color, root);
    }

    public static void setButtonTextColor(int id, int color, View root) {
        setTextColor(id, color, root);
    }

    public static void applyButtonTextColor(int id, int color, View root) {
        setTextColor(id, color, root);
    }

    public static void setBackgroundColor(int id, int color, View root) {
        View view = find(id, root);
        // This works on any view, not only text views.
        if (view != null) view.setBackgroundColor(color);
    }

    public static void applyBackgroundColor(int id, int color, View root) {
        setBackgroundColor(id, color, root);
    }

    /** Text views get the colour as text colour, image views as tint. */
    public static void tintViewById(int id, int color, View root) {
        View view = find(id, root);
        // Text views take the colour as their text colour. Image views take it through an SRC_IN
        // filter, which keeps the image's shape and replaces its colours. Other views are left
        // unchanged.
        if (view instanceof TextView) ((TextView) view).setTextColor(color);
        else if (view instanceof ImageView) ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void hide(int id, View root) {
        View view = find(id, root);
        if (view != null) view.setVisibility(View.GONE);
    }

    public static void hideView(int id, View root) {
        hide(id, root);
    }

    public static void setContentDescription(View view, String description) {
        if (view != null) view.setContentDescription(description);
    }

    /** The view is read out as one, with the description. */
    public static void setAccessibilityGroup(View view, String description) {
        if (view == null) return;
        // Making the view focusable lets accessibility services stop on it. Marking a group as
        // important has it read as one item with this description.
        view.setFocusable(true);
        view.setContentDescription(description);
        if (view instanceof ViewGroup)
            ((ViewGroup) view).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public static void applyText(TextView view, String text) {
        // The HTML is rendered, but its links are not tappable; setHtmlText also sets a movement
        // method for that.
        if (view != null) view.setText(text == null ? "" : Html.fromHtml(text));
    }

    public static void setText(TextView view, String html) {
        setHtmlText(view, html);
    }

    public static void setHtmlText(TextView view, String html) {
        if (view == null) return;
        view.setText(html == null ? "" : Html.fromHtml(html));
        // LinkMovementMethod makes the links in the rendered HTML respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void linkify(TextView view, String text) {
        if (view == null) return;
        view.setText(text == null ? "" : Html.fromHtml(text));
        // Links are added after the text is set, because addLinks scans the text already in the
        // view; it finds web addresses, email addresses and phone numbers.
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }

    // the event's text style

    /** The event's text colour and the app's font. */
    public static void applyStyle(TextView view) {
        if (view == null) return;
        view.setTextColor(LocalizedText.getInt("textcolor"));
        view.setTypeface(Fonts.regular);
    }

    /** The event's text colour on a text view. */
    public static void applyTextColor(TextView view) {
        if (view != null) view.setTextColor(LocalizedText.getInt("textcolor"));
    }

    public static void applyFont(TextView view) {
        if (view != null) view.setTypeface(Fonts.regular);
    }

    public static void applyTypeface(TextView view) {
        applyFont(view);
    }

    public static void applyTextStyle(TextView view) {
        applyStyle(view);
    }

    public static void styleTextView(TextView view) {
        applyStyle(view);
    }

    public static void setupText(TextView view) {
        applyStyle(view);
    }

    /** Empties a recycled row's text view and shows it again. */
    public static void resetTextView(TextView view) {
        if (view == null) return;
        view.setText("");
        view.setVisibility(View.VISIBLE);
        // The style is applied again after emptying, so a recycled row gets the event's colour and
        // font back.
        applyStyle(view);
    }

    /** The style of all text views in the group. */
    public static void styleViews(ViewGroup group) {
        if (group == null) return;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Buttons are TextViews, so they are tested first: they get only the font and keep
            // their own text colour. Only views that are not text views are searched recursively.
            if (child instanceof Button) applyFont((TextView) child);
            else if (child instanceof TextView) applyStyle((TextView) child);
            else if (child instanceof ViewGroup) styleViews((ViewGroup) child);
        }
    }

    /** Shows the country (or the label given) with the flag icon in the screen's country field. */
    public static void loadFlag(View view, String country, String label, Drawable icon) {
        TextView countryView = view.findViewById(R.id.tv_country);
        if (countryView == null) return;
        // A non-null label is shown instead of the country; the icon goes on the left.
        countryView.setText(label == null ? country : label);
        countryView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public static void applyStyle(ViewGroup group) {
        styleViews(group);
    }

    public static void applyTypeface(ViewGroup group) {
        styleViews(group);
    }

    public static void prepareViews(ViewGroup group) {
        styleViews(group);
    }

    public static void initCell(ViewGroup group) {
        styleViews(group);
    }

    public static void initViewGroup(ViewGroup group) {
        styleViews(group);
    }

    public static void setupLayout(ViewGroup group) {
        styleViews(group);
    }

    /** The layout keeps clear of the status and navigation bars. */
    public static void applyWindowInsets(ViewGroup group) {
        if (group != null) group.setFitsSystemWindows(true);
    }

    public static void applyLoadingStyle(Context context, View view) {
        if (view instanceof ProgressBar) applyLoadingStyle(context, (ProgressBar) view);
    }

    public static void applyLoadingStyle(Context context, ProgressBar progressBar) {
        // The spinner takes the event's navbarColor as its tint.
        if (progressBar != null)
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(LocalizedText.getInt("navbarColor")));
    }

    // cells

    /** The view cells are added to: the root's "container", else the root. */
    public static ViewGroup getContainer(View root) {
        View container = root.findViewById(R.id.container);
        // When no ViewGroup has the id container, the root itself is cast, so a root that isn't a
        // ViewGroup throws ClassCastException here.
        return container instanceof ViewGroup ? (ViewGroup) container : (ViewGroup) root;
    }

    public static void attachView(View root, View view) {
        getContainer(root).addView(view);
    }

    private static Cell addCell(View root, Cell cell, View.OnClickListener listener) {
        // This is the shared path for root-based cells: style, pressable background, click
        // behaviour, then adding the cell to the container.
        cell.applyStyle();
        cell.setBackgroundDrawable(getCellBackground());
        // A cell without a listener is set not clickable, so taps on it do nothing.
        if (listener != null) cell.setOnClickListener(listener);
        else cell.setClickable(false);
        attachView(root, cell);
        return cell;
    }

    /** A row with an icon and a text, opening something when tapped (no listener: not tappable). */
    public static Cell addActionCell(View root, CharSequence text, View.OnClickListener listener, Drawable icon) {
        return addCell(root, new Cell(root.getContext(), text, icon), listener);
    }

    public static Cell addAgendaActionCell(View root, CharSequence text, View.OnClickListener listener, Drawable icon) {
        return addActionCell(root, text, listener, icon);
    }

    public static Cell addAction(View root, CharSequence text, View.OnClickListener listener, Drawable icon) {
        return addActionCell(root, text, listener, icon);
    }

    /** An action row whose text shows on at most {@code lines} lines. */
    public static Cell addAction(View root, CharSequence text, View.OnClickListener listener, int lines, Drawable icon) {
        Cell cell = addActionCell(root, text, listener, icon);
        // The title is cut at the end with an ellipsis once it runs past the given number of
        // lines.
        cell.titleView.setMaxLines(lines);
        cell.titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        return cell;
    }

    /** Rows naming the content linked to an item (the {@code linkedobject} rows of its table and id). */
    public static void addRelatedContent(Fragment fragment, String table, String id, View root) {
        // The rows are linkedobject entries whose original table and item id match; single quotes
        // in the id are doubled so it stays one SQL string literal. Each row becomes a cell with
        // no listener, so it cannot be tapped.
        for (DbRow link : DatabaseHelper.rawQueryList("SELECT * FROM linkedobject WHERE originaltable == '" + table + "' AND originitemid == '" + String.valueOf(id).replace("'", "''") + "'")) {
            addActionCell(root, link.getString("displayname"), null, null);
        }
    }

    /** A text row for each of the item's metadata values (its {@code metavalues} rows other than images and marker icons). */
    public static void addMetadata(Fragment fragment, String parentType, String parentId, View root) {
        // Adding 0 to sortorder makes SQLite sort it as a number, so "10" comes after "9".
        for (DbRow meta : DatabaseHelper.rawQueryList("SELECT name, value FROM metavalues WHERE parentType == '" + parentType + "' AND parentId == '" + String.valueOf(parentId).replace("'", "''") + "' AND type NOT IN ('image', 'markericon') ORDER BY sortorder + 0")) {
            addTextCell(root, meta.getString("name") + ": " + meta.getString("value"));
        }
    }

    /** Shows that the view's content could not be shown (it is hidden). */
    public static void showError(int id, View root) {
        // The view is only hidden; no message is shown.
        hide(id, root);
    }

    public static Cell addActionItem(View root, CharSequence text, View.OnClickListener listener, Drawable icon) {
        return addActionCell(root, text, listener, icon);
    }

    public static Cell addActionRow(View root, CharSequence text, View.OnClickListener listener, Drawable icon) {
        return addActionCell(root, text, listener, icon);
    }

    public static Cell addSpannedActionCell(View root, Spannable text, View.OnClickListener listener, int maxLines, Drawable icon) {
        Cell cell = addActionCell(root, text, listener, icon);
        // A maxLines of 0 or less keeps the cell's default line limit.
        if (maxLines > 0) cell.textView.setMaxLines(maxLines);
        return cell;
    }

    /** Adds the cell to the given layout itself. */
    public static Cell addCell(ViewGroup layout, CharSequence text, View.OnClickListener listener, Drawable icon) {
        // Unlike the root-based addCell, this one doesn't set the pressable background and doesn't
        // make a cell without a listener unclickable.
        Cell cell = new Cell(layout.getContext(), text, icon);
        cell.applyStyle();
        if (listener != null) cell.setOnClickListener(listener);
        layout.addView(cell);
        return cell;
    }

    public static Cell addCompactCell(ViewGroup layout, CharSequence text, View.OnClickListener listener, Drawable icon) {
        Cell cell = addCell(layout, text, listener, icon);
        // Only the top and bottom padding are set to 4 dp; the left and right padding are kept.
        cell.setPadding(cell.getPaddingLeft(), dpToPx(4), cell.getPaddingRight(), dpToPx(4));
        return cell;
    }

    /** A block of (html) text, links tappable. */
    public static Cell addTextCell(View root, CharSequence text) {
        Cell cell = addCell(root, new Cell(root.getContext(), text, (Drawable) null), null);
        // Tapping links in the text needs LinkMovementMethod; without it, links would render but
        // not respond.
        cell.textView.setMovementMethod(LinkMovementMethod.getInstance());
        return cell;
    }

    /** A cell "name: value" for each row of the meta value table whose {@code column} is {@code id}; {@code linkify}: links tappable. */
    public static void addMetaValues(Fragment fragment, String table, String column, String id, View root, boolean linkify) {
        for (DbRow meta : DatabaseHelper.queryWhereEquals(table, column, id)) {
            // Rows without a value are skipped, so no cell ever shows a lone "name: ".
            if (!meta.has("value")) continue;
            Cell cell = addTextCell(root, meta.get("name") + ": " + meta.get("value"));
            // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses
            // tappable in the cell's text.
            if (linkify) android.text.util.Linkify.addLinks(cell.textView, android.text.util.Linkify.ALL);
        }
    }

    /** A cell "name: text" for each comment kept on the device on a row of {@code table}: the posts whose item column (attendees: attendeeid) is {@code id}. */
    public static void addComments(Fragment fragment, String table, String id, View root) {
        // The column name is the table name minus its last character plus "id": "attendees" gives
        // "attendeeid" and "sessions" gives "sessionid".
        String column = table.substring(0, table.length() - 1) + "id";
        for (DbRow post : DatabaseHelper.queryWhereEquals("posts", column, id)) {
            // The author is shown as first name and name joined by a space, with blank parts
            // dropped.
            addTextCell(root, StringUtils.fullName(post.get("firstname"), post.get("name")) + ": " + post.get("text"));
        }
    }

    public static Cell addTextBlock(View root, CharSequence text) {
        return addTextCell(root, text);
    }

    public static Cell addDescriptionCell(View root, CharSequence text, boolean collapsed, int gravity) {
        Cell cell = addTextCell(root, text);
        cell.setGravity(gravity);
        // A collapsed description shows at most three lines.
        if (collapsed) cell.textView.setMaxLines(3);
        return cell;
    }

    public static Cell addHeader(String title, View root) {
        return addCell(root, new Cell(root.getContext(), title, true), null);
    }

    public static void showDescription(View root, String description) {
        // A null description still adds a cell, which is empty.
        addTextCell(root, description == null ? "" : Html.fromHtml(description));
    }

    /** A vertical layout added to the screen's container. */
    /** A cell for each of the event's launchers made for this item's type (launchers.module), opening that module for the item. */
    public static void addModuleItems(final Fragment fragment, String module, final String itemId, View root, boolean compact) {
        // Only the current event's launchers for this module are listed; module and event id are
        // passed as bound query arguments.
        for (final DbRow launcher : DatabaseHelper.queryRaw("Select * from launchers where module = ? AND eventid = ?", new String[]{module, Event.getCurrent().getId()})) {
            addActionCell(root, launcher.getValue("title"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new intent for the launcher captured by this loop pass,
                    // adds the item id as "itemid", and hands it to ModuleLauncher with the
                    // launcher's module type and title.
                    Intent intent = ModuleLauncher.intentFor(launcher);
                    intent.putExtra("itemid", itemId);
                    ModuleLauncher.launch(fragment.getActivity(), intent, launcher.getValue("moduletypeid"), launcher.getValue("title"));
                }
            }, null);
        }
    }

    public static LinearLayout createLinearLayout(View root) {
        LinearLayout layout = new LinearLayout(root.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The layout is already attached when it is returned, so callers only add its children.
        attachView(root, layout);
        return layout;
    }

    /** Shows the fragment's button (by id) with the icon, text and action. */
    public static void setupActionButton(Fragment fragment, int id, int icon, String text, View.OnClickListener listener) {
        // Nothing happens when the fragment has no view yet or has no view with this id.
        View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
        view.setContentDescription(text);
        // Image buttons show only the tinted icon. Text buttons show the text with the icon on the
        // left, centred. Both use textcolorButtons for the icon and get the text as their content
        // description.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(getTintedDrawable(fragment.getActivity(), icon, LocalizedText.getInt("textcolorButtons")));
        } else if (view instanceof TextView) {
            ((TextView) view).setText(text);
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable(fragment.getActivity(), icon, LocalizedText.getInt("textcolorButtons")), null, null, null);
            ((TextView) view).setGravity(Gravity.CENTER);
        }
        // This replaces any background the button already had with the rounded
        // buttonBackgroundColor shape.
        view.setBackground(getButtonBackground());
    }
}
