package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class ExplosionOptimizer {

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        // Cancelling at Start stops the explosion entirely, with no block or entity effects.
        if (!LagShieldMod.allowExplosions) {
            event.setCanceled(true);
            return;
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!LagShieldConfig.SERVER.explosionOptimizerEnabled.get()) return;

        if (LagShieldConfig.SERVER.preventChainReaction.get()) {
            // Primed TNT is dropped from the affected entities, so the blast does not push it, and
            // TNT blocks from the affected blocks, so the blast does not prime them.
            event.getAffectedEntities().removeIf(e -> e instanceof PrimedTnt);
            event.getAffectedBlocks().removeIf(pos -> event.getLevel().getBlockState(pos).is(Blocks.TNT));
        }
    }
}
