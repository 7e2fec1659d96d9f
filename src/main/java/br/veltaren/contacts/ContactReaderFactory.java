package br.veltaren.contacts;

import android.os.Build;

/**
 * Factory de que instancia a classe de leitura de contatos, conforme a versao do Android. 
 * 
 *
 */
public abstract class ContactReaderFactory {
	/**
	 * Chooses the reader by SDK level: 5 and above use ContactsContract, lower levels use the
	 * legacy People API.
	 */
	public static ContactReader create() {
		boolean versionApi5 = Integer.parseInt(Build.VERSION.SDK) >= 5 ;
		if (versionApi5) {
			return new ContactsContractReader();
		} else {
			return new LegacyContactReader();
		}
	}
}
