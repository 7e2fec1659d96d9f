/*
 * Builds a Contato from the current row of a contacts-provider cursor, filling id, display name,
 * photo, starred flag, phone numbers and e-mail addresses. readContact reads the row's own
 * columns, then runs addPhones and addEmails. Each of those issues a separate query filtered by
 * the contact id and appends its rows to the Contato's ordered sets. getContentUri supplies the
 * contact table URI, which the pick screen and Contato.getUri both build on.
 */
package br.veltaren.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class ContactsContractReader extends ContactReader {

	/**
	 * Package-private; ContactReaderFactory creates the instances.
	 */
	ContactsContractReader() {
	}

	@Override
	public final Contato readContact(Context ctx, Cursor cursor) {

		Contato contato = new Contato();

		Log.d("livro", ">>> _id");
		Log.d("livro", "" + cursor.getColumnIndex(Contacts._ID));

		// Pega o ID do contato
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID));

		// Pega o nome
		String nome = cursor.getString(cursor
				.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

		// Pega a foto
		Uri uriPhoto = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		// The photo is looked up on a URI built from the contact id; with no photo the stream is
		// null, so photo stays null and nothing needs closing.
		InputStream streamFoto = Contacts.openContactPhotoInputStream(ctx
				.getContentResolver(), uriPhoto);
		contato.photo = (streamFoto != null) ? BitmapFactory
				.decodeStream(streamFoto) : null;
		if (streamFoto != null) {
			try {
				streamFoto.close();
			} catch (IOException e) {
				Log.e(tag, e.getMessage(), e);
			}
		}

		// Pega os telefones
		boolean temFone = false;
		// A missing has_phone_number column makes getColumnIndexOrThrow throw
		// IllegalArgumentException, which leaves temFone false. Only the string "1" counts as
		// having a phone.
		try {
			String temFoneValue = cursor.getString(cursor
					.getColumnIndexOrThrow("has_phone_number"));
			temFone = "1".equals(temFoneValue);
		} catch (IllegalArgumentException e) {
			// Coluna ausente: considera que nao tem fone
		}

		Log.d(tag, "Nome: " + nome);

		// The phone query runs only when the row reports a phone.
		if (temFone) {
			addPhones(ctx, contato, id);
		}

		addEmails(ctx, contato, id);

		// Unlike has_phone_number, a missing starred column is not caught, so the exception
		// propagates out of readContact.
		String starredValue = cursor.getString(cursor.getColumnIndexOrThrow("starred"));
		contato.starred = "1".equals(starredValue);

		contato.id = id;
		contato.name = nome;
		return contato;
	}

	private void addPhones(Context ctx, Contato contato, long id) {
		// Pega os telefones
		ContentResolver contentResolver = ctx.getContentResolver();

		// Query e filtro para telefones
		Uri contentUri = CommonDataKinds.Phone.CONTENT_URI;
		// The long id is concatenated into the selection, giving for example "contact_id = 42".
		String selecao = CommonDataKinds.Phone.CONTACT_ID + " = " + id;
		Cursor cursorFone = contentResolver.query(contentUri, null, selecao, null, null);

		// Lê os telefones do contato
		while (cursorFone.moveToNext()) {
			// Rows without a NUMBER column are skipped. A repeated number is stored once, because
			// addPhone puts it into a set.
			int dataIdx = cursorFone.getColumnIndex(CommonDataKinds.Phone.NUMBER);
			if (dataIdx != -1) {
				String numero = cursorFone.getString(dataIdx);
				Log.d(tag, "\tFone: " + numero);
				contato.addPhone(numero);
			}
		}
		cursorFone.close();
	}
	
	private void addEmails(Context ctx, Contato contato, long id) {
		// Pega os emails
		ContentResolver contentResolver = ctx.getContentResolver();

		// Query e filtro para emails
		Uri contentUri = CommonDataKinds.Email.CONTENT_URI;
		String selecao = CommonDataKinds.Email.CONTACT_ID + " = " + id;
		Cursor cursorEmail = contentResolver.query(contentUri, null, selecao, null, null);
		while (cursorEmail.moveToNext()) {
			// DATA holds the address; addresses keep query order in the LinkedHashSet.
			int dataIdx = cursorEmail.getColumnIndex(CommonDataKinds.Email.DATA);
			if (dataIdx != -1) {
				String email = cursorEmail.getString(dataIdx);
				Log.d(tag, "\tEmail: " + email);
				contato.getEmails().add(email);
			}
		}
		cursorEmail.close();
	}	

	@Override
	public final Uri getContentUri() {
		// Contato.getUri appends the contact id to this base URI when no explicit URI was set.
		return Contacts.CONTENT_URI;
	}

}
