/*
 * Runs the about screen. On creation it inflates the layout, fills the version text from the
 * package's own metadata and wires the back button to close the screen.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
        // While this screen is in front, the hardware volume keys adjust the music stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // If the package lookup fails, the version text keeps whatever the layout gave it and the
        // screen still opens.
        try {
        	String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        	((TextView)findViewById(R.id.txtVersion)).setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
        	// バージョンは表示しない
        }

    	setupButtons();
	}

    private void setupButtons() {
    	Button button = (Button)findViewById(R.id.btnBack);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one.
				finish();
			}
		});
    }
}
