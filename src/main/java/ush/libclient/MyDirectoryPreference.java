/*
 * Preference that, when clicked, opens a directory chooser at the folder stored in Settings, or
 * shows a message instead when Global.isExtFolderAvailable() is false. The chosen path is saved
 * with Settings.setExtFolder, and then the relative form from Settings.getExtFolderRelative is
 * reported to the change listener.
 */
package ush.libclient;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

class MyDirectoryPreference extends Preference {

    public MyDirectoryPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyDirectoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDirectoryPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
    	dirChooser(Settings.getExtFolder());
    }
    
	/**
	 * Field that holds the dialog from the latest click; each click replaces it.
	 */
	private DirectoryChooserDialog directoryChooserDialog;

    private void dirChooser(String dir) {
        if (!Global.isExtFolderAvailable()) {
            Global.showMessage(getContext(), R.string.extfolder_not_available, R.string.ok);
        }
        else {
            // Create new directory chooser with listener which has one
            // single
            // onChosenDir() method
            directoryChooserDialog = new DirectoryChooserDialog(getContext(), new DirectoryChooserDialog.ChosenDirectoryListener() {
                @Override
                public void onChosenDir(String chosenDir) {
                    Settings.setExtFolder(chosenDir);
                    // The listener's return value is ignored, so the folder stays saved even if
                    // the listener rejects the change.
                    callChangeListener(Settings.getExtFolderRelative());
                }
            });
            directoryChooserDialog.setNewFolderEnabled(true);
            directoryChooserDialog.chooseDirectory(dir);
        }
    }

}
