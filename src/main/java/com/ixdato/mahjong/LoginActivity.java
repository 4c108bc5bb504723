package com.ixdato.mahjong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The login screen: user name, password, remember, trial. It stays under the hall, which finishes
 * it through {@link #instance} when the player quits.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	public static LoginActivity instance;

	EditText userEdit;
	EditText pwdEdit;
	CheckBox rememberBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.login);
		userEdit = (EditText) findViewById(R.id.login_user);
		pwdEdit = (EditText) findViewById(R.id.login_pwd);
		rememberBox = (CheckBox) findViewById(R.id.login_remember);
		findViewById(R.id.login_ok).setOnClickListener(this);
		findViewById(R.id.login_trial).setOnClickListener(this);

		// The hall saves the music switches in "record" and the last user (with the password
		// when remembered, else " ") in "uInfo".
		com.prefs.PrefsStore ps = new com.prefs.PrefsStore(this);
		com.game.GlobalFlags.musicOn = ps.getBoolean("music", true, "record");
		com.game.GlobalFlags.effectsOn = ps.getBoolean("sound", true, "record");
		String last = ps.getString("lastname", "uInfo");
		if (last != null) {
			userEdit.setText(last);
			String pwd = ps.getString(last, "uInfo");
			if (pwd != null && pwd.trim().length() > 1) {
				pwdEdit.setText(pwd.substring(1));
				rememberBox.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_trial) {
			startHall("guest", "", true, '1');
			return;
		}
		String user = userEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString();
		if (user.length() == 0 || pwd.length() == 0) {
			ToastUtil.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		startHall(user, pwd, false, '0');
	}

	/**
	 * The password goes with the account kind ('0' player, '1' trial) as its first character; the
	 * hall strips it for the arena login.
	 */
	private void startHall(String user, String pwd, boolean tryGame, char tryAccount) {
		Intent intent = new Intent(this, PhoneMajiongActivity.class);
		intent.putExtra("username", user);
		intent.putExtra("userpwd", tryAccount + pwd);
		intent.putExtra("try", tryGame);
		intent.putExtra("tryaccount", tryAccount);
		intent.putExtra("rember", rememberBox.isChecked());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
