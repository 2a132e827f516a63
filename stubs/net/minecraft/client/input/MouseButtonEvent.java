// Stand-in for Minecraft's MouseButtonEvent: a mouse button press at GUI coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
