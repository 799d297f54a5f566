/*
 * Checks cutting and saving in two ways: through the UI, where a song is picked, trimmed with the
 * seek bars and saved, and directly through SongCutter on hand-built MP3 and WAV files. The frame
 * helper sizes its frames by the cutter's own length formula, so each expected part is assembled
 * from the same arrays and compared byte for byte.
 */
package com.ixvorix.songs;

import static com.ixvorix.TestHelper.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvorix.MApplication;
import com.ixvorix.MainActivity;
import com.ixvorix.R;
import com.ixvorix.TestHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveClipTest {

	/** An MPEG 1 layer III frame at 44100 Hz (1152 samples, 26.12 ms) filled with the marker. */
	private static byte[] frame(int kbps, int bitrateIndex, boolean padded, int marker) {
		// Same size the cutter computes for layer III at 44100 Hz: 128 kbps gives 144 * 128000 /
		// 44100 = 417 bytes, 64 kbps gives 208, plus one byte when padded.
		byte[] frame = new byte[144 * kbps * 1000 / 44100 + (padded ? 1 : 0)];
		Arrays.fill(frame, (byte) marker);
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		// The bitrate index fills the top four bits, sample rate index 0 selects 44100 Hz, and bit
		// 1 is the padding bit that the cutter adds to the length.
		frame[2] = (byte) (bitrateIndex << 4 | (padded ? 2 : 0));
		return frame;
	}

	private static void write(String path, byte[]... parts) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		for (byte[] part : parts)
			out.write(part);
		out.close();
	}

	private static byte[] read(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		byte[] data = new byte[(int) file.length()];
		file.readFully(data);
		file.close();
		return data;
	}

	/**
	 * Registers the file as music, waits for the Songs tab to list it, and taps it so the edit
	 * fragment replaces the main content.
	 */
	private SongEditFragment openSong(MainActivity activity, String path) {
		TestHelper.addSound("Clip", "Artist", path, MediaStore.Audio.Media.IS_MUSIC);
		final ListView songs = list(TestHelper.page(activity, 0));
		TestHelper.until(() -> songs.getCount() == 1);
		TestHelper.click(songs, 0);
		return (SongEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
	}

	@Test
	public void savingWritesThePartsFramesRegistersItAndShowsTheActions() throws IOException {
		MainActivity activity = TestHelper.start(true);
		String songPath = Environment.getExternalStorageDirectory() + "/clip.mp3";
		byte[][] frames = new byte[100][];
		for (int i = 0; i < frames.length; i++)
			frames[i] = frame(128, 9, false, i);
		write(songPath, frames);
		openSong(activity, songPath);
		((SeekBar) activity.findViewById(R.id.seekStart)).setProgress(1000);
		((SeekBar) activity.findViewById(R.id.seekEnd)).setProgress(2000);

		// The test player reports a 10000 ms duration, so the bars mark 1 s to 2 s; confirming the
		// options dialog as it opens saves to the ringtone folder.
		activity.findViewById(R.id.btnSave).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

		// Frames 39 to 76 start between 1 s and 2 s
		String clipPath = MApplication.RINGTONE_PATH + "clip.mp3";
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		// Each frame lasts 1152 / 44100 s, about 26.12 ms: frame 38 starts at 992.7 ms and frame
		// 77 at 2011.4 ms, so both fall outside.
		for (int i = 39; i <= 76; i++)
			part.write(frames[i]);
		assertArrayEquals(part.toByteArray(), read(clipPath));
		Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{"title", "artist", "mime_type", "is_ringtone", "is_music"}, "_data = ?",
				new String[]{clipPath}, null);
		row.moveToFirst();
		// The new row keeps the song's title and artist and is flagged as ringtone, not music.
		assertEquals("Clip|Artist|audio/mpeg|1|0", row.getString(0) + "|" + row.getString(1) + "|"
				+ row.getString(2) + "|" + row.getInt(3) + "|" + row.getInt(4));
		Button set = (Button) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btnSet);
		assertEquals(activity.getString(R.string.set_default_ringtone), set.getText());
	}

	@Test
	public void anotherKindOfFileToastsAndWritesNothing() throws IOException {
		MainActivity activity = TestHelper.start(true);
		String songPath = Environment.getExternalStorageDirectory() + "/notes.ogg";
		// The bytes start neither with RIFF and WAVE nor with an MPEG frame header, so the MP3
		// scan stops at once and yields no part.
		write(songPath, "OggS not a song".getBytes());
		String clipPath = MApplication.ALARM_PATH + "notes.ogg";
		// onSave is called directly with type 2, skipping the options dialog.
		openSong(activity, songPath).onSave(clipPath, "Notes", 2);
		assertEquals(activity.getString(R.string.cut_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(clipPath).exists());
		assertNull(SongModel.getSongInfo(activity, clipPath));
	}

	@Test
	public void mp3CutSkipsTheId3TagAndReadsEachFramesBitrateAndPadding() throws IOException {
		String dir = Environment.getExternalStorageDirectory().getPath();
		byte[] id3 = new byte[310];
		id3[0] = 'I';
		id3[1] = 'D';
		id3[2] = '3';
		id3[3] = 3;
		id3[8] = 2; // syncsafe size 2 * 128 + 44 = 300
		id3[9] = 44;
		byte[][] frames = new byte[10][];
		for (int i = 0; i < frames.length; i++)
			frames[i] = i % 2 == 0 ? frame(128, 9, true, i) : frame(64, 5, false, i);
		ByteArrayOutputStream song = new ByteArrayOutputStream();
		song.write(id3);
		for (byte[] frame : frames)
			song.write(frame);
		write(dir + "/tagged.mp3", song.toByteArray());

		// The tag is skipped to offset 310; frames start at 0, 26.1, 52.2, 78.4, 104.5, 130.6 and
		// 156.7 ms, so the span from 50 to 150 ms keeps frames 2 to 5.
		assertEquals("audio/mpeg", SongCutter.cut(dir + "/tagged.mp3", dir + "/part.mp3", 50, 150));
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		for (int i = 2; i <= 5; i++)
			part.write(frames[i]);
		assertArrayEquals(part.toByteArray(), read(dir + "/part.mp3"));
	}

	@Test
	public void wavCutKeepsWholeSampleFramesAndRewritesTheHeaderSizes() throws IOException {
		String dir = Environment.getExternalStorageDirectory().getPath();
		// 1 s of 8000 Hz mono 16 bit PCM: 44 byte header, then 16000 bytes
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(16000);
		byte[] wav = Arrays.copyOf(header.array(), 44 + 16000);
		for (int i = 44; i < wav.length; i++)
			wav[i] = (byte) i;
		write(dir + "/tone.wav", wav);

		// 250 ms and 500 ms map to sample frames 2000 and 4000, so 2000 frames of 2 bytes, 4000
		// bytes, are kept.
		assertEquals("audio/x-wav", SongCutter.cut(dir + "/tone.wav", dir + "/part.wav", 250, 500));
		byte[] part = read(dir + "/part.wav");
		assertEquals(44 + 4000, part.length);
		// The RIFF size becomes 4044 - 8 = 4036, and the data chunk's size at offset 40 becomes
		// 4000.
		assertEquals(4036, ByteBuffer.wrap(part).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
		assertEquals(4000, ByteBuffer.wrap(part).order(ByteOrder.LITTLE_ENDIAN).getInt(40));
		assertArrayEquals(Arrays.copyOfRange(wav, 44 + 4000, 44 + 8000), Arrays.copyOfRange(part, 44, part.length));
	}
}
