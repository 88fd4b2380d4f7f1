// Not a game type: the host's frame recorder, a MultiBufferSource that keeps every vertex drawn into
// it, per render type, so the example and tests can read what a frame drew.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class RecordingBufferSource implements MultiBufferSource {
    private final Map<RenderType, Recorder> recorders = new LinkedHashMap<>();

    /** One drawn vertex; elements its render type left unset read white, 0 uv/light/normal, no overlay. */
    public record Vertex(float x, float y, float z, int r, int g, int b, int a, float u, float v, int overlay,
            int light, float nx, float ny, float nz) {
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // Buffers are never flushed or ended, unlike the game's buffer source, so every vertex
        // stays readable.
        return recorders.computeIfAbsent(renderType, type -> new Recorder());
    }

    public List<Vertex> vertices(RenderType renderType) {
        Recorder recorder = recorders.get(renderType);
        return recorder == null ? List.of() : recorder.finish();
    }

    /** The render types drawn into, in the order first asked for. */
    public Set<RenderType> renderTypes() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(recorders.keySet()));
    }

    public List<Vertex> allVertices() {
        List<Vertex> all = new ArrayList<>();
        for (Recorder recorder : recorders.values()) all.addAll(recorder.finish());
        return all;
    }

    // Builds vertices element by element, as the game's buffer builder takes them.
    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> done = new ArrayList<>();
        private boolean open;
        private float x, y, z, u, v, nx, ny, nz;
        private int r, g, b, a, overlay, light;

        // The open vertex is whole once the next one starts or the recording is read.
        private void close() {
            if (open) done.add(new Vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz));
            open = false;
        }

        List<Vertex> finish() {
            // Reading closes the open vertex, so a setter called on it after vertices or
            // allVertices throws.
            close();
            return List.copyOf(done);
        }

        private Recorder current() {
            if (!open) throw new IllegalStateException("No vertex started");
            return this;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            close();
            open = true;
            this.x = x;
            this.y = y;
            this.z = z;
            // The game's buffer builder throws when a vertex lacks an element its format needs;
            // here missing ones keep these defaults.
            r = g = b = a = 255;
            u = v = nx = ny = nz = 0.0F;
            overlay = OverlayTexture.NO_OVERLAY;
            light = 0;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            current().r = r;
            this.g = g;
            this.b = b;
            this.a = a;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current().u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            current().overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            current().light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float nx, float ny, float nz) {
            current().nx = nx;
            this.ny = ny;
            this.nz = nz;
            return this;
        }
    }
}
