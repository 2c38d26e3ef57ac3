// Stand-in for a phone's part: the JSR-135 player that Manager.createPlayer(InputStream, type)
// returns for sampled audio (audio/mpeg, audio/x-wav, audio/basic). It takes the place of
// MicroEmulator 2.0.4's class of this name (same name, earlier on the class path), whose player
// never leaves state 0, has no VolumeControl, reports duration 0 and closes itself on stop().
// This one keeps the player states, media time, duration, loop count, VolumeControl and the
// listener events of the specification. It decodes through javax.sound (MP3 by mp3spi), plays into
// the default output and keeps time by the clock, so a machine without a sound card (ALSA's null
// output) plays in real time too. Events are delivered on the thread that causes them.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

class SampledAudioPlayer implements Player, VolumeControl, Runnable {
	private byte[] data;
	private byte[] pcm;
	private String type;
	private AudioFormat format;
	private SourceDataLine line;
	private int state = UNREALIZED;
	private int loops = 1;
	private int level = 100;
	private boolean muted;
	private long base; // media time when last started or stopped, in microseconds
	private long startedAt; // clock when last started, in milliseconds
	private int written; // PCM bytes handed to the line since the last start
	private Thread playing;
	private final Vector listeners = new Vector();

	/** Called by MicroEmulator's Manager: takes the whole content. */
	public boolean open(InputStream in, String type) {
		this.type = type;
		try {
			data = readAll(in);
			return true;
		} catch (Exception e) {
			data = new byte[0];
			return false;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private void check() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	public synchronized void realize() throws MediaException {
		check();
		if (state != UNREALIZED) {
			return;
		}
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
			AudioFormat f = in.getFormat();
			format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16, f.getChannels(),
					f.getChannels() * 2, f.getSampleRate(), false);
			pcm = readAll(AudioSystem.getAudioInputStream(format, in));
		} catch (Exception e) {
			throw new MediaException("cannot decode " + type + ": " + e);
		}
		state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state != REALIZED) {
			return;
		}
		try {
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
		} catch (Exception e) {
			throw new MediaException("no audio output: " + e);
		}
		state = PREFETCHED;
		applyVolume();
	}

	public void start() throws MediaException {
		synchronized (this) {
			prefetch();
			if (state == STARTED) {
				return;
			}
			if (base >= getDuration()) {
				base = 0;
			}
			state = STARTED;
			startedAt = System.currentTimeMillis();
			written = bytesAt(base);
			line.start();
			playing = new Thread(this, "SampledAudioPlayer");
			playing.start();
		}
		post(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	public void stop() throws MediaException {
		synchronized (this) {
			check();
			if (state != STARTED) {
				return;
			}
			base = getMediaTime();
			state = PREFETCHED;
			playing = null;
			line.stop();
			line.flush();
		}
		post(PlayerListener.STOPPED, new Long(base));
	}

	public void deallocate() {
		synchronized (this) {
			check();
			if (state == STARTED) {
				base = getMediaTime();
				playing = null;
			}
			if (state >= PREFETCHED) {
				line.close();
				line = null;
				state = REALIZED;
			}
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			playing = null;
			if (line != null) {
				line.close();
				line = null;
			}
			state = CLOSED;
			pcm = null;
			data = null;
		}
		org.microemu.MIDletBridge.removeMediaPlayer(this);
		post(PlayerListener.CLOSED, null);
	}

	/** Plays: hands the PCM to the line a little ahead of the clock; at the end, stops or loops. */
	public void run() {
		Thread me = Thread.currentThread();
		while (true) {
			boolean ended = false, last = false;
			int from = 0, to = 0;
			SourceDataLine out;
			synchronized (this) {
				if (playing != me) {
					return;
				}
				long t = getMediaTime();
				if (t >= getDuration()) {
					ended = true;
					base = getDuration();
					if (loops > 0 && --loops == 0) {
						loops = 1;
						last = true;
						state = PREFETCHED;
						playing = null;
					}
				} else {
					from = written;
					to = Math.min(pcm.length, bytesAt(t + 200000L));
					written = Math.max(from, to);
				}
				out = line;
			}
			try {
				if (last) {
					out.drain();
					out.stop();
				} else if (to > from) {
					out.write(pcm, from, to - from);
				}
			} catch (RuntimeException e) {
				// closed meanwhile
			}
			if (ended) {
				post(PlayerListener.END_OF_MEDIA, new Long(base));
				if (last) {
					return;
				}
				synchronized (this) {
					if (playing == me) {
						base = 0;
						startedAt = System.currentTimeMillis();
						written = 0;
					}
				}
				continue;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private int bytesAt(long micros) {
		long frames = (long) (micros / 1000000.0 * format.getFrameRate());
		return (int) Math.min(pcm.length, frames * format.getFrameSize());
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		check();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
		base = Math.max(0, Math.min(now, getDuration()));
		if (state == STARTED) {
			startedAt = System.currentTimeMillis();
			written = bytesAt(base);
			line.flush();
		}
		return base;
	}

	public synchronized long getMediaTime() {
		if (state != STARTED) {
			return base;
		}
		return Math.min(getDuration(), base + (System.currentTimeMillis() - startedAt) * 1000L);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		if (pcm == null) {
			return TIME_UNKNOWN;
		}
		return (long) (pcm.length / format.getFrameSize() / (double) format.getFrameRate() * 1000000.0);
	}

	public String getContentType() {
		return type;
	}

	public synchronized void setLoopCount(int count) {
		if (count == 0 || state == STARTED) {
			throw new IllegalArgumentException("loop count " + count);
		}
		loops = count;
	}

	public void addPlayerListener(PlayerListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	private void post(String event, Object eventData) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((PlayerListener) all[i]).playerUpdate(this, event, eventData);
		}
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String name) {
		return name.equals("VolumeControl") || name.equals("javax.microedition.media.control.VolumeControl") ? this : null;
	}

	public void setMute(boolean mute) {
		boolean changed;
		synchronized (this) {
			changed = muted != mute;
			muted = mute;
			applyVolume();
		}
		if (changed) {
			post(PlayerListener.VOLUME_CHANGED, this);
		}
	}

	public synchronized boolean isMuted() {
		return muted;
	}

	public int setLevel(int newLevel) {
		boolean changed;
		synchronized (this) {
			newLevel = Math.max(0, Math.min(100, newLevel));
			changed = level != newLevel;
			level = newLevel;
			applyVolume();
		}
		if (changed) {
			post(PlayerListener.VOLUME_CHANGED, this);
		}
		return newLevel;
	}

	public synchronized int getLevel() {
		return level;
	}

	private void applyVolume() {
		if (line != null && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
			float db = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log(level / 100.0) / Math.log(10));
			gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
		}
	}
}
