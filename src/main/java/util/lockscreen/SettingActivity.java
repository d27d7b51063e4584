/*
 * Full-screen settings screen whose check box mirrors the stored speed-charging flag. onCreate
 * loads the flag into the box. speedCharging(View), which has a click-handler signature, reads the
 * stored value rather than the box, flips it, and writes the new value to both the box and
 * storage.
 */
package util.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.musicstreaming.lanlevan.R;

public class SettingActivity extends Activity {
	private CheckBox speedChargingCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_appsetting);

		speedChargingCheckBox = (CheckBox) findViewById(R.id.speed_charging);

		boolean speedCharging = SettingsStore.getInstance(SettingActivity.this)
				.isSpeedCharging();
		speedChargingCheckBox.setChecked(speedCharging);
	}

	public void speedCharging(View v) {
		boolean speedCharging = SettingsStore.getInstance(SettingActivity.this)
				.isSpeedCharging();

		// Sets the box explicitly from the stored value, so box and store end up equal whatever
		// state the box was in.
		speedChargingCheckBox.setChecked(!speedCharging);

		SettingsStore.getInstance(SettingActivity.this).setSpeedCharging(
				!speedCharging);
	}

}
