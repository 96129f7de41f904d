/*
 * Holds one save slot's player progress and moves it between memory and a record store named after
 * the static slot. reset sets fresh defaults. load fills the fields from stored strings and bytes,
 * then pushes the six avatar values into the game's face, eyes, beard, nose, cloth and hair
 * indices. save writes every field back. Achievement flags, unlocked count and achievement score
 * live in AchievementTracker statics and are reset, loaded and saved here as well.
 */
package unnamed;

public final class PlayerData {

    public GameCanvas game;

    public PlayerData(GameCanvas game) {
        this.game = game;
    }

    public final void reset() {
        avatar = new int[6];
        // -1 is also the value load uses when no cash is stored.
        playerCash = -1;
        score = 0;

        training = new boolean[10];
        for (int i = 0; i < training.length; i++) {
            training[i] = true;
        }
        wins = new boolean[5];
        winningTimes = 0;
        consecutiveWinningTimes = 0;
        teamModeWinningTimes = 0;

        // These are static tracker fields, so a reset clears them for the whole game and not only
        // for this object.
        AchievementTracker.achieved = new boolean[15];
        GameCanvas.achievementTracker.unlockedCount = 0;
        GameCanvas.achievementTracker.score = 0;

        inuseBones = 0;
        inuseTable = 0;

        gameDifficulty = 0;
    }

    public final void load() {
        // Recreated before the store is opened, so if anything below fails, the avatar pushed to
        // the game is all zeros.
        avatar = new int[6];
        String text;
        RecordStorage rs = new RecordStorage();
        try {
            // Open file.
            rs.open("playerData" + slot);
            // read data
            if ((text = RecordStorage.readString("avatar")) != null
                    && text.length() == avatar.length) {
                for (int i = 0; i < text.length(); i++) {
                    avatar[i] = Integer.parseInt(text.substring(i, i + 1));
                }
            }

            text = RecordStorage.readString("training");
            training = new boolean[10];
            // A missing or wrong-length value turns on all ten training flags. Otherwise the
            // character '0' clears a flag and any other digit sets it.
            if (text != null
                    && text.length() == training.length) {
                for (int i = 0; i < text.length(); i++) {
                    int t = Integer.parseInt(text.substring(i, i + 1));
                    if (t == 0) {
                        training[i] = false;
                    } else {
                        training[i] = true;
                    }
                }
            } else {
                for (int i = 0; i < training.length; i++) {
                    training[i] = true;
                }
            }

            text = RecordStorage.readString("playerScore");
            if (text != null) {
                score = Integer.parseInt(text);
            }

            byte[] achievements = rs.readBytes("isAchievementsOpen");
            AchievementTracker.achieved = new boolean[15];
            GameCanvas.achievementTracker.unlockedCount = 0;
            if (achievements != null) {
                // Reads the first 15 stored bytes. Only a value of 1 counts as unlocked, and each
                // one raises unlockedCount.
                for (int i = 0; i < 15; i++) {
                    if (achievements[i] == 1) {
                        AchievementTracker.achieved[i] = true;
                        GameCanvas.achievementTracker.unlockedCount++;
                    } else {
                        AchievementTracker.achieved[i] = false;
                    }
                }
            }

            GameCanvas.achievementTracker.score = RecordStorage.readInt("achievements", 0);

            wins = new boolean[5];
            byte[] winBytes = rs.readBytes("isWin");
            // Flags come from as many bytes as were stored; positions not present stay false.
            if (winBytes != null) {
                for (int i = 0; i < winBytes.length; i++) {
                    if (winBytes[i] == 1) {
                        wins[i] = true;
                    } else {
                        wins[i] = false;
                    }
                }
            }
            winningTimes = RecordStorage.readInt("winningTimes", 0);
            consecutiveWinningTimes = RecordStorage.readInt("consecutiveWinningTimes", 0);
            teamModeWinningTimes = RecordStorage.readInt("teamModeWinningTimes", 0);

            playerCash = RecordStorage.readInt("playerCash", -1);
            inuseBones = RecordStorage.readInt("inuseBones", 0);
            inuseTable = RecordStorage.readInt("inuseTable", 0);
            gameDifficulty = RecordStorage.readInt("gameDifficulty", 0);
            // Reached only when every read succeeds. A store exception jumps to the empty handlers
            // below, which keeps the fields read so far and leaves the rest as they were.
            rs.close();
        } catch (javax.microedition.rms.RecordStoreNotFoundException ex) {
        } catch (javax.microedition.rms.RecordStoreFullException ex) {
        } catch (javax.microedition.rms.RecordStoreException ex) {
        }

        // Re-init avatar.
        for (int i = 0; i < avatar.length; i++) {
            // Runs even after a store failure, mapping avatar positions 0 to 5 onto the game's six
            // appearance indices.
            switch (i) {
                case 0:
                    game.faceIndex = avatar[i];
                    break;
                case 1:
                    game.eyesIndex = avatar[i];
                    break;
                case 2:
                    game.beardIndex = avatar[i];
                    break;
                case 3:
                    game.noseIndex = avatar[i];
                    break;
                case 4:
                    game.clothIndex = avatar[i];
                    break;
                case 5:
                    game.hairIndex = avatar[i];
                    break;
            }
        }
    }

    /**
     * Rewrites every key in the slot, including a data marker of "1". Any store exception ends the
     * method without reporting.
     */
    public final void save() {
        try {
            RecordStorage rs = new RecordStorage();
            // Open file.
            rs.open("playerData" + slot);
            // write data
            rs.writeString("data", "1");
            String text = "";
            // Entries are joined with no separator, and load parses one character per entry, so
            // each value must stay within 0 to 9 to read back.
            if (avatar != null) {
                for (int i = 0; i < avatar.length; i++) {
                    text = text + "" + avatar[i];
                }
            }
            rs.writeString("avatar", text);
            text = "";
            if (training != null) {
                for (int i = 0; i < training.length; i++) {
                    int t = training[i] ? 1 : 0;
                    text = text + "" + t;
                }
            }
            rs.writeString("training", text);

            rs.writeString("playerScore", "" + score);

            // A null achievement array writes 15 zero bytes; otherwise 1 marks an unlocked entry
            // and 0 a locked one.
            byte[] achievedBytes = new byte[15];
            for (int i = 0; i < achievedBytes.length; i++) {
                if (AchievementTracker.achieved != null) {
                    if (AchievementTracker.achieved[i]) {
                        achievedBytes[i] = 1;
                    } else {
                        achievedBytes[i] = 0;
                    }
                }
            }
            rs.writeBytes("isAchievementsOpen", achievedBytes);
            // The score goes under the "achievements" key as text, which load reads back as an int
            // with a default of 0.
            rs.writeString("achievements", "" + GameCanvas.achievementTracker.score);

            // Always five bytes, and all zeros when wins is null.
            byte[] winBytes = new byte[5];
            for (int i = 0; i < winBytes.length; i++) {
                if (wins != null) {
                    if (wins[i]) {
                        winBytes[i] = 1;
                    } else {
                        winBytes[i] = 0;
                    }
                }
            }
            rs.writeBytes("isWin", winBytes);
            rs.writeString("winningTimes", "" + winningTimes);
            rs.writeString("consecutiveWinningTimes", "" + consecutiveWinningTimes);
            rs.writeString("teamModeWinningTimes", "" + teamModeWinningTimes);

            rs.writeString("playerCash", "" + playerCash);
            rs.writeString("inuseBones", "" + inuseBones);
            rs.writeString("inuseTable", "" + inuseTable);
            rs.writeString("gameDifficulty", "" + gameDifficulty);
            rs.close();
        } catch (javax.microedition.rms.RecordStoreNotFoundException ex) {
            return;
        } catch (javax.microedition.rms.RecordStoreFullException ex) {
            return;
        } catch (javax.microedition.rms.RecordStoreException ex) {
            return;
        }
    }

    /**
     * Writes only the avatar key and leaves the slot's other saved values as they were.
     */
    public final void saveAvatar() {
        RecordStorage rs = new RecordStorage();
        String text = "";
        if (avatar != null) {
            for (int i = 0; i < avatar.length; i++) {
                text = text + "" + avatar[i];
            }
        }
        try {
            rs.open("playerData" + slot);
            rs.writeString("avatar", text);
            rs.close();
        } catch (javax.microedition.rms.RecordStoreNotFoundException ex) {
            return;
        } catch (javax.microedition.rms.RecordStoreFullException ex) {
            return;
        } catch (javax.microedition.rms.RecordStoreException ex) {
            return;
        }
    }

    public final void addScore(int points) {
        score += points;
        // Clamps to eight digits: 99999990 plus 20 gives 99999999. Negative points are added with
        // no lower limit.
        if (score > 99999999) {
            // Score can not be more than 8 digit ever
            score = 99999999;
        }
    }
    public boolean[] training;
    public boolean[] wins;
    public int score;
    public int inuseTable;
    public int inuseBones;
    public int playerCash = -1;
    public int winningTimes;
    public int consecutiveWinningTimes;
    public int teamModeWinningTimes;
    public int[] avatar;
    /**
     * Shared by all instances and selects the store name: slot 2 opens "playerData2".
     */
    public static int slot;
    public String label;
    public int gameDifficulty;
}
