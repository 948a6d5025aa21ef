/*
 * Tests voice recording with the app's MP3 recorder reading from a shadowed AudioRecord. audioOpen
 * with a tag starts a recording, and audioClose with 1 stops it and uploads it to
 * /api/square/expression?<tag> as a multipart POST. The file part of that POST starts with an MP3
 * frame sync, and the file is deleted only after the upload's reply. audioClose with 0 keeps the
 * recording without uploading it. A failing microphone must remove the file and show a toast.
 */
package com.melsatix.java.num;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.shuyu.waveview.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@After
	public void microphoneOff() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsAnMp3AndUploadsItOnlyWhenAsked() throws Exception {
		microphone(false);
		GameSide.launchGame(null);
		// Holding the reply lets the test see the uploaded file still on disk and start a second
		// recording before the upload finishes.
		GameSide.replyGate = new CountDownLatch(1);
		GameSide.call("audioOpen", "8");
		// About 300 ms of tone. The source sleeps 20 ms per read, so several reads get encoded.
		Thread.sleep(300);
		GameSide.call("audioClose", "1");
		GameSide.waitFor(() -> uploads().size() == 1);
		File uploaded = recordings()[0];
		GameSide.call("audioOpen", "9");
		GameSide.replyGate.countDown();
		GameSide.waitFor(() -> !uploaded.exists());
		byte[] body = uploads().get(0).getBody().readByteArray();
		String text = new String(body, "ISO-8859-1");
		assertTrue(text.contains("name=\"file\""));
		// The data after the first blank line, which ends the part headers, is the MP3. Its first
		// byte 0xff and the top three bits of the next byte form the frame sync.
		int mp3 = text.indexOf("\r\n\r\n") + 4;
		assertEquals(0xff, body[mp3] & 0xff);
		assertEquals(0xe0, body[mp3 + 1] & 0xe0);

		GameSide.call("audioClose", "0");
		assertEquals(1, recordings().length);
		assertEquals(1, uploads().size());
	}

	@Test
	public void aMicrophoneErrorToastsAndDropsTheFile() throws Exception {
		microphone(true);
		GameSide.launchGame(null);
		GameSide.call("audioOpen", "8");
		// Waits until the file is gone. The read error reaches the recorder's error handler as
		// message 22.
		GameSide.waitFor(() -> recordings().length == 0);
		assertEquals("没有麦克风权限", ShadowToast.getTextOfLatestToast());
	}

	/** Feeds the microphone a tone, or read errors. */
	private static void microphone(boolean failing) {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i < sizeInBytes / 2; i++) {
					// A sine wave of amplitude 8000, written as little-endian 16-bit PCM with the
					// low byte first.
					short sample = (short) (8000 * Math.sin(i / 4.0));
					audioData[offsetInBytes + 2 * i] = (byte) sample;
					audioData[offsetInBytes + 2 * i + 1] = (byte) (sample >> 8);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return -1;
				}
				// -3 is AudioRecord.ERROR_INVALID_OPERATION. The recorder treats any negative
				// read, including the -1 returned on interrupt, as an error.
				return failing ? -3 : sizeInBytes;
			}
		});
	}

	private static File[] recordings() {
		File[] files = new File(FileUtils.getAppPath()).listFiles();
		// listFiles gives null when the folder does not exist, which counts as no recordings.
		return files == null ? new File[0] : files;
	}

	private static List<RecordedRequest> uploads() {
		List<RecordedRequest> uploads = new ArrayList<RecordedRequest>();
		for (RecordedRequest request : GameSide.requests) {
			if (request.getPath().startsWith("/api/square/expression?")) {
				// Every upload must be a POST for tag 8, which also checks that the second
				// recording, tag 9, is never uploaded.
				assertEquals("POST", request.getMethod());
				assertEquals("/api/square/expression?8", request.getPath());
				uploads.add(request);
			}
		}
		return uploads;
	}
}
