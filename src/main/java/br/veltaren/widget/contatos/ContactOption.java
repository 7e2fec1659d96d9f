/*
 * Config list entry: label shown through toString, action code op, optional phone number.
 */
package br.veltaren.widget.contatos;

public final class ContactOption {
	private String label;
	
	public int op;
	public String numero;

	public final String toString() {
		return label;
	}

	public ContactOption(String label, int op, String numero) {
		this.label = label;
		this.op = op;
		this.numero = numero;
	}
}
