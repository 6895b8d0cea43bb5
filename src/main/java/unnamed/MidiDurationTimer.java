package unnamed;

import java.util.TimerTask;

// Timer task to track MIDI duration
public final class MidiDurationTimer extends TimerTask {
    public MidiPlayer player;
    public long startTime;
    public long endTime;

    /**
     * startTime is taken when the player is created, so the time spent creating it is not counted.
     */
    public MidiDurationTimer(String filename) {
        player = new MidiPlayer("/sounds/" + filename, "audio/midi");
        player.setVolume(MainCanvas.getVolume());
        player.setLoopCount(1); // Play once
        startTime = System.currentTimeMillis();
    }

    // Records the time at which the task runs
    public final void run() {
        endTime = System.currentTimeMillis();
    }
}
