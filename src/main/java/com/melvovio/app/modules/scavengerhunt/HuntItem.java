package com.melvovio.app.modules.scavengerhunt;

/**
 * A row of the scavenger hunt: a group (type 1) or a catalog item to find (type 0) with its scan code;
 * the scan time is empty until the item has been scanned.
 */
public class HuntItem {

    String id;
    int type;
    String title;
    String code;
    String imageUrl;
    String scanTime;
    /** The code looked up when no item of the hunt has it. */
    String scancode;

    HuntItem() {
    }

    HuntItem(String id, int type, String title, String code, String imageUrl, String scanTime) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.code = code;
        this.imageUrl = imageUrl;
        this.scanTime = scanTime;
    }
}
