package unnamed;

public final class PlayerData {

    public GameCanvas game;

    public PlayerData(GameCanvas game) {
        this.game = game;
    }

    public final void reset() {
        avatar = new int[6];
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

        AchievementTracker.achieved = new boolean[15];
        GameCanvas.stats.unlockedCount = 0;
        GameCanvas.stats.score = 0;

        inuseBones = 0;
        inuseTable = 0;

        gameDifficulty = 0;
    }

    public final void load() {
        avatar = new int[6];
        String avatarStr;
        RecordStore rs = new RecordStore();
        try {
            // Open file.
            rs.open("playerData" + slot);
            // read data
            if ((avatarStr = RecordStore.readString("avatar")) != null
                    && avatarStr.length() == avatar.length) {
                for (int i = 0; i < avatarStr.length(); i++) {
                    avatar[i] = Integer.parseInt(avatarStr.substring(i, i + 1));
                }
            }

            avatarStr = RecordStore.readString("training");
            training = new boolean[10];
            if (avatarStr != null
                    && avatarStr.length() == training.length) {
                for (int i = 0; i < avatarStr.length(); i++) {
                    int t = Integer.parseInt(avatarStr.substring(i, i + 1));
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

            avatarStr = RecordStore.readString("playerScore");
            if (avatarStr != null) {
                score = Integer.parseInt(avatarStr);
            }

            byte[] achievements = rs.readBytes("isAchievementsOpen");
            AchievementTracker.achieved = new boolean[15];
            GameCanvas.stats.unlockedCount = 0;
            if (achievements != null) {
                for (int i = 0; i < 15; i++) {
                    if (achievements[i] == 1) {
                        AchievementTracker.achieved[i] = true;
                        GameCanvas.stats.unlockedCount++;
                    } else {
                        AchievementTracker.achieved[i] = false;
                    }
                }
            }

            GameCanvas.stats.score = RecordStore.readInt("achievements", 0);

            wins = new boolean[5];
            byte[] w = rs.readBytes("isWin");
            if (w != null) {
                for (int i = 0; i < w.length; i++) {
                    if (w[i] == 1) {
                        wins[i] = true;
                    } else {
                        wins[i] = false;
                    }
                }
            }
            winningTimes = RecordStore.readInt("winningTimes", 0);
            consecutiveWinningTimes = RecordStore.readInt("consecutiveWinningTimes", 0);
            teamModeWinningTimes = RecordStore.readInt("teamModeWinningTimes", 0);

            playerCash = RecordStore.readInt("playerCash", -1);
            inuseBones = RecordStore.readInt("inuseBones", 0);
            inuseTable = RecordStore.readInt("inuseTable", 0);
            gameDifficulty = RecordStore.readInt("gameDifficulty", 0);
            rs.close();
        } catch (javax.microedition.rms.RecordStoreNotFoundException ex) {
        } catch (javax.microedition.rms.RecordStoreFullException ex) {
        } catch (javax.microedition.rms.RecordStoreException ex) {
        }

        // Re-init avatar.
        for (int i = 0; i < avatar.length; i++) {
            switch (i) {
                case 0:
                    game.avatarFace = avatar[i];
                    break;
                case 1:
                    game.eyeStyle = avatar[i];
                    break;
                case 2:
                    game.beardStyle = avatar[i];
                    break;
                case 3:
                    game.noseStyle = avatar[i];
                    break;
                case 4:
                    game.clothStyle = avatar[i];
                    break;
                case 5:
                    game.hairStyle = avatar[i];
                    break;
            }
        }
    }

    public final void save() {
        try {
            RecordStore rs = new RecordStore();
            // Open file.
            rs.open("playerData" + slot);
            // write data
            rs.writeString("data", "1");
            String avatarStr = "";
            if (avatar != null) {
                for (int i = 0; i < avatar.length; i++) {
                    avatarStr = avatarStr + "" + avatar[i];
                }
            }
            rs.writeString("avatar", avatarStr);
            avatarStr = "";
            if (training != null) {
                for (int i = 0; i < training.length; i++) {
                    int t = training[i] ? 1 : 0;
                    avatarStr = avatarStr + "" + t;
                }
            }
            rs.writeString("training", avatarStr);

            rs.writeString("playerScore", "" + score);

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
            rs.writeString("achievements", "" + GameCanvas.stats.score);

            byte[] w = new byte[5];
            for (int i = 0; i < w.length; i++) {
                if (wins != null) {
                    if (wins[i]) {
                        w[i] = 1;
                    } else {
                        w[i] = 0;
                    }
                }
            }
            rs.writeBytes("isWin", w);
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

    public final void saveAvatar() {
        RecordStore rs = new RecordStore();
        String avatarStr = "";
        if (avatar != null) {
            for (int i = 0; i < avatar.length; i++) {
                avatarStr = avatarStr + "" + avatar[i];
            }
        }
        try {
            rs.open("playerData" + slot);
            rs.writeString("avatar", avatarStr);
            rs.close();
        } catch (javax.microedition.rms.RecordStoreNotFoundException ex) {
            return;
        } catch (javax.microedition.rms.RecordStoreFullException ex) {
            return;
        } catch (javax.microedition.rms.RecordStoreException ex) {
            return;
        }
    }

    public final void addScore(int s) {
        score += s;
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
    public static int slot;
    public String label;
    public int gameDifficulty;
}
