/*
 * A sound kept as raw bytes together with a file name and the format fields that describe those
 * bytes: encoding, sample rate, sample size, channels, frame size, frame rate, byte order and
 * length in frames. It only holds state and reads nothing from the file itself.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class Sound extends PersistentObject {
	private String fileName;
	/**
	 * A length counted in frames, not bytes; with frameSize bytes per frame the data holds about
	 * frameLength times frameSize bytes.
	 */
	private long frameLength;
	/**
	 * A bare int code; this class gives it no meaning.
	 */
	private int encoding;
	private float sampleRate;
	private int sampleSizeInBits;
	private int channels;
	private int frameSize;
	private float frameRate;
	/**
	 * Tells the byte order of multi-byte samples in the data.
	 */
	private boolean bigEndian;
	private byte[] sound;

	public Sound() {
	}

	public Sound(long id) {
		super(id);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFrameLength() {
		return frameLength;
	}

	public void setFrameLength(long frameLength) {
		this.frameLength = frameLength;
	}

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	public float getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(float sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleSizeInBits() {
		return sampleSizeInBits;
	}

	public void setSampleSizeInBits(int sampleSizeInBits) {
		this.sampleSizeInBits = sampleSizeInBits;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}


	/**
	 * Read as getSoundData but written through setSound, so bean-style tools see two different
	 * property names; the array is handed over as is, not copied, so changes by a caller show in
	 * the Sound.
	 */
	public byte[] getSoundData() {
		return sound;
	}

	public void setSound(byte[] sound) {
		this.sound = sound;
	}
}
