package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A file chooser in a plain AlertDialog. It lists ".." (one folder up), the folders and the files
 * whose names end as asked in the current folder. Tapping a folder or ".." steps into it, tapping
 * a file hands it to the file listeners. Cancel (or Back) hands them a null file. The two String
 * arrays passed on are the folder names and the file names listed at the time.
 */
public class OpenFileDialog {

	private static final String PARENT_DIR = "..";

	public interface FileSelectedListener {
		void fileSelected(File file, String[] dirNames, String[] fileNames);
	}

	public interface DirSelectedListener {
		void directorySelected(File directory, String[] dirNames, String[] fileNames);
	}

	private final Activity activity;
	private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<FileSelectedListener>();
	private ListenerList<DirSelectedListener> dirListenerList = new ListenerList<DirSelectedListener>();
	private File currentPath;
	private String[] fileEndsWith = new String[0];
	// 1 sorts the names alphabetically (ignoring case); 0 keeps the order the folder gives.
	private int fileSortedBy = 0;
	private boolean showDirectoryOnly = false;
	private boolean listFileFirst = false;
	private String[] dirNames = new String[0];
	private String[] fileNames = new String[0];

	public OpenFileDialog(Activity activity) {
		this.activity = activity;
	}

	public void setFileEndsWith(String[] fileEndsWith) {
		this.fileEndsWith = fileEndsWith;
	}

	public void setFileSortedBy(int fileSortedBy) {
		this.fileSortedBy = fileSortedBy;
	}

	/** With true only folders are listed, and the Select button hands the current folder on. */
	public void setShowDirectoryOnly(boolean showDirectoryOnly) {
		this.showDirectoryOnly = showDirectoryOnly;
	}

	public void setListFileFirst(boolean listFileFirst) {
		this.listFileFirst = listFileFirst;
	}

	public void initDirectory(String path) {
		currentPath = new File(path);
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListenerList.add(listener);
	}

	public void addDirectoryListener(DirSelectedListener listener) {
		dirListenerList.add(listener);
	}

	public void showDialog() {
		final String[] entries = loadFileList();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentPath.getPath());
		builder.setItems(entries, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				File chosen = entries[which].equals(PARENT_DIR) ? currentPath.getParentFile()
						: new File(currentPath, entries[which]);
				if (chosen.isDirectory() || entries[which].equals(PARENT_DIR)) {
					currentPath = chosen;
					showDialog();
				} else {
					fireFileSelectedEvent(chosen);
				}
			}
		});
		if (showDirectoryOnly) {
			builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fireDirectorySelectedEvent(currentPath);
				}
			});
		}
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				fireFileSelectedEvent(null);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				fireFileSelectedEvent(null);
			}
		});
		builder.create().show();
	}

	private void fireFileSelectedEvent(final File file) {
		fileListenerList.fireEvent(new ListenerList.FireHandler<FileSelectedListener>() {
			public void fireEvent(FileSelectedListener listener) {
				listener.fileSelected(file, dirNames, fileNames);
			}
		});
	}

	private void fireDirectorySelectedEvent(final File directory) {
		dirListenerList.fireEvent(new ListenerList.FireHandler<DirSelectedListener>() {
			public void fireEvent(DirSelectedListener listener) {
				listener.directorySelected(directory, dirNames, fileNames);
			}
		});
	}

	/**
	 * Reads the current folder into dirNames and fileNames and returns the rows to show: ".."
	 * (unless at the top), then files and folders in the order asked. A folder that cannot be read
	 * lists nothing but "..".
	 */
	private String[] loadFileList() {
		ArrayList<String> dirs = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		File[] content = currentPath.listFiles();
		if (content != null) {
			for (File f : content) {
				if (f.isDirectory()) {
					dirs.add(f.getName());
				} else if (!showDirectoryOnly) {
					for (String end : fileEndsWith) {
						if (f.getName().endsWith(end)) {
							files.add(f.getName());
							break;
						}
					}
				}
			}
		}
		dirNames = dirs.toArray(new String[0]);
		fileNames = files.toArray(new String[0]);
		if (fileSortedBy == 1) {
			Arrays.sort(dirNames, String.CASE_INSENSITIVE_ORDER);
			Arrays.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
		}

		ArrayList<String> entries = new ArrayList<String>();
		if (currentPath.getParentFile() != null) {
			entries.add(PARENT_DIR);
		}
		entries.addAll(Arrays.asList(listFileFirst ? fileNames : dirNames));
		entries.addAll(Arrays.asList(listFileFirst ? dirNames : fileNames));
		return entries.toArray(new String[0]);
	}
}
