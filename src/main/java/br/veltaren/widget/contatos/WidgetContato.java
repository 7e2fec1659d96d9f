/*
 * Home-screen widget provider. For each widget id, onUpdate reads the saved contact URI, label,
 * action code and number from the "veltaren" preferences and passes them to updateWidget, which
 * the config screen also calls directly. updateWidget reloads the contact, picks the tap intent
 * from the action code, and pushes a RemoteViews with the photo or icon and a label. Widgets
 * without a saved URI are skipped.
 */
package br.veltaren.widget.contatos;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import br.veltaren.contacts.Contato;
import br.veltaren.contacts.ContactReaderFactory;

public class WidgetContato extends AppWidgetProvider {
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Uri uri,
			String nome, int op, String selectedFone) {

		if (uri != null) {
			Contato contato = ContactReaderFactory.create().read(context, uri);

			if (contato != null) {
				Intent intent = new Intent(context, TelaDialog.class);
				intent.setData(uri);

				// The default opens TelaDialog. Op 1 switches to ACTION_VIEW on the contact URI,
				// and ops 3 and 2 need a number: op 3 with "5551234" dials "tel:5551234", while op
				// 2 with a null number keeps the TelaDialog intent.
				if (op > 0) {
					if (1 == op) {
						Uri contactUri = contato.getUri();
						intent = new Intent(Intent.ACTION_VIEW, contactUri);
					}
					if (selectedFone != null) {
						if (3 == op) {
							// Chamada direta.
							Uri uriFone = Uri.parse("tel:" + selectedFone);
							intent = new Intent(Intent.ACTION_CALL, uriFone);
						} else if (2 == op) {
							Uri smsUri = Uri.parse("sms:" + selectedFone);
							intent = new Intent(Intent.ACTION_SENDTO, smsUri);
						}
					}
				}

				// Intent para a activity
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				// Criar as visões para o widget
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_layout_contato);
				// Imagem
				Bitmap photo = contato.photo;
				// The app icon stands in when the contact has no photo.
				if (photo != null) {
					views.setImageViewBitmap(R.id.text_widget_img, photo);
				} else {
					views.setImageViewResource(R.id.text_widget_img, R.drawable.icon);
				}
				// Texto
				String label = (nome != null) ? nome : ((contato.photo != null) ? contato
						.getFirstPhone() : contato.name);

				// The label is the saved name; when that is null, it is the first phone if a photo
				// exists, otherwise the contact name.
				views.setTextViewText(R.id.fone, label);

				// Event Listener
				views.setOnClickPendingIntent(R.id.layout_contato, pendingIntent);

				// Atualiza o widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}
	}

	public WidgetContato() {
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	// Atualiza os widgets
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int length = appWidgetIds.length;

		SharedPreferences sharedPrefs = context.getSharedPreferences("veltaren", Context.MODE_PRIVATE);

		for (int i = 0; i < length; i++) {

			// Lê as prefs de acordo com o appWidgetId
			String uri = "uri_" + appWidgetIds[i];
			String uriStr = sharedPrefs.getString(uri, null);
			if (uriStr == null) {
				continue;
			}
			String label = sharedPrefs.getString(uri + "_nome", null);
			int op = sharedPrefs.getInt(uri + "_op", 0);
			// For op 0 the number is "" instead of a stored value; updateWidget uses a number only
			// for ops 2 and 3.
			String phone = (op != 0) ? sharedPrefs.getString(uri + "_numero", null) : "";

			updateWidget(context, appWidgetManager, appWidgetIds[i], Uri.parse(uriStr), label, op, phone);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
