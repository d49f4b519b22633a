package com.velviria.cargosurveyortools;

import android.app.Activity;
import java.io.File;

public class OpenFileDialog {
    public interface FileSelectedListener { void fileSelected(File file, String[] a, String[] b); }
    public interface DirSelectedListener { void directorySelected(File directory, String[] a, String[] b); }
    public OpenFileDialog(Activity activity) { }
    public void setFileEndsWith(String[] endings) { }
    public void setFileSortedBy(int sortedBy) { }
    public void setShowDirectoryOnly(boolean only) { }
    public void setListFileFirst(boolean first) { }
    public void initDirectory(String path) { }
    public void showDialog() { }
    public void addFileListener(FileSelectedListener listener) { }
    public void addDirectoryListener(DirSelectedListener listener) { }
}
