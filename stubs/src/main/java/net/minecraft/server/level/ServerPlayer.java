// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends LivingEntity {

    /** What the player was sent, as text, kept so that it can be read back. */
    public final List<String> chat = new ArrayList<>();
    public final List<String> actionBar = new ArrayList<>();
    /** The motions sent to the player's client, which moves the player by them. */
    public final List<Vec3> motionSent = new ArrayList<>();
    private final int permissionLevel;
    /** Round-trip time to the client in milliseconds; this stand-in has no network, so it stays 0. */
    private int latency;
    private GameType gameMode = GameType.SURVIVAL;

    /** permissionLevel 0 is a plain player, 2 and above an operator. */
    public ServerPlayer(ServerLevel level, int permissionLevel) {
        super(EntityType.PLAYER, level);
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(((ServerLevel) level()).getServer(), this, permissionLevel);
    }

    /** Shows the message in the action bar above the hotbar, or else in chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message.getString());
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }
}
