/*
 * Drives the contact widget end to end under Robolectric against the test contacts provider, which
 * holds Ana under com.android.contacts. TelaContatosConfig is launched as a configure request,
 * answers its contact picker and saves the chosen option into the "veltaren" preferences under
 * keys built from "uri_" plus the widget id. A WidgetContato update broadcast then reads those
 * keys to draw the widget and set its click. TelaDialog and TelaFones are list screens that start
 * view, call, SMS or email intents and finish. Each test reads started intents from the
 * application shadow in the order they were started.
 */
package br.veltaren.widget.contatos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.veltaren.contacts.ContactReaderTest;
import br.veltaren.stubs.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetContatoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow used both to create the widget and to inflate its current remote views for
	 * assertions.
	 */
	private ShadowAppWidgetManager widgets;
	private int widgetId;
	private Uri ana;

	@Before
	public void setUp() {
		// Registered before add, since add inserts through the resolver; setUp runs before each
		// test, so every test starts with a fresh provider.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		ana = ContactsProvider.add(app, "com.android.contacts", "Ana", false, null,
				new String[] { "111", "222" }, new String[] { "ana@exemplo.br" });
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidgets with count 1 returns one id, which every pref key and update below uses.
		widgetId = widgets.createWidgets(WidgetContato.class, R.layout.widget_layout_contato, 1)[0];
	}

	private SharedPreferences prefs() {
		// Must be the same file name and mode the app code writes, or the assertions would read an
		// empty file.
		return app.getSharedPreferences("veltaren", Application.MODE_PRIVATE);
	}

	/** Builds the config screen as the host does and answers its contact picker. */
	private TelaContatosConfig configure(int resultCode, Intent picked) {
		// Mimics a launcher's configure request; setup() runs the activity through resume, where
		// it must already have started the picker checked below.
		Intent host = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		host.setClass(app, TelaContatosConfig.class);
		host.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		TelaContatosConfig tela = Robolectric.buildActivity(TelaContatosConfig.class, host).setup()
				.get();
		ShadowActivity.IntentForResult pick = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Delivers the picker's answer to the screen's onActivityResult; a null picked intent
		// stands for a pick with no data.
		shadowOf(tela).receiveResult(pick.intent, resultCode, picked);
		return tela;
	}

	/**
	 * Saves the prefs for the widget, sends the host's update broadcast and clicks the widget. The
	 * second id has no prefs and must be skipped.
	 */
	private Intent updateAndClick(int op, String numero) {
		String key = "uri_" + widgetId;
		// commit writes synchronously, so the receiver sees the keys when the broadcast arrives.
		prefs().edit().putString(key, ana.toString()).putString(key + "_nome", "Ana")
				.putInt(key + "_op", op).putString(key + "_numero", numero).commit();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.setClass(app, WidgetContato.class);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId, widgetId + 1 });
		app.sendBroadcast(update);
		// Running the main looper delivers the broadcast to WidgetContato before the widget view
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		View view = widgets.getViewFor(widgetId);
		assertEquals("Ana", ((TextView) view.findViewById(R.id.fone)).getText().toString());
		// Clicking the layout fires the widget's pending intent; getNextStartedActivity then
		// returns the activity it started.
		view.findViewById(R.id.layout_contato).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens a list screen with the intent given and clicks the item at pos. */
	private Intent click(Class type, Intent intent, int pos) {
		ListActivity screen = open(type, intent);
		shadowOf(screen.getListView()).performItemClick(pos);
		// Every list screen must finish after one item click, so a second click call builds a new
		// screen from the same intent.
		assertTrue(screen.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	private static String[] items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++) {
			// Items are compared through toString, so the adapter's items must render as the
			// displayed text.
			items[i] = adapter.getItem(i).toString();
		}
		return items;
	}

	private static ListActivity open(Class type, Intent intent) {
		return (ListActivity) Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void configureSavesTheOptionAndUpdatesTheWidget() {
		// Ana has no photo, so the label starts as her name. The list is menu, view, then one call
		// and one SMS entry per phone. Position 3 is "Ligar para: 222" and is saved as op 3 with
		// number 222, and the label becomes "222". The op is the action code (0 menu, 1 view, 2
		// SMS, 3 call), not the list position, so position 2 would also save op 3. The widget is
		// redrawn during the OK click itself, since no looper run happens before it is read.
		TelaContatosConfig tela = configure(Activity.RESULT_OK, new Intent().setData(ana));
		TextView label = (TextView) tela.findViewById(R.id.tNome);
		assertEquals("Ana", label.getText().toString());
		ListView list = (ListView) tela.findViewById(R.id.listView);
		assertArrayEquals(new String[] { "Abrir o menu do contato", "Ver contato", "Ligar para: 111",
				"Ligar para: 222", "Enviar SMS para: 111", "Enviar SMS para: 222" }, items(list));
		shadowOf(list).performItemClick(3);
		tela.findViewById(R.id.bOk).performClick();

		String key = "uri_" + widgetId;
		assertEquals(ana.toString(), prefs().getString(key, null));
		assertEquals("222", prefs().getString(key + "_nome", null));
		assertEquals(3, prefs().getInt(key + "_op", 0));
		assertEquals("222", prefs().getString(key + "_numero", null));
		View view = widgets.getViewFor(widgetId);
		assertEquals("222", ((TextView) view.findViewById(R.id.fone)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		Intent result = shadowOf(tela).getResultIntent();
		assertEquals(widgetId, result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(tela.isFinishing());
	}

	@Test
	public void updateShowsTheIconAndTheLabelAndClickOpensTheMenu() {
		// Op 0 with no number: with no photo the image comes from R.drawable.icon, and the click
		// opens TelaDialog with the contact URI as data.
		Intent started = updateAndClick(0, null);
		ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.text_widget_img);
		assertEquals(R.drawable.icon, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(TelaDialog.class.getName(), started.getComponent().getClassName());
		assertEquals(ana, started.getData());
	}

	@Test
	public void contactMenuShowsTitleAndStartsEachAction() {
		Intent menu = updateAndClick(0, null);
		ListActivity screen = open(TelaDialog.class, menu);
		// The title joins the name and the first phone, 111.
		assertEquals("Ana - 111", screen.getTitle().toString());
		assertArrayEquals(new String[] { "Ver contato", "Ligar", "Enviar SMS", "Enviar email" },
				items(screen.getListView()));

		Intent show = click(TelaDialog.class, menu, 0);
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		assertEquals(ana, show.getData());
		// Ana has two phones, so call and SMS go through TelaFones, which gets the contact URI as
		// a string extra plus a "ligar" or "sms" extra.
		Intent call = click(TelaDialog.class, menu, 1);
		assertEquals(TelaFones.class.getName(), call.getComponent().getClassName());
		assertEquals(ana.toString(), call.getStringExtra("uri"));
		assertTrue(call.hasExtra("ligar"));
		Intent sms = click(TelaDialog.class, menu, 2);
		assertTrue(sms.hasExtra("sms"));
		Intent email = click(TelaDialog.class, menu, 3);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "ana@exemplo.br" },
				email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void phoneChooserCallsOrTextsTheChosenPhone() {
		Intent menu = updateAndClick(0, null);
		Intent calls = click(TelaDialog.class, menu, 1);
		// Phones are listed in the order they were inserted. With "ligar", position 1 gives
		// tel:222; with "sms", position 0 gives ACTION_SENDTO to sms:111.
		ListView phones = open(TelaFones.class, calls).getListView();
		assertArrayEquals(new String[] { "111", "222" }, items(phones));
		assertEquals(Uri.parse("tel:222"), click(TelaFones.class, calls, 1).getData());
		Intent texts = click(TelaDialog.class, menu, 2);
		Intent sms = click(TelaFones.class, texts, 0);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("sms:111"), sms.getData());
		// Contact 99 does not exist, so TelaFones must finish at once instead of showing an empty
		// list.
		Intent gone = new Intent(app, TelaFones.class).putExtra("ligar", "1")
				.putExtra("uri", ContactsContract.Contacts.CONTENT_URI + "/99");
		assertTrue(open(TelaFones.class, gone).isFinishing());
	}

	@Test
	public void contactWithPhotoShowsFirstPhoneAndPhoto() {
		Uri bia = ContactsProvider.add(app, "com.android.contacts", "Bia", false,
				ContactReaderTest.photo(), new String[] { "333", "444" }, new String[0]);
		// For Bia, who has a photo, the label is expected to be her first phone, "333", rather
		// than her name. Position 1 is "Ver contato", and the saved widget image must not come
		// from the default icon.
		TelaContatosConfig tela = configure(Activity.RESULT_OK, new Intent().setData(bia));
		assertEquals("333", ((TextView) tela.findViewById(R.id.tNome)).getText().toString());
		shadowOf((ListView) tela.findViewById(R.id.listView)).performItemClick(1);
		tela.findViewById(R.id.bOk).performClick();
		ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.text_widget_img);
		assertNotEquals(R.drawable.icon, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cancelledOrEmptyPickClosesCancelled() {
		// A cancelled pick and an OK pick with no data both end with RESULT_CANCELED and finish.
		TelaContatosConfig cancelled = configure(Activity.RESULT_CANCELED, new Intent().setData(ana));
		TelaContatosConfig empty = configure(Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		assertTrue(empty.isFinishing());
	}

	@Test
	public void okWithBlankLabelOrNoOptionSavesNothing() {
		TelaContatosConfig noOption = configure(Activity.RESULT_OK, new Intent().setData(ana));
		noOption.findViewById(R.id.bOk).performClick();
		TelaContatosConfig blank = configure(Activity.RESULT_OK, new Intent().setData(ana));
		shadowOf((ListView) blank.findViewById(R.id.listView)).performItemClick(1);
		((TextView) blank.findViewById(R.id.tNome)).setText(" ");
		blank.findViewById(R.id.bOk).performClick();
		assertFalse(noOption.isFinishing());
		assertFalse(blank.isFinishing());
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void savedOptionsGiveViewSmsAndCallClicks() {
		// Each call overwrites the same keys and rebroadcasts, so each click follows the latest
		// op. The number dialled or texted is the saved _numero, not one looked up from the
		// contact.
		Intent view = updateAndClick(1, null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ana, view.getData());
		Intent sms = updateAndClick(2, "222");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("sms:222"), sms.getData());
		Intent call = updateAndClick(3, "111");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:111"), call.getData());
	}

	@Test
	public void contactMenuClosesWithoutUriAndCallsAnOnlyPhone() {
		// With no data URI the menu closes at once. Bia has a single phone, so "Ligar" starts
		// ACTION_CALL to tel:333 directly instead of opening TelaFones.
		assertTrue(open(TelaDialog.class, new Intent(app, TelaDialog.class)).isFinishing());
		Uri bia = ContactsProvider.add(app, "com.android.contacts", "Bia", false, null,
				new String[] { "333" }, new String[0]);
		Intent call = click(TelaDialog.class, new Intent(app, TelaDialog.class).setData(bia), 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:333"), call.getData());
	}
}
