package sipstub.engine;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for PJSIP's media devices: sound cards and cameras (a fixed list, no hardware), the codec
 * table, the conference bridge (ports and levels) and the WAV recorder.
 */
public class Devices {

	public static class AudioDev {
		public final String name, driver;
		public final int inputCount, outputCount;

		AudioDev(String name, String driver, int in, int out) {
			this.name = name; this.driver = driver; inputCount = in; outputCount = out;
		}
	}

	public static class VideoDev {
		public final int id;
		public final String name, driver;

		VideoDev(int id, String name, String driver) {
			this.id = id; this.name = name; this.driver = driver;
		}
	}

	public static class Codec {
		public final String id, desc;
		public int priority;
		public int width = 352, height = 288, fpsNum = 15, fpsDenum = 1;

		Codec(String id, String desc, int priority) {
			this.id = id; this.desc = desc; this.priority = priority;
		}
	}

	public final List<AudioDev> audioDevs = List.of(
			new AudioDev("Built-in Microphone", "core audio", 1, 0),
			new AudioDev("Built-in Output", "core audio", 0, 2),
			new AudioDev("USB Headset", "core audio", 1, 2),
			new AudioDev("Null Audio", "null", 1, 1));
	public final List<VideoDev> videoDevs = List.of(
			new VideoDev(0, "Colorbar generator", "Colorbar"),
			new VideoDev(1, "FaceTime HD Camera", "AVF"),
			new VideoDev(2, "USB Camera", "AVF"));
	public final List<Codec> audioCodecs = List.of(
			new Codec("opus/48000/2", "opus", 0), new Codec("PCMU/8000/1", "PCMU", 128),
			new Codec("PCMA/8000/1", "PCMA", 128), new Codec("G722/16000/1", "G722", 128),
			new Codec("G729/8000/1", "G729", 0), new Codec("speex/8000/1", "speex", 128),
			new Codec("GSM/8000/1", "GSM", 128), new Codec("iLBC/8000/1", "iLBC", 128));
	public final List<Codec> videoCodecs = List.of(
			new Codec("H264/97", "H264", 128), new Codec("H264/99", "H264", 128),
			new Codec("H263-1998/96", "H263", 128));

	/** RTP payload type and rtpmap of each codec the SDP can carry. */
	static final Map<String, String[]> RTP = Map.of(
			"PCMU", new String[] {"0", "PCMU/8000"}, "PCMA", new String[] {"8", "PCMA/8000"},
			"G722", new String[] {"9", "G722/8000"}, "G729", new String[] {"18", "G729/8000"},
			"GSM", new String[] {"3", "GSM/8000"}, "speex", new String[] {"110", "speex/8000"},
			"opus", new String[] {"111", "opus/48000/2"}, "iLBC", new String[] {"112", "iLBC/8000"},
			"H264", new String[] {"97", "H264/90000"}, "H263", new String[] {"96", "H263-1998/90000"});

	public Codec codec(List<Codec> list, String id) {
		for (Codec c : list) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		throw new IllegalArgumentException("PJ_ENOTFOUND: codec " + id);
	}

	/** Enabled codecs (priority > 0), highest priority first, for an SDP offer. */
	List<Codec> enabled(List<Codec> list) {
		List<Codec> out = new ArrayList<>();
		for (Codec c : list) {
			if (c.priority > 0 && out.stream().noneMatch(o -> o.desc.equals(c.desc))) {
				out.add(c);
			}
		}
		out.sort((a, b) -> b.priority - a.priority);
		return out;
	}

	// ---- conference bridge ----
	private int nextPort = 2;
	private final Map<Integer, String> ports = new HashMap<>();
	private final Map<Integer, float[]> levels = new HashMap<>();
	private final Map<Integer, Recorder> recorders = new HashMap<>();

	/** Port 0 is the sound device (capture and playback), as in PJSIP's bridge. */
	public Devices() {
		ports.put(0, "sound device");
	}

	public synchronized int addPort(String name) {
		int id = nextPort++;
		ports.put(id, name);
		return id;
	}

	public synchronized void removePort(int id) {
		if (id <= 0) {
			return;
		}
		ports.remove(id);
		Recorder r = recorders.remove(id);
		if (r != null) {
			r.finish();
		}
	}

	public synchronized void connect(int src, int dst) {
		if (!ports.containsKey(src) || !ports.containsKey(dst)) {
			throw new IllegalStateException("PJ_EINVAL: no conference port " + (ports.containsKey(src) ? dst : src));
		}
	}

	public synchronized void disconnect(int src, int dst) {
	}

	/** {tx, rx} level of a port; 1 is unchanged, 0 is muted. */
	public synchronized float[] levels(int port) {
		return levels.computeIfAbsent(port, p -> new float[] {1f, 1f});
	}

	/** Creates a recorder port that writes a 16-bit PCM mono 8 kHz WAV file, finished when the port is removed. */
	public synchronized int createRecorder(String path) throws IOException {
		Recorder r = new Recorder(path);
		int id = addPort("recorder " + path);
		recorders.put(id, r);
		return id;
	}

	/** No sound card here: the recorder writes silence for the time it was open, 16-bit PCM. */
	static class Recorder {
		final RandomAccessFile file;
		final long start = System.currentTimeMillis();

		Recorder(String path) throws IOException {
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			file.write(header(0));
		}

		void finish() {
			try {
				int bytes = (int) Math.min(Integer.MAX_VALUE - 44, (System.currentTimeMillis() - start) * 16);
				file.seek(44);
				file.write(new byte[bytes & ~1]);
				file.seek(0);
				file.write(header(bytes & ~1));
				file.close();
			} catch (IOException e) {
				// the file stays as far as it was written
			}
		}

		static byte[] header(int dataLen) {
			java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes()).put("fmt ".getBytes());
			b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
					.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
			return b.array();
		}
	}
}
