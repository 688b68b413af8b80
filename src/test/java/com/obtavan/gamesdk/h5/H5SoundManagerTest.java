/*
 * Runs H5SoundManager through one sound's whole life under Robolectric and checks each step on the
 * MediaPlayer it created. The shadow's create listener collects every player in creation order, so
 * the first entry belongs to the first sound added.
 */
package com.obtavan.gamesdk.h5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Web-game sounds: a sound from the assets is added by its JSON, played by name, paused, resumed, stopped and played again, released. */
@RunWith(RobolectricTestRunner.class)
public class H5SoundManagerTest {

	@Test
	public void playsSoundFromAssets() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// the host's media: every source is a playable 400 ms sound, a call in a wrong state fails as on a device
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});

		H5SoundManager.init();
		H5SoundManager.addH5Sound(RuntimeEnvironment.getApplication(),
				"{\"urls\":[\"sound/qt_beep.ogg.txt\",\"sound/qt_beep.mp3\"],\"volume\":\"0.5\"}");
		assertFalse(H5SoundManager.play("qt_other"));
		// Neither url's folder nor extension is part of the name, so this sound plays as qt_beep.
		assertTrue(H5SoundManager.play("qt_beep"));
		// Only one sound has been added, so the first captured player is its player.
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());

		H5SoundManager.pause();
		assertFalse(player.isPlaying());
		H5SoundManager.resume();
		assertTrue(player.isPlaying());
		H5SoundManager.stop();
		assertFalse(player.isPlaying());
		// a stopped sound plays again
		assertTrue(H5SoundManager.play("qt_beep"));
		assertTrue(player.isPlaying());

		H5SoundManager.release();
		// release drops every sound that was added, so a name that played before is now refused.
		assertFalse(H5SoundManager.play("qt_beep"));

		// a sound at the assets' root is played by its whole name
		H5SoundManager.addH5Sound(RuntimeEnvironment.getApplication(), "{\"urls\":[\"qt_tap.mp3\"]}");
		assertTrue(H5SoundManager.play("qt_tap"));
	}
}
