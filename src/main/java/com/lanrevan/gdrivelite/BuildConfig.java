package com.lanrevan.gdrivelite;

/**
 * Marks the application package; Constants builds the store link from the package of this class.
 */
public final class BuildConfig {

    private BuildConfig() {
    }
}
