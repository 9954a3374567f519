/*
 * A string list whose single entry creates the metavalues table if it is absent.
 */
package com.melvovio.app.utils.database;

import java.util.ArrayList;

final class MetaValuesStatements extends ArrayList<String>
{
    MetaValuesStatements() {
        // Rows are keyed by parentType, parentId and metaId together, so a second row with the
        // same three values violates the key.
        add("CREATE TABLE IF NOT EXISTS metavalues (id VARCHAR, appid VARCHAR, eventid VARCHAR, venueid VARCHAR, loggingpath VARCHAR,parentType VARCHAR,parentId VARCHAR,name VARCHAR,type VARCHAR,value VARCHAR, sortorder VARCHAR, metaId VARCHAR, PRIMARY KEY (parentType, parentId, metaId))");
	}
}
