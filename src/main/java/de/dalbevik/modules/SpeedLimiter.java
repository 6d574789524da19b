/*
 * On every second server tick, when enabled, damps the horizontal motion of each non-creative,
 * non-spectator player moving faster than a limit picked from the current stress level.
 */
package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class SpeedLimiter {

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!LagShieldConfig.SERVER.speedLimiterEnabled.get()) return;
        if (event.getServer().getTickCount() % 2 != 0) return;

        double stress = LagShieldMod.stressLevel;
        
        double maxVelocity;
        // Stress below 0.3 uses the relaxed limit, 0.3 up to 0.7 the moderate one, and 0.7 or more
        // the strict one. For example, stress 0.5 selects the moderate limit.
        if (stress < 0.3) {
            maxVelocity = LagShieldConfig.SERVER.speedLimitRelaxed.get(); 
        } else if (stress < 0.7) {
            maxVelocity = LagShieldConfig.SERVER.speedLimitModerate.get(); 
        } else {
            maxVelocity = LagShieldConfig.SERVER.speedLimitStrict.get();
        }

        double damping = LagShieldConfig.SERVER.speedDamping.get();

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (player.isCreative() || player.isSpectator()) continue;

            var velocity = player.getDeltaMovement();
            // Speed includes the vertical part, so a fast fall can trigger damping even though
            // only x and z are scaled. Damping 0.5 halves x and z on each check.
            double currentSpeed = velocity.length();

            // Only horizontal motion is damped
            if (currentSpeed > maxVelocity) {
                player.setDeltaMovement(velocity.multiply(damping, 1.0, damping));
                // Marked, so that the motion is sent to the client, which moves its player itself.
                player.hurtMarked = true;
            }
        }
    }
}
