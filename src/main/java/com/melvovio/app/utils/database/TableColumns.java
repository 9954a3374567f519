/*
 * Builds a lookup from table names to arrays of column names, kept in the order they are written,
 * and the class itself is a plain HashMap that holds it. Every entry is added inside the
 * no-argument constructor, so an instance is fully filled when construction returns and needs no
 * further setup call. Readers call get(tableName), and the key must match exactly, including case,
 * because HashMap compares String keys with equals. The class is final and package-private, so
 * only code in the same database package can create or read it, and no code in the class removes
 * or rewrites entries after the constructor ends.
 */
package com.melvovio.app.utils.database;

import com.melvovio.app.utils.ModuleSettingKeys;

import java.util.HashMap;

/**
 * Maps each table name to the names of its columns.
 */
final class TableColumns extends HashMap<String, String[]> {

    /**
     * Each put stores one key with one new array. Keys must stay unique: HashMap.put silently
     * replaces the value of an existing key, so a second entry reusing a name would discard the
     * first entry's columns without any error. An unknown key makes get return null, while
     * securedmodules maps to an array of length zero, so a caller can tell a table it knows but
     * that has no columns from one it doesn't know. get hands back the stored array itself, not a
     * copy, so writing into it changes what every later caller sees. Iterating the map won't
     * follow the order of these puts.
     */
    TableColumns() {

        // activityfeedsettings
        put("activityfeedsettings", new String[] {
                "disable_leaderboard",
                "disable_likes",
                "disable_comments",
                "disable_socialfeeds",
                "allowspeakerfollowings",
                "moderation"});

        // ad
        put("ad", new String[] {
                "name",
                "image",
                "image_ipad",
                "order_value",
                "time",
                "website",
                "paths",
                "type",
                "interval",
                "logged_this_session"});

        // analyticssettings
        put("analyticssettings", new String[] {
                "mixpanelenabled",
                "mixpaneltoken",
                "countlyenabled",
                "countlyappkey",
                "countlyappid"});

        // app
        put("app", new String[] {
                "datetimeformat",
                "apptypeid",
                "info",
                "timestamp",
                "name",
                "apptype",
                "lat",
                "lon",
                "visibleintapcrowd",
                "website",
                "category",
                "address",
                "email",
                "defaultlanguage",
                "telephone",
                "subdomain",
                "channel",
                "aboutbuttonkey",
                "aboutbuttonurl",
                "launcherview",
                "bundle",
                "token",
                "privacyurl",
                "cookiedomain",
                "permissions",
                "environment",
                "initialbrandscreen"});

        // appcontainer
        put("appcontainer", new String[] {
                "accesscode",
                "tceventid",
                "tcappid",
                "environment"});

        // appearance
        put("appearance", new String[] {
                "value",
                "controlid",
                "controlname",
                "image_name",
                "type"});

        // apps
        put("apps", new String[] {
                "apptypeid",
                "info",
                "timestamp",
                "name",
                "apptype",
                "lat",
                "lon",
                "visibleintapcrowd",
                "website",
                "category",
                "address",
                "email",
                "defaultlanguage",
                "telephone",
                "subdomain"});

        // artists
        put("artists", new String[] {
                "name",
                "description",
                "imageurl",
                "order_value",
                "number",
                "imagethumb"});

        // attendees
        put("attendees", new String[] {
                "name",
                "firstname",
                "company",
                "function",
                "email",
                "linkedin",
                "phonenr",
                "description",
                "order_value",
                "imageurl",
                "country",
                "allowmessaging",
                "facebook",
                "twitter",
                "scancode",
                "barcode",
                "registrationstatus",
                "address",
                "external_id",
                "registrantid",
                "visibleinchat",
                "meetingAttendee"});

        // attendeessettings
        put("attendeessettings", new String[] {"offlineattendees"});

        // basket
        put("basket", new String[] {"externalvenueid", "send_order_to_api"});

        // catalog
        put("catalog", new String[] {
                "cataloggroupid",
                "pdf",
                "order_value",
                "price",
                "externalid",
                "url",
                "urltitle",
                "description",
                "name",
                "sourceid",
                "image320",
                "imageurl",
                "type",
                "date",
                "imagethumb"});

        // cataloggroups
        put("cataloggroups", new String[] {"image", "order_value", "name"});

        // confbag
        put("confbag", new String[] {"itemtable", "tableid", "documentlink"});

        // conversation
        put("conversation", new String[] {
                "name",
                "imageurl",
                "pubnubchannelid",
                "initiatorid",
                "lastmessage",
                "lastmessageauthor",
                "lastmessagedate",
                "allowreply",
                "public",
                "fromorganizer",
                "unreadcount",
                "one_on_one_registrant_id",
                "muted"});

        // conversationparticipant
        put("conversationparticipant", new String[] {"conversationid", "registrantid", "status"});

        // conversationmessage
        put("conversationmessage", new String[] {
                "messagebody",
                "imageurl",
                "payload",
                "senderid",
                "timestamp",
                "conversationid",
                "read",
                "messagepayload",
                "isdeleted",
                "isnotification"});

        // coupons
        put("coupons", new String[] {"title", "content", "image", "order_value"});

        // checkins
        put("checkins", new String[] {"ischeckin", "time", "scancode", "registrantid",
                "parenttype",
                "parentid",
                "synced",
                "deleted",
                "server_id",
                "action",
                "timestamp",
                "ctime",
                "from_downloader"});

        // checkincount
        put("checkincount", new String[] {"sessionid", "checkincount", "checkoutcount", "incount"});

        // checkinsettings
        put("checkinsettings", new String[] {
                "launcherid",
                "selfserviceeventcheckin",
                "selfservicesessioncheckin",
                "disableeventcheckin",
                "disablecheckout",
                "restrict",
                "sessionlastallowedcheckinpercentage",
                "checkintype",
                "cameratype",
                "supportofflinebehaviour",
                "eseating"});

        // eventappearance
        put("eventappearance", new String[] {
                "controlid",
                "controlname",
                "image_name",
                "type",
                "value"});

        // eventlanguages
        put("eventlanguages", new String[] {
                "language"
        });

        // events
        put("events", new String[] {
                "datetimeformat",
                "homescreenurl",
                "defaultlanguage",
                "phonenr",
                "parentid",
                "eventlogobig",
                "website",
                "eventtypename",
                "ticketlink",
                "eventlogo",
                "eventtypeid",
                "timestamp",
                "datefrom",
                "order_value",
                "email",
                "description",
                "name",
                "imageurl",
                "dateto",
                "permissions",
                "thumblogo",
                "accesscode",
                "eventcoverphoto",
                "loopdpackage",
                "environment",
                "timezone",
                "timezoneid",
                "registeredforpush",
                "launcherview",
                "sessionregistrationenabled",
                "datafromgeteventcall"});

        // exhibitors
        put("exhibitors", new String[] {
                "image_large",
                "mapid",
                "tel",
                "y1",
                "y2",
                "web",
                "code",
                "x2",
                "password",
                "booth",
                "exhibitorcategoryid",
                "x1",
                "username",
                "address",
                "email",
                "description",
                "name",
                "shortname",
                "imageurl",
                "order_value"});

        // favorites
        put("favorites", new String[] {
                "imageid",
                "sessionid",
                "exhibitorid",
                "attendeeid"
        });

        // forms
        put("forms", new String[] {
                "displaytype",
                "launcherid",
                "title",
                "order_value",
                "email",
                "submissionbuttonlabel",
                "submissionconfirmationtext",
                "emailsendresult",
                "allowmutliplesubmissions",
                "singlescreen",
                "getgeolocation",
                "emailconfirmation",
                "opts",
                "customurl",
                "useflows",
                "showpollresultsinapp",
                "showformscreenlist",
                "type",
                "isactive",
                "isdeleted",
                "linkedObjectId",
                "allowanonymoussubmissions"});

        // fieldsettings
        put("fieldsettings", new String[] {
                "launcherid",
                "parenttype",
                "fieldname",
                "metaid",
                "show",
                "editable"});

        // formfieldoptions
        put("formfieldoptions", new String[] {
                "formfieldid",
                "value",
                "isdefault",
                "formflow_nextscreenid",
                "isotheroption",
                "isdeleted",
                "sortorder"});

        // formfields
        put("formfields", new String[] {
                "formscreenid",
                "formfieldtypeid",
                "label",
                "possiblevalues",
                "required",
                "defaultvalue",
                "order_value",
                "name",
                "customproperty",
                "fontsize",
                "placeholder",
                "isdeleted",
                "sticky"
        });

        // formscreens
        put("formscreens", new String[] {
                "formid",
                "title",
                "order_value",
                "visible",
                "graphtype",
                "permissions",
                "isdeleted"});

        // formsubmission
        put("formsubmission", new String[] {
                "formid",
                "json",
                "leadcode"});

        // geofences
        put("geofences", new String[] {
                "lat",
                "lon",
                "radius",
                "inside"});

        // groups
        put("groups", new String[] {
                "name",
                "parentid",
                "imageurl",
                "displaytype",
                "tree",
                "order_value"});

        // groupitems
        put("groupitems", new String[] {
                "groupid",
                "itemtable",
                "itemid",
                "displaytype"});

        // image
        put("image", new String[] {
                "url",
                "description",
                "tableName",
                "tableId"
        });

        // interests
        put("interests", new String[] {
                "registrantid",
                "name",
                "timestampcreated",
                "isdeleted"
        });

        // launchers
        put("launchers", new String[] {
                "locationservicesrequired",
                "bluetoothrequired",
                "internetrequired",
                "splashscreenurl",
                "description",
                "icon",
                "module",
                "tag",
                "moduletypeid",
                "url",
                "title",
                "order_value",
                "active",
                "displaytype",
                "groupid",
                "extragetparams",
                "mobileurl",
                "allowaddtoconfbag",
                "permissions",
                "openinexternalbrowser"});

        // launcher
        put("launcher", new String[] {
                "icon",
                "module"});

        // languages
        put("languages", new String[] {"language"});

        // leads
        put("leads", new String[] {
                "guid",
                "userid",
                "scannedcode",
                "scannedregistrantid",
                "synced",
                "deleted",
                "timestamp",
                "timestampcreated"
        });

        // linkedobject
        put("linkedobject", new String[] {
                "originaltable",
                "originitemid",
                "destinationtable",
                "destinationitemid",
                "displayname"});

        // loginsettings
        put("loginsettings", new String[] {
                "timeoutenabled",
                "allowtouchid",
                "allowfaceid",
                "timeout"});

        // logscores
        put("logscores", new String[] {"adid", "path", "score"});

        // map
        put("map", new String[] {
                "timestamp",
                "image2",
                "image1",
                "imageurl",
                "image4",
                "image3",
                "width",
                "height",
                "parentId",
                "x",
                "y",
                "title"});

        // maps
        put("maps", new String[] {
                "parentType",
                "parentId",
                "url"});

        // mapv2
        put("mapv2", new String[] {
                "timestamp",
                "width",
                "height",
                "maptype",
                "imageurl",
                "zoomlevel",
                "mapid"});

        // mood
        put("mood", new String[] {
                "registrantid",
                "name",
                "timestampcreated",
                "isdeleted"
        });

        // indoor_routing_points
        put("indoor_routing_points", new String[] {
                "mapid",
                "x",
                "y"});

        // indoor_routing_paths
        put("indoor_routing_paths", new String[] {
                "mapid",
                "map_routingpointid_start",
                "map_routingpointid_end",
                "length"});

        // messages
        put("messages", new String[] {
                "senderuserid",
                "timestampcreated",
                "userid",
                "recipientuserid",
                "title",
                "description",
                "senderattendeeid",
                "senderusername",
                "payload",
                "meetingpoiid",
                "meetingpoiname",
                "meetingconfirmed",
                "meetingdatetime",
                "read",
                "deleted"
        });

        // messagingsettings
        put("messagingsettings", new String[] {"launcherid",
                "conversationid",
                "pubnubsubscribekey",
                "pubnubpublishkey",
                "pubnubsecretkey",
                "pubnubappid",
                "pubnubkeyid",
                "enablechat",
                "notificationcenterenabled",
                "encryptionenabled",
                "encryptionkey"});

        // metadata
        put("metadata", new String[] {
                "value",
                "table_value",
                "identifier",
                "key"});

        // metavalues
        put("metavalues", new String[] {
                "metaId",
                "parentType",
                "parentId",
                "type",
                "name",
                "value",
                "sortorder"
        });

        // myprofilesettings
        put("myprofilesettings", new String[] {
                "launcherid",
                "traveldetailsenabled",
                "hideattendeesinterests",
                "hideattendeestatus",
                "showbarcode"});

        // news
        put("news", new String[] {
                "title",
                "name",
                "sourceid",
                "image",
                "imageurl",
                "datum",
                "txt",
                "htmltext",
                "url",
                "content",
                "source",
                "subtype"});

        // note
        put("note", new String[] {
                "type",
                "typeid",
                "text",
                "title",
                "moduletypeid",
                "guid",
                "displaytitle"});

        // notes
        put("notes", new String[] {"launcherid"});

        // personal
        put("personal", new String[] {
                "email",
                "table_value",
                "tableid",
                "extra",
                "type",
                "deleted",
                "synced"});

        // personalsettings
        put("personalsettings", new String[] {
                "launcherid",
                "notallowparallelsessions",
                "myagendareadonly",
                "storelocally",
                "allowlocalnotifications",
                "otherenabled"});


        // personal_download
        put("personal_download", new String[] {
                "autoincrement_value",
                "table_value",
                "tableid",
                "isdeleted",
                "timestamplastupdate",
                "registrantid"});

        // persprog
        put("persprog", new String[] {
                "origin",
                "imageid",
                "sessionid",
                "exhibitorsid",
                "attendeeid",
                "speakerid",
                "catalogid",
                "mandatory",
                "meetingstatus",
                "meetingrole"
        });

        // places
        put("places", new String[] {
                "parentType",
                "parentId",
                "sortorder",
                "status",
                "lat",
                "lng",
                "addr",
                "title",
                "info",
                "imageurl"});

        // poi
        put("poi", new String[] {"name", "addres", "description", "order_value"});

        // posts
        put("posts", new String[] {
                "liked",
                "postid",
                "sessionid",
                "parentpostid",
                "type",
                "subtype",
                "source",
                "text",
                "timestampcreated",
                "url",
                "username",
                "attendeeid",
                "firstname",
                "name",
                "imageurl",
                "numberoflikes",
                "numberofcomments"});

        // premium
        put("premium", new String[] {
                "tablename",
                "tableId",
                "extraline",
                "ispremium",
                "sortorder",
                "title",
                "groupid"});

        // push
        put("push", new String[] {
                "message",
                "read"});

        // pushtoken
        put("pushtoken", new String[] {
                "token",
                "enabled"});

        // registrant
        put("registrant", new String[] {
                "external_id",
                "scancode",
                "name",
                "firstname",
                "imageurl",
                "email",
                "phonenr",
                "function",
                "company",
                "address",
                "country",
                "description",
                "reg_roles",
                "pubnubchannelid",
                "pubnubchannellastmessagedate",
                "timestampupdated",
                "from_downloader",
                "isdeleted",
                "visibleinchat",
                "isdiscoverable"});

        // registrantcategory
        put("registrantcategory", new String[] {
                "name",
                "registrantid",
                "categoryid"});

        // registrantmetavalue
        put("registrantmetavalue", new String[] {
                "registrantmetaid",
                "registrantid",
                "value",
                "sortorder",
                "type",
                "name"});

        // scanner
        put("scanner", new String[] {
                "userid",
                "username",
                "attendeeid",
                "firstname",
                "name",
                "imageurl"});

        // scavengerhunt
        put("scavengerhunt", new String[] {
                "launcherid",
                "congratulationsurl",
                "congratulationstext"});

        // scavengerhuntscan
        put("scavengerhuntscan", new String[] {
                "userid",
                "email",
                "catalogid",
                "timestamplastupdate"});

        // sessiongroups
        put("sessiongroups", new String[] {
                "name",
                "order_value"});

        // securedmodules (no columns)
        put("securedmodules", new String[] {});

        // sessions
        put("sessions", new String[] {
                "allowSessionRating",
                "allowQandA",
                "meeting",
                "name",
                "order_value",
                "description",
                "starttime",
                "endtime",
                "speaker",
                "location",
                "sessiongroupid",
                "mapid",
                "xpos",
                "ypos",
                "imageurl",
                "allowAddToAgenda",
                "url",
                "twitter",
                "date",
                "conferencebag",
                "imagethumb",
                "startdate",
                "enddate",
                "parentid",
                "allowAddToConfbag",
                "registrationrequired",
                "maximumcapacity",
                "isfull",
                "isclosed",
                "regcount",
                "locationid",
                "allowsessionreview",
                "restrict"});

        // schedules
        put("schedules", new String[] {
                "caption",
                "date",
                "key",
                "sortorder"});

        // schedule
        put("schedule", new String[] {
                "date",
                "key",
                "caption"});

        // social
        put("social", new String[] {
                "twitter",
                "twithash",
                "attribute",
                "facebookappid",
                "RSS",
                "facebookid",
                "postorwall",
                "twitfrom",
                "photostreamurl",
                "twittersearchurl",
                "instagramsearchurl",
                "facebookurl",
                "instagramurl"});

        // socialshare
        put("socialshare", new String[] {"launcherid"});


        // speakers
        put("speakers", new String[] {
                "sessionid",
                "firstname",
                "name",
                "imagethumb",
                "imageurl",
                "company",
                "function",
                "description",
                "order_value",
                "registrantid",
                "ExternalId",
                "SpeakerOrder",
                "Email",
                "Following",
                "allowspeakerreview",
                "allowspeakerrating",
                "allowQandA"});

        // speaker_session
        put("speaker_session", new String[] {
                "speakerid",
                "sessionid"});

        // sponsors
        put("sponsors", new String[] {
                "sponsorgroupid",
                "name",
                "description",
                "image",
                "website",
                "order_value",
                "x",
                "y",
                "imagethumb",
                "mapid",
                "imageurl"});

        // sponsorgroups
        put("sponsorgroups", new String[] {
                "name",
                "order_value"});

        // spotlightapps
        put("spotlightapps", new String[] {
                "apptypeid",
                "name",
                "info",
                "category",
                "app_icon",
                "homescreen",
                "subdomain"});

        // tags
        put("tags", new String[] {
                "tag",
                "color",
                "image",
                "sessionid",
                "sessiongroupid",
                "catalogitemid",
                "newsitemid",
                "exhibitorid",
                "sponsorid",
                "cataloggroupid",
                "artistid",
                "citycontentid",
                "active"});

        // tagsv2
        put("tagsv2", new String[] {
                "itemtype",
                "itemid",
                "tag"
        });

        // traveldetails
        put("traveldetails", new String[] {
                "registrantid",
                "traveltype",
                "name",
                "description",
                "flightorigin",
                "flightdestination",
                "departuredatetime",
                "arrivaldatetime",
                "airline",
                "flightnumber",
                "flighttype",
                "checkinfromdatetime",
                "checkouttodatetime",
                "sortorder",
                "isdeleted"});

        // userscore
        put("userscore", new String[] {
                "score",
                "username",
                "attendeeid",
                "firstname",
                "name",
                "imageurl"});

        // tc_metadata
        put("tc_metadata", new String[] {
                "parentType",
                "parentId",
                "type",
                "name",
                "value",
                "sortorder"
        });

        // venues
        put("venues", new String[] {
                "info",
                "timestamp",
                "order_value",
                "address",
                "name",
                "facebookurl",
                "travelinfo",
                "openinghours",
                "toururl",
                "lat",
                "telephone",
                "lon",
                "email",
                "fax",
                "website",
                "twitterurl",
                "image1",
                "image_thumb1",
                "image2",
                "image3",
                "image4",
                "image5",
                "active",
                "deleted",
                "vimeourl",
                "imageurl",
                "homescreenurl"});

        //LeaderBoard
        put("LeaderBoard", new String[] {
                "RegistrantId",
                "FirstName",
                "Name",
                "Points",
                "Position",
                "ImageUrl" });

        // Topics
        put("Topics", new String[] {
                "ChannelId",
                "name",
                "TimeStampCreated",
                "RegistrantId",
                "Subscribed"
        });

        // ActivityFeed
        put( "ActivityFeed", new String[] {
                "PostId",
                "SessionId",
                "ParentPostId",
                "LikeCount",
                "ReplyCount",
                "Type",
                "TimeStampCreated",
                "PostImage",
                "PostText",
                "Like",
                "Source",
                "SubType",
                "ChannelId",
                "SourceType",
                "LastLike",
                "Location",
                "Mentions",
                "AuthorId",
                "UserName",
                "RegistrantId",
                "ColumnAttendeeId",
                "FirstName",
                "name",
                "imageurl",
                "height",
                "width"
        });

        // PostLike
        put("PostLike", new String[] {
                "PostLikeUserId",
                "PostId",
                "ExternalId",
                "ScanCode",
                "name",
                "FirstName",
                "Description",
                "imageurl",
                "Email",
                "Function",
                "Company",
                "Address",
                "Country",
                "PubNubChannelID"
        });

        // question
        put("question", new String[] {
                "question_registrantid",
                "question_askedbyname",
                "question_askedbycompany",
                "question_description",
                "question_answer",
                "question_answeredtimestamp",
                "question_questionstatus",
                "question_sessionid",
                "question_speakerid",
                "question_sortorder",
                "question_anonymous",
                "question_showonexternalscreen",
                "question_isanswered",
                "question_timestampcreated",
                "question_isdeleted",
                "registrant_id",
                "like_count",
                "dislike_count",
                "like_dislike"});

        // Across the question and questionsettings entries, column names are spelled
        // independently. The question entry prefixes fifteen of its columns with question_ and
        // then ends with four unprefixed ones (registrant_id, like_count, dislike_count,
        // like_dislike), while these names carry no prefix at all. Code that builds queries has to
        // take each list as written instead of deriving one spelling from the other. The
        // moderation name here also appears in activityfeedsettings and photostreamsettings, and a
        // lookup by column alone can't tell them apart.
        put("questionsettings", new String[] {
                "launcherid",
                "moderation",
                "allowanonymous",
                "displayquestions",
                "allowlike",
                "allowdislike",
                "speakernotifications",
                "emailresults",
                "disableaskaquestionforspeakers"
        });

        // Holds just two columns, the same launcherid and moderation pair that opens
        // questionsettings. activityfeedsettings also contains moderation but has no launcherid,
        // so no shared column layout holds across every settings entry. Code that reads a
        // launcherid has to check the specific table's array first.
        put("photostreamsettings", new String[] {
                "launcherid",
                "moderation"
        });

        // The first two columns are launcherid and sessionid, the same names used in the settings
        // and session entries, so a poll row can be matched against either by column name.
        // scheduledfromtimestamp and scheduledtotimestamp form a pair that both need to be present
        // for a time window to be read. pollcount and isvotesubmitted come last, after isdeleted,
        // so code that reads columns by array position has to account for them being at the end.
        put( "votingpolls", new String[] {
                "launcherid",
                "sessionid",
                "name",
                "isactive",
                "visible",
                "displayparticipants",
                "votingpollpermission",
                "charttype",
                "scheduledfromtimestamp",
                "scheduledtotimestamp",
                "showinpolloverviewinapp",
                "showresultsinapp",
                "showinactivityfeed",
                "allowmultiplesubmission",
                "confirmationtext",
                "timestampcreated",
                "sortorder",
                "isdeleted",
                "pollcount",
                "isvotesubmitted"});

        // Its first column, votingpollid, is the votingpolls key without its final s plus id.
        // votingpollquestionoptions follows the same pattern with votingpollquestionid, so the
        // three entries form a poll, question and option chain by column name alone. The map
        // itself doesn't check that these references exist; it only lists names. Renaming a key
        // here without renaming the matching id column in the next entry would break that naming
        // pattern.
        put( "votingpollquestions", new String[] {
                "votingpollid",
                "name",
                "sortorder",
                "isdeleted",
                "isanswered",
                "questionvotecount"
        });

        // answervotecount and percentage are stored as two separate columns. This class lists both
        // names but does nothing to keep the two values consistent with each other, so whatever
        // writes a row has to fill both. imageurl and color sit next to optiontype, so an option
        // can carry either a picture or a colour under the same table key.
        put( "votingpollquestionoptions", new String[] {
                "votingpollquestionid",
                "optiontype",
                "name",
                "imageurl",
                "color",
                "sortorder",
                "answervotecount",
                "percentage"
        });

        // The participants key is generic and separate from conversationparticipant, which has its
        // own three-column list. The only link back to polls is the votingpollid column at the
        // end, the same name votingpollquestions opens with. A lookup for participant data has to
        // use this exact key, since no shared entry covers both kinds of participant.
        put( "participants", new String[] {
                "participantid",
                "name",
                "firstname",
                "imageurl",
                "votingpollid"
        });

        // The key is spelled ratingsnreviewssettings and must be matched exactly. The columns come
        // in session and speaker pairs for ratings, reviews and moderation. Their spelling differs
        // from the per-item flags elsewhere in the map: sessions uses allowSessionRating and
        // allowsessionreview, and speakers uses allowspeakerrating and allowspeakerreview, while
        // this list uses lowercase plural forms such as allowsessionratings. Because lookups
        // compare exact strings, each of these is a distinct column name.
        put("ratingsnreviewssettings", new String[] {
                "allowsessionratings",
                "allowsessionreviews",
                "allowspeakerratings",
                "allowspeakerreviews",
                "anonymous",
                "launcherid",
                "showratings",
                "sessionmoderation",
                "speakermoderation",
                "showreviews"
        });

        // rated_1 through rated_5 are five separate columns listed in order, next to averagerating
        // and numberofrates. A loop that builds these names by appending a digit must run from 1
        // to 5 to match this array. ratingid and type appear as a pair at the start, the same
        // pairing reviews uses with reviewid and type. deviceid is the last column here, but the
        // seventh in reviews, so position-based reads can't be shared between the two lists.
        put("ratings", new String[] {
                "ratingid",
                "type",
                "averagerating",
                "numberofrates",
                "ownrating",
                "rated_1",
                "rated_2",
                "rated_3",
                "rated_4",
                "rated_5",
                "ratingstatus",
                "deviceid"
        });

        // Registrant details are stored under registrant-prefixed names such as registrantname,
        // registrantemail and registrantcompany. These differ from the registrant entry's own
        // column names (name, email, company), so data copied between the two tables needs an
        // explicit name mapping. reviewidentifier and reviewid are two distinct columns. The
        // creation time is rr_timestampcreated, not the timestampcreated name used by other
        // entries, so shared code looking for timestampcreated won't find it here.
        put("reviews", new String[] {
                "reviewidentifier",
                "reviewid",
                "type",
                "score",
                "review",
                "reviewstatus",
                "deviceid",
                "rr_timestampcreated",
                "registrantid",
                "registrantexternalid",
                "registranteventid",
                "registrantscancode",
                "registrantname",
                "registrantfirstname",
                "registrantemail",
                "registrantphonenum",
                "registrantcompany",
                "registrantcountry",
                "registrantbarcode",
                "registrantstatus",
                "registrantimageurl"
        });

        // Column names of this table are defined in ModuleSettingKeys
        put("usermodulesettings", new String[] {
                ModuleSettingKeys.USER_COLUMN,
                ModuleSettingKeys.MODULE_COLUMN,
                ModuleSettingKeys.SETTING_COLUMN,
                ModuleSettingKeys.VALUE_COLUMN
        });

        // tableid and tablename reuse column names found elsewhere in this map: tableid in confbag
        // and personal, and tablename in premium. A column name on its own therefore doesn't say
        // which table it belongs to, and it always has to be paired with the table key. Like the
        // registrant entry, this list includes timestampupdated and isdeleted, while the word
        // eseating also appears as a column in checkinsettings.
        put("registranteseatingdata", new String[] {
                "registrantid",
                "tableid",
                "tablename",
                "seatnumber",
                "planname",
                "tablecategory",
                "timestampupdated",
                "isdeleted"
        });

        // Only two columns are listed, status and permissions. permissions is also a column of
        // events, app, launchers and formscreens, so code reusing one column-reading path across
        // these tables will find the name in each. The other columns of events are not repeated
        // here, so reading any of them from this table would find no matching name.
        put("notaccessibleevents", new String[] {
                "status",
                "permissions"
        });

        // Three columns are listed: dateconnected, status and requestid. status is shared by name
        // with notaccessibleevents, conversationparticipant and places, so the table key is what
        // distinguishes them. Nothing in this entry names which registrant a contact belongs to,
        // so any query that needs that has to get it from outside this column list.
        put("contacts", new String[] {
                "dateconnected",
                "status",
                "requestid"
        });

        // Unlike the other settings keys, which are all lowercase, this key is mixed case, so
        // get("networkingsettings") returns null and only the exact spelling networkingSettings
        // finds the entry. The column names themselves are all lowercase. showinterests and
        // showmood share stems with the interests and mood keys, which use the same four-column
        // layout.
        put("networkingSettings", new String[] {
                "showinterests",
                "showmood",
                "showemailondetail",
                "showchatondetail",
                "defaultdiscoverable",
                "tagsenvironment"
        });

        // Despite the similar key, this entry shares only formid with formsubmission, which holds
        // formid, json and leadcode. Both entries stay in the map under separate keys, and neither
        // list is derived from the other, so a change to one doesn't reach the other. Several
        // names here are mixed case (linkedObjectId, submitId, formData, deviceId), and
        // linkedObjectId matches the spelling used in forms exactly.
        put("formsubmissionV1", new String[] {
                "formid",
                "launcherid",
                "linkedObjectId",
                "submitId",
                "formData",
                "registrantid",
                "deviceId",
                "submitted",
                "anonymous"
        });

        // Agenda module related tables
        put("tracks", new String[]{"name","color","sortorder"});
        // Holds only the pair sessionid and trackid. The tracks entry above has no session column,
        // and sessions has no track column, so this list is the only place in the map where both
        // names appear together.
        put("sessiontracks", new String[]{"sessionid","trackid"});
        // mapid, xpos and ypos match the column names used in sessions and meetings. sessions also
        // carries locationid, so a session row can name a location by id or hold its own map
        // coordinates.
        put("locations", new String[]{"name","mapid","xpos","ypos","sortorder"});

        // Pairs sessionid with registrantid. The myagendalocally entry below keeps sessionid but
        // drops registrantid, so code moving rows between the two tables has to drop or supply
        // that column.
        put("myagenda", new String[]{
                "sessionid",
                "registrantid"
        });

        // A single-column list holding only sessionid. Any code that expects a registrant column
        // on agenda rows has to handle this table separately from myagenda.
        put("myagendalocally", new String[]{
                "sessionid"
        });

        // The columns match sessions in the same order, with two differences: meetingstatus is
        // inserted after meeting, and restrict, the last sessions column, is missing. The two
        // arrays are separate objects, so adding a column to sessions doesn't add it here. Code
        // that reads both tables by position has to shift by one after meeting, and code that asks
        // for restrict on a meetings row won't find that name.
        put("meetings", new String[]{
                "allowSessionRating",
                "allowQandA",
                "meeting",
                "meetingstatus",
                "name",
                "order_value",
                "description",
                "starttime",
                "endtime",
                "speaker",
                "location",
                "sessiongroupid",
                "mapid",
                "xpos",
                "ypos",
                "imageurl",
                "allowAddToAgenda",
                "url",
                "twitter",
                "date",
                "conferencebag",
                "imagethumb",
                "startdate",
                "enddate",
                "parentid",
                "allowAddToConfbag",
                "registrationrequired",
                "maximumcapacity",
                "isfull",
                "isclosed",
                "regcount",
                "locationid",
                "allowsessionreview"
        });

        // storelocally, notallowparallelsessions and myagendareadonly also appear in
        // personalsettings. The two keys hold separate arrays, so a rename of any of these columns
        // has to be made in both entries or the two tables will stop sharing the name.
        put("agendasettings", new String[]{
                "launcherid",
                "displaytype",
                "initialfilteroption",
                "supportedfilteroptions",
                "storelocally",
                "notallowparallelsessions",
                "myagendareadonly"
        });
    }
}
