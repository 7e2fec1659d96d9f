/*
 * Records the tapped option as the config screen's selection. For call (3) or SMS (2) options
 * carrying a number, it also shows that number in the screen's name field, which onClick later
 * saves as the widget label.
 */
package br.veltaren.widget.contatos;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
	private TelaContatosConfig activity;
	private final List options;

	ContactItemClickListener(TelaContatosConfig activity, List options) {
		this.activity = activity;
		this.options = options;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.activity.selected = (ContactOption) options.get(position);
		if (activity.selected != null) {
			String numero = this.activity.selected.numero;
			int op = this.activity.selected.op;
			if (numero != null && (3 == op || 2 == op)) {
				activity.nameView.setText(numero);
			}
		}
	}
}
