package com.ixvorix.songs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Cuts the part of a song between two times: an MP3 by whole frames, a WAV (PCM) by whole sample frames.
 */
public class SongCutter {

	/** Kilobits per second by bitrate index 1-14: MPEG 1 layer I, II, III, then MPEG 2 layer I, layers II and III. */
	private static final int[][] BITRATES = {
			{32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
			{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
			{32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
			{32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
			{8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

	/** Sample rates by the version bits: MPEG 2.5, reserved, MPEG 2, MPEG 1. */
	private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000},
			{44100, 48000, 32000}};

	/**
	 * Writes the part of the song from startMs to endMs to targetPath.
	 *
	 * @return the part's mime type, or null when the song can't be read or cut and nothing was written
	 */
	public static String cut(String songPath, String targetPath, int startMs, int endMs) {
		// The whole song is read into memory, so its length must fit an int.
		try {
			byte[] data;
			try (RandomAccessFile song = new RandomAccessFile(songPath, "r")) {
				data = new byte[(int) song.length()];
				song.readFully(data);
			}
			// Only a RIFF file of type WAVE is cut as a WAV; anything else is tried as an MP3,
			// which yields null when no valid frame is found.
			boolean isWav = hasTag(data, 0, "RIFF") && hasTag(data, 8, "WAVE");
			byte[] part = isWav ? cutWav(data, startMs, endMs) : cutMp3(data, startMs, endMs);
			if (part == null)
				return null;
			// The target is opened only once a non-empty part exists, so a failed cut never
			// creates the file.
			FileOutputStream target = new FileOutputStream(targetPath);
			try {
				target.write(part);
			} catch (IOException e) {
				// A failed write deletes the half-written file before rethrowing, so the caller
				// sees null and finds no file.
				new File(targetPath).delete();
				throw e;
			} finally {
				target.close();
			}
			return isWav ? "audio/x-wav" : "audio/mpeg";
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] cutMp3(byte[] data, int startMs, int endMs) {
		int pos = 0;
		if (hasTag(data, 0, "ID3") && data.length >= 10) {
			// Skip the ID3v2 tag: a syncsafe size after its 10 byte header, and a footer if its flag is set
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
					+ ((data[5] & 0x10) != 0 ? 10 : 0);
		}
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		double timeMs = 0;
		// Each pass needs the 4 header bytes at pos; the scan stops at the first bytes that aren't
		// a valid frame header, such as a trailing tag.
		while (pos + 4 <= data.length) {
			int b1 = data[pos + 1] & 0xff;
			int b2 = data[pos + 2] & 0xff;
			int version = (b1 >> 3) & 3;
			int layer = (b1 >> 1) & 3;
			int bitrateIndex = b2 >> 4;
			int rateIndex = (b2 >> 2) & 3;
			// Rejects a missing 11-bit sync, reserved version or layer, free or bad bitrate index,
			// and reserved sample rate index.
			if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer == 0
					|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
				break;
			// Layer bits 3, 2, 1 mean layers I, II, III, so MPEG 1 uses row 3 - layer. For
			// example, 0xfb with index 9 gives MPEG 1 layer III at 128 kbps.
			int bitrate = 1000 * BITRATES[version == 3 ? 3 - layer : (layer == 3 ? 3 : 4)][bitrateIndex - 1];
			int sampleRate = SAMPLE_RATES[version][rateIndex];
			int padding = (b2 >> 1) & 1;
			int samples = layer == 3 ? 384 : (layer == 1 && version != 3 ? 576 : 1152);
			int length = layer == 3 ? (12 * bitrate / sampleRate + padding) * 4
					: samples / 8 * bitrate / sampleRate + padding;
			// A truncated last frame is dropped.
			if (pos + length > data.length)
				break;
			// A frame is kept whole when its start time lies in [startMs, endMs).
			if (timeMs >= startMs && timeMs < endMs)
				part.write(data, pos, length);
			// Kept as a double so that 26.122 ms per frame at 44100 Hz doesn't drift.
			timeMs += samples * 1000.0 / sampleRate;
			pos += length;
		}
		return part.size() == 0 ? null : part.toByteArray();
	}

	private static byte[] cutWav(byte[] data, int startMs, int endMs) {
		// Skips the 12-byte RIFF header to the first chunk, whose 8-byte header holds an id and a
		// little-endian size.
		int pos = 12;
		int sampleRate = 0;
		int blockAlign = 0;
		while (pos + 8 <= data.length) {
			int size = readInt(data, pos + 4);
			if (hasTag(data, pos, "fmt ")) {
				sampleRate = readInt(data, pos + 12);
				blockAlign = (data[pos + 20] & 0xff) | (data[pos + 21] & 0xff) << 8;
			} else if (hasTag(data, pos, "data") && blockAlign > 0) {
				int start = pos + 8;
				// Counts only whole sample frames actually present, even if the chunk size claims
				// more.
				long frames = Math.min(size, data.length - start) / blockAlign;
				// Milliseconds to frames, in long to avoid overflow. For example, 250 ms at 8000
				// Hz gives frame 2000.
				long first = Math.min((long) startMs * sampleRate / 1000, frames);
				long last = Math.min((long) endMs * sampleRate / 1000, frames);
				// An empty or reversed range yields null.
				if (last <= first)
					return null;
				int partSize = (int) (last - first) * blockAlign;
				byte[] part = new byte[start + partSize];
				// Everything before the samples, including any earlier chunks, is kept unchanged;
				// chunks after the data are dropped.
				System.arraycopy(data, 0, part, 0, start);
				System.arraycopy(data, start + (int) first * blockAlign, part, start, partSize);
				// The RIFF size excludes its own 8-byte header. For example, 44 + 4000 bytes gives
				// 4036.
				writeInt(part, 4, part.length - 8);
				writeInt(part, pos + 4, partSize);
				return part;
			}
			// Chunks are padded to an even length.
			pos += 8 + size + (size & 1);
		}
		return null;
	}

	private static boolean hasTag(byte[] data, int offset, String tag) {
		// A tag running past the end never matches.
		if (offset + tag.length() > data.length)
			return false;
		for (int i = 0; i < tag.length(); i++) {
			if (data[offset + i] != tag.charAt(i))
				return false;
		}
		return true;
	}

	private static int readInt(byte[] data, int offset) {
		// Little-endian, as RIFF stores its sizes.
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	private static void writeInt(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++)
			data[offset + i] = (byte) (value >> (8 * i));
	}
}
