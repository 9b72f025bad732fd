/*
 * Holds one shared file list and adapter and fills them from a background keyword search.
 * loadFiles either reuses earlier results or stops any running search, replaces the list and
 * adapter as needed, and starts a new FilesLoader thread. The loader walks the tree under the root
 * breadth-first and hands matches to ChangeNotifier batches. runOnUiThread then appends each batch
 * to the adapter, and the first batch of a run clears the old contents.
 */
package zl.open.app.file.explorer.version.zl;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileLauncher {

	private List<FileItem> mFiles;
	
	private static FileLauncher instance;

	/**
	 * Created lazily without locking; the context argument is not used.
	 */
	public static FileLauncher getInstance(Context context) {
		if (instance == null)
			instance = new FileLauncher();
		return instance;
	}

	private FileAdapter mFileAdapter;

	private FilesLoader mFilesLoader;

	private Thread fileLoadThread;

	private boolean mFilesLoaded;

	synchronized boolean loadFiles(boolean external, FileExplorer fileExplorer,
			boolean localeChanged, File root, String keyword, int currentMode) {

		boolean loaderOn = false;
		// Reuse case: wraps the existing list in a new adapter without searching again.
		if (external && mFilesLoaded && !localeChanged) {
			mFileAdapter = new FileAdapter(fileExplorer, mFiles, currentMode);
		} else {
			// Stopping first keeps an old walk from posting into a list that is about to be
			// replaced.
			stopAndWaitForFilesLoader();
			if (mFileAdapter == null || external || localeChanged) {
				mFiles = new ArrayList<FileItem>(DEFAULT_LIST_SIZE);
				mFileAdapter = new FileAdapter(fileExplorer, mFiles, currentMode);
			}
			mFilesLoaded = false;
			if (external) {
				startFileLoader(fileExplorer, root, keyword);
			} else {
				// Non-external requests start no search and are the only case that returns true.
				loaderOn = true;
			}
		}
		return loaderOn;
	}

	private synchronized void startFileLoader(FileExplorer fileExplorer,
			File root, String keyword) {
		stopAndWaitForFilesLoader();
		mFilesLoader = new FilesLoader(fileExplorer, root, keyword);
		fileLoadThread = new Thread(mFilesLoader, "File Loader");
		fileLoadThread.start();
	}

	/**
	 * Waits at most 5 s and ignores interruption. Stop blocks posting of batches and ends the walk
	 * at the next folder.
	 */
	private synchronized void stopAndWaitForFilesLoader() {
		if (mFilesLoader != null && mFilesLoader.isRunning()) {
			mFilesLoader.stop();
			try {
				fileLoadThread.join(APPLICATION_NOT_RESPONDING_TIMEOUT);
			} catch (InterruptedException e) {
			}
		}
	}

	private class FilesLoader implements Runnable {

		FilesLoader(FileExplorer fileExplorer, File root, String keyword) {
			mFileExplorer = new WeakReference<FileExplorer>(fileExplorer);
			mRoot = root;
			mKeyword = keyword;

		}

		void stop() {
			mStopped = true;
		}

		boolean isRunning() {
			return mRunning;
		}

		public void run() {
			mRunning = true;
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			final FileExplorer fileExplorer = mFileExplorer.get();
			// Captured once, so this walk keeps feeding the adapter that was current when it
			// started, even if loadFiles installs another.
			final FileAdapter adapter = mFileAdapter;

			ChangeNotifier action = new ChangeNotifier(adapter, true);
			LinkedList<File> folderQueue = new LinkedList<File>();
			// Only the root's children are matched here, never the root itself; an empty keyword
			// matches every entry.
			File[] currentFiles = mRoot.listFiles();
			// An unreadable root lists as null and gives no matches.
			for (int i = 0; currentFiles != null && i < currentFiles.length; i++) {
				if (currentFiles[i].isDirectory()) {
					folderQueue.add(currentFiles[i]);
				}
				// Names at every depth are matched against the keyword ignoring case.
				if (currentFiles[i].getName().toLowerCase().contains(mKeyword.toLowerCase())) {
					FileItem fileItem = new FileItem();
					fileItem.file = currentFiles[i];
					fileItem.isChecked = false;
					// A full batch of ten is posted and replaced, so 25 matches post batches of 10
					// and 10, then 5 at the end. After a stop the batch only grows and is never
					// posted.
					if (action.add(fileItem)) {
						if (!mStopped) {
							fileExplorer.runOnUiThread(action);
							action = new ChangeNotifier(adapter, false);
						}
					}
				}
			}

			// breadth-first walk of the remaining sub folders
			File currentFolder = null;
			// Stop is checked once per folder, so the root pass above and the folder in progress
			// always finish.
			while (!mStopped && !folderQueue.isEmpty()) {
				currentFolder = folderQueue.removeFirst();
				if (currentFolder.isDirectory()) {
					currentFiles = currentFolder.listFiles();
					if (currentFiles != null) {
						for (int i = 0; i < currentFiles.length; i++) {
							if (currentFiles[i].isDirectory()) {
								folderQueue.add(currentFiles[i]);
							}
							if (currentFiles[i].getName().toLowerCase().contains(mKeyword.toLowerCase())) {
								FileItem fileItem = new FileItem();
								fileItem.file = currentFiles[i];
								fileItem.isChecked = false;
								if (action.add(fileItem)) {
									if (!mStopped) {
										fileExplorer.runOnUiThread(action);
										action = new ChangeNotifier(adapter,
												false);
									}
								}
							}
						}
					}
				}
			}

			// Posts the last batch even if empty, unless stopped. A search with no matches therefore
			// still clears the old list.
			if (!mStopped) {
				fileExplorer.runOnUiThread(action);
			}
			mRunning = false;
		}

		/**
		 * Volatile because stop and isRunning are called from threads other than the one running
		 * run.
		 */
		private volatile boolean mRunning;
		private volatile boolean mStopped;

		private final WeakReference<FileExplorer> mFileExplorer;
		private final File mRoot;
		private final String mKeyword;
	}

	/**
	 * Runs on the UI thread, so every adapter change happens there; items are appended in
	 * discovery order and are not re-sorted.
	 */
	private class ChangeNotifier implements Runnable {

		ChangeNotifier(FileAdapter fileAdapter, boolean first) {
			mFileAdapter = fileAdapter;
			mFirst = first;
			mBuffer = new ArrayList<FileItem>(BUFFER_SIZE);
		}

		public void run() {
			final FileAdapter adapter = mFileAdapter;
			if (adapter == null) {
				return;
			}

			if (mFirst) {
				// Notification stays off while clearing and adding, so one notifyDataSetChanged
				// covers the whole batch.
				adapter.setNotifyOnChange(false);
				adapter.clear();
				mFirst = false;
			}

			final ArrayList<FileItem> buffer = mBuffer;
			final int count = buffer.size();

			for (int i = 0; i < count; i++) {
				adapter.setNotifyOnChange(false);
				adapter.add(buffer.get(i));
			}

			buffer.clear();
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Returns true once the buffer holds BUFFER_SIZE items, which tells the loader to post it.
		 */
		boolean add(FileItem fileItem) {
			final ArrayList<FileItem> buffer = mBuffer;
			buffer.add(fileItem);
			return buffer.size() >= BUFFER_SIZE;
		}

		private final FileAdapter mFileAdapter;
		private boolean mFirst = true;
		private final ArrayList<FileItem> mBuffer;
	}

	private static final int BUFFER_SIZE = 10;
	private static final int DEFAULT_LIST_SIZE = 0;
	private static final long APPLICATION_NOT_RESPONDING_TIMEOUT = 5000L;

	/**
	 * Returns whichever adapter loadFiles installed last; null before the first call.
	 */
	FileAdapter getFilesAdapter() {
		return mFileAdapter;
	}
}
