package galnofen.android.impl.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a plugin class: a preload plugin is started with the SDK, but only when every
 * ensureExist class can be loaded and the OS is at least minimumOSVersion.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
    String version();

    boolean preload() default false;

    String[] ensureExist() default {};

    int minimumOSVersion() default 0;
}
