// Stand-in for Minecraft's server-side game mode of a player.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() { return gameType; }
    public void changeGameModeForPlayer(GameType type) { gameType = type; }
}
