package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import net.daum.mobilead_private.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AdServer;
import server.RankingServer;

/**
 * Starts the app as Android would under Robolectric, its host here: the splash, then the game
 * screen with its surface, and draws one frame of the title screen into target/start.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// In a Korean locale the game's own ad view asks the ad-server stand-in for its banner.
		AdServer adServer = new AdServer();
		adServer.serveBanner(adServer.url("/click"));
		AdConfig.setValue("host", adServer.host());
		// Scores go to the ranking stand-in on this machine.
		RankingServer ranking = new RankingServer();
		RankingThread.serverUrl = ranking.url();
		GameHost host = new GameHost();
		host.start();
		// Lets the title's boxes and kiss animate in.
		host.play(3000, 100);
		Bitmap frame = host.draw();
		File file = new File("target/start.png");
		try (FileOutputStream output = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
		String screen = (host.state() == GameHost.STATE_TITLE) ? "title screen" : "state " + host.state();
		System.out.println("Screen up: " + screen + " (" + frame.getWidth() + "x" + frame.getHeight()
				+ "), frame written to " + file.getAbsolutePath());
		host.stop();
		adServer.stop();
		ranking.stop();
	}
}
