// Stand-in for Minecraft 1.21.1's GameRenderer: owns the first-person hand renderer and the camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public final class GameRenderer {
    public final ItemInHandRenderer itemInHandRenderer;
    private final Camera mainCamera = new Camera();

    public GameRenderer(ItemInHandRenderer itemInHandRenderer) {
        this.itemInHandRenderer = itemInHandRenderer;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
