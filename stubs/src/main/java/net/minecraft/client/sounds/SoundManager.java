// Stand-in (stubs/) for the client's sound manager. A sound event is resolved through the
// assets/<ns>/sounds.json of its namespace, as the game does, to assets/<ns>/sounds/<name>.ogg;
// what plays is printed. The game's own (minecraft:) sounds are taken as present.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * Plays nothing: each call is recorded, and a non-minecraft event is checked against sounds.json
 * and the .ogg files present.
 */
public class SoundManager {
    public void play(ResourceLocation event, SoundSource source, float volume, float pitch) {
        String line = String.format("sound %s (%s, volume %.2f, pitch %.2f)", event, source.name().toLowerCase(), volume, pitch);
        if (!event.getNamespace().equals("minecraft")) line += resolve(event);
        standin.Recorder.record(line);
    }

    private static String resolve(ResourceLocation event) {
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + event.getNamespace() + "/sounds.json")) {
            JsonObject sounds = in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!sounds.has(event.getPath())) return " error: unknown sound event";
            StringBuilder files = new StringBuilder();
            for (JsonElement sound : sounds.getAsJsonObject(event.getPath()).getAsJsonArray("sounds")) {
                // Unlike the game, an entry with type event is still taken as a file name.
                String name = sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
                ResourceLocation file = ResourceLocation.parse(name.contains(":") ? name : event.getNamespace() + ":" + name);
                String path = "assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg";
                files.append(SoundManager.class.getClassLoader().getResource(path) == null ? " error: missing " : " -> ").append(path);
            }
            return files.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
