// Stand-in for the outside `player` media library, which cannot be had. An mp3 is decoded for real
// through Java Sound (mp3spi) and played on a SourceDataLine. An mp4 is not rendered: its component
// stays blank and it only runs for the duration written in the file's mvhd box.
package player;

import java.awt.Canvas;
import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * One player for one file at a time. getState() is 2 while playing, 1 once the end was reached (the
 * position is then back at the start) and 3 when stopped or not started. Calls may come from any
 * thread.
 */
public class PlayerControl {

	private static final int STATE_END = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_STOPPED = 3;

	private Canvas renderer;
	private String path;
	private AudioFormat format;		// 16-bit PCM of an mp3; null for a movie
	private byte[] pcm;				// the whole decoded mp3
	private volatile long total_frames;	// length in frames (in milliseconds for a movie)
	private volatile float frame_rate;	// frames per second (1000 for a movie)
	private volatile long frame;		// position in frames
	private volatile int state = STATE_STOPPED;
	private volatile double volume = 1.0;
	private Playback playback;

	PlayerControl() {
	}

	/** Loads a file, replacing any file loaded before. An mp3 is decoded here, whole. */
	public synchronized void open(String absolute_path) throws IOException, UnsupportedAudioFileException {
		halt();
		unload();
		if (absolute_path.toLowerCase().endsWith(".mp4")) {
			total_frames = readMovieDuration(absolute_path);
			frame_rate = 1000;
		} else {
			try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(absolute_path))) {
				AudioFormat source = in.getFormat();
				AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
						source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
				try (AudioInputStream decoded = AudioSystem.getAudioInputStream(target, in)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[65536];
					int read;
					while ((read = decoded.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					pcm = out.toByteArray();
				}
				format = target;
				total_frames = pcm.length / target.getFrameSize();
				frame_rate = target.getFrameRate();
			}
		}
		path = absolute_path;
		state = STATE_STOPPED;
	}

	/** Whatever is passed, the player behaves as with 1: at the end the state becomes 1, back at the start. */
	public void setPlayerEndAction(int action) {
	}

	/** Plays from the start on a thread of its own. The state is 2 when this returns. */
	public synchronized void start() {
		halt();
		if (path == null) {
			throw new IllegalStateException("no file is open");
		}
		playFrom(0);
	}

	/** Stops. A player that has reached its end keeps state 1. */
	public synchronized void stop() {
		halt();
	}

	/** Continues a player stopped part-way. Does nothing otherwise. */
	public synchronized void resume() {
		if (state == STATE_STOPPED && path != null && frame > 0) {
			playFrom(frame);
		}
	}

	/** Stops and unloads the file. Safe to repeat and to call before open. */
	public synchronized void stopUrl() {
		halt();
		unload();
	}

	/** Stops and frees the sound line. The file stays loaded, so a later start() plays it again. */
	public synchronized void close() {
		halt();
	}

	public int getState() {
		return state;
	}

	/** Linear, 0 (silent) to 1 (full). */
	public void setVolume(double volume) {
		this.volume = Math.max(0.0, Math.min(1.0, volume));
	}

	public double getVolume() {
		return volume;
	}

	/** Length in milliseconds, 0 with no file open. */
	public long getDuration() {
		return toMillis(total_frames);
	}

	/** Position in milliseconds. */
	public long getTime() {
		return toMillis(frame);
	}

	/** A blank component standing where a movie would be drawn. */
	public synchronized Component getRendererComponent() {
		if (renderer == null) {
			renderer = new Canvas();
		}
		return renderer;
	}

	private long toMillis(long frames) {
		float rate = frame_rate;
		return rate > 0 ? (long) (frames * 1000.0 / rate) : 0;
	}

	private void unload() {
		path = null;
		format = null;
		pcm = null;
		total_frames = 0;
		frame_rate = 0;
		frame = 0;
	}

	private void playFrom(long start_frame) {
		SourceDataLine line = null;
		if (format != null) {
			try {
				line = AudioSystem.getSourceDataLine(format);
				// A short buffer, so that volume changes are heard soon.
				line.open(format, format.getFrameSize() * (int) (format.getFrameRate() / 5));
			} catch (Exception e) {
				// No sound output: the sound runs its time in silence.
				line = null;
			}
		}
		frame = start_frame;
		state = STATE_PLAYING;
		playback = new Playback(line, start_frame);
		playback.start();
	}

	/** Ends the running playback, if any, and waits for its thread. */
	private void halt() {
		Playback stopping = playback;
		if (stopping == null) {
			return;
		}
		playback = null;
		stopping.halted = true;
		if (stopping.line != null) {
			stopping.line.stop();
			stopping.line.flush();
		}
		stopping.interrupt();
		// Waits even when interrupted, so that the old thread cannot change the state afterwards.
		boolean interrupted = false;
		while (stopping.isAlive()) {
			try {
				stopping.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		if (state == STATE_PLAYING) {
			state = STATE_STOPPED;
		}
	}

	/**
	 * Plays the loaded file once from a given frame. The position follows the clock, and the sound is
	 * written a little ahead of it, so that it keeps time on an output that takes data at once. With no
	 * line (a movie, or no sound output) only the time passes.
	 */
	private class Playback extends Thread {

		private final SourceDataLine line;
		private final long start_frame;
		private final byte[] data = pcm;
		private final long total = total_frames;
		private final float rate = frame_rate;
		private volatile boolean halted;

		Playback(SourceDataLine line, long start_frame) {
			super("player");
			setDaemon(true);
			this.line = line;
			this.start_frame = start_frame;
		}

		@Override
		public void run() {
			long began = System.nanoTime();
			long now = start_frame;
			long written = start_frame;
			int chunk_frames = Math.max(1, (int) (rate / 20));
			int frame_size = line != null ? line.getFormat().getFrameSize() : 0;
			byte[] buffer = new byte[chunk_frames * frame_size];
			boolean ended = false;
			try {
				if (line != null) {
					line.start();
				}
				while (!halted) {
					now = Math.min(total, start_frame + (long) ((System.nanoTime() - began) / 1e9 * rate));
					frame = now;
					if (now >= total) {
						ended = true;
						frame = 0;
						state = STATE_END;
						if (line != null) {
							line.drain();
						}
						break;
					}
					if (line != null && written < total && written - now < chunk_frames * 4) {
						int length = (int) Math.min(chunk_frames, total - written) * frame_size;
						scale(data, (int) (written * frame_size), buffer, length, volume);
						line.write(buffer, 0, length);
						written += length / frame_size;
					} else {
						Thread.sleep(10);
					}
				}
			} catch (InterruptedException e) {
				// halted
			} finally {
				if (line != null) {
					line.close();
				}
				if (!ended && halted) {
					frame = now;
				} else if (!ended) {
					// A failure counts as the end, so that no caller waits forever.
					frame = 0;
					state = STATE_END;
				}
			}
		}
	}

	/** Copies 16-bit little-endian samples, scaled by a volume of 0 to 1. */
	private static void scale(byte[] from, int at, byte[] to, int length, double volume) {
		if (volume >= 1.0) {
			System.arraycopy(from, at, to, 0, length);
			return;
		}
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = (int) ((short) ((from[at + i] & 0xff) | (from[at + i + 1] << 8)) * volume);
			to[i] = (byte) sample;
			to[i + 1] = (byte) (sample >> 8);
		}
	}

	/** Reads the length of an mp4 in milliseconds from its moov > mvhd box. */
	private static long readMovieDuration(String path) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			long[] moov = findBox(file, 0, file.length(), "moov");
			long[] mvhd = moov == null ? null : findBox(file, moov[0], moov[1], "mvhd");
			if (mvhd == null) {
				throw new IOException("no movie header in " + path);
			}
			file.seek(mvhd[0]);
			int version = file.readUnsignedByte();
			file.skipBytes(3);		// flags
			long timescale;
			long duration;
			if (version == 1) {
				file.skipBytes(16);	// creation and modification times
				timescale = file.readInt() & 0xffffffffL;
				duration = file.readLong();
			} else {
				file.skipBytes(8);
				timescale = file.readInt() & 0xffffffffL;
				duration = file.readInt() & 0xffffffffL;
			}
			if (timescale == 0) {
				throw new IOException("bad movie header in " + path);
			}
			return duration * 1000 / timescale;
		}
	}

	/** Finds a box among those from one offset to another: returns its content's start and end, or null. */
	private static long[] findBox(RandomAccessFile file, long from, long to, String type) throws IOException {
		long at = from;
		byte[] name = new byte[4];
		while (at + 8 <= to) {
			file.seek(at);
			long size = file.readInt() & 0xffffffffL;
			file.readFully(name);
			long header = 8;
			if (size == 1) {
				size = file.readLong();
				header = 16;
			} else if (size == 0) {
				size = to - at;
			}
			if (size < header) {
				return null;
			}
			if (type.equals(new String(name, StandardCharsets.ISO_8859_1))) {
				return new long[] { at + header, at + size };
			}
			at += size;
		}
		return null;
	}
}
