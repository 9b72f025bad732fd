/*
 * Drives the Installer activity, which lists the APK files found anywhere on a fixed card folder
 * under target/, with each row showing the app name, size, icon and date. The @Before method
 * empties that folder before every test and points Robolectric's external storage at it. Each APK
 * is a copy of one built package, so all rows parse as the same app. open waits for the background
 * scan to end, shown by an adapter appearing or the no_backup view turning visible. The tests then
 * check rows, sort, send install intents, delete files, and cover the empty state.
 */
package zl.open.app.file.explorer.version.zl.Installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The APKs are copies of the app's own package, which aapt builds into target/. */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {

	/** The installer reads the card's path once per JVM, so every test here uses the same card. */
	private static final File CARD = new File("target/installer-card").getAbsoluteFile();

	private Installer installer;
	private ListView list;

	@Before
	public void card() throws Exception {
		// listAll puts children before their parent, so every folder is empty by the time it is
		// deleted; CARD itself stays.
		for (File file : listAll(CARD)) {
			file.delete();
		}
		CARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(CARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static List<File> listAll(File folder) {
		List<File> files = new ArrayList<File>();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				files.addAll(listAll(child));
				files.add(child);
			}
		}
		return files;
	}

	private static File apk(String path, long modified) throws Exception {
		File apk = new File(CARD, path);
		apk.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a test reuse a name; the modified time set next orders the date
		// sort.
		Files.copy(new File("target/app.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		apk.setLastModified(modified);
		return apk;
	}

	private void open() throws Exception {
		installer = Robolectric.setupActivity(Installer.class);
		list = installer.getListView();
		// Either signal ends the wait: rows were found, or none were.
		Phone.waitFor(() -> list.getAdapter() != null || installer.findViewById(R.id.no_backup).getVisibility() == View.VISIBLE);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private boolean checked(int position) {
		return ((CheckBox) row(position).findViewById(R.id.recover_checkbox)).isChecked();
	}

	private ApplicationInfo item(int position) {
		return (ApplicationInfo) list.getAdapter().getItem(position);
	}

	@Test
	public void listsApksAndChecksSortsInstallsAndDeletes() throws Exception {
		File newer = apk("apps/newer.apk", 1200000000000L);
		File older = apk("older.APK", 1000000000000L);
		// notes.txt holds the same package bytes but is not listed, and older.APK is, so only the
		// extension decides: two rows.
		apk("notes.txt", 0);
		open();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, installer.findViewById(R.id.no_backup).getVisibility());
		View row = row(0);
		assertEquals("MT Tools Master", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		// Size is the length shifted right by 10, so 5000 bytes show as "4KB"; both copies have
		// the same length.
		assertEquals((older.length() >> 10) + "KB", ((TextView) row.findViewById(R.id.apk_size)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.imgViewBackUpList)).getDrawable());

		shadowOf(installer).clickMenuItem(R.id.menu_sort);
		// Sort item 0 puts the earlier modified file first; its date shows as yyyy-MM-dd HH:mm:ss
		// in local time.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(older, item(0).getFile());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1000000000000L)),
				((TextView) row(0).findViewById(R.id.backup_date)).getText().toString());

		// A tap toggles only that row's checkbox.
		list.performItemClick(null, 1, 1);
		assertFalse(checked(0));
		assertTrue(checked(1));
		shadowOf(installer).clickMenuItem(R.id.menu_select_all);
		assertTrue(checked(0) && checked(1));
		// Each checked APK gets its own install intent, carrying the APK MIME type and the file's
		// path; their order is not checked.
		shadowOf(installer).clickMenuItem(R.id.menu_recover);
		List<File> installed = new ArrayList<File>();
		for (int i = 0; i < 2; i++) {
			Intent install = shadowOf(installer).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			installed.add(new File(install.getData().getPath()));
		}
		assertTrue(installed.containsAll(Arrays.asList(older, newer)));
		shadowOf(installer).clickMenuItem(R.id.menu_select_none);
		assertFalse(checked(0) || checked(1));
		shadowOf(installer).clickMenuItem(R.id.menu_recover);
		assertEquals("You must select at least one file!", ShadowToast.getTextOfLatestToast());

		// Checks the older APK; deletion runs in the background, so the test waits for the toast
		// and then sees only newer left.
		list.performItemClick(null, 0, 0);
		shadowOf(installer).clickMenuItem(R.id.menu_delete);
		Phone.waitFor(() -> "delete success!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(older.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(newer, item(0).getFile());
	}

	@Test
	public void noApkShowsNoBackupAndMenuSaysSo() throws Exception {
		open();
		assertEquals(View.VISIBLE, installer.findViewById(R.id.no_backup).getVisibility());
		shadowOf(installer).clickMenuItem(R.id.menu_select_all);
		// With no rows, select-all only shows this toast.
		assertEquals("No backup item", ShadowToast.getTextOfLatestToast());
	}
}
