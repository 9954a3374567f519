/*
 * Shows one group's contents as a single mixed list: its child groups plus the exhibitors, catalog
 * entries, speakers and attendees linked to it through groupitems. Arguments are read in
 * onActivityCreated, and loadItems then builds UNION queries over those tables, puts premium rows
 * first and picks a cell layout from the first row's key prefix. Each row key has the form
 * "prefix:id". Clicks split that key to choose the detail screen, or they open a nested
 * GroupListFragment for a child group. The options menu can add an exhibitors launcher and a
 * floorplan action, and onOptionsItemSelected matches them by the two fixed menu ids.
 */
package com.melvovio.app.modules.groupitems;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.ActionMenuHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends BaseListViewFragment {
    /**
     * Either "parentid", meaning list the children of group typeId, or the name of an item table
     * whose item typeId the listed groups contain. It stays null until onActivityCreated runs, and
     * every query builder and onResume depend on it.
     */
    private String type;

    String typeId;

    private String eventId;

    private boolean showExhibitorMenu;

    private boolean isCallFromList;

    private boolean showHomeUp;

    /**
     * Fixed ids for the menu items that onCreateOptionsMenu adds, so onOptionsItemSelected can
     * recognise them. They must not clash with ids that ActionMenuHelper adds.
     */
    private final int launcherMenuId;

    private final int floorplanMenuId;

    public GroupListFragment() {
        super();

        launcherMenuId = 3231;
        floorplanMenuId = 49843;
    }

    /**
     * Selects groups in the same seven columns, in the same order, as buildTableQuery (id, text,
     * sub1, sub2, img, order_value, premium), which the UNION in loadItems requires. Group ids get
     * the prefix "group:" so that clicks can tell them apart from items.
     */
    private String buildItemsQuery() {
        String sql;
        if(type.equals("parentid")) {
            sql = "SELECT 'group:' || id AS id, name AS text, '' AS sub1, \'\' AS sub2, imageurl AS img, order_value +0 AS order_value, '' AS premium FROM groups WHERE parentid == " + DatabaseUtils.sqlEscapeString(typeId) + " ";
        } else {
            // For any other type, the groups selected are those whose groupitems rows link them to
            // item typeId of table type.
            sql = "SELECT 'group:' || groups.id AS id, groups.name AS text, '' AS sub1, \'\' AS sub2, groups.imageurl AS img, order_value +0 AS order_value, '' AS premium FROM groups INNER JOIN groupitems ON groupitems.groupid == groups.id AND groupitems.itemtable == " + DatabaseUtils.sqlEscapeString(type) + " AND groupitems.itemid == " + DatabaseUtils.sqlEscapeString(typeId) + " ";
        }
        return sql;
    }

    /**
     * Unions every item table for group typeId using LEFT OUTER JOIN on premium, so items with no
     * premium row are kept with an empty premium. order_value +0 makes the sort numeric, highest
     * first, with text breaking ties.
     */
    private String buildOrderedUnionQuery() {
        String sql = "";

        if(type.equals("parentid")) {
            sql = sql + buildTableQuery("exhibitors", "exhibitor", "name", "booth", "", "imageurl", typeId);
            sql = sql + " UNION ";
            sql = sql + buildTableQuery("catalog", "catalog", "name", "", "", "imageurl", typeId);
            sql = sql + " UNION ";
            sql = sql + buildTableQuery("speakers", "speaker", "name", "", "", "imageurl", typeId);
            sql = sql + " UNION ";
            sql = sql + buildTableQuery("attendees", "attendees", "firstname || ' ' || attendees.name", "company", "", "imageurl", typeId);
            sql += " ORDER BY order_value +0 DESC, text";
        }
        return sql;
    }

    /**
     * Uses the same tables, except speakers, but with an INNER JOIN on premium, so only items that
     * have a premium row come back.
     */
    private String buildUnionQuery() {
        String sql = "";

        if(type.equals("parentid")) {
            sql = sql + buildTableQuery("exhibitors", "exhibitor", "name", "booth", "", "imageurl", this.typeId, true);
            sql = sql + " UNION ";
            sql = sql + buildTableQuery("catalog", "catalog", "name", "", "", "imageurl", this.typeId, true);
            sql = sql + " UNION ";
            sql = sql + buildTableQuery("attendees", "attendees", "firstname || ' ' || attendees.name", "company", "", "imageurl", this.typeId, true);
        }

        return sql;
    }

    /**
     * Counts non-empty image URLs over the child groups and every linked item table, or over the
     * groups holding item typeId. It returns true only when the total comes back as the string
     * "0". For example, one linked catalog image gives a total of "1", so the result is false and
     * no placeholder drawable is used.
     */
    private boolean hasNoImages() {
        String sql = "";
        if(type.equals("parentid")) {
            sql = String.format("SELECT SUM(num) AS total FROM (SELECT COUNT(groups.imageurl) AS num FROM groups WHERE parentid = %1$s" +
                    " AND imageurl IS NOT NULL AND imageurl != \'\' UNION SELECT COUNT(catalog.imageurl) AS num FROM catalog INNER JOIN groupitems ON catalog.id = groupitems.itemid WHERE  groupitems.groupid = %1$s" +
                    " AND imageurl IS NOT NULL AND imageurl != \'\' UNION SELECT COUNT(exhibitors.imageurl) AS num FROM exhibitors INNER JOIN groupitems ON exhibitors.id = groupitems.itemid WHERE  groupitems.groupid = %1$s" +
                    " AND imageurl IS NOT NULL AND imageurl != \'\' UNION SELECT COUNT(attendees.imageurl) AS num FROM attendees INNER JOIN groupitems ON attendees.id = groupitems.itemid WHERE  groupitems.groupid = %1$s" +
                    " AND imageurl IS NOT NULL AND imageurl != \'\')", DatabaseUtils.sqlEscapeString(this.typeId));
        } else {
            sql = String.format("SELECT COUNT(groups.imageurl) AS total FROM groups INNER JOIN groupitems ON groupitems.groupid == groups.id AND groupitems.itemid == %1$s WHERE imageurl IS NOT NULL AND imageurl != \'\'", DatabaseUtils.sqlEscapeString(this.typeId));
        }

        return DatabaseHelper.rawQueryList(sql).get(0).getString("total").equals("0");
    }

    private void loadItems() {
        // Premium rows are loaded first so they head the list. Their premium column is NULL-mapped
        // to '' in buildTableQuery.
        ArrayList premiumItems = ListLoader.load(buildUnionQuery(), new ListLoader.TCListHelperObject("text", "sub1", "sub2", "premium", "img", false, null), false);
        // Child groups and all items are combined into one UNION, and COLLATE NOCASE makes the
        // trailing ORDER BY text case-insensitive.
        ArrayList items = ListLoader.load(StringUtils.join(" UNION ", this.buildItemsQuery(), this.buildOrderedUnionQuery()) + " COLLATE NOCASE", new ListLoader.TCListHelperObject("text", "sub1", "sub2", null, "img", false, null), true);
        ArrayList<Object> list = new ArrayList();
        if(premiumItems.size() > 0) {
            // If the first premium entry is a DbRow, its premium title is inserted as a plain
            // string above the premium rows.
            Object item = premiumItems.get(0);
            if(item.getClass()== DbRow.class) {
                list.add(((DbRow) item).getString("premium"));
            }
            list.addAll(premiumItems);
        }

        list.addAll(items);

        String firstType = "";
        // The first Attendee row decides the list style, using the prefix of its key:
        // "exhibitor:12" gives "exhibitor". If no Attendee row exists, firstType stays empty and
        // the default adapter is used.
        for (Object item : list) {
            if (item instanceof Attendee) {
                String key = ((Attendee) item).getKey();
                firstType = key.split(":")[0];
                break;
            }
        }

        // The placeholder drawable is only used when hasNoImages finds no images at all. Otherwise
        // 0 is passed.
        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(getContext(), list, hasNoImages() ? R.drawable.l_def_exhibitors : 0, true, true);
        if (firstType.equalsIgnoreCase("exhibitor")) {
            adapter.setCellLayout(R.layout.cell_tcobject_rectangle);
        } else if (firstType.equalsIgnoreCase("catalog")) {
            adapter = new Attendee.TCListObjectAdapter(getContext(), list, hasNoImages() ? R.drawable.catalog_placeholder : 0, true, false);
            adapter.setCellLayout(R.layout.cell_tcobject_square);
            // A catalog list holding a single entry clicks it automatically. The post defers this
            // until after the current callback, once the adapter set below is in place.
            if (1 == list.size()) {
                new Handler().post(new FirstItemClicker(this));
            }
        } else if (firstType.equals("attendees")) {
            adapter = new Attendee.TCListObjectAdapter(getContext(), list, R.drawable.icon_attendee, true, true);
        }
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks the group id for "group" lists and otherwise the launcherid argument. The default
        // type "parentid" takes the launcher branch.
        if(this.type.equals("group"))
            Tracker.instance.track("group", this.typeId);
        else
            Tracker.instance.track("launcher", this.getArguments().getString("launcherid", null));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Object oitem = listView.getItemAtPosition(position);
        if(oitem instanceof Attendee) {
            Attendee attendee = (Attendee)oitem;
            // Keys look like "catalog:7", which gives type "catalog" and value "7". This local
            // type hides the field of the same name.
            String[] arr = attendee.getKey().split(":");
            String type = arr[0];
            String value = arr[1];
            Intent intent;

            // A child group opens another instance of this list with type "parentid".
            // isCallFromList is set to true, so a single catalog entry in it opens normally.
            if(type.equals("group")) {
                intent = new Intent();

                intent.putExtra("type", "parentid");
                intent.putExtra("typeid", value);
                intent.putExtra("eventid", eventId);
                intent.putExtra("isCallFromList", true);

                DbRow groupRow = DatabaseHelper.findFirst("groups", "id", value);
                // loggingpath is only forwarded when the group row has that column.
                if (groupRow.has("loggingpath")) {
                    intent.putExtra("loggingpath", groupRow.getString("loggingpath"));
                }

                Navigator.open(getContext(), intent, Navigator.GROUP, attendee.getTitle());
            }

            if(type.equals("exhibitor")) {
                intent = new Intent();

                intent.putExtra("id", value);

                Navigator.open(getContext(), intent, Navigator.EXHIBITOR, LocalizedText.getLocalized("exhibitor_title_detail"));
            } else if(type.equals("catalog")) {
                intent = new Intent();

                intent.putExtra("id", value);

                DbRow event = DatabaseHelper.findFirst("events", "id", Event.getInstance().getId());
                String launcherView = event.getStringOrDefault("launcherview", "");

                // A normal open is used when this list came from another list or has more than one
                // row. A single-row top-level list uses a transition instead: the ContextBox
                // variant when the event's launcherview is "slidein" and home-up is off, and the
                // default transition otherwise.
                if(this.isCallFromList || listView.getCount() != 1) {
                    Navigator.open(getContext(), intent, Navigator.CATALOG, LocalizedText.getLocalized("catalog_title_detail"));
                } else if (launcherView.equals("slidein") && !showHomeUp) {
                    Navigator.openWithTransition(getContext(), intent, Navigator.CATALOG, LocalizedText.getLocalized("catalog_title_detail"), Navigator.OpenType.ContextBox, true, false);
                } else {
                    Navigator.openWithTransition(getContext(), intent, Navigator.CATALOG, LocalizedText.getLocalized("catalog_title_detail"));
                }
            } else if(type.equals("speaker")) {
                intent = new Intent();

                intent.putExtra("id", value);

                Navigator.open(getContext(), intent, Navigator.SPEAKER, LocalizedText.getLocalized("speaker_title_detail"));
            } else if(type.equals("places")) {
                intent = new Intent();

                intent.putExtra("id", value);

                Navigator.open(getContext(), intent, Navigator.PLACE, LocalizedText.getLocalized("place_title_detail"));
            } else if(type.equals("attendees")) {
                intent = new Intent();

                intent.putExtra("id", value);

                Navigator.open(getContext(), intent, Navigator.ATTENDEE, LocalizedText.getLocalized("attendee_title_detail"));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == launcherMenuId) {
        DbRow exhibitorLauncher = DatabaseHelper.findFirst("launchers", "moduletypeid", ModuleLauncher.EXHIBITORS);
        Intent intent = new Intent();
        intent.putExtra("eventid", exhibitorLauncher.getString("eventid"));

        Navigator.open(getContext(), intent, Navigator.LAUNCHER, exhibitorLauncher.getString("title"));
        }

        if(menuItem.getItemId() == floorplanMenuId) {
        // Finds the distinct maps that hold positioned exhibitors of this group, meaning x1 and y1
        // are both non-zero. That count chooses between a map list, a single map, or nothing when
        // no map is found.
        List<DbRow> mapCount = DatabaseHelper.rawQueryList(String.format("SELECT DISTINCT(mapid) FROM groupitems INNER JOIN exhibitors ON exhibitors.id == groupitems.itemid AND groupitems.itemtable == \'exhibitor\' WHERE exhibitors.x1 != 0 AND exhibitors.y1 != 0 AND groupitems.groupid == %1$s", DatabaseUtils.sqlEscapeString(this.typeId)));

            if(mapCount.size() > 1) {
                Intent intent = new Intent();
                intent.putExtra("groupid", this.typeId);
                intent.putExtra("eventid", this.eventId);

                Navigator.open(getContext(), intent, Navigator.MAP_LIST, getTitle());
            } else if(mapCount.size() == 1) {
                Intent intent = new Intent();

                intent.putExtra("groupid", new TypeIdList(this));
                intent.putExtra("mapid", mapCount.get(0).getString("mapid"));
                intent.putExtra("eventid", this.eventId);

                Navigator.open(getContext(), intent, Navigator.MAP, getTitle());
            }
        }

        // Both custom ids still fall through to the superclass handler.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu is called before super.onCreate, so the fragment is registered for
        // onCreateOptionsMenu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.os.Bundle arguments = getArguments();
        // If arguments are missing, the defaults are type "parentid" and typeid "0". These fields
        // must be set before loadItems runs.
        this.type = arguments.getString("type", "parentid");
        this.typeId = arguments.getString("typeid", "0");
        this.eventId = arguments.getString("eventid");
        this.showExhibitorMenu = arguments.getBoolean("showExhiMenu", false);
        this.isCallFromList = arguments.getBoolean("isCallFromList", false);
        this.showHomeUp = arguments.getBoolean("showHomeup", false);

        Analytics.trackScreen(this, Analytics.buildScreenId("2", "list", null));

        loadItems();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        new ActionMenuHelper(this).addItems(menu, menuInflater);

        // The exhibitors launcher item is only shown when the caller passed showExhiMenu. Its
        // title comes from the first launcher row with the exhibitors module type.
        if(this.showExhibitorMenu) {
            DbRow exhibitorModule = DatabaseHelper.findFirst("launchers", "moduletypeid", ModuleLauncher.EXHIBITORS);
            MenuItem option = menu.add(0, launcherMenuId, 0, exhibitorModule.getStringOrDefault("title", ""));
            option.setIcon(ViewHelper.tintDrawable(getContext(), R.drawable.icon_exhibitors, LocalizedText.getInt("navigationColor")));
            option.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if(type.equals("parentid")) {
            // Uses the same positioned-exhibitor condition as the floorplan handler, so the action
            // only appears when at least one exhibitor in this group can be placed.
            List<DbRow> exhibitors = DatabaseHelper.rawQueryList(String.format("SELECT COUNT(*) AS count FROM groupitems INNER JOIN exhibitors ON exhibitors.id == groupitems.itemid AND groupitems.itemtable == \'exhibitor\' WHERE exhibitors.x1 != 0 AND exhibitors.y1 != 0 AND groupitems.groupid == %1$s ", DatabaseUtils.sqlEscapeString(this.typeId)));

            if(!(exhibitors.get(0).getString("count").equals("0"))) {
                // The title comes from the launcher with moduletypeid "72". If that row has no
                // title, the launcher with moduletypeid "5" is used instead.
                DbRow floorplanModule = DatabaseHelper.findFirst("launchers", "moduletypeid", "72");
                if(!floorplanModule.has("title"))
                    floorplanModule = DatabaseHelper.findFirst("launchers", "moduletypeid", "5");

                MenuItem option = menu.add(0, floorplanMenuId, 0, LocalizedText.getLocalized("group_action_show_on") + " " + floorplanModule.getString("title"));
                option.setIcon(ViewHelper.tintDrawable(getContext(), R.drawable.icon_floorplan, LocalizedText.getInt("navigationColor")));
                option.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A reused view is first detached from
        // its old parent so that it can be returned for the new container, and viewReattached
        // records this case.
        if(rootView == null)
            rootView = inflater.inflate(R.layout.listview, container, false);
        else {
            ViewGroup viewGroup = (ViewGroup)rootView.getParent();
            if (viewGroup != null) viewGroup.removeView(rootView);
            viewReattached = true;
        }
        return rootView;
    }

    /**
     * This overload always uses the LEFT OUTER JOIN on premium, which keeps items that have no
     * premium row.
     */
    private String buildTableQuery(String table, String prefix, String text, String sub1, String sub2, String image, String groupId) {
        return buildTableQuery(table, prefix, text, sub1, sub2, image, groupId, false);
    }

    /**
     * Returns one SELECT in the shared seven-column layout, filling in placeholders: %1 table, %2
     * key prefix, %3–%6 column expressions (an empty string becomes ''), %7 escaped groupId, %8
     * escaped typeId. For example, ("exhibitors","exhibitor","name","booth","","imageurl","12")
     * produces "'exhibitor:' || exhibitors.id", exhibitors.name, exhibitors.booth, '' and
     * exhibitors.imageurl, filtered by WHERE groupitems.groupid == '12'. Column expressions are
     * inserted unescaped, so the attendees text becomes "attendees.firstname || ' ' ||
     * attendees.name".
     */
    private String buildTableQuery(String table, String prefix, String text, String sub1, String sub2, String image, String groupId, boolean useInnerJoin) {
        // Base part of the query
        String sql = "SELECT '%2$s:' || %1$s.id AS id";

        // Text
        if (!text.equals("")) {
            sql += ", %1$s.%3$s AS text";
        } else {
            sql += ", '' AS text";
        }

        // Sub1
        if (!sub1.equals("")) {
            sql += ", %1$s.%4$s AS sub1";
        } else {
            sql += ", '' AS sub1";
        }

        // Sub2
        if (!sub2.equals("")) {
            sql += ", %1$s.%5$s AS sub2";
        } else {
            sql += ", '' AS sub2";
        }

        // Image
        if (!image.equals("")) {
            sql += ", %1$s.%6$s AS img";
        } else {
            sql += ", '' AS img";
        }

        // The order_value, the premium title and the FROM
        sql += ", order_value +0 AS order_value, CASE WHEN premium.title IS NULL THEN '' ELSE premium.title END AS premium FROM groupitems ";

        // Join the item table
        sql += "INNER JOIN %1$s ON %1$s.id == groupitems.itemid AND LOWER(groupitems.itemtable) == '%2$s' ";

        // Premium join; an inner join keeps only premium items, for parentid lists limited to this group
        if (type.equals("parentid")) {
            // For parentid lists, a premium row only counts when it belongs to this group or has
            // groupid '0' or NULL.
            if (useInnerJoin) {
                sql += "INNER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
                sql += "AND (premium.groupid == %8$s OR premium.groupid == '0' OR premium.groupid IS NULL) ";
            } else {
                sql += "LEFT OUTER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
                sql += "AND (premium.groupid == %8$s OR premium.groupid == '0' OR premium.groupid IS NULL)";
            }
        } else {
            if (useInnerJoin) {
                sql += "INNER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
            } else {
                sql += "LEFT OUTER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
            }
        }

        // Only items of the given group
        sql += "WHERE groupitems.groupid == %7$s";

        // Fill in the placeholders
        sql = String.format(sql, table, prefix, text, sub1, sub2, image, DatabaseUtils.sqlEscapeString(groupId), DatabaseUtils.sqlEscapeString(typeId));

        return sql;
    }
}
