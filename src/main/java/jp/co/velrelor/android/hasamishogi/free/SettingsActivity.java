/*
 * Lets the user pick background music, sound effect and vibration options, each from a list
 * dialog, and shows the current choice on its button. Each pick writes the chosen value straight
 * to AppSettings and then calls refreshLabels. refreshLabels reads all three stored values back
 * and turns them into display labels, so the buttons show what is stored rather than what was
 * tapped. onResume runs the same refresh, and onCreate loads any ad and wires the buttons.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class SettingsActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	// The ad is requested only when ads are enabled.
    	if (AdHelper.isAdEnabled()) {
            PublisherAdView publisherAdView = (PublisherAdView)findViewById(R.id.publisherAdView);
            publisherAdView.loadAd(AdHelper.createAdRequest());
    	}

    	setupButtons();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Labels are rebuilt from storage on each resume, so changes made elsewhere appear too.
		refreshLabels();
	}

	@Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    private void setupButtons() {
    	Button button;
    	button = (Button)findViewById(R.id.btnChangeSoundBGM);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] entries = getResources().getStringArray(R.array.sound_list_entries);
				// Music and effects share the same sound list. The tapped index picks the value
				// from entryValues, which must line up with entries.
				final CharSequence[] entryValues = getResources().getStringArray(R.array.sound_list_entryvalues);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle(R.string.settings_sound_bgm_dlg_title);
				builder.setItems(entries, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = entryValues[which].toString();
						// The value is saved before refreshLabels runs, so the label reflects the
						// new setting.
						AppSettings.setSoundBgm(SettingsActivity.this, value);
						refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							// Cancel closes the list without saving anything.
							dialog.cancel();
						}
				});
				
				builder.show();
			}
		});
    	button = (Button)findViewById(R.id.btnChangeSoundEffects);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] entries = getResources().getStringArray(R.array.sound_list_entries);
				final CharSequence[] entryValues = getResources().getStringArray(R.array.sound_list_entryvalues);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle(R.string.settings_sound_effects_dlg_title);
				builder.setItems(entries, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = entryValues[which].toString();
						AppSettings.setSoundEffects(SettingsActivity.this, value);
						refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
				});
				
				builder.show();
			}
		});
    	button = (Button)findViewById(R.id.btnChangeVibrator);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Vibration uses its own list arrays and, in refreshLabels, its own label lookup.
				final String[] entries = getResources().getStringArray(R.array.vibrator_list_entries);
				final CharSequence[] entryValues = getResources().getStringArray(R.array.vibrator_list_entryvalues);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle(R.string.settings_vibrator_dlg_title);
				builder.setItems(entries, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = entryValues[which].toString();
						AppSettings.setVibrator(SettingsActivity.this, value);
						refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
				});
				
				builder.show();
			}
		});
    	button = (Button)findViewById(R.id.btnBack);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    private void refreshLabels() {
    	// AppSettings converts each stored value to its label: the two sound settings use
    	// soundLabel and vibration uses vibratorLabel.
    	String prop = AppSettings.getSoundBgm(this);
    	String label = AppSettings.soundLabel(this, prop);
    	Button button = (Button)findViewById(R.id.btnChangeSoundBGM);
    	button.setText(label);

    	prop = AppSettings.getSoundEffects(this);
    	label = AppSettings.soundLabel(this, prop);
    	button = (Button)findViewById(R.id.btnChangeSoundEffects);
    	button.setText(label);

    	prop = AppSettings.getVibrator(this);
    	label = AppSettings.vibratorLabel(this, prop);
    	button = (Button)findViewById(R.id.btnChangeVibrator);
    	button.setText(label);
    }
}
