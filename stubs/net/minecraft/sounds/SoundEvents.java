// Stand-in for Minecraft's SoundEvents: the two game sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder<>(new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "ui.button.click")));
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "entity.experience_orb.pickup"));

    private SoundEvents() {
    }
}
