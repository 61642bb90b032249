/*
 * Cancels OptionsRenderState.getBackgroundOpacity at its start and forces it to return 0, so every
 * caller gets a fully transparent background, whatever tick delta it passes.
 */
package com.zaltalor.mixin;

import net.minecraft.client.renderer.state.OptionsRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(OptionsRenderState.class)
public class OptionsRenderStateMixin {
    @Inject(method = "getBackgroundOpacity", at = @At("HEAD"), cancellable = true)
    private void removeNametagBackground(float tickDelta, CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(0.0f);
    }

}
