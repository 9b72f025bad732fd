/*
 * Shows one checkbox preference, built in code, that controls whether hidden files are shown. Its
 * value lives in the default SharedPreferences under WHETHER_SHOW_HIDDEN_FILES and defaults to
 * false. Closing the screen always sets RESULT_CODE, whether or not the value changed.
 */
package zl.open.app.file.explorer.version.zl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class Settings extends PreferenceActivity  {

    private SharedPreferences mSharedPreferences;
    /**
     * The stored key includes spaces; renaming it loses saved choices.
     */
    public static final String WHETHER_SHOW_HIDDEN_FILES = "whether show hidden files";
    public static final int RESULT_CODE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setPreferenceScreen(createPreferenceHierarchy());
    }
    private PreferenceScreen createPreferenceHierarchy() {

        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        CheckBoxPreference showHiddenFilesPref = new CheckBoxPreference(this);
        showHiddenFilesPref.setKey(WHETHER_SHOW_HIDDEN_FILES);
        showHiddenFilesPref.setTitle("Show Hidden files");
        showHiddenFilesPref.setSummary("Show hidden files in Easy file explorer.");
        showHiddenFilesPref.setChecked(mSharedPreferences.getBoolean(WHETHER_SHOW_HIDDEN_FILES, false));
        root.addPreference(showHiddenFilesPref);
        // Writes the new value with a synchronous commit and returns true so the checkbox accepts
        // the change.
        showHiddenFilesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
        		SharedPreferences.Editor editor = mSharedPreferences.edit();
        		editor.putBoolean(WHETHER_SHOW_HIDDEN_FILES, (Boolean) newValue);
        		editor.commit();
        		return true;
        	}
        });
        return root;
    }
    
    @Override
    public void finish() {
    	// Set before super.finish so the result reaches the starting activity.
    	setResult(RESULT_CODE);
    	super.finish();
    }
}
