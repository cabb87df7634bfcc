package com.zalbenor.mediacreator.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

/**
 * AudioOutput plays PCM samples through an AudioTrack.
 * */
public class AudioOutput {
    /**
     * Created eagerly, and all callers share this one track.
     */
    private static AudioOutput instance = new AudioOutput();

    public static AudioOutput getInstance() {
        return instance;
    }

    private AudioOutput() {

    }

    protected AudioTrack audioTrack = null;
    protected AudioRecord audioRecord = null;

    /**
     * This method opens the audio track and starts playing.
     *
     * @param  sampleRate The sound rate.
     * @param  is16Bit	True for 16-bits, false for 8-bits.
     * @param  isStereo	True for stereo, false for mono.
     * @param  desiredFrames  The audio frame count.
     * @return  Returns < 0 for fail, otherwise the AudioFormat encoding used.
     * */
    public int open(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
        final int channelConfig = isStereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        final int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        final int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);
        Log.v("AudioPlayer", "SDL audio: wanted " + (isStereo ? "stereo" : "mono") + " " + (is16Bit ? "16-bit" : "8-bit") + " " + ((float)sampleRate / 1000) + "kHz, " + desiredFrames + " frames buffer");
        // Use at least the minimum buffer size, in frames
        desiredFrames = Math.max(desiredFrames, (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize);
        if (audioTrack == null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, desiredFrames * frameSize, AudioTrack.MODE_STREAM);
            // Instantiating AudioTrack can "succeed" without an exception
            // and the track may still be invalid
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.e("AudioPlayer", "Failed during initialization of Audio Track");
                audioTrack = null;
                return -1;
            }
            audioTrack.play();
        }
        Log.v("AudioPlayer", "SDL audio: got " + ((audioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " " + ((audioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " " + ((float)audioTrack.getSampleRate() / 1000) + "kHz, " + desiredFrames + " frames buffer");
        return audioFormat;
    }

    /** This method should free all the sound resource. */
    public synchronized void close() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * This method writes the samples to the open track; it does nothing
     * when no track is open.
     * @param buffer The audio sample data.
     * */
    public synchronized void writeSamples(final byte[] buffer) {
        if (audioTrack == null) {
            return;
        }
        int i = 0;
        // A stream-mode write can accept fewer bytes than offered, so the loop continues from the
        // new offset. A result of zero or less ends the loop instead of retrying forever.
        while (i < buffer.length) {
            int result = audioTrack.write(buffer, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else {
                Log.w("AudioPlayer", "SDL audio: error return from write(byte)");
                return;
            }
        }
    }

}
