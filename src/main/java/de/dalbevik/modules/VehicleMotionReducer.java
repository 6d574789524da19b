/*
 * On every tick of each vehicle entity, when vehicle motion reduction is on, a vehicle moving too
 * fast has its horizontal motion scaled by a configured multiplier, while its vertical motion is
 * left as is.
 */
package de.dalbevik.modules;

import de.dalbevik.config.LagShieldConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class VehicleMotionReducer {

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!LagShieldConfig.SERVER.reduceVehicleMotion.get()) {
            return;
        }

        Entity entity = event.getEntity();

        if (entity instanceof VehicleEntity vehicle) {
            Vec3 motion = vehicle.getDeltaMovement();

            double speedLimit = LagShieldConfig.SERVER.vehicleSpeedLimit.get();
            double multiplier = LagShieldConfig.SERVER.vehicleSpeedMultiplier.get();

            // The squared motion length is compared with the limit directly, so the limit acts as
            // a squared speed. A limit of 0.25 trips above 0.5 blocks per tick.
            if (motion.lengthSqr() > speedLimit) {
                vehicle.setDeltaMovement(motion.x * multiplier, motion.y, motion.z * multiplier);
            }
        }
    }
}
