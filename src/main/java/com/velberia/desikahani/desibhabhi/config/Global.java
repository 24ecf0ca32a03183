package com.velberia.desikahani.desibhabhi.config;

/**
 * State shared across screens.
 */
public class Global {
    /** True when the home screen was reached from a splash screen. */
    public static boolean fromSplash = false;
}
