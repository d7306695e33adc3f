package com.calvolia.adapter.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * The service is used to play&stop music in background.
 */
public class MusicService extends Service implements Disposable {

	/**
	 * This map is shared by all instances. onDestroy sets it to null and playUrl() recreates it.
	 */
	public static HashMap players = new HashMap();
	private MediaState player;
	public static MusicService instance = null;
	public String currentName = null;
	public Vector playlist = new Vector();
	public ArrayList names = new ArrayList();	
	public static synchronized MusicService getInstance() {
		if (instance == null) {
			instance = new MusicService();
		}
		return instance;
	}

	public void playUrl(Intent i, String source, String name) {
		
			if (name == null && player != null
					&& (players == null || !players.containsValue(player)))
				player.dispose();
			player = new MediaState(PlatformUtil.context, source);
				if (name == null) {
					player.play();
				} else {
					if (players == null)
						players = new HashMap();
					// Each key is the name, a dot, then the new player's string form. dispose()
					// later finds players by a substring match on the name.
					if (!players.containsKey(name + "."
							+ player)) {
						players.put(name + "." + player,
								player);
						player.play();
					}
					// A name is listed once. A name contained in one already listed is still
					// added. For example, "a" is added even when "ab" is present.
					if (!names.contains(name))
						names.add(name);

				}
			}
	
	/**
	 * Null entries in v are skipped. playlist is emptied afterwards, whatever v held.
	 */
	public void playList(Intent i, Vector v) {
		int len = v.size();
		for (int j = 0; j < len; j++) {
			MediaState pb = (MediaState) v.get(j);
			if (pb != null)
				pb.play();
		}
		playlist.removeAllElements();
	}
	
	public void dispose() {
		if (players == null || players.size() == 0) {
			return;
		} else {
			// Only the most recently added name is released. Every key containing it as a
			// substring is disposed and removed.
			String name = (String) names.get(names.size() - 1);
			Set keyset = players.keySet();
			String[] keyarray = new String[keyset.size()];
			// Keys are copied to an array so that removing entries from players inside the loop
			// does not disturb iteration.
			keyset.toArray(keyarray);
			int len = keyarray.length;
			for (int i = 0; i < len; i++) {
				if (keyarray[i].toString().contains(name)) {
					if (players.containsKey(keyarray[i])) {
						MediaState pb = (MediaState) players
								.get(keyarray[i]);
						if (pb != null) {
							pb.dispose();
							players.remove(keyarray[i]);
							names.remove(name);
						}
					}
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service Android starts becomes the instance, taking over what was queued on the
		// stand-in getInstance() made before the start.
		if (instance != null && instance != this) {
			player = instance.player;
			currentName = instance.currentName;
			playlist = instance.playlist;
			names = instance.names;
		}
		instance = this;
	}

	@Override
	public void onDestroy() {
		if (players == null || players.size() == 0) {
			if (player != null)
				player.dispose();
		} else {
			Set keyset = players.keySet();
			String[] keyarray = new String[keyset.size()];
			keyset.toArray(keyarray);
			int len = keyarray.length;
			for (int i = 0; i < len; i++) {
				if (players.containsKey(keyarray[i])) {
					MediaState pb = (MediaState) players
							.get(keyarray[i]);
					if (pb != null)
						pb.dispose();
				}
			}
		}
		// The static instance and the map are cleared, so the next getInstance() or playUrl() starts
		// from fresh state.
		stopSelf();
		instance = null;
		players = null;
		super.onDestroy();
	}

}
