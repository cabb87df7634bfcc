/*
 * Mixes the sound of a timeline's clip engines and its music into one PCM stream for a single
 * output player. The timeline says which engine plays now and which plays next through setCurrent,
 * setNext and swapClip, and each engine gets a ClipPlayer that only records its audio reader and
 * play state. The output pulls from AudioMixer.readBuffer, which snapshots both players, reads
 * their readers, places each sound on the timeline and adds the music. The first ClipPlayer to
 * begin starts the output; finish stops it. The engine's monitor guards current and next; the
 * mixer's monitor guards the music and the clock.
 */
package com.zalbenor.mediacreator.transfer;

import com.zalbenor.mediacreator.engine.MediaReader;
import com.zalbenor.mediacreator.engine.Player;
import com.zalbenor.mediacreator.engine.SinglePlayerEngine;
import com.zalbenor.mediacreator.helper.AudioInfo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;

import java.util.Arrays;
import java.util.Vector;

/**
 * The sound side of a TimelineEngine. Each of its engines gets a ClipPlayer, which only takes the
 * engine's audio reader; the output player (the device's or the export's) reads one AudioMixer,
 * which sums the playing clips' sound with the background music at its volume.
 */
public class TransferEngine {

    private final AudioMixer mixer = new AudioMixer();
    private Player output = null;
    /**
     * Lets the first begin start the output and finish stop it only once.
     */
    private boolean outputStarted = false;
    /**
     * The player of the clip in play and the one of the clip after it.
     */
    private ClipPlayer current = null;
    private ClipPlayer next = null;

    /**
     * The output player, which reads the mixer.
     */
    public void bindEngine(Player output) {
        this.output = output;
        output.setReader(mixer);
    }

    /**
     * engine is to play clip after the one in play.
     */
    public synchronized void setNext(SinglePlayerEngine engine, ClipInfo clip) {
        // started is cleared so the mixer skips the upcoming clip's sound until its engine starts
        // or resumes the player.
        next = playerOf(engine);
        next.clip = clip;
        next.started = false;
    }

    /**
     * engine plays clip now.
     */
    public synchronized void setCurrent(SinglePlayerEngine engine, ClipInfo clip) {
        // Unlike setNext, leaves the player's play state as it was.
        current = playerOf(engine);
        current.clip = clip;
    }

    /**
     * Playback moves on: the next clip's player becomes the one in play and the other one is for
     * clip. Repeated calls for the same clip change nothing.
     */
    public synchronized void swapClip(ClipInfo clip) {
        if (next == null || current == null || next.clip == clip) {
            return;
        }
        // The freed player keeps its reader, started flag and sound; only clip changes.
        ClipPlayer freed = current;
        current = next;
        next = freed;
        next.clip = clip;
    }

    /**
     * Playback starts anew: the music is positioned again by the first sound read.
     */
    public synchronized void reset() {
        // With time at -1 the next clip buffer read sets the clock, and seekMusic makes that first
        // mixed buffer move the music.
        current = next = null;
        mixer.seekMusic = true;
        mixer.time = -1;
    }

    /**
     * Stops the output player.
     */
    public void finish() {
        if (outputStarted) {
            outputStarted = false;
            output.stop();
        }
    }

    public AudioMixer getAudio() {
        return mixer;
    }

    public AudioMixer getAudioTrack() {
        return mixer;
    }

    private ClipPlayer playerOf(SinglePlayerEngine engine) {
        // An engine that already has a ClipPlayer keeps it, with its reader and state.
        if (!(engine.getPlayer() instanceof ClipPlayer)) {
            engine.setPlayer(new ClipPlayer());
        }
        return (ClipPlayer) engine.getPlayer();
    }

    private synchronized void startOutput() {
        if (!outputStarted && output != null) {
            outputStarted = true;
            // The arguments are unused by the mixer's placement; the clock comes from the clips'
            // buffers.
            output.start(0, 0, 0);
        }
    }

    /**
     * An engine's player: it keeps the engine's audio reader for the mixer and its play state.
     */
    class ClipPlayer implements Player {
        /**
         * A null reader keeps the player out of the mix.
         */
        MediaReader reader = null;
        ClipInfo clip = null;
        /**
         * The clip whose sound the reader gives; clip may already name the next one.
         */
        ClipInfo sound = null;
        VideoFrame buffer = new VideoFrame();
        /**
         * Bytes of buffer mixed so far, and to be mixed (up to the clip's end).
         */
        int position = 0;
        int length = 0;
        boolean started = false;
        boolean paused = false;
        /**
         * The reader has no more sound for this start.
         */
        boolean drained = false;

        @Override
        public void start(long endTime, long seekTime, long duration) {
            begin();
        }

        /**
         * Plays this start's sound from its first buffer.
         */
        private void begin() {
            started = true;
            paused = false;
            drained = false;
            // sound is fixed at this start, so a later swap that renames clip does not move where
            // this sound is placed.
            sound = clip;
            position = length = 0;
            // The first player to begin starts the output.
            startOutput();
        }

        /**
         * The output still reads sound of this start that the mixer has not had yet.
         */
        boolean isSounding() {
            // Also false until the output runs.
            return started && !paused && !drained && outputStarted;
        }

        @Override
        public void setReader(MediaReader reader) {
            this.reader = reader;
        }

        @Override
        public void setStream(MediaParams stream) {
        }

        /**
         * True once started, until stopped.
         */
        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public void pause() {
            paused = true;
        }

        /**
         * The engine resumes a paused player in place of starting it: it plays from now on.
         */
        @Override
        public void resume() {
            begin();
        }

        @Override
        public void stop() {
            // Only the flag changes; reader and buffer stay for a later start.
            started = false;
        }
    }

    /**
     * 16-bit PCM in the output player's format: the playing clips' sound, the first one setting
     * the length and the others added from where they left off, with each music track added at
     * its volume. Each clip's sound is placed on the timeline: it starts at the clip's in point (a
     * started clip waits for the sound before it), ends at the clip's end, and silence fills up to
     * the next clip's start or an ended clip's end. Nothing is read while no clip plays.
     */
    public class AudioMixer implements MediaReader {
        private final Vector<Music> audios = new Vector<>();
        private MediaParams stream = null;
        private double speed = 1.0;
        boolean seekMusic = true;
        /**
         * Timeline time (µs) of the next sound given out, -1 until a clip's sound is read.
         */
        double time = -1;

        @Override
        public MediaParams getStream() {
            return stream;
        }

        /**
         * Moves the music to time (µs).
         */
        @Override
        public synchronized void seek(long time) {
            for (Music music : audios) {
                music.seek(time);
            }
            seekMusic = false;
        }

        @Override
        public boolean readBuffer(MediaParams stream, VideoFrame frame) {
            ClipPlayer[] players;
            synchronized (TransferEngine.this) {
                // Only the two references are copied under the engine's lock; their fields are
                // then read under the mixer's lock alone.
                players = new ClipPlayer[]{current, next};
            }
            synchronized (this) {
                this.stream = stream;
                // 16-bit samples: stereo gives 4 bytes per frame, and at 48000 Hz that is 0.192
                // bytes per microsecond.
                int frameBytes = stream.channelCount * 2;
                double bytesPerUs = stream.sampleRate * frameBytes / 1000000.0;
                byte[] mix = null;
                // The earliest timeline time this buffer may reach: a waiting clip's in point or a
                // drained clip's end.
                double until = Double.MAX_VALUE;
                for (ClipPlayer player : players) {
                    if (player == null || !player.started || player.paused || player.reader == null) {
                        continue;
                    }
                    ClipInfo clip = player.sound;
                    // Example: in point 2,000,000, timeline duration 5,000,000, out point
                    // 1,000,000 and speed 2 give an end of 4,000,000.
                    double end = clip == null ? 0 : clip.getInPoint() + (clip.getTimelineDuration() - clip.getOutPoint()) / clip.getSpeed();
                    // A clip whose in point is still ahead is not read yet; it only caps the
                    // buffer so its sound joins on time.
                    if (!player.drained && clip != null && time >= 0 && clip.getInPoint() > time) {
                        until = Math.min(until, clip.getInPoint());
                        continue;
                    }
                    int filled = 0;
                    // Reads until the mix is full or the reader runs out; the first player to
                    // yield data fixes the mix's length.
                    while (!player.drained && (mix == null || filled < mix.length)) {
                        if (player.position >= player.length) {
                            if (!player.reader.readBuffer(stream, player.buffer)) {
                                player.drained = true;
                                break;
                            }
                            player.position = 0;
                            player.length = player.buffer.data.length;
                            if (clip != null) {
                                // The buffer's timestamp mapped to the timeline by the same
                                // formula as end.
                                double start = clip.getInPoint() + (player.buffer.timestamp - clip.getOutPoint()) / clip.getSpeed();
                                // Cut at the clip's end and rounded down to whole frames: 10,000
                                // µs left gives 1,920 bytes; buffers wholly past the end get 0 and
                                // are skipped.
                                player.length = (int) Math.max(0, Math.min(player.length, (end - start) * bytesPerUs)) / frameBytes * frameBytes;
                                // The first clip buffer after a reset sets the clock.
                                if (time < 0) {
                                    time = start;
                                }
                            }
                        } else if (mix == null) {
                            // up to a waiting clip's in point, where its sound joins
                            int stop = (int) Math.min(player.length, player.position + Math.ceil((until - time) * bytesPerUs / frameBytes) * frameBytes);
                            mix = Arrays.copyOfRange(player.buffer.data, player.position, stop);
                            filled = mix.length;
                            player.position = stop;
                            // Stamped with the source timestamp of the buffer that opened the mix.
                            frame.timestamp = player.buffer.timestamp;
                            // The music is moved once, to the timeline time of that buffer, using
                            // the clip's in and out points.
                            if (seekMusic && player.clip != null) {
                                seek(player.clip.getInPoint()
                                        + (long) ((frame.timestamp - player.clip.getOutPoint()) / player.clip.getSpeed()));
                            }
                        } else {
                            // Later players add from their own position, no more than is left in
                            // the mix or in their buffer.
                            int length = Math.min(mix.length - filled, player.length - player.position);
                            addSamples(mix, filled, player.buffer.data, player.position, length, 1.0);
                            filled += length;
                            player.position += length;
                        }
                    }
                    // A drained clip still holds the output back until its end, which is then
                    // filled with silence.
                    if (player.drained && end > time) {
                        until = Math.min(until, end);
                    }
                }
                if (mix == null && time >= 0 && until < Double.MAX_VALUE) {
                    // No sound but a known clock and limit gives silence up to it, e.g. 10,000 µs
                    // gives 1,920 zero bytes.
                    mix = new byte[(int) Math.ceil((until - time) * bytesPerUs / frameBytes) * frameBytes];
                }
                // False before any clip sound, or when every player is stopped, paused or drained
                // with nothing to fill.
                if (mix == null || mix.length == 0) {
                    return false;
                }
                // The clock moves by what is given out: 1,920 bytes advance it 10,000 µs.
                time += mix.length / bytesPerUs;
                MediaParams musicStream = new MediaParams();
                musicStream.channelCount = stream.channelCount;
                // At speed 2 the music is resampled to 24000 Hz, so played at 48000 Hz it runs
                // twice as fast.
                musicStream.sampleRate = (int) (stream.sampleRate / speed);
                for (Music music : audios) {
                    music.mixInto(mix, musicStream);
                }
                frame.data = mix;
                return true;
            }
        }

        /**
         * True while no clip sound is to be read.
         */
        @Override
        public synchronized boolean isFinished() {
            // A player that never started does not keep the mixer open.
            for (ClipPlayer player : new ClipPlayer[]{current, next}) {
                if (player != null && player.started && !player.drained) {
                    return false;
                }
            }
            return true;
        }

        public synchronized void addAudio(AudioInfo audio) {
            // prepare runs before the track joins the list that readBuffer walks.
            audio.prepare();
            audios.add(new Music(audio));
        }

        public synchronized void removeAudio(AudioInfo audio) {
            // Walks backwards so a removal shifts no entry still to check; every entry for that
            // AudioInfo, by identity, is released.
            for (int i = audios.size() - 1; i >= 0; i--) {
                if (audios.elementAt(i).audio == audio) {
                    audios.remove(i).audio.release();
                }
            }
        }

        public synchronized void clear() {
            for (Music music : audios) {
                music.audio.release();
            }
            audios.clear();
        }

        public synchronized void setVolume(double volume) {
            for (Music music : audios) {
                music.audio.setVolume(volume);
            }
        }

        /**
         * The music plays speed times as fast.
         */
        public synchronized void setSpeed(double speed) {
            this.speed = speed;
        }

        public void stop() {
            // Stops the engine's output player, not only the mixer.
            finish();
        }
    }

    /**
     * A music track and the part of its last decoded buffer not yet mixed.
     */
    private static class Music {
        final AudioInfo audio;
        byte[] data = null;
        int position = 0;

        Music(AudioInfo audio) {
            this.audio = audio;
        }

        void seek(long time) {
            if (audio.getDecoder() != null) {
                audio.getDecoder().seek(time);
            }
            // Dropping the buffered rest makes the next mix read from the new position.
            data = null;
        }

        void mixInto(byte[] mix, MediaParams stream) {
            int i = 0;
            while (i < mix.length) {
                if (data == null || position >= data.length) {
                    // Once the decoder has nothing more, the rest of mix keeps only the clips'
                    // sound.
                    if (audio.getDecoder() == null || !audio.getDecoder().readAudioResampled(stream, audio.getSource())) {
                        return;
                    }
                    data = audio.getSource().data;
                    position = 0;
                }
                // Masked to whole 16-bit samples; a single leftover byte gives 0 and the buffer is
                // dropped for a fresh read.
                int length = Math.min(mix.length - i, data.length - position) & ~1;
                if (length <= 0) {
                    data = null;
                    continue;
                }
                addSamples(mix, i, data, position, length, audio.getVolume());
                i += length;
                position += length;
            }
        }
    }

    /**
     * Adds length bytes of 16-bit little-endian samples from source, times gain, into target,
     * clipping at the 16-bit range.
     */
    static void addSamples(byte[] target, int targetOffset, byte[] source, int sourceOffset, int length, double gain) {
        // Stops before a lone final byte.
        for (int i = 0; i + 1 < length; i += 2) {
            int a = (short) ((target[targetOffset + i] & 0xff) | (target[targetOffset + i + 1] << 8));
            int b = (short) ((source[sourceOffset + i] & 0xff) | (source[sourceOffset + i + 1] << 8));
            // Example: 30000 plus 10000 at gain 0.5 gives 35000, clipped to 32767.
            int sum = Math.max(-32768, Math.min(32767, a + (int) Math.round(b * gain)));
            target[targetOffset + i] = (byte) sum;
            target[targetOffset + i + 1] = (byte) (sum >> 8);
        }
    }
}
