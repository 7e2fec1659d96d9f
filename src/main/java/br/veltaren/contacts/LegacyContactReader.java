/*
 * Reads a contact from the People table: id, name and starred come from the cursor row, phone
 * numbers from a second query on Phones by person id, and the photo from People.loadContactPhoto.
 * E-mail addresses are not read here, so sendEmail finds none for contacts read this way.
 */
package br.veltaren.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

/**
 * API antiga de contatos (SDK menor que 5)
 * 
 *
 */
public final class LegacyContactReader extends ContactReader {

	LegacyContactReader() {
	}

	@Override
	public final Contato readContact(Context ctx, Cursor cursor) {
		// Pega o ID do contato
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts.People._ID));

		// Pega o nome
		String nome = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.People.NAME));

		// Pega o starred
		boolean starred = cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.People.STARRED)) == 1;

		Contato contato = new Contato();
		contato.id = id;
		contato.name = nome;
		contato.starred = starred;

		Log.d(tag, "Nome: " + nome);
		addPhones(ctx, contato, id);
		// setUri has not been called yet, so getUri builds the URI from the People base URI plus
		// the id.
		contato.photo = Contacts.People.loadContactPhoto(ctx, contato.getUri(), 0, null);

		return contato;
	}

	private void addPhones(Context ctx, Contato contato, long id) {
		// Any exception during the phone query is logged and swallowed, keeping the phones added
		// before it.
		try {
			// Pega os telefones
			ContentResolver contentResolver = ctx.getContentResolver();

			// Query e filtro para telefones
			Uri contentUri = Contacts.Phones.CONTENT_URI;
			String selecao = Contacts.Phones.PERSON_ID + " = " + id;
			Cursor cursorFone = contentResolver.query(contentUri, null, selecao, null, null);

			// Lê os telefones do contato
			while (cursorFone.moveToNext()) {
				String numero = cursorFone.getString(cursorFone
						.getColumnIndex(Contacts.People.Phones.NUMBER));
				Log.d(tag, "\tFone: " + numero);
				contato.addPhone(numero);
			}
			cursorFone.close();

		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}

	@Override
	public final Uri getContentUri() {
		return Contacts.People.CONTENT_URI;
	}

}
