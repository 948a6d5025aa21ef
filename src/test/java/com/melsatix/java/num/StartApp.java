/*
 * A runnable demonstration rather than a check. It launches the app with a deep link and prints
 * the engine options and the files unpacked under files/egret. It then asks for the version and
 * jump info and prints every value sent to the game.
 */
package com.melsatix.java.num;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does, with a deep link (mvn -q test -Dtest=StartApp). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		lehuAndroid app = GameSide.launchGame("melsatixnum://game?room=8").get();
		System.out.println("engine options: " + EgretGameEngine.running.options);
		File egret = new File(app.getFilesDir(), "egret");
		// Paths are printed relative to the egret folder. The first one is the folder itself,
		// shown as an empty string.
		System.out.println("unpacked: " + Files.walk(egret.toPath()).map(path -> egret.toPath().relativize(path).toString())
				.collect(Collectors.joining(", ")));
		GameSide.call("getversion", "");
		GameSide.call("getjumpinfo", "");
		for (String[] sent : EgretGameEngine.sentToGame) {
			System.out.println("game got: " + sent[0] + " = " + sent[1]);
		}
	}
}
