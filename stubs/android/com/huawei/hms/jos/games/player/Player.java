// Stand-in for HMS Game Service's Player, a sign-in service's record that is not rebuilt here: the player's id and
// level, and the sign and its time stamp that the game's server checks.
package com.huawei.hms.jos.games.player;

import java.io.Serializable;

public class Player implements Serializable {
    private final String playerId;
    private final int level;
    private final String playerSign;
    private final String signTs;

    public Player(String playerId, int level, String playerSign, String signTs) {
        this.playerId = playerId;
        this.level = level;
        this.playerSign = playerSign;
        this.signTs = signTs;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getLevel() {
        return level;
    }

    public String getPlayerSign() {
        return playerSign;
    }

    public String getSignTs() {
        return signTs;
    }
}
