// Stand-in host, not a real loader: applies the mod's mixin config with the real Mixin library, starts the mod as
// the chosen loader does, then hands over to the game side (host.game.Game), where a person plays the player.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

/** Also the Mixin service, registered in META-INF/services. */
public final class Host extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static final ClassLoader PARENT = Host.class.getClassLoader();
    /** Forge runs the menus' close handler under the name m_6877_. */
    private static final String REMOVED = ".removed(Lnet/minecraft/world/entity/player/Player;)V";
    private static final List<Method> OPEN_HANDLERS = new ArrayList<>();
    private static SimpleRemapper forgeNames;
    private static IMixinTransformer transformer;

    /** Loads the game, the loader APIs, the mod and the game side through the mixin transformer. */
    private static final ClassLoader GAME = new ClassLoader(PARENT) {
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("net.") && !name.startsWith("ru.") && !name.startsWith("host.game.")) {
                return super.loadClass(name, resolve);
            }
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
            return defineClass(name, bytes, 0, bytes.length);
        }
    };

    /** Arguments: the loader (fabric, neoforge or forge) and the world folder. */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "fabric" -> {
                JsonObject meta = JsonParser.parseString(text("fabric.mod.json")).getAsJsonObject();
                // Applies only the first config in the mixins array, while Fabric Loader applies
                // each one listed.
                startMixins(meta.getAsJsonArray("mixins").get(0).getAsString());
                // Runs only the first main entrypoint, through a no-argument constructor and
                // onInitialize, while Fabric Loader runs every main entrypoint.
                String entrypoint = meta.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
                Object mod = Class.forName(entrypoint, true, GAME).getConstructor().newInstance();
                mod.getClass().getMethod("onInitialize").invoke(mod);
            }
            case "neoforge" -> {
                startMixins(Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"")
                        .matcher(text("META-INF/neoforge.mods.toml")).results().findFirst().orElseThrow().group(1));
                for (Class<?> mod : annotated("META-INF/neoforge.mods.toml", "Lnet/neoforged/fml/common/Mod;")) {
                    mod.getConstructor().newInstance();
                }
            }
            case "forge" -> {
                forgeNames = new SimpleRemapper(Map.of(
                        "net/minecraft/world/inventory/AbstractContainerMenu" + REMOVED, "m_6877_",
                        "net/minecraft/world/inventory/EnchantmentMenu" + REMOVED, "m_6877_"));
                try (InputStream in = new URL(PARENT.getResource("META-INF/mods.toml"), "MANIFEST.MF").openStream()) {
                    startMixins(new Manifest(in).getMainAttributes().getValue("MixinConfigs"));
                }
                Class<?> subscribeEvent = Class.forName("net.minecraftforge.eventbus.api.SubscribeEvent", true, GAME);
                for (Class<?> subscriber : annotated("META-INF/mods.toml",
                        "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                    for (Method method : subscriber.getMethods()) {
                        if (Modifier.isStatic(method.getModifiers())
                                && method.isAnnotationPresent(subscribeEvent.asSubclass(Annotation.class))) {
                            OPEN_HANDLERS.add(method);
                        }
                    }
                }
            }
            default -> throw new IllegalArgumentException("Unknown loader " + args[0] + "; use fabric, neoforge or forge");
        }
        Class.forName("host.game.Game", true, GAME).getMethod("play", Path.class).invoke(null, Path.of(args[1]));
    }

    /** Forge's event bus: posts the event to each registered handler that takes it. */
    public static void post(Object event) throws ReflectiveOperationException {
        // Calls handlers in the order they were found and ignores priority, unlike Forge's event
        // bus, which runs handlers of higher priority first.
        for (Method handler : OPEN_HANDLERS) {
            if (handler.getParameterTypes()[0].isInstance(event)) {
                handler.invoke(null, event);
            }
        }
    }

    private static void startMixins(String config) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // The side is fixed to server here, while a real loader sets it from where the game runs.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        transformer = ((Host) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    /** The classes under the mod's root folder (where metaFile lies) that carry the annotation. */
    private static List<Class<?>> annotated(String metaFile, String annotation) throws Exception {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of(PARENT.getResource(metaFile).toURI()).getParent().getParent())) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null
                        && node.visibleAnnotations.stream().anyMatch(a -> a.desc.equals(annotation))) {
                    found.add(Class.forName(node.name.replace('/', '.'), true, GAME));
                }
            }
        }
        return found;
    }

    private static String text(String resource) throws IOException {
        try (InputStream in = PARENT.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A class's bytes, with Forge's runtime names in forge mode. */
    private static byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream in = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            byte[] bytes = in.readAllBytes();
            if (forgeNames == null) {
                return bytes;
            }
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(bytes).accept(new ClassRemapper(writer, forgeNames), 0);
            return writer.toByteArray();
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        ClassNode node = new ClassNode();
        new ClassReader(classBytes(name)).accept(node, readerFlags);
        return node;
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, PARENT);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public String getName() {
        return "StayLapis stand-in host";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return PARENT.getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name);
    }

    /** Mixin's global properties, kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            return Objects.toString(values.get(key), defaultValue);
        }
    }
}
