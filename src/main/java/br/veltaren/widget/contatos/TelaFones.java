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

import java.util.List;

/**
 * Lists every phone of the contact whose URI string arrives in the "uri" extra, then calls or
 * texts the tapped number depending on whether the "ligar" or "sms" extra is present. Calling
 * takes precedence when both are set. The screen finishes after a tap or when no contact is read.
 */
public class TelaFones extends ListActivity {
	private Contato contato;

	private boolean smsMode;
	private boolean callMode;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Recupera o URI que foi setado na intent (no widget da Home)
		Intent intent = getIntent();

		if (intent != null) {
			// Pega o URI enviado via Widget
			String uriStr = intent.getStringExtra("uri");
			if (uriStr == null) {
				finish();
				return;
			}
			Uri uri = Uri.parse(uriStr);

			smsMode = intent.hasExtra("sms");
			callMode = intent.hasExtra("ligar");

			if (uri == null) {
				finish();
				return;
			}

			contato = ContactReaderFactory.create().read(this, uri);

			if (contato != null) {
				List list = contato.getPhoneList();
				String[] contactStrings = new String[list.size()];
				list.toArray(contactStrings);

				setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
						contactStrings));
			}
		}

		if (contato == null) {
			finish(); // Abortar o Dialog...
		} else {
			String title = contato.name;
			setTitle(title);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (contato == null) {
			finish();
			return;
		}

		// The list is rebuilt from the same ordered set that filled the adapter, so the position
		// maps to the number shown.
		List list = contato.getPhoneList();
		String fone = (String) list.get(position);

		// With neither mode extra present, a tap only closes the screen.
		if (callMode) {
			Contato.call(this, fone);
		} else if (smsMode) {
			Contato.sendSms(this, fone);
		}

		contato = null;
		// Finaliza o dialog
		finish();
	}

}
