/*
 * Checks that a contact added to the test contacts provider under either authority is read back
 * whole by the reader from ContactReaderFactory.create(). For the legacy authority,
 * Build.VERSION.SDK is lowered to "4" before the reader is created, and restoreSdk puts the
 * captured value back after every test. The provider must be registered with
 * Robolectric.setupContentProvider before ContactsProvider.add, because add inserts through the
 * content resolver.
 */
package br.veltaren.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import br.veltaren.stubs.ContactsProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContactReaderTest {
	private static final String NEW = "com.android.contacts";
	private static final String OLD = "contacts";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test instance is built, before any test lowers it, so restoreSdk has the
	 * real value to put back.
	 */
	private final String sdk = Build.VERSION.SDK;

	@After
	public void restoreSdk() {
		// Without this, a test that read through the old authority would leave SDK at "4" for the
		// tests that follow.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
	}

	/**
	 * Public because WidgetContatoTest reuses it; a 4x4 ARGB bitmap compressed to PNG gives a
	 * non-empty byte array to store as the photo blob.
	 */
	public static byte[] photo() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The SDK field is set before create() is called, so the reader made for the old authority is
	 * made under SDK 4.
	 */
	private Contato read(String authority, Uri uri) {
		if (OLD.equals(authority)) {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "4");
		}
		return ContactReaderFactory.create().read(context, uri);
	}

	private void assertWhole(String authority, String[] emails) {
		Robolectric.setupContentProvider(ContactsProvider.class, authority);
		Uri uri = ContactsProvider.add(context, authority, "Ana", true, photo(),
				new String[] { "111", "222" }, emails);
		Contato contato = read(authority, uri);
		// The expected id is the last path segment of the URI that insert returned, so it matches
		// whatever AUTOINCREMENT gave.
		assertEquals(Long.parseLong(uri.getLastPathSegment()), contato.id);
		assertEquals("Ana", contato.name);
		assertTrue(contato.starred);
		assertNotNull(contato.photo);
		assertArrayEquals(new Object[] { "111", "222" }, contato.getPhoneList().toArray());
		assertArrayEquals(emails, contato.getEmails().toArray());
		assertEquals(uri, contato.getUri());
	}

	@Test
	public void contactsContractReaderReadsWholeContact() {
		assertWhole(NEW, new String[] { "ana@exemplo.br" });
	}

	@Test
	public void legacyReaderReadsWholeContactBelowSdk5() {
		// The People API has no emails.
		assertWhole(OLD, new String[0]);
	}

	@Test
	public void missingPhotoOrRowAndDuplicateNumbers() {
		// On the OLD pass, read lowers SDK before the missing-URI line, so getContentUri comes
		// from a reader created under SDK 4; each pass registers a fresh provider holding only
		// Bia, so id 99 has no row and read must return null.
		String[] authorities = { NEW, OLD };
		for (int i = 0; i < authorities.length; i++) {
			String authority = authorities[i];
			Robolectric.setupContentProvider(ContactsProvider.class, authority);
			Uri uri = ContactsProvider.add(context, authority, "Bia", false, null,
					new String[] { "333", "111", "333" }, new String[0]);
			Contato contato = read(authority, uri);
			assertNull(contato.photo);
			assertFalse(contato.starred);
			// Phones "333", "111", "333" come back as "333", "111": the duplicate is dropped and
			// first-seen order is kept.
			assertArrayEquals(new Object[] { "333", "111" }, contato.getPhoneList().toArray());
			Uri missing = ContentUris.withAppendedId(ContactReaderFactory.create().getContentUri(), 99);
			assertNull(read(authority, missing));
		}
	}

	@Test
	public void contactWithoutPhonesStillGetsEmails() {
		// Caio has no phone rows, so has_phone_number is 0 in the provider's view; emails must
		// still be read.
		Robolectric.setupContentProvider(ContactsProvider.class, NEW);
		Uri uri = ContactsProvider.add(context, NEW, "Caio", false, null, new String[0],
				new String[] { "caio@exemplo.br" });
		Contato contato = read(NEW, uri);
		assertTrue(contato.getPhones().isEmpty());
		assertEquals("caio@exemplo.br", contato.getEmails().iterator().next());
	}
}
