// The example (stubs/): does the host's part (loads the mod as NeoForge would, in a world with one
// player) and then reads game actions, one a line, from standard input, printing after each what
// changed. "help" lists the actions.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Example {
    public static void main(String[] args) throws Exception {
        Game game = new Game();
        for (Object mod : game.loader.mods) System.out.println("loaded mod " + mod.getClass().getName());
        for (Registry<?> registry : java.util.List.of(BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.SOUND_EVENT)) {
            registry.keySet().stream().filter(id -> !id.getNamespace().equals("minecraft"))
                    .forEach(id -> System.out.println("registered " + registry.key().getPath() + " " + id));
        }
        NetworkRegistry.clientboundIds().forEach(id -> System.out.println("registered payload " + id));
        Minecraft client = Minecraft.getInstance();
        client.particleEngine.providers().keySet().forEach(id -> System.out.println("registered particle provider " + id));
        client.gui.ids().forEach(id -> System.out.println("gui layer " + id));
        game.loader.subscribers.forEach(c -> System.out.println("event subscriber " + c.getName()));
        Recorder.drain().forEach(line -> System.out.println("  " + line));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("ready: type actions, one a line (help lists them)");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                game.act(line);
            } catch (IllegalArgumentException e) {
                System.out.println("  " + e.getMessage());
            }
            for (String change : game.changes()) System.out.println("  " + change);
        }
    }
}
