/*
 * Holds one numbered chunk of 16-bit PCM audio for one channel.
 */
package com.melvilin.partybox.audio;

public record AudioPacket(int channel, int sampleRate, int channels, long sequence, long generation, byte[] pcm16le) {}
