/*
 * Stand-in audio device for machines without one, registered as a Java Sound mixer provider
 * (META-INF/services/javax.sound.sampled.spi.MixerProvider). Its mixer gives a SourceDataLine of
 * any format that takes the bytes played without sounding them; on close it prints to standard
 * error how many bytes it took and how long they would have played.
 */
package stubs.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Stand-in audio device", "Back end stubs",
        "takes the bytes played without sounding them", "1.0") {
    };
    static final Line.Info LINE_INFO = new Line.Info(SourceDataLine.class);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) throw new IllegalArgumentException(info.toString());
        return new StandInMixer();
    }

    /** Base of the mixer and its lines: open and close, no controls, no listeners. */
    abstract static class StandInLine implements Line {
        boolean open = false;

        public void open() throws LineUnavailableException {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException(control.toString());
        }

        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP LineEvent reaches them, unlike
         * Java Sound lines, which send these events.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static class StandInMixer extends StandInLine implements Mixer {
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {LINE_INFO};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException(info.toString());
            return new StandInSourceLine();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    static class StandInSourceLine extends StandInLine implements SourceDataLine {
        AudioFormat format = null;
        boolean running = false;
        long bytes = 0;

        public Line.Info getLineInfo() {
            return new DataLine.Info(SourceDataLine.class, format);
        }

        /**
         * The requested buffer size is ignored, and getBufferSize stays 65536.
         */
        public void open(AudioFormat format, int bufferSize) {
            open(format);
        }

        public void open(AudioFormat format) {
            this.format = format;
            open = true;
        }

        /**
         * Counts the bytes and returns at once, whereas SourceDataLine.write blocks while the
         * buffer is full, so writes here are never paced to playback time.
         */
        public int write(byte[] b, int off, int len) {
            bytes += len;
            return len;
        }

        public void close() {
            if (open) {
                double seconds = format == null ? 0 : bytes / (double) format.getFrameSize() / format.getFrameRate();
                System.err.println("stand-in audio line: played " + bytes + " bytes (" + seconds + " s) of " + format);
            }
            open = false;
            running = false;
        }

        /**
         * Returns at once, whereas SourceDataLine.drain blocks until the queued data has played.
         */
        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return 65536;
        }

        public int available() {
            return getBufferSize();
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getLongFramePosition() {
            return format == null ? 0 : bytes / format.getFrameSize();
        }

        public long getMicrosecondPosition() {
            return format == null ? 0 : (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
