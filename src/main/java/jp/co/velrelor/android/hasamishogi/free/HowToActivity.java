/*
 * Runs the rules screen, which shows a scrolling text from the layout and closes when its back
 * button is pressed.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

/**
 * Shows the rules of the game in a scrolling text.
 */
public class HowToActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.how_to);
        // While this screen is in front, the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	setupButtons();
	}

    private void setupButtons() {
    	Button button = (Button)findViewById(R.id.btnBack);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
