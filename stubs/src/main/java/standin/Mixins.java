// Part of the stand-in host (stubs/): applying mixins is the mod loader's work. This is a plain
// stand-in, not the Mixin library: it reads the mixin configs that a mod's neoforge.mods.toml
// lists, and for each mixin class runs its @Inject(at = @At("HEAD")) handlers when a target
// method calls cancelled(...) at its head, with a cancellable CallbackInfo. The mixin class is
// loaded rewritten (with ASM) so that calls to its @Shadow methods reach the target's own ones.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class Mixins {
    private record Handler(Method method, Object instance) {
    }

    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    /** Called at the head of a target method: runs its handlers; true when one cancelled it. */
    public static boolean cancelled(Class<?> target, String method, Object... args) {
        for (Handler handler : HANDLERS.getOrDefault(target.getName() + "#" + method, List.of())) {
            CallbackInfo ci = new CallbackInfo(method, true);
            Object[] withCi = java.util.Arrays.copyOf(args, args.length + 1);
            withCi[args.length] = ci;
            try {
                handler.method().invoke(handler.instance(), withCi);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mixin handler failed: " + handler.method(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }

    /** Applies one mixin config (client and common lists: one JVM holds the client). */
    static void apply(ClassLoader loader, String config) throws IOException, ReflectiveOperationException {
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) throw new IOException("Missing mixin config " + config);
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        for (String list : List.of("mixins", "client")) {
            if (!json.has(list)) continue;
            for (JsonElement name : json.getAsJsonArray(list)) load(loader, pkg + "." + name.getAsString());
        }
    }

    private static void load(ClassLoader loader, String className) throws IOException, ReflectiveOperationException {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IOException("Missing mixin class " + className);
            new ClassReader(in).accept(node, 0);
        }
        String target = null;
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                for (int i = 0; i < a.values.size(); i += 2) {
                    if (a.values.get(i).equals("value")) target = ((Type) ((List<?>) a.values.get(i + 1)).get(0)).getInternalName();
                }
            }
        }
        if (target == null) throw new IllegalStateException(className + " has no @Mixin target");
        Set<String> shadows = new HashSet<>();
        for (MethodNode m : node.methods) {
            if (m.visibleAnnotations != null && m.visibleAnnotations.stream().anyMatch(a -> a.desc.equals(Type.getDescriptor(Shadow.class)))) {
                shadows.add(m.name + m.desc);
            }
        }
        for (MethodNode m : node.methods) {
            for (AbstractInsnNode insn : m.instructions) {
                // Only method calls are redirected, so @Shadow fields, which the Mixin library
                // also maps to the target, still refer to the mixin class.
                if (insn instanceof MethodInsnNode call && call.owner.equals(node.name) && shadows.contains(call.name + call.desc)) {
                    call.owner = target;
                }
            }
        }
        node.access &= ~Opcodes.ACC_ABSTRACT;
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        byte[] bytes = writer.toByteArray();
        Class<?> mixin = new ClassLoader(loader) {
            Class<?> define() { return defineClass(className, bytes, 0, bytes.length); }
        }.define();
        Object instance = null;
        for (Method method : mixin.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null) continue;
            if (inject.at().length == 0 || !inject.at()[0].value().equals("HEAD")) {
                throw new UnsupportedOperationException("Only HEAD injections are applied here: " + method);
            }
            method.setAccessible(true);
            if (!Modifier.isStatic(method.getModifiers()) && instance == null) {
                var constructor = mixin.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            }
            for (String name : inject.method()) {
                HANDLERS.computeIfAbsent(target.replace('/', '.') + "#" + name, k -> new ArrayList<>())
                        .add(new Handler(method, Modifier.isStatic(method.getModifiers()) ? null : instance));
            }
        }
    }
}
