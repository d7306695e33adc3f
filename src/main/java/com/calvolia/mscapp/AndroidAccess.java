package com.calvolia.mscapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.baidu.mapapi.MapActivity;

/**
 * The launcher: hands the Activity's lifecycle, key and menu callbacks to MscMain, which sets the
 * content itself. A map activity, since the map view needs one as its host.
 */
public class AndroidAccess extends MapActivity {

	MscMain main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = MscMain.getInstance(this);
		main.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		main.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		main.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		main.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		main.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		main.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		main.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		main.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		main.onConfigurationChanged(newConfig.orientation, newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return main.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return main.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return main.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return main.onCreateOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		main.clearMenu(menu);
	}
}
