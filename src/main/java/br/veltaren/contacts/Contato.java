/*
 * Holds one contact's data and launches Android intents for it: view, call, SMS and e-mail. Phones
 * and e-mails live in lazily created LinkedHashSets, so insertion order is kept and duplicates are
 * dropped; "first" phone or e-mail means the first one added. getUri prefers a URI stored with
 * setUri over one built from the id.
 */
package br.veltaren.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import br.veltaren.text.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Classe que representa um contato.
 * 
 *
 */
public final class Contato {

	public Bitmap photo;

	public boolean starred;
	/**
	 * Raw Set of String numbers, created on first access by getPhones.
	 */
	private Set phones;
	private Set emails;

	private Uri customUri;

	public Contato() {
	}

	public long id;
	public String name;

	public final void view(Context context) {
		Uri uri = getUri();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * A null number does nothing; "5551234" becomes "tel:5551234" sent with ACTION_CALL.
	 */
	public static void call(Context context, String fone) {
		if (fone != null) {
			Uri uri = Uri.parse("tel:" + fone);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			context.startActivity(intent);
		}
	}

	public final void callFirstPhone(Context context) {
		call(context, getFirstPhone());
	}

	public final void sendEmail(Context context) {
		String to = null;
		// The first address is reached by copying the set to a list; no intent starts when there
		// is none or it is blank.
		boolean emailFound = !getEmails().isEmpty();
		if (emailFound) {
			List emailList = new ArrayList(getEmails());
			to = (String) emailList.get(0);
		}
		if (StringUtils.isNotBlank(to)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			context.startActivity(intent);
		}
	}

	public static void sendSms(Context context, String fone) {
		if (fone != null) {
			Uri uri = Uri.parse("sms:" + fone);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			context.startActivity(intent);
		}
	}

	public final void sendSmsToFirstPhone(Context context) {
		sendSms(context, getFirstPhone());
	}

	/**
	 * Without setUri, the URI is the base URI of the reader chosen for the running SDK plus "/"
	 * and the id, e.g. ".../42".
	 */
	public final Uri getUri() {
		if (customUri != null) {
			return customUri;
		} else {
			ContactReader reader = ContactReaderFactory.create();
			Uri contentUri = reader.getContentUri();
			return Uri.withAppendedPath(contentUri, String.valueOf(this.id));
		}
	}

	public final void setUri(Uri uri) {
		this.customUri = uri;
	}

	/**
	 * Returns null when there are no phones, which call and sendSms treat as a no-op.
	 */
	public final String getFirstPhone() {
		boolean contain = !getPhones().isEmpty();
		String fone = null;
		if (contain) {
			List list = new ArrayList(getPhones());
			// Pega o primeiro elemento
			fone = (String) list.get(0);
		}
		return fone;
	}

	public final Set getEmails() {
		if (emails == null) {
			emails = new LinkedHashSet();
		}
		return emails;
	}

	public final void addPhone(String fone) {
		getPhones().add(fone);
	}
	public final Set getPhones() {
		if (phones == null) {
			phones = new LinkedHashSet();
		}
		return phones;
	}
	/**
	 * Returns a fresh copy on each call, in set order, so list positions stay stable across calls.
	 */
	public final List getPhoneList() {
		return new ArrayList(getPhones());
	}
}
