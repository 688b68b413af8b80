/*
 * create reads the whole descriptor range into memory, and parse then walks it frame by frame,
 * asking frameLength whether each position holds a header. sampleRate and samplesPerFrame are
 * fixed by the first header that passes the checks, before parse decides whether that frame fits
 * in the data. frameOffsets and dataEnd are filled once, so the getters only read state that
 * create has already built.
 */
package com.obtavan.gamesdk.h5.soundfile;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 读 MP3 资源的帧头（MPEG Layer III），得到采样率、每帧采样数和每帧的字节位置，
 * H5Sound 按毫秒把声音切成段交给 SoundPool
 */
public class CheapSoundFile {

	/**
	 * Row 0 is MPEG1, row 1 MPEG2 and row 2 MPEG2.5; the column is the header's two sample-rate
	 * bits.
	 */
	private static final int[][] SAMPLE_RATES = { { 44100, 48000, 32000 }, { 22050, 24000, 16000 },
			{ 11025, 12000, 8000 } };
	private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };

	private int sampleRate;
	private int samplesPerFrame;
	/** 每帧相对资源开头的字节位置 */
	private final List<Integer> frameOffsets = new ArrayList<Integer>();
	/**
	 * Marks the end of the last accepted frame; it stays 0 when no frame is found.
	 */
	private int dataEnd;

	/**
	 * 读 afd 指向的 MP3；不是 .mp3 或找不到帧时抛 IOException。
	 * 不关闭 afd：调用者之后还要用它的文件描述符
	 */
	public static CheapSoundFile create(AssetFileDescriptor afd, String fileName) throws IOException {
		if (fileName == null || !fileName.toLowerCase().endsWith(".mp3"))
			throw new IOException("not mp3: " + fileName);
		byte[] data = new byte[(int) afd.getLength()];
		// 按位置读，不移动共用描述符的读写位置
		ByteBuffer buf = ByteBuffer.wrap(data);
		FileInputStream in = new FileInputStream(afd.getFileDescriptor());
		// The loop ends when the buffer is full or a read returns 0 or -1, so buf.position() is
		// the count actually read.
		while (buf.hasRemaining() && in.getChannel().read(buf, afd.getStartOffset() + buf.position()) > 0)
			;
		CheapSoundFile file = new CheapSoundFile();
		file.parse(data, buf.position());
		if (file.frameOffsets.isEmpty())
			throw new IOException("no mp3 frame: " + fileName);
		return file;
	}

	private void parse(byte[] d, int len) {
		int pos = 0;
		// 跳过 ID3v2 标签
		if (len > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3')
			pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
		// A position with no valid header, or whose frame would run past len, moves on by one byte
		// to resynchronise on the next sync pattern.
		while (pos + 4 <= len) {
			int frameLen = frameLength(d, pos);
			if (frameLen <= 0 || pos + frameLen > len) {
				pos++;
				continue;
			}
			frameOffsets.add(pos);
			pos += frameLen;
			dataEnd = pos;
		}
	}

	/**
	 * pos 处是 Layer III 帧头时返回帧长，否则 0；第一帧定下采样率和每帧采样数
	 */
	private int frameLength(byte[] d, int pos) {
		int b1 = d[pos + 1] & 0xff, b2 = d[pos + 2] & 0xff;
		// The first checks are the 11-bit sync, all ones across the first byte and the top three
		// bits of the second, and layer bits 01, which mean Layer III.
		if ((d[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || (b1 & 0x06) != 0x02)
			return 0;
		int version = (b1 >> 3) & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
		int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
		// Version 1 is reserved, bitrate index 0 is free format, 15 is invalid and rate index 3 is
		// reserved; all of these are rejected.
		if (version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
			return 0;
		int v = version == 3 ? 0 : version == 2 ? 1 : 2;
		int rate = SAMPLE_RATES[v][rateIndex];
		if (sampleRate == 0) {
			sampleRate = rate;
			samplesPerFrame = v == 0 ? 1152 : 576;
		}
		int bitrate = (v == 0 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
		// The length is 144 times the bitrate over the rate, plus the padding bit (72 for MPEG2
		// and 2.5). For example, 128 kbps at 44100 Hz gives 18432000/44100 = 417, or 418 with
		// padding.
		return (v == 0 ? 144 : 72) * bitrate / rate + ((b2 >> 1) & 1);
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	/**
	 * 第 frame 帧的字节位置（相对资源开头）；超出最后一帧时是最后一帧的结尾
	 */
	public int getSeekableFrameOffset(int frame) {
		// A negative frame index is not checked and makes the list throw.
		if (frame >= frameOffsets.size())
			return dataEnd;
		return frameOffsets.get(frame);
	}
}
