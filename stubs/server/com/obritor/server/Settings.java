package com.obritor.server;

/**
 * Part of the backend stand-in (see Backend).
 */
class Settings {
    static void register(Backend b) {
    }
}
