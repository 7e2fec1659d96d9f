package br.veltaren.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Classe abstrata usada para efetuar leitura dos contatos.
 * Existem 2 implementacoes: a API antiga e a nova.
 * 
 * 
 *
 */
public abstract class ContactReader {
	String tag = "Agenda";

	/**
	 * Builds a contact from the cursor's current row.
	 */
	public abstract Contato readContact(Context context, Cursor cursor);

	public abstract Uri getContentUri();

	/**
	 * Returns the contact from the first row of the query, or null when there are no rows. The
	 * contact keeps the given URI as its own.
	 */
	public final Contato read(Context context, Uri uri) {
		Contato contato = null;
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor.moveToNext()) {
				contato = readContact(context, cursor);
				contato.setUri(uri);
			}
		} finally {
			cursor.close();
		}
		return contato;
	}

}
