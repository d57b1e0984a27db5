package sipstub.engine;

/** Stand-in for PJSIP's per-stream call media info (pjsua_call_media_info). */
public class MediaSnapshot {
	/** SipEngine.TYPE_AUDIO or TYPE_VIDEO. */
	public int type;
	/** SipEngine.MEDIA_NONE, MEDIA_ACTIVE, MEDIA_LOCAL_HOLD, MEDIA_REMOTE_HOLD. */
	public int status;
	/** SipEngine.DIR_* (pjmedia_dir values). */
	public int dir;
	/** Conference-bridge port of an audio stream, or -1. */
	public int audioConfSlot = -1;
	/** Incoming video window of an active video stream, or -1. */
	public int videoIncomingWindowId = -1;

	MediaSnapshot copy() {
		MediaSnapshot m = new MediaSnapshot();
		m.type = type; m.status = status; m.dir = dir;
		m.audioConfSlot = audioConfSlot; m.videoIncomingWindowId = videoIncomingWindowId;
		return m;
	}
}
