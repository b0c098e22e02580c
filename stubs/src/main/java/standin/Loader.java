// Part of the stand-in host (stubs/): the mod loader's work, as NeoForge does it. It finds each
// mod through its META-INF/neoforge.mods.toml, constructs the @Mod class with the mod's event bus,
// registers the @EventBusSubscriber classes for the client (one JVM holds the integrated server
// and its client), mod-bus events on the mod bus and the rest on the game bus, applies the mixin
// configs it lists (standin.Mixins), then fires the
// registration events, the client's particle-provider and GUI-layer registration and the client's
// resource load.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern MIXIN_CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static Loader loaded;

    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final List<Object> mods = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();

    /** Loads the mods on the class path once. */
    public static synchronized Loader load() {
        if (loaded == null) {
            loaded = new Loader();
            loaded.start();
        }
        return loaded;
    }

    public static List<String> modIds(ClassLoader loader) throws IOException {
        List<String> ids = new ArrayList<>();
        for (Enumeration<URL> files = loader.getResources(MODS_TOML); files.hasMoreElements(); ) {
            ids.addAll(values(MOD_ID, read(files.nextElement())));
        }
        return ids;
    }

    private static String read(URL file) throws IOException {
        try (InputStream in = file.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The quoted values of the pattern's key in a mods.toml. */
    private static List<String> values(Pattern key, String toml) {
        List<String> values = new ArrayList<>();
        for (Matcher m = key.matcher(toml); m.find(); ) values.add(m.group(1));
        return values;
    }

    private void start() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (Enumeration<URL> files = loader.getResources(MODS_TOML); files.hasMoreElements(); ) {
                URL toml = files.nextElement();
                String text = read(toml);
                for (String config : values(MIXIN_CONFIG, text)) Mixins.apply(loader, config);
                loadMods(loader, classesOf(toml), values(MOD_ID, text));
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
        // Only these three registries get a RegisterEvent here, while NeoForge posts one for every
        // registry, so entries a mod registers for any other registry are never added.
        for (var registry : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.PARTICLE_TYPE)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        Minecraft client = Minecraft.getInstance();
        // Only the hotbar and chat vanilla layers are set up, and both draw nothing, unlike the
        // game's full set of vanilla GUI layers.
        client.gui.add(0, VanillaGuiLayers.HOTBAR, (graphics, delta) -> { });
        client.gui.add(1, VanillaGuiLayers.CHAT, (graphics, delta) -> { });
        modBus.post(new RegisterParticleProvidersEvent(client.particleEngine));
        modBus.post(new RegisterGuiLayersEvent(client.gui));
        client.particleEngine.reload();
    }

    /** The class names under the folder (or in the jar) that holds this mods.toml. */
    private static List<String> classesOf(URL toml) throws IOException {
        String url = toml.toString();
        List<String> names = new ArrayList<>();
        if (url.startsWith("jar:")) {
            String jar = url.substring("jar:file:".length(), url.indexOf("!/"));
            try (var zip = new java.util.zip.ZipFile(new File(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8)))) {
                zip.stream().map(java.util.zip.ZipEntry::getName).filter(n -> n.endsWith(".class"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
            return names;
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                String rel = root.relativize(p).toString();
                names.add(rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.'));
            });
        }
        return names;
    }

    private void loadMods(ClassLoader loader, List<String> classNames, List<String> ids) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames) {
            if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Could not load " + name, e);
            }
        }
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && ids.contains(mod.value())) mods.add(construct(c));
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || ids.contains(sub.modid())) && List.of(sub.value()).contains(Dist.CLIENT)) {
                register(c);
                subscribers.add(c);
            }
        }
    }

    private Object construct(Class<?> modClass) {
        try {
            try {
                // Only an (IEventBus) constructor or a no-argument one is tried, while NeoForge
                // also accepts constructor parameters such as ModContainer or Dist.
                return modClass.getConstructor(IEventBus.class).newInstance(modBus);
            } catch (NoSuchMethodException e) {
                return modClass.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass.getName(), e);
        }
    }

    /** Each static @SubscribeEvent method listens on the bus its event type belongs to. */
    private void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + method);
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            listen(bus, subscribe, type, method);
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent subscribe, Class<T> type, Method method) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
