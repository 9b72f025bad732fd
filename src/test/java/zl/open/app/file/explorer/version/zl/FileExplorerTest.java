/*
 * Drives the FileExplorer activity through Robolectric on a fake external card, which the @Before
 * method fills with a docs folder holding a sub folder, two files of fixed size and time, and a
 * hidden file. Helpers open the activity, rebuild row views to read their names, tap rows by file
 * name, press back, and answer the name dialogs of menu items. After each tap the main looper is
 * idled so posted work runs. Background work such as search, folder sizing and deletion is awaited
 * with Phone.waitFor or Phone.settle before the asserts read the list or dialogs.
 */
package zl.open.app.file.explorer.version.zl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zl.open.app.file.explorer.version.zl.Util.IconFactory;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	private File card;
	private File docs;
	private FileExplorer explorer;
	private ListView list;

	/**
	 * Writes the given number of zero bytes, creating parent folders first, and returns the file
	 * so callers can chain setLastModified; the file must have a parent.
	 */
	private static File write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	@Before
	public void card() throws Exception {
		// Mounted is the default for every test; unmountedCardToastsAndCloses overrides it before
		// opening, because the activity reads the state when it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		card = Environment.getExternalStorageDirectory();
		docs = new File(card, "docs");
		new File(docs, "sub").mkdirs();
		// 2048 bytes show as "2K", and the older time makes b.txt lead when sorting by date.
		write(new File(docs, "b.txt"), 2048).setLastModified(1000000000000L);
		write(new File(docs, "a.jpg"), 10).setLastModified(1100000000000L);
		// Keeps its default time; it is listed only once the hidden-files preference is on.
		write(new File(docs, ".hidden"), 1);
	}

	private void open() {
		// setupActivity runs create, start and resume, so the card root is already listed when
		// this returns.
		explorer = Robolectric.setupActivity(FileExplorer.class);
		list = (ListView) explorer.findViewById(R.id.lstFiles);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView; a file's text carries its size in
			// brackets, as in "b.txt(2K)".
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_name)).getText().toString());
		}
		return names;
	}

	private int position(String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the FileItem's file name, not the row text, so callers pass "b.txt" without
			// the size suffix.
			if (((FileItem) list.getAdapter().getItem(i)).file.getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no " + name + " in " + names());
	}

	private void tap(String name) {
		int i = position(name);
		// The clicked view is null; idling the main looper lets a folder change or dialog posted
		// by the click happen before the caller checks.
		list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String path() {
		return ((TextView) explorer.findViewById(R.id.path_text)).getText().toString();
	}

	private void back() {
		// A down and an up are both sent, as a real key press makes.
		explorer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		explorer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Types into the dialog that the menu item asks with, and confirms. */
	private void menuWithText(int itemId, String text) {
		// The latest AlertDialog is taken to be the one this menu item just opened.
		shadowOf(explorer).clickMenuItem(itemId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.newName)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsesFoldersFirstWithSizesAndBackClimbsThenLeaves() {
		// The application is created before any activity, so its icon folder already exists at
		// this point.
		assertTrue(MyApplication.APP_ICON_ROOT.isDirectory());
		// Made before opening, so the card root listing includes it.
		new File(card, "empty").mkdirs();
		open();
		assertEquals(card.getAbsolutePath(), path());
		tap("docs");
		assertEquals(docs.getAbsolutePath(), path());
		// Folders come first, then files by name; .hidden is missing because hidden files are off
		// by default.
		assertEquals(Arrays.asList("sub", "a.jpg(10B)", "b.txt(2K)"), names());
		back();
		assertEquals(card.getAbsolutePath(), path());
		tap("empty");
		assertEquals(View.VISIBLE, explorer.findViewById(R.id.no_file).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		back();
		// The first back climbs from "empty" to the card root; the second, at the root, finishes
		// the activity.
		back();
		assertTrue(explorer.isFinishing());

		// The preference is written directly and the activity reopened, so the new value is read
		// at start-up.
		PreferenceManager.getDefaultSharedPreferences(explorer).edit()
				.putBoolean(Settings.WHETHER_SHOW_HIDDEN_FILES, true).commit();
		open();
		tap("docs");
		assertEquals(Arrays.asList("sub", ".hidden(1B)", "a.jpg(10B)", "b.txt(2K)"), names());
	}

	@Test
	public void unmountedCardToastsAndCloses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open();
		assertEquals(explorer.getString(R.string.sdcard_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void sortsByDateNameOrSize() {
		open();
		tap("docs");
		// Expected first file for sort models 0, 1 and 2: by date b.txt is older and leads; by
		// name and by size a.jpg leads (10 bytes against 2048).
		String[] orders = { "b.txt(2K)", "a.jpg(10B)", "a.jpg(10B)" };
		for (int model = 0; model < 3; model++) {
			shadowOf(explorer).clickMenuItem(R.id.sort);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(model);
			List<String> files = new ArrayList<String>(names());
			// The folder is dropped so only the order of files is compared.
			files.remove("sub");
			assertEquals(orders[model], files.get(0));
		}
	}

	@Test
	public void searchFillsTheListFromTheBackground() throws Exception {
		write(new File(card, "report1.txt"), 1);
		write(new File(docs, "report2.txt"), 1);
		open();
		// Names match at every depth whatever the case of the keyword.
		menuWithText(R.id.search, "Report");
		// Polls until the background search has put both matches, one at the root and one in docs,
		// into the list.
		Phone.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("report1.txt(1B)", "report2.txt(1B)"), names());
	}

	@Test
	public void searchInAFolderThatIsGoneEndsWithoutCrashing() throws Exception {
		File gone = new File(card, "gone");
		write(new File(gone, "report.txt"), 1);
		open();
		// Entering "gone" and then deleting it makes the search start in a folder that no longer
		// exists.
		tap("gone");
		new File(gone, "report.txt").delete();
		gone.delete();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// A crash on a background thread reaches the default handler, not the test thread, so it
		// is captured here; the finally block puts the runner's handler back for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			menuWithText(R.id.search, "report");
			Phone.settle();
			assertEquals(new ArrayList<Throwable>(), crashes);
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void zipsTheCheckedEntriesIntoTheCurrentFolder() throws Exception {
		open();
		tap("docs");
		shadowOf(explorer).clickMenuItem(R.id.menu_item_zip);
		// Zipping with nothing checked only shows this toast.
		assertEquals(explorer.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast());

		// In multiple mode a tap checks the row; switching back to single mode at the end leaves
		// the activity in its usual mode.
		shadowOf(explorer).clickMenuItem(R.id.multiple_group);
		tap("a.jpg");
		tap("b.txt");
		// The typed name gets ".zip" and the archive is written in the current folder, with
		// entries named by bare file name.
		menuWithText(R.id.menu_item_zip, "bundle");
		ZipFile zip = new ZipFile(new File(docs, "bundle.zip"));
		assertEquals(2, zip.size());
		assertTrue(zip.getEntry("a.jpg") != null && zip.getEntry("b.txt") != null);
		zip.close();
		// The list is refreshed, so the new archive's row shows its size through
		// StringUtils.formatSize.
		assertTrue(names().contains("bundle.zip(" + com.task.killer.utils.StringUtils.formatSize(
				new File(docs, "bundle.zip").length()) + ")"));
		shadowOf(explorer).clickMenuItem(R.id.single_group);
	}

	@Test
	public void zippingTwoFilesOfOneNameSaysSoAndKeepsTheFirst() throws Exception {
		// Zipping the sub folder alongside docs/b.txt brings a second entry named b.txt.
		write(new File(docs, "sub/b.txt"), 1);
		open();
		tap("docs");
		shadowOf(explorer).clickMenuItem(R.id.multiple_group);
		tap("b.txt");
		// The folder is checked through its row's checkbox.
		list.getAdapter().getView(position("sub"), null, list).findViewById(R.id.file_check).performClick();
		menuWithText(R.id.menu_item_zip, "twice");
		// The clash toasts zip_failed, yet the archive is kept holding only the first b.txt.
		assertEquals(explorer.getString(R.string.zip_failed), ShadowToast.getTextOfLatestToast());
		ZipFile zip = new ZipFile(new File(docs, "twice.zip"));
		assertEquals(1, zip.size());
		zip.close();
	}

	@Test
	public void tappingAZipExtractsItBesideItSkippingEntriesOutside() throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(docs, "pack.zip")));
		// "../evil.txt" points outside the extraction folder; the test checks it is not written
		// into docs.
		for (String name : new String[] { "x.txt", "inner/y.txt", "../evil.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
		}
		out.close();
		open();
		tap("docs");
		// Tapping the archive extracts it into docs/pack, named after the archive without ".zip",
		// and relists docs.
		tap("pack.zip");
		assertTrue(new File(docs, "pack/x.txt").isFile());
		assertTrue(new File(docs, "pack/inner/y.txt").isFile());
		assertFalse(new File(docs, "evil.txt").exists());
		assertTrue(names().contains("pack"));
	}

	private String detail(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowFileFactsAndAFolderSummedSize() throws Exception {
		write(new File(docs, "sub/c.bin"), 1024);
		new File(docs, "sub/void").mkdirs();
		open();
		tap("docs");
		// Set after the listing, so the dialog reads the time when the row is tapped;
		// GregorianCalendar and the displayed date both use the default time zone.
		new File(docs, "b.txt").setLastModified(new GregorianCalendar(2001, Calendar.SEPTEMBER, 9, 15, 30, 0).getTimeInMillis());
		tap("b.txt");
		// In single mode, tapping a file opens its details dialog rather than the file.
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("b.txt", detail(details, R.id.fileName));
		assertEquals(new File(docs, "b.txt").getAbsolutePath(), detail(details, R.id.fileLocation));
		assertEquals("2K", detail(details, R.id.fileSize));
		assertEquals("2001-09-09 15:30:00", detail(details, R.id.fileModified));
		assertEquals("true", detail(details, R.id.fileReadble));
		assertEquals("true", detail(details, R.id.fileWriteble));
		assertEquals("false", detail(details, R.id.fileHidden));

		// Position 0 is "sub" because folders come first; a long click opens its details too.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		final Dialog folder = ShadowDialog.getLatestDialog();
		assertEquals("sub", detail(folder, R.id.fileName));
		// The folder is summed in the background.
		Phone.waitFor(() -> "1K".equals(detail(folder, R.id.fileSize)));

		tap("sub");
		// Inside sub, position 0 is the folder "void", ahead of c.bin.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		details = ShadowDialog.getLatestDialog();
		assertEquals("void", detail(details, R.id.fileName));
		// An empty folder sums to 0 bytes, shown as "0B".
		assertEquals("0B", detail(details, R.id.fileSize));
	}

	@Test
	public void settingsChangeRelistsTheFolder() {
		open();
		tap("docs");
		shadowOf(explorer).clickMenuItem(R.id.menu_setting);
		// Settings is started for a result; the test builds it from that intent, turns the
		// hidden-files preference on, and hands its result code back so the explorer relists docs.
		Intent intent = shadowOf(explorer).getNextStartedActivityForResult().intent;
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		settings.getPreferenceScreen().findPreference(Settings.WHETHER_SHOW_HIDDEN_FILES)
				.performClick(settings.getPreferenceScreen());
		settings.finish();
		shadowOf(explorer).receiveResult(intent, shadowOf(settings).getResultCode(), null);
		assertEquals(Arrays.asList("sub", ".hidden(1B)", "a.jpg(10B)", "b.txt(2K)"), names());

		// The installer item starts the Installer activity with a plain start, not for a result.
		shadowOf(explorer).clickMenuItem(R.id.menu_installer);
		assertEquals(zl.open.app.file.explorer.version.zl.Installer.Installer.class.getName(),
				shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void iconsFollowTheExtensionIgnoringCase() throws Exception {
		IconFactory icons = IconFactory.getInstance(RuntimeEnvironment.getApplication());
		// A folder gets the very same folder icon object, hence assertSame.
		assertSame(icons.getFolderIcon(), icons.getFileIcon(docs));
		// Extensions match whatever their case ("JPG" is a picture); a name without an extension,
		// or ending in ".gz", falls back to the plain file drawable.
		int[] expected = { R.drawable.picture, R.drawable.music, R.drawable.market, R.drawable.file, R.drawable.file };
		String[] names = { "photo.JPG", "song.mp3", "tool.apk", "README", "archive.tar.gz" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], expected[i], shadowOf(icons.getFileIcon(write(new File(docs, names[i]), 1))).getCreatedFromResId());
		}
	}
}
