/*
 * Streams one channel's PCM packets through a single OpenAL source as a queue of short buffers.
 * enqueue only appends to a bounded concurrent queue and never touches OpenAL; tick does all
 * OpenAL work: it creates the source when needed, deletes buffers that have finished playing,
 * turns pending packets into new buffers, and starts or restarts playback. A change of generation,
 * format or sequence throws away what is queued so stale audio is not mixed with new audio. reset
 * forgets all stream state, and close also deletes the source.
 */
package com.melvilin.partybox.audio;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;

public class ChannelAudioPlayer {
	/**
	 * When 100 packets are waiting, the oldest are dropped first, so a stalled tick bounds memory
	 * and keeps the newest audio.
	 */
	private static final int MAX_PENDING_PACKETS = 100;
	/**
	 * First playback waits until 6 buffers are queued, which gives a cushion before the source can
	 * run dry.
	 */
	private static final int START_BUFFER_PACKETS = 6;
	/**
	 * One tick stops turning packets into buffers once 16 are queued; the rest stay pending for
	 * later ticks.
	 */
	private static final int MAX_QUEUED_BUFFERS = 16;

	private final int channelId;
	private final Queue<AudioPacket> pending = new ConcurrentLinkedQueue<>();

	/**
	 * 0 stands for no source; ensureSource creates one lazily.
	 */
	private int sourceId = 0;
	private float gain = 1.0F;

	private int currentSampleRate = 0;
	private int currentChannels = 0;
	/**
	 * -1 means no packet seen yet, so the next packet is never treated as a gap.
	 */
	private long lastSequence = -1;
	private long currentGeneration = -1;
	private boolean started = false;

	public ChannelAudioPlayer(int channelId) {
		this.channelId = channelId;
	}

	public void setGain(float gain) {
		// Example: 1.4 becomes 1.0 and -0.2 becomes 0.0; the value is kept even without a source
		// and applied when ensureSource creates one.
		this.gain = Math.max(0.0F, Math.min(1.0F, gain));
		if (isSourceUsable()) AL10.alSourcef(sourceId, AL10.AL_GAIN, this.gain);
	}

	public void enqueue(AudioPacket packet) {
		if (packet.channel() != this.channelId)
			return;

		while (pending.size() >= MAX_PENDING_PACKETS)
			pending.poll();

		pending.add(packet);
	}

	public void tick() {
		if (!isOpenAlReady()) return;
		// Skipping here keeps a channel that never received audio from creating an OpenAL source.
		if (sourceId == 0 && pending.isEmpty()) return;

		ensureSource();
		recycleProcessedBuffers();
		queuePendingPackets();

		int state = AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE);
		int queued = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_QUEUED);

		// The first branch is the initial start after the cushion fills; the second restarts a
		// source that ran dry after it had started, even with fewer than 6 buffers.
		if (queued >= START_BUFFER_PACKETS && state != AL10.AL_PLAYING) {
			AL10.alSourcePlay(sourceId);
			started = true;
		} else if (started && queued > 0 && state != AL10.AL_PLAYING) {
			AL10.alSourcePlay(sourceId);
		}
	}

	public void reset() {
		pending.clear();
		lastSequence = -1;
		currentSampleRate = 0;
		currentChannels = 0;
		started = false;
		currentGeneration = -1;

		// If the source no longer exists in OpenAL, only the stale id is forgotten so ensureSource
		// makes a new one.
		if (isSourceUsable()) clearQueuedBuffers();
		else if (sourceId != 0) sourceId = 0;
	}

	public void close() {
		pending.clear();
		if (sourceId == 0) return;

		if (isSourceUsable()) {
			clearQueuedBuffers();
			AL10.alDeleteSources(sourceId);
		}

		sourceId = 0;
	}

	public boolean isIdle() {
		return sourceId == 0 && pending.isEmpty();
	}

	private void ensureSource() {
		if (isSourceUsable()) return;

		// Also reached when the old id refers to a deleted source, which replaces it.
		sourceId = AL10.alGenSources();

		AL10.alSourcef(sourceId, AL10.AL_GAIN, gain);
		AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_FALSE);
		AL10.alSource3f(sourceId, AL10.AL_POSITION, 0.0F, 0.0F, 0.0F);

		AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
	}

	private boolean isOpenAlReady() {
		try {
			// LWJGL throws IllegalStateException when no OpenAL capabilities are current, which is
			// treated as not ready.
			return AL.getCapabilities() != null;
		} catch (IllegalStateException ignored) {
			return false;
		}
	}

	private boolean isSourceUsable() {
		return sourceId != 0 && isOpenAlReady() && AL10.alIsSource(sourceId);
	}

	private void recycleProcessedBuffers() {
		int processed = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_PROCESSED);

		// Only processed buffers can be unqueued, and each one is deleted so buffer names do not
		// pile up.
		while (processed-- > 0) {
			int buffer = AL10.alSourceUnqueueBuffers(sourceId);
			AL10.alDeleteBuffers(buffer);
		}
	}

	private void queuePendingPackets() {
		AudioPacket packet;

		while ((packet = pending.poll()) != null) {
			// A new generation, a format change or a sequence gap restarts buffering.
			if (packet.generation() != currentGeneration) {
				clearQueuedBuffers();
				currentGeneration = packet.generation();
				currentSampleRate = 0;
				currentChannels = 0;
				lastSequence = -1;
				started = false;
			}

			if (packet.sampleRate() != currentSampleRate || packet.channels() != currentChannels) {
				clearQueuedBuffers();
				currentSampleRate = packet.sampleRate();
				currentChannels = packet.channels();
				lastSequence = -1;
				started = false;
			}

			// Example: after sequence 7, packet 9 clears the queue; so does a repeated 7 or an
			// older 5.
			if (lastSequence >= 0 && packet.sequence() != lastSequence + 1) {
				clearQueuedBuffers();
				started = false;
			}

			lastSequence = packet.sequence();

			int format;

			switch (packet.channels()) {
				case 1: format = AL10.AL_FORMAT_MONO16; break;
				case 2: format = AL10.AL_FORMAT_STEREO16; break;
				default:
					System.out.println("PartyBox dropped unsupported channel count: " + packet.channels());
					format = 0;
					break;
			}

			// The packet is skipped, but its sequence is already recorded, so the next packet is
			// not seen as a gap.
			if (format == 0) continue;

			int buffer = AL10.alGenBuffers();

			// LWJGL needs a direct buffer for alBufferData, so the heap array is copied into one.
			ByteBuffer pcm = BufferUtils.createByteBuffer(packet.pcm16le().length);
			pcm.put(packet.pcm16le());
			pcm.flip();

			AL10.alBufferData(buffer, format, pcm, packet.sampleRate());
			AL10.alSourceQueueBuffers(sourceId, buffer);

			int queued = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_QUEUED);
			if (queued >= MAX_QUEUED_BUFFERS) break;
		}
	}

	private void clearQueuedBuffers() {
		AL10.alSourceStop(sourceId);

		// Stopping first marks every queued buffer as processed, which lets all of them be
		// unqueued here.
		int queued = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_QUEUED);
		while (queued-- > 0) {
			int buffer = AL10.alSourceUnqueueBuffers(sourceId);
			AL10.alDeleteBuffers(buffer);
		}

		started = false;
		// Back to the initial state: on a stopped source every newly queued buffer would count as
		// processed and be recycled before playback could start.
		AL10.alSourceRewind(sourceId);
	}
}
