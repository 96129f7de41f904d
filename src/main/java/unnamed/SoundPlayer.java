package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sounds by their row in the sound table. It keeps either one prepared Player per row or, in
 * streaming mode, a single Player rebuilt when the sound changes.
 */
public final class SoundPlayer {

    public static boolean enabled = true;
    //these prooerties of the sounds
    private String[] resourceNames = null;
    /**
     * Each row is {index into resourceNames, index into mimeTypes, 1 to never play}.
     */
    private int[][] soundTable = null;
    private boolean[] loops = null;

    private static final String[] mimeTypes =
    {"audio/midi", "audio/amr", "audio/mmf", "audio/x-wav"};
    //Player maintains the sound container
    public Player[] players = null;
    public Player streamPlayer = null;
    //for streaming just one player will be loaded and others  would be reloaded
    //when required.
    private boolean streaming = false;
    //current index in the sound table, which is currently playing
    public int currentIndex = -1;
    /**
     * Kept so that restartCurrent can replay with the same loop count.
     */
    public int currentLoops = -1;
    /**
     * Static, so it is shared by all SoundPlayers and applies to every player loaded later.
     */
    public static int volume = 100;

    public SoundPlayer(String[] resourceNames, int[][] soundTable,
            boolean[] loops, boolean streaming) {
        //init variables
        this.resourceNames = resourceNames;
        this.soundTable = soundTable;
        this.loops = loops;
        this.streaming = streaming;
        // In streaming mode nothing is loaded until the first play.
        if (!this.streaming) {
            initPlayers();
        }
    }

    //for the first time all players are loaded
    private void initPlayers() {
        try {
            //create array and load the player one by one
            players = new Player[soundTable.length];
            for (int i = 0; i < soundTable.length; i++) {
                //sound table holds, first the resource index, then second is mime type
                //and third is 'load' property
                loadPlayer(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*This method loads a player at a given index. indexes are stored into
     * the sound table.
     */
    private void loadPlayer(int index) {
        InputStream stream = null;
        try {
            //1 means not be played ever
            if (soundTable[index][2] == 1) {
                return;
            }
            //get Stream by resource name
            stream =   (InputStream) getClass().getResourceAsStream(resourceNames[soundTable[index][0]]);
            // A missing resource leaves the slot null, and play then returns for that index.
            if (stream == null) {
                return;
            }

            if (!streaming) {
                //create player as per the table description and realize it
                //prefetch it as well, volume is set through VolumeControl
                players[index] = Manager.createPlayer(stream, mimeTypes[soundTable[index][1]]);
                players[index].realize();
                players[index].prefetch();
                VolumeControl vc = (VolumeControl) players[index].getControl("VolumeControl");
                vc.setLevel(volume);
            } else {
                //same for streaming player, however here only one player
                //would be there
                streamPlayer = Manager.createPlayer(stream, mimeTypes[soundTable[index][1]]);
                streamPlayer.realize();
                streamPlayer.prefetch();
                VolumeControl vc = (VolumeControl) streamPlayer.getControl("VolumeControl");
                vc.setLevel(volume);
            }
            stream.close();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            //a player that could not be made leaves its stream open
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The level is stored even when no player exists. In streaming mode, any index of 0 or more
     * targets the single player.
     */
    public final void setVolume(int v, int soundIndex) {
        volume = v;
        Player p = null;
        if (soundIndex >= 0) {
            if (streaming) {
                p = streamPlayer;
            } else {
                p = players[soundIndex];
            }
        }
        if (null != p) {
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            vc.setLevel(v);
        }
    }

    //plays an audio track identified by its index in the sound table
    public final void play(int soundIndex,
            int loopCount) {
        try {
            if (!enabled) {
                return;
            }
            // Only -1 means "no sound". Other out-of-range indexes throw, and the exception is
            // caught and printed below.
            if (soundIndex == -1) {
                return;
            }
            //1 means not be played ever
            if (soundTable[soundIndex][2] == 1) {
                return;
            }
            if (!streaming) {
                if (players[soundIndex] == null) {
                    return;
                }
                //the host closes a player at its end of media: load it anew
                if (players[soundIndex].getState() == Player.CLOSED) {
                    loadPlayer(soundIndex);
                }
                //stops the sound that is currently playing
                if (soundIndex != currentIndex && currentIndex != -1) {
                    stopPlayer(currentIndex);
                }
                // A sound that is already started is not restarted and keeps its old loop count,
                // but currentLoops still takes the new one.
                if (players[soundIndex].getState() != Player.STARTED) {
                    players[soundIndex].prefetch();
                    //set the loop count of the player
                    players[soundIndex].setLoopCount(loopCount);
                    //set volume befroe starting the player
                    VolumeControl vc = (VolumeControl) players[soundIndex].getControl("VolumeControl");
                    // This level comes from GameCanvas.volume, not from the static volume set by
                    // setVolume.
                    vc.setLevel(GameCanvas.volume);
                    //finally starts the sound
                    players[soundIndex].start();
                }
            } //same for streaming player, however here only one player would be
            //there
            else {
                //no player loaded yet, load it
                if (streamPlayer == null) {
                    loadPlayer(soundIndex);
                } //another sound was playing, reload the player for this one
                else if (soundIndex != currentIndex && currentIndex != -1) {
                    reloadPlayer(soundIndex);
                }
                if (streamPlayer.getState() != Player.STARTED) {
                    streamPlayer.prefetch();
                    streamPlayer.setLoopCount(loopCount);
                    streamPlayer.start();
                }
            }

            // Only reached when no exception was thrown, so a failed play keeps the previous
            // current sound.
            currentIndex = soundIndex;
            currentLoops = loopCount;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //stops the presently playing sound
    public final void stopCurrent() {
        stopPlayer(currentIndex);
    }

    //stops a presently playing sound at the (index in sound table)
    private void stopPlayer(int index) {
        // Only non-streaming players are rewound. A stopped stream player is not rewound, so
        // replaying the same index resumes from where it stopped.
        try {
            if (index == -1) {
                return;
            }
            if (soundTable[index][2] == 1) {
                return;
            }
            if (streaming) {
                if (streamPlayer == null) {
                    return;
                }
                if (streamPlayer.getState() == Player.STARTED) {
                    streamPlayer.stop();
                }
                return;
            }
            if (players == null) {
                return;
            }
            if (players[index] != null) {
                if (players[index].getState() == Player.STARTED) {
                    //rewind after stopping
                    players[index].stop();
                    players[index].setMediaTime(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //reloads a player at a given index in the sound table, instead of
    //loading all play
    private void reloadPlayer(int index) {
        try {
            //releases the older player, also removes it from the shared array
            releasePlayer(index);
            loadPlayer(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //releases a playing resrouces to save RAM
    private void releasePlayer(int index) {
        // After a non-streaming slot is released, it stays null, and play returns early for that
        // index.
        try {
            stopPlayer(index);
            if (!streaming) {
                if (players[index] == null) {
                    return;
                }
                try {
                    //ignore any exception on deallocation of players
                    players[index].deallocate();
                } catch (Exception ex) {
                }
                players[index].close();
                players[index] = null;
                return;
            }
            if (streamPlayer == null) {
                return;
            }
            streamPlayer.deallocate();
            streamPlayer.close();
            streamPlayer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //useful in cases for complete exit from the application
    private void releaseAll() {
        if (streaming) {
            return;
        }
        for (int i = 0; i < soundTable.length; i++) {
            releasePlayer(i);
        }
    }

    public final void dispose() {
        if (streaming) {
            // The index only selects the skip flag that stopPlayer checks; the single stream
            // player is released either way.
            releasePlayer(0);
        } else {
            releaseAll();
        }
        System.gc();
    }

    //util method which calls stopCurrent
    public final void stopPlayback() {
        stopCurrent();
    }

    /**
     * Blocks the calling thread for one second. The current sound is then replayed only if its
     * loops flag is set.
     */
    public final void restartCurrent() {
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (currentIndex != -1 && loops[currentIndex]) {
            play(currentIndex, currentLoops);
        }
    }
}
