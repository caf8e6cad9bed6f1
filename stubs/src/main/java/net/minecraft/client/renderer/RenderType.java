// Stand-in for Minecraft 1.21.1's RenderType: an interned named key (name plus optional texture).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries only a name; Minecraft's RenderType also holds the vertex format, draw mode, buffer size
 * and render state, none of which exist here.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;

    protected RenderType(String name) { this.name = name; }

    private static RenderType of(String name, ResourceLocation texture) {
        String key = texture == null ? name : name + "[" + texture + "]";
        return TYPES.computeIfAbsent(key, RenderType::new);
    }

    public static RenderType cutout() { return of("cutout", null); }

    public static RenderType glint() { return of("glint", null); }

    public static RenderType entityGlint() { return of("entity_glint", null); }

    public static RenderType armorEntityGlint() { return of("armor_entity_glint", null); }

    public static RenderType entitySolid(ResourceLocation texture) { return of("entity_solid", texture); }

    public static RenderType entityCutout(ResourceLocation texture) { return of("entity_cutout", texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent", texture); }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) { return of("armor_cutout_no_cull", texture); }

    @Override
    public String toString() { return name; }
}
