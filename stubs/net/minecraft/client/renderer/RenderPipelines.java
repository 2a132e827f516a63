// Stand-in for Minecraft's RenderPipelines: the pipeline the GUI draws textures with.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final Identifier GUI_TEXTURED = Identifier.fromNamespaceAndPath("minecraft", "pipeline/gui_textured");

    private RenderPipelines() {
    }
}
