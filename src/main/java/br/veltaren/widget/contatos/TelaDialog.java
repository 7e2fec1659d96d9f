/*
 * Menu shown when a widget is tapped with its default action. It reads the contact from the
 * intent's data URI and lists view, call, SMS and e-mail, whose list positions 0 to 3 select the
 * branch in onListItemClick. Call and SMS go straight to the first phone when the contact has at
 * most one number; otherwise they open TelaFones with the URI and a mode extra. The activity
 * finishes after any choice or when no contact is read.
 */
package br.veltaren.widget.contatos;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.veltaren.contacts.Contato;
import br.veltaren.contacts.ContactReaderFactory;

import java.util.ArrayList;
import java.util.List;

public class TelaDialog extends ListActivity {
	private Uri contactUri;
	private Contato contato;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Recupera o URI que foi setado na intent (no widget da Home)
		Intent intent = getIntent();
		if (intent != null) {
			// Pega o URI enviado via Widget
			contactUri = intent.getData();

			// Without a data URI there is no contact to read, so the screen closes at once.
			if (contactUri == null) {
				// Sai fora.
				finish();
				return;
			}

			contato = ContactReaderFactory.create().read(this, contactUri);
		}

		if (contato == null) {
			finish(); // Abortar o Dialog...
		} else {
			String title = contato.name;
			// With a phone the title becomes, for example, "Name - 5551234"; otherwise it is just
			// the name.
			if (contato.getPhones().size() > 0) {
				title = title + " - " + contato.getFirstPhone();
			}
			setTitle(title);

			// Opções do menu
			List list = new ArrayList();
			// This order must match the case numbers in onListItemClick.
			list.add(getString(R.string.show));
			list.add(getString(R.string.call));
			list.add(getString(R.string.sms));
			list.add(getString(R.string.email));

			String[] contactStrings = new String[list.size()];
			list.toArray(contactStrings);

			setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
					contactStrings));
		}
	}

	protected void onListItemClick(ListView l, View v, int pos, long id) {
		if (contato == null) {
			finish();
			return;
		}

		// With zero phones, callFirstPhone and sendSmsToFirstPhone receive null and start nothing.
		boolean variosFones = contato.getPhones().size() > 1;

		switch (pos) {
		case 0:
			contato.view(this);
			break;

		case 1:
			// Chamar usando o primeiro ou abrir atividade para escolher
			if (!variosFones) {
				contato.callFirstPhone(this);
			} else {
				Intent intent = new Intent(this, TelaFones.class);
				intent.putExtra("uri", contactUri.toString());
				// TelaFones checks only whether the extra is present, not its "1" value.
				intent.putExtra("ligar", "1");
				startActivity(intent);
			}
			break;

		case 2:
			if (!variosFones) {
				contato.sendSmsToFirstPhone(this);
			} else {
				Intent intent = new Intent(this, TelaFones.class);
				intent.putExtra("uri", contactUri.toString());
				intent.putExtra("sms", "1");
				startActivity(intent);
			}
			break;

		case 3:
			contato.sendEmail(this);
			break;

		default:
			break;
		}

		contato = null;
		// Finaliza o dialog
		finish();
	}

}
