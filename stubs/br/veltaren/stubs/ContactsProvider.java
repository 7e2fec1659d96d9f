/*
 * Stand-in for the system contacts provider, which Robolectric (the host here) does not have. Test
 * code only. An in-memory SQLite database answers the queries of ContactsContractReader (authority
 * com.android.contacts), of LegacyContactReader (authority contacts) and of Android's photo
 * helpers. Tests register it with Robolectric.setupContentProvider and add contacts through add.
 */
package br.veltaren.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	private static final String NEW = "com.android.contacts";
	private static final String OLD = "contacts";
	private static final int PEOPLE = 7;
	private static final int EMAILS = 3;
	/** Indexed by the match code; codes 0, 1, 4 and 5 carry the contact id in the path. */
	private static final String[] VIEWS = { "contact_view", "contact_photo", "phone_view",
			"email_view", "people_view", "people_photo", "legacy_phones" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(NEW, "contacts/#", 0);
		MATCHER.addURI(NEW, "contacts/#/photo", 1);
		MATCHER.addURI(NEW, "data/phones", 2);
		MATCHER.addURI(NEW, "data/emails", EMAILS);
		MATCHER.addURI(OLD, "people/#", 4);
		MATCHER.addURI(OLD, "people/#/photo", 5);
		MATCHER.addURI(OLD, "phones", 6);
		MATCHER.addURI(NEW, "contacts", PEOPLE);
		MATCHER.addURI(OLD, "people", PEOPLE);
	}

	private SQLiteDatabase db;

	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " starred INTEGER NOT NULL DEFAULT 0, photo BLOB)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " kind TEXT, data1 TEXT)");
		db.execSQL("CREATE VIEW contact_view AS SELECT _id, name AS display_name, starred,"
				+ " EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id AND kind = 'phone')"
				+ " AS has_phone_number FROM contacts");
		db.execSQL("CREATE VIEW contact_photo AS SELECT _id, photo AS data15 FROM contacts"
				+ " WHERE photo IS NOT NULL");
		db.execSQL("CREATE VIEW phone_view AS SELECT _id, contact_id, data1 FROM data"
				+ " WHERE kind = 'phone' ORDER BY _id");
		db.execSQL("CREATE VIEW email_view AS SELECT _id, contact_id, data1 FROM data"
				+ " WHERE kind = 'email' ORDER BY _id");
		db.execSQL("CREATE VIEW people_view AS SELECT _id, name, starred FROM contacts");
		db.execSQL("CREATE VIEW people_photo AS SELECT _id, photo AS data FROM contacts"
				+ " WHERE photo IS NOT NULL");
		db.execSQL("CREATE VIEW legacy_phones AS SELECT _id, contact_id AS person, data1 AS number"
				+ " FROM data WHERE kind = 'phone' ORDER BY _id");
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = MATCHER.match(uri);
		// The directory URIs give null here, while Android's contacts provider returns a cursor
		// over all contacts.
		if (match < 0 || match == PEOPLE) {
			return null;
		}
		if (match == 0 || match == 1 || match == 4 || match == 5) {
			selection = "_id = ?";
			selectionArgs = new String[] { uri.getPathSegments().get(1) };
		}
		return db.query(VIEWS[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Contacts take the columns name, starred and photo; phones and emails take contact_id and
	 * data1.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			return null;
		}
		values = new ContentValues(values);
		String table = "contacts";
		if (match != PEOPLE) {
			table = "data";
			values.put("kind", (match == EMAILS) ? "email" : "phone");
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	/** Adds a contact under the given authority and returns its URI, as the contact picker would. */
	public static Uri add(Context context, String authority, String name, boolean starred,
			byte[] photo, String[] phones, String[] emails) {
		boolean legacy = OLD.equals(authority);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("starred", starred ? 1 : 0);
		values.put("photo", photo);
		Uri contact = context.getContentResolver().insert(
				Uri.parse("content://" + authority + (legacy ? "/people" : "/contacts")), values);
		String id = contact.getLastPathSegment();
		for (int i = 0; i < phones.length; i++) {
			addData(context, authority + (legacy ? "/phones" : "/data/phones"), id, phones[i]);
		}
		for (int i = 0; i < emails.length; i++) {
			addData(context, authority + "/data/emails", id, emails[i]);
		}
		return contact;
	}

	private static void addData(Context context, String path, String id, String data1) {
		ContentValues values = new ContentValues();
		values.put("contact_id", id);
		values.put("data1", data1);
		context.getContentResolver().insert(Uri.parse("content://" + path), values);
	}

	/**
	 * Always null here, while Android's contacts provider returns the MIME type of each URI.
	 */
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Changes nothing and returns 0 here, while Android's provider updates the matching rows and
	 * returns how many.
	 */
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Deletes nothing and returns 0 here, while Android's provider removes the matching rows and
	 * returns their count.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
