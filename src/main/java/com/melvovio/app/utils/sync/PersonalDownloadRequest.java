/*
 * Downloads the personal program list for one event into the personal_download table through the
 * shared list-download base class. The newest stored timestamplastupdate for the current event
 * serves as the incremental-sync timestamp, and the before and after hooks do nothing.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.DownloadListRequest;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

public class PersonalDownloadRequest extends DownloadListRequest {

    private String eventId;

    @Override
    protected String getLastTimestamp() {
        // Reads the single highest timestamplastupdate for the current event; an empty result or a
        // missing value yields "0".
        String sql = String.format("SELECT timestamplastupdate FROM personal_download WHERE eventid = %1$s ORDER BY timestamplastupdate DESC LIMIT 1", Event.getCurrent().getId());
        List<DbRow> rows = DatabaseHelper.rawQueryList(sql);
        if (rows.size() == 0) {
            return "0";
        }
        return rows.get(0).getValueOrDefault("timestamplastupdate", "0");
    }

    public PersonalDownloadRequest(Context context, String eventId) {
        super(context, "myprogram/downloadlist", "personal_download", 1000);
        this.eventId = eventId;

        addParam("eventid", eventId);
        addParam("lang", DeviceIds.getLanguage(context, eventId));

        // Routes the "personal" tag of the response into the personal_download table.
        mapTagToTable("personal", "personal_download");
    }

    @Override
    protected void beforeDownload() {
    }

    @Override
    protected void afterDownload() {
    }
}
