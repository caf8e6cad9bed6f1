// Stand-in for FML's @Mod: marks a mod's entry class with its mod id.
package net.neoforged.fml.common;

import java.lang.annotation.*;

/**
 * Lacks FML's dist element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
