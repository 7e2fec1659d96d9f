package br.veltaren.widget.contatos;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.veltaren.contacts.Contato;
import br.veltaren.contacts.ContactReaderFactory;
import br.veltaren.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Widget configuration screen. The user picks a contact, then a click option, and OK saves both
 * under the widget id.
 */
public class TelaContatosConfig extends Activity implements View.OnClickListener {
	private int appWidgetId;
	private Uri contactUri;
	private ListView listView;
	TextView nameView;
	ContactOption selected;
	private Contato contato;

	/**
	 * Handles the contact picker started in onCreate. A null intent or a cancel closes the screen
	 * with RESULT_CANCELED.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			finish();
			setResult(RESULT_CANCELED);
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			finish();
			setResult(RESULT_CANCELED);
			return;
		}
		if (resultCode == RESULT_OK) {
			// Pega o endereço do contato
			this.contactUri = data.getData();

			// Pega o contato para exibir a foto
			contato = ContactReaderFactory.create().read(this, contactUri);

			if (contato != null) {
				// The label shows the first phone when the contact has a photo, otherwise the
				// name. WidgetContato uses the same rule when no label was saved.
				String name = (contato.photo != null) ? contato.getFirstPhone() : contato.name;
				nameView.setText(name);

				// Cria as opções
				List phones = contato.getPhoneList();
				String msgDefault = getString(R.string.config_default_dialog);
				String msgShow = getString(R.string.config_show_contact);
				String msgCall = getString(R.string.config_call_to);
				String msgSms = getString(R.string.config_sms_to);

				// Option codes: 0 opens the dialog, 1 shows the contact, 3 calls and 2 texts the
				// given number. WidgetContato reads the same codes.
				List itens = new ArrayList();
				itens.add(new ContactOption(msgDefault, 0, null));
				itens.add(new ContactOption(msgShow, 1, null));
				// Call options come before SMS options, one for each phone in insertion order.
				for (Iterator it = phones.iterator(); it.hasNext();) {
					String fone = (String) it.next();
					itens.add(new ContactOption(msgCall + ": " + fone, 3, fone));
				}
				for (Iterator it = phones.iterator(); it.hasNext();) {
					String fone = (String) it.next();
					itens.add(new ContactOption(msgSms + ": " + fone, 2, fone));
				}

				ArrayAdapter adapter = new ArrayAdapter(this,
						android.R.layout.simple_list_item_single_choice, itens);
				listView.setAdapter(adapter);
				listView.setItemsCanFocus(false);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new ContactItemClickListener(this, itens));
			}
		}
	}

	/**
	 * Saves only after a contact is picked, the label is not blank and an option is selected.
	 */
	public void onClick(View v) {
		if (contato == null || nameView == null) {
			return;
		}
		String value = nameView.getText().toString();

		if (StringUtils.isBlank(value) || this.selected == null) {
			return;
		}
		try {
			// Salva as prefs do widget
			SharedPreferences sharedPrefs = getSharedPreferences("veltaren", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// Salva o Uri do contato
			String uri = "uri_" + appWidgetId;
			editor.putString(uri, contactUri.toString());
			// Salva o valor do label
			editor.putString(uri + "_nome", value);
			// Opção de clique escolhida
			int op = (this.selected != null) ? this.selected.op : 0;
			// Numero (nulo nas opções 0 e 1)
			String selectedFone = (this.selected != null) ? this.selected.numero : null;
			// Apenas salva a opção se a seleção for feita.
			if (this.selected != null && op > 0) {
				// Option 0 is not stored, so onUpdate reads the default 0.
				editor.putInt(uri + "_op", op);
				if (selectedFone != null) {
					editor.putString(uri + "_numero", selectedFone);
				}
			}
			// Commit das chaves do sharedpreference
			editor.commit();

			// Recupera a AppWidgetManager
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

			// Atualiza o widget
			WidgetContato.updateWidget(this, appWidgetManager, appWidgetId, contactUri, value, op,
					selectedFone);

			// Retorna o id do widget
			Intent resultValue = new Intent();
			// The widget host needs the id back with RESULT_OK. Otherwise the initial
			// RESULT_CANCELED stands.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);

		} catch (Exception e) {
			Log.e("ContactWidget", e.getMessage(), e);
		} finally {
			// The screen closes whether saving worked or failed.
			finish();
		}
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Resultado inicial: cancelado
		setResult(RESULT_CANCELED);

		// Recupera as informações do widget que foram repassadas pelo Intent
		Bundle extras = getIntent().getExtras();
		// Without extras, appWidgetId keeps its field default.
		if (extras != null) {
			this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// URI de conteudo dos contatos
		Uri contentUri = ContactReaderFactory.create().getContentUri();

		// Intent preparada
		Intent contactIntent = new Intent(Intent.ACTION_PICK, contentUri);

		// The picker result arrives in onActivityResult, which does not check this request code.
		startActivityForResult(contactIntent, 1);

		// Cria a View para a tela de configuração
		setContentView(R.layout.tela_config);

		// Configura as views
		listView = (ListView) findViewById(R.id.listView);
		nameView = (TextView) findViewById(R.id.tNome);

		// Botão OK
		Button bOk = (Button) findViewById(R.id.bOk);
		bOk.setOnClickListener(this);
	}

}
