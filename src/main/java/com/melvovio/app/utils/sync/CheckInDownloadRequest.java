/*
 * Downloads the check-in list for one event through the shared list-download base class, after
 * first handing pending offline check-ins to OfflineStore. Downloaded rows are stored with
 * from_downloader and synced set to "1", and the newest ctime among those rows is read back as the
 * incremental-sync timestamp.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.DownloadListRequest;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.OfflineStore;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

public class CheckInDownloadRequest extends DownloadListRequest {

	public CheckInDownloadRequest(Context context, String eventId) {
		super(context, "checkin/downloadlist", "checkin", 1000);
		this.eventId = eventId;
		addParam("eventid", eventId);
		addParam("lang", DeviceIds.getLanguage(context, eventId));
		addExtraColumn("checkins", "from_downloader", "1");
		addExtraColumn("checkins", "synced", "1");
	}

	private String eventId;

	@Override
	protected void beforeDownload() {
		// Runs before the list is fetched, so locally pending check-ins for this event are passed
		// to OfflineStore first.
		OfflineStore.OfflineCheckIn.syncPending(context, eventId);
	}

	@Override
	protected void afterDownload() {
	}

	@Override
	protected String getLastTimestamp() {
		// Takes the highest ctime among downloaded rows of the current event; with no such row, or
		// no ctime value, the result is "0".
		String sql = String.format("SELECT ctime FROM checkins WHERE from_downloader = '1' AND eventid = %1$s ORDER BY ctime DESC LIMIT 1", Event.getCurrent().getId());
		List<DbRow> rows = DatabaseHelper.rawQueryList(sql);
		if (rows.size() == 0) {
			return "0";
		}
		return rows.get(0).getValueOrDefault("ctime", "0");
	}
}
