package com.velviria.cargosurveyortools;

import android.app.Activity;
import java.io.File;

public class FileDialog {
    public interface FileSelectedListener { void fileSelected(File file); }
    public FileDialog(Activity activity, File path, String ext) { }
    public void addFileListener(FileSelectedListener listener) { }
    public void showDialog() { }
}
