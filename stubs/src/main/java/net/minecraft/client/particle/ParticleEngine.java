// Stand-in (stubs/) for the client's particle engine. Each registered provider gets a sprite set
// that is filled, at resource load, from assets/<ns>/particles/<path>.json ("textures" list, each
// an assets/<ns>/textures/particle/<name>.png); particles the server sends are created by their
// provider and printed.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's engine, particles are made here but never kept, ticked or drawn.
 */
public class ParticleEngine {
    private final Map<ResourceLocation, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new LinkedHashMap<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(id, sprites);
        providers.put(id, registration.create(sprites));
    }

    public Map<ResourceLocation, ParticleProvider<?>> providers() { return providers; }

    /** Resource load: reads each sprite set's definition; what is missing is reported. */
    public void reload() {
        spriteSets.forEach((id, sprites) -> {
            sprites.sprites.clear();
            String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                // A missing list or image is only recorded, and the sprite is still added.
                if (in == null) {
                    standin.Recorder.record("error: missing texture list for particle " + id);
                    return;
                }
                JsonObject definition = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement texture : definition.getAsJsonArray("textures")) {
                    ResourceLocation name = ResourceLocation.parse(texture.getAsString());
                    String png = "assets/" + name.getNamespace() + "/textures/particle/" + name.getPath() + ".png";
                    if (ParticleEngine.class.getClassLoader().getResource(png) == null) {
                        standin.Recorder.record("error: missing particle texture " + png);
                    }
                    sprites.sprites.add(new TextureAtlasSprite(name));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The client side of ServerLevel.sendParticles. */
    @SuppressWarnings("unchecked")
    public void addParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(id);
        Particle sample = null;
        // All particles get one position and a velocity of delta times speed, with no random
        // spread; only the last is printed.
        for (int i = 0; provider != null && i < count; i++) {
            sample = provider.createParticle(options, Minecraft.getInstance().level, x, y, z, dx * speed, dy * speed, dz * speed);
        }
        standin.Recorder.record(String.format("particle %s x%d at (%.1f, %.1f, %.1f)%s", id, count, x, y, z, sample == null ? "" : " [" + sample + "]"));
    }

    private static class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // A lifetime of 0 counts as 1 here; 3 sprites, age 5, lifetime 10 gives index 5*2/10 =
            // 1.
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }
    }
}
